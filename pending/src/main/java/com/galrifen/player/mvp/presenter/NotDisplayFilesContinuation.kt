/*
 * Waits for a given job to finish, then reports a not_display_action event. It fills in the page
 * source, the item name from pageFrom, the item kind and a count. When editType is 4, the items
 * are folder paths, and the count is the number of videos inside those folders rather than the
 * number of paths.
 */
package com.galrifen.player.mvp.presenter

import com.galrifen.feature.base.publish.PublishHostLocator
import com.galrifen.md.database.entity.video.VideoFolderInfo
import com.galrifen.player.helper.FolderVideoCountCoroutine
import com.galrifen.player.mvp.contract.FragmentHostView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.withContext

suspend fun notDisplayFilesContinuation(
    ctx: PresenterCaptureContext,
    curJob: Job,
    pageFrom: StringBuilder,
) {
    // Suspends until curJob completes, so nothing is counted or reported before it ends.
    curJob.join()
    val itemSrc: String
    val total: Int
    if (ctx.presenter.editType == 4) {
        itemSrc = "video_folder"
        val folderList = ctx.items.map {
            VideoFolderInfo(path = it)
        }
        // Counting videos in the folders runs on the Default dispatcher, off the caller's thread.
        total = withContext(Dispatchers.Default) {
            FolderVideoCountCoroutine(folderList).invoke()
        }
    } else {
        itemSrc = "video"
        total = ctx.items.size
    }

    PublishHostLocator.getHostBuilder("not_display_action").put(
        "page_from", ctx.from
            ?: ((ctx.presenter.mView as FragmentHostView?)?.fromAction() ?: "")
    )
        .put("item_name", pageFrom.toString())
        .put("item_src", itemSrc)
        .put("count", total.toString())
}
