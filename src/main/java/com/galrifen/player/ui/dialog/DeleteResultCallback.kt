package com.galrifen.player.ui.dialog

/** Empty lambda used as VideoDataManager.deleteVideos callback. */
internal object DeleteResultCallback : (Boolean) -> Unit {
    /**
     * The delete result is dropped; nothing happens after deletion finishes.
     */
    override fun invoke(p1: Boolean) {}
}
