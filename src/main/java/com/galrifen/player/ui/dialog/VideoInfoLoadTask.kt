/*
 * Looks up the stored video record for the dialog's task directory on the IO dispatcher. Then, on
 * the caller's context, it starts a transfer of that single video from the hosting activity, with
 * the source "download". Nothing happens if there is no activity or no record.
 */
package com.galrifen.player.ui.dialog

import com.didiglobal.booster.instrument.sharedpreferences.io.b
import com.galrifen.base.utils.CommonUtils
import com.galrifen.md.database.entity.video.VideoInfo
import com.galrifen.md.datamanager.impl.VideoDataManager
import com.galrifen.player.transfer.TransferHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class VideoInfoLoadTask(private val outer: DownloadMoreDialog) {
    suspend fun run() {
        var videoInfo: VideoInfo? = null
        withContext(Dispatchers.IO) {
            videoInfo = CommonUtils.queryVideoInfo(
                VideoDataManager,
                CommonUtils.getTaskDirPath(outer.taskInfo)
            )
        }
        // The lookup result is used only after withContext returns, so the activity lookup and the
        // transfer start run off the IO dispatcher.
        b.getFragmentActivity(outer.context)?.let {
            videoInfo?.apply {
                val list = listOf(this)
                TransferHelper.startTransferWithVideos(it, list, "download")
            }
        }
    }
}
