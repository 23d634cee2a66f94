/*
 * Reports one finished item to the progress dialog: it notifies the callback, counts existing
 * files as successes, then sets the percentage.
 */
package com.galrifen.player.ui.dialog

internal class PrivacyProgressSuccessTask(
    private val owner: PrivacyProgressSuccessHolder,
    private val index: Int,
    private val isFileExists: Boolean,
    private val fraction: Float
) {
    fun run() {
        owner.outer.dialog.progressCallback?.invoke(index, isFileExists)
        if (isFileExists) {
            owner.outer.dialog.mSuccessNum++
        }
        // A fraction of 0.456 becomes 45, because the cast to Int truncates.
        owner.outer.dialog.setProgress((fraction * 100).toInt())
    }
}
