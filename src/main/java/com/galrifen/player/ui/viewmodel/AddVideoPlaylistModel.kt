/*
 * Drives a picker that adds videos from one virtual folder to a playlist. bindFolderVideolist
 * finds that folder, relays its video list through a MediatorLiveData into "list_data" events, and
 * detaches the relay once the folder scan is done and rows exist. select toggles one row and
 * writes the change straight to the playlist, using playlistId and from, which must be set before
 * it is called.
 */
package com.galrifen.player.ui.viewmodel

import android.content.Context
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.lib.mvvm.vm.AndroidViewModel
import com.galrifen.audio.player.analytics.AnalyticsHelper
import com.galrifen.md.constant.RefreshStatus
import com.galrifen.md.database.entity.PlaylistCrossRef
import com.galrifen.md.database.entity.video.MultiVideoFolder
import com.galrifen.md.datamanager.impl.VideoDataManager
import com.galrifen.player.bean.ui.UIFolder
import com.galrifen.player.bean.ui.VideoListItem
import com.galrifen.player.manager.VideoFolderClassifier
import com.galrifen.player.repository.VirtualFolderRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class AddVideoPlaylistModel(context: Context) : AndroidViewModel(context) {
    var uiFolder: UIFolder? = null
    var playlistId = ""
    var from = ""

    @JvmField
    var uiDataVideoList:List<VideoListItem>? = null
     fun bindFolderVideolist(owner: LifecycleOwner, originFoderPaths:ArrayList<String>) {

        // Find the folder whose infos all lie in the given paths, regrouping the folders if none matches
        val folder = VirtualFolderRepository.folders.firstOrNull {
            // A folder matches when every path among its infos is in the given list; a folder with
            // an empty info list matches any paths, while a null one never matches.
            it.folderInfos?.all { folderInfo ->
                originFoderPaths.contains(folderInfo.path)
            } == true
        } ?: run {
            // The fallback regroups folders from the current folder list value; if that value is
            // null, folder stays null and nothing is bound.
            VideoDataManager.getVideoFolderList().value?.let {
                VirtualFolderRepository.allVideoInfos = it
                VirtualFolderRepository.folders =
                    VideoFolderClassifier.groupFolders(it) ?: listOf()
                VirtualFolderRepository.folders.firstOrNull { folder ->
                    folder.folderInfos?.all { folderInfo ->
                        originFoderPaths.contains(folderInfo.path)
                    } == true
                }
            }
        }

        uiFolder = folder


        folder?.let {
            val relayLive = MediatorLiveData<List<VideoListItem>>().apply {
                observe(owner) {
                    fireEvent("list_data", it)
                }
            }

            val folderVideoLiveData = VirtualFolderRepository.getFolderVideosLive(folder)
            relayLive.addSource(folderVideoLiveData) {
                // Each emission is handed to bindFolderVideoList off the main thread, with
                // relayLive as the target.
                viewModelScope.launch(Dispatchers.IO) {
                    AddPlaylistContext(this@AddVideoPlaylistModel, relayLive).bindFolderVideoList(it?.toMutableList())
                }
            }


            // Stop relaying once the scan is done and data has arrived
            VideoDataManager.getFolderVideoStatus2(MultiVideoFolder(folder.folderInfos)).observe(owner) {
                // If uiDataVideoList is empty at DONE, the source stays attached, so later
                // emissions still reach the list.
                if (it == RefreshStatus.DONE && !uiDataVideoList.isNullOrEmpty()) {
                    relayLive.removeSource(folderVideoLiveData)
                }
            }

            VideoDataManager.syncFolder(MultiVideoFolder(folder.folderInfos))
        }


    }



    fun select(videoInfo: VideoListItem) {
        videoInfo.isSelect = !videoInfo.isSelected()
        // Only the collection playlist id also sets the video's collectionInfo: a cross-ref when
        // selected, null when not.
        val col = playlistId == "collection_palylist_id"
        if(col)videoInfo.video?.collectionInfo = (if (videoInfo.isSelected()) {
            PlaylistCrossRef(
                playlistId,
                videoInfo.video!!.id
            )
        } else {
            null
        })

        // A row with no video falls back to an empty id.
        val id = videoInfo.video?.id ?: ""
        if (videoInfo.isSelected()) {
            AnalyticsHelper.getInstance().recordEvents("video_playlist_action", "act", "click_add_video","from", from)
            VideoDataManager.addFileToPlaylist(playlistId,id)
        } else {
            AnalyticsHelper.getInstance().recordEvents("video_playlist_action", "act", "click_add_delete","from", from)
            VideoDataManager.removeFileForPlaylist(playlistId,id)
        }
    }

    /** The model and the live data that bindFolderVideoList posts the rows to. */
    class AddPlaylistContext(val owner: AddVideoPlaylistModel, val label: MutableLiveData<List<VideoListItem>>)

    companion object
}
