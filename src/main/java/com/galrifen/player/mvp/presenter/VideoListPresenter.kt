/*
 * Supplies the video list screen with live data and sort state for the view's data source. The
 * flow starts when loadDatas triggers a sync or load for the source. createObservableByType then
 * picks the matching live video list and wraps it in a MediatorLiveData fed by DataObserver. On
 * each change, that observer calls rebuildSortList with the current curSortType. onCreate must run
 * first: it sets the sort state and creates the edit presenter that onActivityResult uses.
 */
package com.galrifen.player.mvp.presenter

import android.content.Intent
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import com.galrifen.md.database.entity.video.MultiVideoFolder
import com.galrifen.md.database.entity.video.VideoInfo
import com.galrifen.md.datamanager.impl.VideoDataManager
import com.galrifen.player.helper.UiVideoHelper
import com.galrifen.player.mvp.contract.FolderDetailView
import com.galrifen.player.mvp.contract.FragmentHostView
import com.galrifen.player.mvp.model.VideoListModel
import com.galrifen.player.mvp.model.notWatchedVideos
import com.galrifen.player.mvp.model.watchedVideos
import com.galrifen.player.bean.ui.VideoListItem
import com.galrifen.player.repository.ListLiveDataHolder
import com.galrifen.player.repository.VirtualFolderRepository
import com.galrifen.player.utils.PrivacyFileHelper
import com.galrifen.pl.base.utils.AudioPreferences
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class VideoListPresenter(videoView: FolderDetailView) :
    MulListPresenter<FolderDetailView, VideoListModel, VideoListItem>(videoView), DataPresenter {

    val TAG_NAME = "VideoListPresenter"

    override var mModel: VideoListModel? = VideoListModel()

    /**
     * Data-side sort type. The values 0, 4 and 5 produce date-grouped lists; any other value
     * produces a flat list.
     */
    @JvmField
    var curSortType = 0

    @JvmField
    var curDesc = true

    /**
     * The newest rebuild job started by DataObserver; only its result is written to the live data.
     */
    var dataJob: Job? = null

    lateinit var editPresenter: VideoEditPresenter
    /**
     * After the base load, sources 0, 4 and 3 sync a folder or load a playlist. Other sources do
     * nothing here and get their data only through createObservableByType.
     */
    override fun loadDatas(pageIndex: Int, owner: LifecycleOwner) {
        super.loadDatas(pageIndex, owner)
        when(mView?.videoDataSouce) {
            0 -> {
                // If the repository cannot find the folder, an empty MultiVideoFolder is synced
                // instead.
                val folder = VirtualFolderRepository.getMultiVideoFolder(
                    mView!!.folderName,
                    mView!!.isExternal
                ) ?: MultiVideoFolder(emptyList())
                VideoDataManager.syncFolder(folder)
            }
            4 -> {
                VideoDataManager.syncFolder(PrivacyFileHelper.privacyVideoFolder)
            }
            3 -> {
                VideoDataManager.loadPlaylistVideoList(mView!!.playlistId ?: "")
            }
        }
    }

    /**
     * Returns null when no list is found. For most sources that happens when mModel is null;
     * sources 5 and 8 do not check it.
     */
    override fun createObservableByType(type: Int): LiveData<List<VideoListItem>>? {
        var list: LiveData<List<VideoInfo>>? = null
        when(mView?.videoDataSouce) {
            0 -> {
                list = if (mModel != null) {
                    val folder = VirtualFolderRepository.getOrLoadFolder(mView!!.folderName,mView!!.isExternal)
                    if(folder != null) VirtualFolderRepository.getFolderVideosLive(folder) else null
                } else null
            }
            5 -> {
                list = VideoDataManager.allVideoList
            }
            8 -> {
                list = VideoDataManager.largestVideoList
            }
            2 -> {
                list = if (mModel != null) VideoDataManager.getHistoryVideoList() else null
            }
            6 -> {
                val model = mModel
                list = if (model != null) {
                    // load once, later changes come through the live data
                    if (model.watched.value == null) {
                        GlobalScope.launch { model.watchedVideos() }
                    }
                    model.watched
                } else {
                    null
                }
            }
            7 -> {
                val model = mModel
                list = if (model != null) {
                    // As in the watched case, a load starts only while the live data is still
                    // empty.
                    if (model.notWatched.value == null) {
                        GlobalScope.launch { model.notWatchedVideos() }
                    }
                    model.notWatched
                } else {
                    null
                }
            }
            4 -> {
                list = if (mModel != null) {
                    VideoDataManager.getFolderVideoList(PrivacyFileHelper.privacyVideoFolder)
                } else {
                    null
                }
            }
            3 -> {
                list = if (mModel != null) {
                    VideoDataManager.getPlaylistVideoList(mView!!.playlistId ?: "")
                } else {
                    null
                }
            }
            9 -> {
                list = if (mModel != null) mModel!!.recentlyDownloaded else null
            }
            else -> {
                // A list held in ListLiveDataHolder is returned as is, bypassing the sorting
                // mediator.
                val liveData = ListLiveDataHolder.listLiveData
                if (liveData != null) {
                    return liveData
                } else {
                    list = if(mModel != null) {
                        VideoDataManager.videoListLiveData
                    } else null
                }
            }

        }
        if(list == null) return null
        val data = MediatorLiveData<List<VideoListItem>>()
        data.addSource(list, DataObserver(this,data))
        return data
    }

    /**
     * Sources 2, 3 and 8 get fixed ascending sorts (4, 5 and 2). Every other source uses the saved
     * sort and direction from AudioPreferences, which default to 0 and ascending.
     */
    private fun initSortType() {
        if(mView?.videoDataSouce == 2) {
            curSortType = 4
            curDesc = false
        } else if (mView?.videoDataSouce == 3) {
            curSortType = 5
            curDesc = false
        } else if (mView?.videoDataSouce == 8) {
            curSortType = 2
            curDesc = false
        } else {
            curSortType = viewSortToDataSort(AudioPreferences.getInt2("video_sort_type", 0))
            curDesc = AudioPreferences.getBoolean2("video_sort_desc", false)
        }
    }

    // Maps the sort option chosen in the view to the sort type used for the data
    private fun viewSortToDataSort(viewSort : Int) : Int {
        // For example, view sort 0 becomes 4 on source 2, so that list is grouped by play time.
        // Sorts 1 to 3 pass through unchanged, and any other value becomes 0.
        val dataSort = when(viewSort) {
            0 -> {
                when (mView?.videoDataSouce) {
                    3 -> {
                        5
                    }
                    2 -> {
                        4
                    }
                    else -> {
                        0
                    }
                }
            }
            1 -> {
                1
            }
            2 -> {
                2
            }
            3 -> {
                3
            }
            else -> {
                0
            }
        }
        return dataSort
    }

    /**
     * Runs on a background thread from DataObserver. Date sorts hand the grouping to UiVideoHelper
     * with a per-video timestamp; other sorts wrap the videos in their incoming order.
     */
    fun rebuildSortList(list : List<VideoInfo>) : List<VideoListItem> {
        // The layout flag is 0 when the view's current type is 0, and 1 otherwise.
        val isList = if(mView?.curType() == 0) 0 else 1
        return when {
            curSortType == 0 || curSortType == 4 || curSortType == 5 -> {
                UiVideoHelper.buildDateGroupedList(context!!, list, isList) {
                    // A video missing history or playlist info is grouped as time 0.
                    if (curSortType == 4)
                        (it.historyInfo?.playTime ?: 0L)
                    else if (curSortType == 5)
                        (it.playlistCrossRef?.addDate ?: 0L)
                    else
                        it.dateModify
                }
            }
            else -> {
                val listItemList = ArrayList<VideoListItem>()
                var index = 0
                for (videoInfo in list) {
                    val listItem = VideoListItem(isList, "", videoInfo, false, false, 0, 0L)
                    // Position is the video's index in the incoming list.
                    listItem.position = index
                    listItemList.add(listItem)
                    index++
                }
                listItemList
            }
        }
    }

    override fun onCreate() {
        initSortType()
        // The view must be a FragmentHostView, or this cast throws.
        editPresenter = VideoEditPresenter(mView!! as FragmentHostView)
        addChildPresenter(editPresenter)
    }

    /**
     * Only stores the new sort. The items are rebuilt with it the next time DataObserver receives
     * a list change.
     */
    fun updateSort(sortType : Int, desc : Boolean) {
        curDesc = desc
        curSortType = viewSortToDataSort(sortType)
    }

    /**
     * Recomputes the sort state from the view's current source through initSortType.
     */
    fun updateDataSource(dataSource: Int) {
        initSortType()
    }

    /**
     * Needs onCreate to have run first, because editPresenter is lateinit.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        editPresenter.onActivityResult(requestCode,resultCode,data)
    }
}
