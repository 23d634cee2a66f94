package com.galrifen.player.ui.dialog

/** Ignores the Boolean result from DownloadManager.updateTaskName in renameVideo callback */
internal object IgnoreBooleanResult : (Boolean) -> Unit {
    /**
     * Whether the task name update succeeded is never reported.
     */
    override fun invoke(p1: Boolean) {}
}
