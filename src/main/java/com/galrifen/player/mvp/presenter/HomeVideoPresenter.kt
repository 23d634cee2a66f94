/*
 * Feeds the history screen with watched videos: loadHistory either attaches one shared observer to
 * the history LiveData from VideoDataManager or, when the hide-history preference is set, clears
 * the view and detaches that observer. Clearing history runs in a global coroutine that nothing
 * awaits.
 */
package com.galrifen.player.mvp.presenter

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import com.galrifen.md.database.entity.video.VideoInfo
import com.galrifen.md.datamanager.impl.VideoDataManager
import com.galrifen.md.datamanager.impl.deleteAllHistory
import com.galrifen.pl.base.utils.AudioPreferences
import com.galrifen.player.bean.ui.VideoListItem
import com.galrifen.player.helper.UiVideoHelper
import com.galrifen.player.helper.ViewModePrefs
import com.galrifen.player.mvp.BasePresenter
import com.galrifen.player.mvp.contract.HistoryView
import com.galrifen.player.mvp.model.EmptyModel
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class HomeVideoPresenter(homeVideoView: HistoryView) :
    BasePresenter<HistoryView?, EmptyModel>(homeVideoView) {

    override var mModel: EmptyModel? = EmptyModel()

    val observer = object : Observer<List<VideoInfo>> {
        override fun onChanged(t: List<VideoInfo>) {
            mView?.setHistoryDatas(t ?: emptyList())
        }
    }

    /**
     * Reusing one observer instance lets the hidden branch remove exactly what an earlier call
     * attached; a later call with a different owner would make LiveData reject the
     * already-attached observer.
     */
    fun loadHistory(owner: LifecycleOwner) {
        if (AudioPreferences.getBoolean("sw_not_show_history", false)) {
            mView?.setHistoryDatas(mutableListOf())
            VideoDataManager.getHistoryVideoList().removeObserver(observer)
        } else {
            VideoDataManager.getHistoryVideoList().observe(owner, observer)
        }
    }

    fun deleteAllHistory() {
        GlobalScope.launch {
            VideoDataManager.deleteAllHistory()
        }
    }

    // Groups the videos by date, keyed on their last play time.
    fun toDateModel(uiVideoInfoList: List<VideoInfo>): List<VideoListItem> {

        return UiVideoHelper.buildDateGroupedList(
            context!!,
            uiVideoInfoList,
            if (ViewModePrefs.getDefaultViewMode() == 0) 0 else 1,
            { indexVideoInfo -> indexVideoInfo.historyInfo?.playTime ?: 0L })
    }

    override fun onCreate() {

    }

    /**
     * Reads the LiveData value directly, so it returns an empty list while no value has been set
     * yet.
     */
    fun selectHistory() = VideoDataManager.getHistoryVideoList().value ?: emptyList()
}
