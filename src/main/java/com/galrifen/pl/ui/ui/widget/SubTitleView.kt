/*
 * A LinearLayout holding subtitles that the user can tap, double-tap or long-press and drag. All
 * touches inside it are intercepted from its children. A GestureDetector handles taps and sends
 * them to the player controller reached through the listener fields. Touches the detector does not
 * handle drive the drag. A down event posts message 1 after the long-press timeout. Moving past
 * the touch slop removes it; otherwise SubtitleHandler enables dragging. While dragging, the view
 * follows the finger, with the vertical move kept inside the parent's limits. On lift it snaps
 * left, right or to its centred layout position and reports the alignment and vertical offset to
 * layoutChangeLongPressHandle.
 */
package com.galrifen.pl.ui.ui.widget

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.Gravity
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.LinearLayout

import com.didiglobal.booster.instrument.sharedpreferences.io.b
import com.google.android.material.internal.c
import com.galrifen.pl.ui.controller.views.SubtitleClickHandler
import com.galrifen.pl.ui.controller.views.SubtitleDoubleTapHandler

import kotlin.math.sqrt

class SubTitleView : LinearLayout {
    /**
     * Told when a drag starts and when it ends; may be null.
     */
    var layoutChangeLongPressHandle: LayoutChangeListener? = null
    private var screenLocked: Boolean = false
    /**
     * Fractions of the parent height that bound vertical dragging; 0.02 and 0.98 on a 1000 px
     * parent give 20 and 980.
     */
    var topLimitRatio: Float = 0.02f
    var bottomLimitRatio: Float = 0.98f
    private val handler: SubtitleHandler = SubtitleHandler(Looper.getMainLooper())
    /**
     * Touch position at the down event, in this view's own coordinates; each move is measured
     * against it.
     */
    private var downX: Float = 0.0f
    private var downY: Float = 0.0f
    /**
     * Set only by SubtitleHandler once the long-press delay passes without large movement, and
     * cleared on lift or cancel.
     */
    private var dragging: Boolean = false
    /**
     * The gesture code casts these listeners, so a listener of any type other than
     * SubtitleClickHandler or SubtitleDoubleTapHandler makes the cast throw.
     */
    var onClickSubtitleListener: SubtitleClickListener? = null
    var onDoubleTapSubtitleListener: SubtitleDoubleTapListener? = null
    private lateinit var gestureListener: GestureDetector.SimpleOnGestureListener
    private lateinit var gestureDetector: GestureDetector

    constructor(context: Context, attributeSet: AttributeSet?) : super(context, attributeSet) {

        gestureListener = object : GestureDetector.SimpleOnGestureListener() {
            // Returning false makes the detector report the first down event as unhandled, so
            // onTouchEvent goes on to start the long-press timer.
            override fun onDown(motionEvent: MotionEvent): Boolean {
                return false
            }

            // Fires only once the double-tap timeout has passed with no second tap, so a double
            // tap never also counts as a single tap.
            override fun onSingleTapConfirmed(motionEvent: MotionEvent): Boolean {
                onClickSubtitleListener?.let {
                    (it as SubtitleClickHandler).controller.presenter.playerWrapper?.iController?.onSingleTap()
                }
                return true
            }

            override fun onDoubleTap(motionEvent: MotionEvent): Boolean {
                // Outer thirds seek and the middle third toggles playback. When b.isRtl(context) is
                // true, the two outer thirds swap direction.
                val oneThirdOfScreenWidth = c.getScreenWidth(context) / 3
                val motionX = motionEvent.x
                return if (motionX <= oneThirdOfScreenWidth) {
                    if (!b.isRtl(context)) {
                        onDoubleTapSubtitleListener?.let {
                            (it as SubtitleDoubleTapHandler).controller.presenter.playerWrapper?.iController?.rewind()
                        }
                    } else {
                        onDoubleTapSubtitleListener?.let {
                            (it as SubtitleDoubleTapHandler).controller.presenter.playerWrapper?.iController?.fastForward()
                        }
                    }
                    true
                } else if (motionX >= oneThirdOfScreenWidth * 2) {
                    if (b.isRtl(context)) {
                        onDoubleTapSubtitleListener?.let {
                            (it as SubtitleDoubleTapHandler).controller.presenter.playerWrapper?.iController?.rewind()
                        }
                    } else {
                        onDoubleTapSubtitleListener?.let {
                            (it as SubtitleDoubleTapHandler).controller.presenter.playerWrapper?.iController?.fastForward()
                        }
                    }
                    true
                } else {
                    onDoubleTapSubtitleListener?.let {
                        (it as SubtitleDoubleTapHandler).controller.presenter.playerWrapper?.iController?.onDoubleTapCenter()
                    }
                    true
                }
            }
        }
        val listener = gestureListener
        // The detector gets its own main-looper Handler, separate from the handler field used for
        // the long-press message.
        val handler = Handler(Looper.getMainLooper())
        gestureDetector = GestureDetector(context, listener, handler)
    }

