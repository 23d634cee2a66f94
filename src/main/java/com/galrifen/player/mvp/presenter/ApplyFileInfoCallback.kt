/*
 * Handles a file operation's result. On success it renames the download task for the current path
 * and copies the returned path and title into videoInfo, then reports true. On any other result it
 * reports false.
 */
package com.galrifen.player.mvp.presenter

import com.galrifen.md.constant.OperationResult
import com.galrifen.md.database.entity.video.VideoInfo

private class ApplyFileInfoCallback(
    private val videoInfo: VideoInfo,
    private val value: String,
    private val callback: (Boolean) -> Unit
) : (OperationResult, VideoInfo?) -> Unit {
    override fun invoke(result: OperationResult, p2: VideoInfo?) {
        if (result == OperationResult.SUCCESS) {
            // This reads the path before it is overwritten below, so the rename targets the old
            // path.
            videoInfo.path?.let { path ->
                com.didiglobal.booster.instrument.sharedpreferences.io.b.renameDownloadTask(
                    path,
                    1001,
                    value
                )
            }
            p2?.let {
                videoInfo.path = it.path
                videoInfo.title = it.title
            }
            callback.invoke(true)
        } else {
            callback.invoke(false)
        }
    }
}
