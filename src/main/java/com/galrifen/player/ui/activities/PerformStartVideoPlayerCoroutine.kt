/*
 * Waits one second, then hides the main activity's transition image, so it must run inside a
 * coroutine.
 */
package com.galrifen.player.ui.activities

import android.view.View
import kotlinx.coroutines.delay

class PerformStartVideoPlayerCoroutine(
    private val mainActivity: MainActivity,
) {
    suspend fun invokeSuspend() {
        delay(1000)
        mainActivity.transitionImageView.visibility =
            View.GONE
    }
}
