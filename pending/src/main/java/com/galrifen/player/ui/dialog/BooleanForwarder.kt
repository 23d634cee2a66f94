package com.galrifen.player.ui.dialog

/** Forwards the Boolean result to DownloadMoreWindow.onResult */
internal class BooleanForwarder(
    private val callback: DownloadMoreWindow
) : (Boolean) -> Unit {
    override fun invoke(p1: Boolean) {
        // Both true and false reach onResult unchanged.
        callback.onResult(p1)
    }
}
