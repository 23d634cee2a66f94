package com.galrifen.bwsr.publish

/**
 * The state listener that collects the browser's menu items (PublishList).
 */
interface BrowserMenuRegistry : BrowserStateListener {
    fun add(item: BrowserMenuItem)
}
