/*
 * Turns a folder's videos into list rows, keeping their order as positions, and marks as selected
 * each row whose video id already appears in the owner's playlist before posting the rows to
 * label. A null list returns early and leaves the previous rows as they were.
 */
package com.galrifen.player.ui.viewmodel

import com.galrifen.md.database.entity.video.VideoInfo
import com.galrifen.md.datamanager.impl.VideoDataManager
import com.galrifen.player.bean.ui.VideoListItem

suspend fun AddVideoPlaylistModel.AddPlaylistContext.bindFolderVideoList(videoInfoList: MutableList<VideoInfo>?) {
    if (videoInfoList == null) {
        return
    }
    owner.uiDataVideoList = videoInfoList.mapIndexed { index, videoInfo ->
        VideoListItem(1, "", videoInfo, false, false, 0, 0L).apply {
            this.position = index
        }
    }.toMutableList()

    // Keyed by id so each row's check is one map lookup; a playlist that is not found gives an
    // empty map, so no row is selected.
    val tmpHashMap = hashMapOf<String?, VideoInfo?>()
    (VideoDataManager.queryPlaylistDetailById(owner.playlistId)?.videoList ?: emptyList()).forEach {
        tmpHashMap[it.id] = it
    }
    owner.uiDataVideoList?.forEach {
        val jugePeek = it.video
        it.isSelect = tmpHashMap[jugePeek?.id] != null
    }

    label.postValue(owner.uiDataVideoList)
}