    /**
     * Checked only on the down event, so locking does not stop a drag already under way.
     */
    fun setScreenLock(locked: Boolean) {
        screenLocked = locked
    }

    /**
     * Every touch, including ones on child views, comes to onTouchEvent here.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        return true
    }

    override fun onTouchEvent(motionEvent: MotionEvent?): Boolean {
        // Events the detector handles, such as the second down of a double tap, skip the drag
        // logic.
        if (gestureDetector.onTouchEvent(motionEvent)) {
            return true
        }

        // Limits are recomputed from the parent's current height on each event; the parent must be
        // a ViewGroup, or the cast throws.
        val topThreshold = (this.parent as ViewGroup).height * topLimitRatio
        val bottomThreshold = (this.parent as ViewGroup).height * bottomLimitRatio

        when (motionEvent!!.action) {
            MotionEvent.ACTION_DOWN -> {
                // Returning false on the down event while locked means this view gets no further
                // events for that gesture.
                if (screenLocked) {
                    return false
                }
                downX = motionEvent.x
                downY = motionEvent.y
                // Message 1 arrives after the system long-press timeout unless a move or lift
                // removes it first.
                handler.sendEmptyMessageDelayed(1, ViewConfiguration.getLongPressTimeout().toLong())
            }
            MotionEvent.ACTION_MOVE -> {
                val dx = motionEvent.x - downX
                val dy = motionEvent.y - downY
                // Straight-line distance from the down point; a move of 3 px across and 4 px down
                // gives 5.
                val distance = sqrt((dx * dx + dy * dy).toDouble()).toFloat()
                val touchSlop = ViewConfiguration.get(context).scaledTouchSlop

                // Moving farther than the touch slop before the delay passes cancels the long
                // press, so a swipe never starts a drag.
                if (touchSlop < distance) {
                    handler.removeMessages(1)
                }

                // Event coordinates are relative to this view, which moves with the finger, so dx
                // and dy stay the finger's offset from its first grab point. Adding them keeps
                // that point under the finger.
                if (dragging) {
                    // Y直接拖动，X方向吸附
                    if (topThreshold < this.y + dy && this.y + dy + this.height < bottomThreshold) {
                        this.y = (this.y + dy)
                    }
                    // Horizontal movement has no limit here; the snap on lift fixes the final x.
                    this.x = (this.x + dx)
                }
            }
            MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_UP -> {
                // Removes a pending long press, so a tap shorter than the timeout never enables
                // dragging.
                handler.removeMessages(1)
                var newAlign = Gravity.LEFT
                if (dragging) {
                    val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
                    val dw = wm.defaultDisplay.width
                    // Compares x + width / 2 with 40% and 60% of the display width. dw / 10 is
                    // integer division, so 1080 px gives 432 and 648. For example, x 300 and width
                    // 400 give 500, which snaps CENTER.
                    if (this.x + this.width / 2f < dw / 10 * 4) {
                        // 左
                        setLayoutAlignToTranslateX(Gravity.LEFT)
                    } else if (this.x + this.width / 2f > dw / 10 * 6) {
                        // 右
                        newAlign = Gravity.RIGHT
                        setLayoutAlignToTranslateX(newAlign)
                    } else {
                        // 中间
                        this.x = this.left.toFloat()
                        newAlign = Gravity.CENTER
                        setLayoutAlignToTranslateX(newAlign)
                    }
                    // Reports the vertical offset from the layout position as a fraction of the
                    // parent height; a translationY of 150 in a 1000 px parent gives 0.15.
                    val yPosition = this.translationY / (this.parent as ViewGroup).height.toFloat()
                    layoutChangeLongPressHandle?.onDragEnd(newAlign, yPosition)
                }
                // Reset even when no drag happened, so the next gesture starts without dragging.
                dragging = false
            }
        }
        return true
    }

    /**
     * LEFT puts the view at x 0. RIGHT uses twice the layout left, which puts the right edge
     * against the parent's right when the layout leaves equal space on both sides: left 340 and
     * width 400 in a 1080 px parent give x 680 and a right edge of 1080. Any other value returns
     * it to its layout position.
     */
    fun setLayoutAlignToTranslateX(align: Int) {
        this.x = when (align) {
            Gravity.LEFT -> 0f
            Gravity.RIGHT -> this.left * 2f
            else -> this.left.toFloat()
        }
    }

    interface SubtitleClickListener

    interface SubtitleDoubleTapListener

    /**
     * Runs on the main looper, the same thread as touch events, so dragging is never changed in
     * the middle of onTouchEvent.
     */
    inner class SubtitleHandler(looper: Looper) : Handler(looper) {
        override fun dispatchMessage(message: Message) {
            super.dispatchMessage(message)
            // Message 1 is posted after the long-press timeout and enables dragging.
            if (message.what == 1) {
                layoutChangeLongPressHandle?.onLongPress()
                dragging = true
            }
        }
    }

    interface LayoutChangeListener {
        fun onDragEnd(align: Int, yPosition: Float)

        fun onLongPress()
    }
}
