package com.galrifen.player.ui.dialog

/** Ignores the Boolean result from DownloadManager.updateTaskName in renameAudio callback */
internal object IgnoreAudioRenameResult : (Boolean) -> Unit {
    /**
     * The update result is discarded, so a failure goes unnoticed.
     */
    override fun invoke(p1: Boolean) {}
}
