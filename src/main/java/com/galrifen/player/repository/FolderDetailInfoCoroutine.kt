/*
 * Fills folder.videos with up to four videos, querying once more with the flag set to false when
 * the first query returns fewer than four. It then switches to the main thread and runs
 * onReadyAction only while mainListView's tag still equals tagRef's value.
 */
package com.galrifen.player.repository

import android.view.View
import com.galrifen.md.database.entity.video.MultiVideoFolder
import com.galrifen.md.database.entity.video.VideoFolderInfo
import com.galrifen.md.datamanager.impl.VideoDataManager
import com.galrifen.player.bean.ui.UIFolder
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun FolderDetailInfoCoroutine(folder: UIFolder, folderInfos: MutableList<VideoFolderInfo>?, mainListView: View, tagRef: Ref.ObjectRef<String>, onReadyAction: () -> Unit) {
    val syncFolderVideoList =
        VideoDataManager.syncFolderVideoList(MultiVideoFolder(folderInfos ?: mutableListOf()), true, 4)
    folder.videos = syncFolderVideoList.toMutableList()
    // 不足4个时再查询一次
    if (folder.videos.size < 4) {
        val syncFolderVideoList = VideoDataManager.syncFolderVideoList(
            MultiVideoFolder(folderInfos ?: mutableListOf()),
            false,
            4
        )
        folder.videos = syncFolderVideoList.toMutableList()
        // Only the retry path sets isMarked, and folder.videos keeps the retry result even when it
        // still holds fewer than four.
        folder.isMarked = true
    }
    withContext(Dispatchers.Main) {
        // tag 仍匹配时才回调
        if (mainListView.tag == tagRef.element) {
            onReadyAction()
        }
    }
}
