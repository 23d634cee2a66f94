package com.galrifen.browser

/**
 * The browser's analytics entry, found through AppJoint (implemented by bwsr.analyze.BrowserAnalyzer).
 */
interface BrowserHost {
    fun track(event: String, params: Map<String, String>)
}
