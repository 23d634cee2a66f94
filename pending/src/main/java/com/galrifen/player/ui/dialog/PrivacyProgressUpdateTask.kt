/*
 * Pushes one item's result to the progress dialog: it stamps the update time first, then notifies
 * the callback and applies the given progress.
 */
package com.galrifen.player.ui.dialog

internal class PrivacyProgressUpdateTask(
    private val owner: PrivacyProgressHolder,
    private val index: Int,
    private val success: Boolean,
    private val progress: Int
) {
    fun run() {
        owner.outer.dialog.lastUpdateTime = System.currentTimeMillis()
        owner.outer.dialog.progressCallback?.invoke(index, success)
        owner.outer.dialog.setProgress(progress)
    }
}
