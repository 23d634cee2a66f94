/*
 * Turns touches on a view into nested-scroll calls so a nested-scrolling parent can react. A down
 * event starts a vertical nested scroll and records the position. Each move reports the change
 * since the previous event, first as pre-scroll and then as scroll. Up or cancel stops the nested
 * scroll.
 */
package com.galrifen.player.ui.widget

import android.view.MotionEvent
import android.view.View
import androidx.core.view.ViewCompat

class NestedScrollTouchListener : View.OnTouchListener {
    private var lastX = 0
    private var lastY = 0

    override fun onTouch(v: View, event: MotionEvent): Boolean {
        // Adding 0.5 before truncating rounds to the nearest pixel, so 10.6 becomes 11 rather than
        // 10.
        val x = (event.x + 0.5f).toInt()
        val y = (event.y + 0.5f).toInt()
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                lastX = x
                lastY = y
                ViewCompat.startNestedScroll(v, ViewCompat.SCROLL_AXIS_VERTICAL)
            }
            MotionEvent.ACTION_MOVE -> {
                // The delta is the previous position minus the current one, so a finger moving up
                // from y 120 to 100 gives dy = 20.
                val dx = lastX - x
                val dy = lastY - y
                ViewCompat.dispatchNestedPreScroll(
                    v, dx, dy, intArrayOf(0, 0), intArrayOf(
                        0, 0
                    )
                )
                // The view scrolls nothing itself, so it reports zero consumed and the whole delta
                // as unconsumed.
                ViewCompat.dispatchNestedScroll(
                    v, 0, 0, dx, dy, intArrayOf(
                        0, 0
                    )
                )
                // Each move's delta is measured from the last event, not from the down.
                lastX = x
                lastY = y
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                ViewCompat.stopNestedScroll(v)
            }
        }
        // Returning true for every event keeps the move, up and cancel events of the gesture
        // coming to this listener.
        return true
    }
}
