/*
 * Reports the folder items being hidden as a publish host event, then hands the same items to
 * VideoDataManager.importPaths.
 */
package com.galrifen.player.mvp.presenter

import com.galrifen.feature.base.publish.PublishHostLocator
import com.galrifen.md.config.IgnorePathRegistry
import com.galrifen.md.datamanager.impl.VideoDataManager

private class NotDisplayFilesJob(private val presenter: PresenterCaptureContext) {

        fun run() {
            val itemsString = StringBuilder()
            val items = presenter.items
            // Joins the items with commas and no trailing comma, so two items a and b give "a,b".
            items.forEachIndexed { index, s ->
                itemsString.append(if (index == items.size - 1) s else "$s,")
            }

            val count = items.size
            // Adds the paths already registered as not displayed, so 2 items with 3 registered
            // paths report a videocount of 5.
            var totalNotDisplayCount =
                count + IgnorePathRegistry.videoFolderConfig.getNotDisplayPaths().size

            val builder = PublishHostLocator.getHostBuilder("video_display_status")
                .put("page_from", "folder_detail")
                .put("act", "not_display")
                .put("item_name", itemsString.toString())
                .put("count", count.toString())
                .put("videocount", totalNotDisplayCount.toString())

            builder.build()

            VideoDataManager.importPaths(items)
        }

    }
