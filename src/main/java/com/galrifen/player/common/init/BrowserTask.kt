/*
 * Points the browser analysis API at a base URL and starts domain-config analysis off the main
 * thread. The task hands the work to TaskExecutor only when the check at the start of run returns
 * true. The runnable then picks the URL, discards the cached service if the URL changed, launches
 * the analysis coroutine on the IO dispatcher and sets Publisher.limit.
 */
package com.galrifen.player.common.init

import com.galrifen.bs.utils.concurrent.TaskExecutor
import com.galrifen.bwsr.analyze.ApiService
import com.galrifen.bwsr.helper.BrowserCoroutineScope
import com.galrifen.bwsr.publish.ConfigAnalyzeDomainCoroutine
import com.galrifen.bwsr.publish.Publisher
import com.galrifen.player.common.DevModeUtils
import com.galrifen.player.common.alpha.BaseTask
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class BrowserTask : BaseTask("BrowserTask", true) {

    override fun run() {
        if (com.didiglobal.booster.instrument.c.F0()) {
            TaskExecutor.execute(0, BrowserHostRunnable)
        }
    }

    object BrowserHostRunnable : Runnable {

        override fun run() {
            // the host setting (system property api.host) points the analysis API at another server
            val url = System.getProperty("api.host") ?: if (DevModeUtils.isDevChannel()) {
                "http://203.0.113.10:8001"
            } else {
                "https://api.media-service.example"
            }
            // Only a changed URL discards the cached service; setting the same URL again keeps it.
            if (url != ApiService.baseUrl) {
                ApiService.service = null
            }
            ApiService.baseUrl = url
            BrowserCoroutineScope.instance.launchInScope(Dispatchers.IO, block = ConfigAnalyzeDomainCoroutine(null))
            Publisher.limit = 20
        }
    }
}
