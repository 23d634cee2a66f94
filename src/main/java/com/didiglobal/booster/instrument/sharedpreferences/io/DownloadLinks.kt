package com.didiglobal.booster.instrument.sharedpreferences.io

import android.content.Context
import com.galrifen.dl.publish.DownloadManager
import com.galrifen.dl.publish.DownloadUrl
import com.galrifen.player.bean.ExtraInfo
import com.galrifen.player.ui.dialog.AddTaskDialog
import com.galrifen.player.ui.dialog.DialogAnimCallbacks
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Offers this link for download through [b.addDownload]. A file name and content type the caller already knows (a browser download)
 * stand in for the ones the check suggests: the download library checks the link, then the add-task dialog shows the result.
 */
fun String.b(
    context: Context,
    title: String? = null,
    cover: String? = null,
    audio: String? = null,
    extraInfo: ExtraInfo? = null,
    addTaskAnim: DialogAnimCallbacks? = null,
    filename: String? = null,
    contentType: String? = null
) {
    val url = this
    if (filename == null && contentType == null) return b.addDownload(url, context, title, cover, audio, extraInfo, addTaskAnim)
    DownloadManager.checkUrl(DownloadUrl(url)) { result ->
        val checkResult = if (filename == null && contentType == null) result else result.copy(
            suggestName = filename ?: result.suggestName, contentType = contentType ?: result.contentType
        ).also { it.btFileList = result.btFileList }
        GlobalScope.launch(Dispatchers.Main) {
            AddTaskDialog(context, checkResult, url, title, cover, audio, extraInfo, addTaskAnim).show()
        }
    }
}
