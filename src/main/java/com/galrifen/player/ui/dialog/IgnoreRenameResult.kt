package com.galrifen.player.ui.dialog

/** Ignores the Boolean result from DownloadManager.updateTaskName for files that are neither video nor audio */
internal object IgnoreRenameResult : (Boolean) -> Unit {
    /**
     * The update result is discarded, so a failure goes unnoticed.
     */
    override fun invoke(p1: Boolean) {}
}
