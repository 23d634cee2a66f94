/*
 * Wraps a FrameLayout and reports touches to onActionListener as integer codes: 0 for a single
 * tap, 1 when a long press starts and 3 when the finger lifts or the gesture is cancelled after a
 * long press. A long press also starts a Timer that runs a LongPressTimerTask on this view right
 * away and then every 50 ms until the finger lifts, the gesture is cancelled or the view is
 * detached. onTouchEvent handles lift and cancel itself, before passing the event to the
 * GestureDetector.
 */
package com.galrifen.pl.ui.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.widget.FrameLayout

import java.util.Timer
import java.util.TimerTask

class LongPressView : FrameLayout {
    private lateinit var gestureDetector: GestureDetector
    /**
     * The timer and task live from onLongPress until stopTimer; both are null in between.
     */
    private var timer: Timer? = null
    private var task: TimerTask? = null
    var onActionListener: ((Int) -> Unit)? = null
    private var longPressed = false

    constructor(context: Context, attributeSet: AttributeSet?) : this(context, attributeSet, 0)

    constructor(context: Context, attributeSet: AttributeSet?, defStyleAttr: Int) : super(context, attributeSet, defStyleAttr) {
        gestureDetector = GestureDetector(context, object : GestureDetector.OnGestureListener {
            override fun onLongPress(motionEvent: MotionEvent) {
                // Marks the gesture, so the lift reports code 3 only for gestures that became long
                // presses.
                longPressed = true
                onActionListener?.invoke(1)
                // An earlier timer is cancelled first, so only one task repeats at a time.
                if (task != null) {
                    stopTimer()
                }
                timer = Timer()
                val timerTask = LongPressTimerTask(this@LongPressView).also { task = it }
                timer?.schedule(timerTask, 0L, 50L)
            }

            override fun onFling(motionEvent: MotionEvent, motionEvent2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
                return false
            }

            override fun onDown(motionEvent: MotionEvent): Boolean {
                // Returning true for the down event makes onTouchEvent return true, so this view
                // keeps getting the rest of the gesture.
                return true
            }

            override fun onShowPress(motionEvent: MotionEvent) {}

            override fun onSingleTapUp(motionEvent: MotionEvent): Boolean {
                onActionListener?.invoke(0)
                return true
            }

            override fun onScroll(motionEvent: MotionEvent, motionEvent2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
                return false
            }
        })
    }

    /**
     * Safe to call at any time; with no timer it only clears the fields. A cancelled Timer cannot
     * be reused, so onLongPress always makes a new one.
     */
    fun stopTimer() {
        if (timer != null) {
            timer!!.cancel()
        }
        task = null
        timer = null
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        stopTimer()
    }

    override fun onTouchEvent(motionEvent: MotionEvent?): Boolean {
        if (motionEvent?.action == MotionEvent.ACTION_UP || motionEvent?.action == MotionEvent.ACTION_CANCEL) {
            if (longPressed && onActionListener != null) {
                onActionListener!!.invoke(3)
            }
            longPressed = false
            stopTimer()
        }
        // The result is the detector's result, which is true for the down event because onDown
        // returns true.
        return gestureDetector.onTouchEvent(motionEvent)
    }
}
