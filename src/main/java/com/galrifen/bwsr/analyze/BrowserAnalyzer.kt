package com.galrifen.bwsr.analyze

import com.galrifen.browser.BrowserHost
import com.galrifen.browser.BrowserReporter

/**
 * Sends the analyzer's tracking events through the browser's reporter.
 */
class BrowserAnalyzer : BrowserHost {
    override fun track(event: String, params: Map<String, String>) {
        BrowserReporter.reportEvent(event, params)
    }
}
