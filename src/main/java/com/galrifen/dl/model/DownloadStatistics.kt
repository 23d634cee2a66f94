/*
 * Builds download-event reports. Each report method calls createReport, which gets a builder for
 * the "download_data" host and fills the fields every event shares, then adds its own keys and
 * finishes the chain. All of them except reportError end with build(). No state is kept between
 * calls, so everything a report holds comes from its arguments.
 */
package com.galrifen.dl.model

import com.galrifen.dl.publish.PublishResult
import com.galrifen.feature.base.host.RequestBuilder
import com.galrifen.feature.base.publish.PublishHostLocator

class DownloadStatistics {
    companion object {
        /**
         * One shared instance for callers; the constructor is still public, but the class keeps no
         * state, so separate instances behave the same.
         */
        val instance = DownloadStatistics()
    }
    fun reportLaunch(
        taskKey: String,
        url: String,
        from: String,
        referrer: String,
        downloadType: String,
        share: Boolean = false,
        isM3u8: Boolean = false
    ) {
        val baseMap = createReport(
            "launch",
            taskKey,
            url,
            from,
            referrer,
            downloadType,
            isM3u8
        )
        // put returns a builder, so share_type ("true" or "false") is added to the chain before
        // build() finishes it.
        val map = baseMap.put("share_type", share.toString())
        map.build()
    }

    fun reportStart(
        taskKey: String,
        url: String,
        from: String,
        referrer: String,
        downloadType: String,
        isM3u8: Boolean = false
    ) {
        val map = createReport(
            "start",
            taskKey,
            url,
            from,
            referrer,
            downloadType,
            isM3u8
        )
        map.build()
    }

    fun reportSuccess(
        taskKey: String,
        url: String,
        total: Long,
        saveNum: Long,
        notSaveNum: Long,
        notSaveSize: Int,
        from: String,
        referrer: String,
        downloadType: String,
        contentType: String,
        isM3u8: Boolean = false
    ) {
        val map = createReport(
            "success",
            taskKey,
            url,
            from,
            referrer,
            downloadType,
            isM3u8
        )
        // Negative counts are sent as the text "-1" (for example -7 becomes "-1"), and zero or
        // above go as their decimal value; vid_size and unsave_num are sent as given, with no such
        // check.
        map.put("vid_size", total.toString())
            .put("total_num", if (saveNum >= 0) saveNum.toString() else "-1")
            .put("save_num", if (notSaveNum >= 0) notSaveNum.toString() else "-1")
            .put("unsave_num", notSaveSize.toString())
            .put("mime_type", contentType)
            .build()

    }

    fun reportError(
        taskKey: String,
        url: String,
        errorInfo: PublishResult,
        from: String,
        referrer: String,
        downloadType: String,
        contentType: String,
        isM3u8: Boolean = false
    ) {
        val map = createReport(
            "error",
            taskKey,
            url,
            from,
            referrer,
            downloadType,
            isM3u8
        )
        // Unlike the other reports, this one does not call build() itself: the builder, already
        // holding item_status as the error code's text, is passed on with the item_name/message
        // and mime_type/contentType pairs.
        com.android.tools.r8.a.S0(
            map.put("item_status", (errorInfo.code).toString()),
            "item_name", errorInfo.message, "mime_type", contentType
        )
    }

    fun reportPause(
        taskKey: String,
        url: String,
        from: String,
        referrer: String,
        downloadType: String,
        isM3u8: Boolean = false
    ) {
        createReport(
            "pause",
            taskKey,
            url,
            from,
            referrer,
            downloadType,
            isM3u8
        ).build()
    }

    fun reportPending(
        taskKey: String,
        url: String,
        from: String,
        referrer: String,
        downloadType: String,
        isM3u8: Boolean = false
    ) {
        createReport(
            "pending",
            taskKey,
            url,
            from,
            referrer,
            downloadType,
            isM3u8
        ).build()
    }

    fun reportWaitNet(
        taskKey: String,
        url: String,
        from: String,
        netType: String,
        referrer: String,
        downloadType: String,
        isM3u8: Boolean = false
    ) {
        val map = createReport(
            "wait_net",
            taskKey,
            url,
            from,
            referrer,
            downloadType,
            isM3u8
        )
        map.put("item_status", netType).build()
    }

    fun reportDelete(
        taskKey: String,
        url: String,
        status: Boolean,
        curStatus: String,
        from: String,
        referrer: String,
        downloadType: String,
        isM3u8: Boolean = false
    ) {
        val map = createReport(
            "delete",
            taskKey,
            url,
            from,
            referrer,
            downloadType,
            isM3u8
        )
        // ser_type gets the boolean status as "true" or "false", and item_status gets the caller's
        // current status text.
        map.put("ser_type", status.toString())
            .put("item_status", curStatus).build()
    }

    /**
     * Every report starts here: the returned builder already holds seven keys, so callers only
     * chain their own puts. The URL goes under item_src, and isM3u8 goes under item_fmt as "true"
     * or "false".
     */
    fun createReport(
        param: String,
        taskKey: String,
        urlParam: String,
        from: String,
        referrer: String,
        downloadType: String,
        isM3u8: Boolean = false
    ): RequestBuilder {
        return PublishHostLocator.getHostBuilder("download_data")
            .put("action_type", param)
            .put("item_id", taskKey)
            .put("item_src", urlParam)
            .put("referer", referrer)
            .put("item_type", downloadType)
            .put("item_fmt", isM3u8.toString())
            .put("from", from)

    }
}
