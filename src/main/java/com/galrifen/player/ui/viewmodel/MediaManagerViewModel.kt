/*
 * Builds and serves the video list for a media-management screen, and reports media and storage
 * space as events. refreshData keeps videos longer than 5000 ms or with zero duration, wraps each
 * in a VideoListItem and posts the result to liveData. notWatchedVideoList holds that same list so
 * removeData can drop an item by position and post again. loadMediaSpace observes video and audio
 * space through SpaceObserver, which turns byte counts into GB events. loadStorage reads storage
 * info on the IO dispatcher and fires it as two events.
 */
package com.galrifen.player.ui.viewmodel

import android.content.Context
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.viewModelScope
import com.didiglobal.booster.instrument.c
import com.galrifen.md.database.entity.video.VideoInfo
import com.galrifen.md.datamanager.impl.AudioDataManager
import com.galrifen.md.datamanager.impl.VideoDataManager
import com.galrifen.player.base.vm.list.BaseListViewModel
import com.galrifen.player.bean.ui.VideoListItem
import com.galrifen.player.utils.StorageUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class MediaManagerViewModel(context: Context) : BaseListViewModel<VideoListItem>(context) {

    companion object {
        /**
         * Payload is the video space in GB as a Float, sent by SpaceObserver with kind 0.
         */
        const val EVENT_VIDEO_SPACE = "event_video_space"
        const val EVENT_AUDIO_SPACE = "event_audio_space"

        /**
         * Payload is whatever StorageUtils.getExternalStorage returns, unchanged.
         */
        const val EVENT_INTERNAL_SPACE_INFO = "event_internal_space_info"
        const val EVENT_SDCARD_SPACE_INFO = "event_sdcard_space_info"
        private const val TAG = "MediaManagerViewModel"
    }

    /**
     * Only updated with postValue, so refreshData and removeData can set it from any thread.
     */
    private val liveData = MutableLiveData<List<VideoListItem>>()
    /**
     * Replaced on every refreshData; removeData edits it in place, and it is the same list object
     * that liveData last received.
     */
    var notWatchedVideoList: MutableList<VideoListItem> = mutableListOf()
        private set

    /**
     * Every call starts a new query, while the returned LiveData stays the same object, so
     * observers just receive the refreshed list.
     */
    override fun listLiveData(owner: LifecycleOwner): LiveData<List<VideoListItem>> {
        refreshData()
        return liveData
    }

    override fun isUsedDiff() = true

    /**
     * Each call adds two new observers bound to owner's lifecycle, so calling it twice fires each
     * space event twice per change.
     */
    fun loadMediaSpace(owner: LifecycleOwner) {
        VideoDataManager.videoSpaceLiveData
            .observe(owner, SpaceObserver(0, this))
        AudioDataManager.getAudioSpaceData()
            .observe(owner, SpaceObserver(1, this))
    }

    fun loadStorage() {
        // Storage lookups run on IO, so fireEvent is called from a background thread here.
        viewModelScope.launch(Dispatchers.IO) {
            val internalStorage = StorageUtils.getExternalStorage()
            val sdCardStorages = StorageUtils.getStorageList()
            c.logDebug(
                TAG,
                "media space internalStorage = $internalStorage" +
                    "  sdCardStorages = $sdCardStorages"
            )
            fireEvent(EVENT_INTERNAL_SPACE_INFO, internalStorage)
            fireEvent(EVENT_SDCARD_SPACE_INFO, sdCardStorages)
        }
    }

    /**
     * The source LiveData must carry Long? byte counts, since onChanged casts to that; kind 0
     * fires the video event and kind 1 the audio event.
     */
    private class SpaceObserver<T>(
        private val kind: Int,
        private val viewModel: MediaManagerViewModel
    ) : Observer<T> {

        // Space arrives in bytes and is reported in GB
        override fun onChanged(space: T) {
            when (kind) {
                0 -> {
                    // A null value fires nothing; for example 2500000000 bytes becomes 2.5f GB.
                    val video = space as Long?
                    video?.run {
                        viewModel.fireEvent(
                            EVENT_VIDEO_SPACE,
                            video.toFloat() / 1E9f
                        )
                    }
                }
                1 -> {
                    val audio = space as Long?
                    audio?.run {
                        viewModel.fireEvent(
                            EVENT_AUDIO_SPACE,
                            audio.toFloat() / 1E9f
                        )
                    }
                }
                else -> throw NullPointerException()
            }
        }
    }

    fun refreshData() {
        viewModelScope.launch {
            // Keep videos longer than 5 seconds, or with an unknown (zero) duration
            val videoList = VideoDataManager.queryAllVideos().run {
                filter {
                    // For example, durations 3000, 0 and 6000 ms keep only the last two, because 0
                    // is taken as unknown.
                    it.durationTime > 5000 || it.durationTime == 0L
                }
            }.mapIndexed { index, videoInfo ->
                VideoListItem(
                    1,
                    "",
                    videoInfo,
                    true,
                    false,
                    index,
                    videoInfo.dateModify
                )
            }
            notWatchedVideoList = videoList.toMutableList()
            liveData.postValue(notWatchedVideoList)
        }
    }

    /**
     * An index at or past the end is ignored; with three items, index 3 leaves the list unchanged.
     */
    fun removeData(index: Int) {
        if (notWatchedVideoList.isNotEmpty() && index < notWatchedVideoList.size) {
            notWatchedVideoList.removeAt(index)
            liveData.postValue(notWatchedVideoList)
        }
    }
}
