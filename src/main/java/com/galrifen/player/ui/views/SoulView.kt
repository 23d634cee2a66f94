/*
 * Passes touches that no child of this frame consumed on to a separate view, fleshView, which the
 * caller assigns.
 */
package com.galrifen.player.ui.views

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout

class SoulView : FrameLayout {

    var fleshView: View? = null
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    // Touches not consumed by this view's children are forwarded to fleshView.
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        var ret = super.dispatchTouchEvent(ev)
        if (!ret) {
            fleshView?.run {
                ev ?: return@run
                val location = intArrayOf(0, 0)
                getLocationOnScreen(location)

                // Despite its name, this is fleshView's top edge in screen coordinates. Events
                // whose raw Y lies below it are copied with their local Y set to 0.
                val bottom = location[1]
                var ev2: MotionEvent? = ev
                if (ev2!!.rawY > bottom)
                    ev2 = MotionEvent.obtain(
                        ev2.downTime, ev2.eventTime, ev2.action, ev2.x, 0f, ev2.metaState
                    )

                var res = false
                try {
                    // Exceptions thrown by fleshView are swallowed, and the event then counts as
                    // not consumed.
                    fleshView!!.dispatchTouchEvent(ev2).let {
                        res = it
                    }
                } catch (ex: Exception) {
                }
                // Only the copy is recycled, because the original event belongs to the caller.
                if (ev2 !== ev) ev2?.recycle()
                if (res || ret) ret = true
            }
        }
        return ret
    }
}
