/*
 * Waits two seconds, then unlocks the touch view's gestures.
 */
package com.galrifen.pl.ui.controller.views

import kotlinx.coroutines.delay

internal suspend fun resizingCountDown(touchView: PlayerTouchView) {
    delay(2000)
    touchView.unlockGesture()
}
