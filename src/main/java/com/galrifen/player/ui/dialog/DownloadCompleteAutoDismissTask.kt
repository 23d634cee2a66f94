/*
 * Waits three seconds, then dismisses the popup only if it is still showing, so a window that is
 * already closed is left alone.
 */
package com.galrifen.player.ui.dialog

import kotlinx.coroutines.delay

internal class DownloadCompleteAutoDismissTask(private val window: DownloadCompletePopupWindow) {
    suspend fun run() {
        delay(3000)
        if (window.isShowing) {
            window.dismiss()
        }
    }
}
