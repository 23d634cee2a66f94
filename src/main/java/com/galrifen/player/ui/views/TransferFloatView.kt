/*
 * Draggable floating button that spins an indicator while in transit and, on release, slides to
 * the nearer side edge of its parent. The first size change restores a saved position, or the left
 * edge at 70% of the parent's height. Each release saves the snapped spot under the same key.
 * Attach and detach restart or cancel the spinner to match curState.
 */
package com.galrifen.player.ui.views

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.interpolator.view.animation.FastOutSlowInInterpolator
import com.veltetor.videoplaymd.R
import com.galrifen.pl.base.utils.AudioPreferences
import kotlin.math.abs

class TransferFloatView : FrameLayout {

    private var downY = 0f
    private var downX = 0f
    private var isDragging = false

    /**
     * Parent size is captured in onSizeChanged and used for clamping, for the default position and
     * for edge snapping.
     */
    private var parentWidth = 0
    private var parentHeight = 0

    private val touchSlop: Int

    /**
     * Makes the saved position apply only once, on the first size change.
     */
    private var positionInitialized = false

    /**
     * Snap animation from the last release, cancelled by the next touch-down so that it does not
     * fight a new drag.
     */
    var endAnimator: ObjectAnimator? = null

    private val loadingAnimator: ObjectAnimator

    var curState = TransitionState.STATE_IDLE
        private set

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(
        context: Context, attrs: AttributeSet?, defStyleAttr: Int
    ) : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(context).inflate(R.layout.om, this, true)

        touchSlop = ViewConfiguration.get(context).scaledTouchSlop

        if (layoutParams == null) {
            layoutParams = generateDefaultLayoutParams().apply {
                width = resources.getDimensionPixelOffset(R.dimen.tg)
                height = resources.getDimensionPixelOffset(R.dimen.tg)
            }
        }

        setBackgroundResource(R.drawable.h1)

        // Rotates from -90 to 630 degrees, two full turns every 1400 ms, repeating until ended or
        // cancelled.
        loadingAnimator = ObjectAnimator.ofFloat(findViewById<ImageView>(R.id.ak2), ROTATION, -90f, 630f).apply {
            duration = 1400
            interpolator = FastOutSlowInInterpolator()
            repeatCount = ValueAnimator.INFINITE
        }
    }

    /**
     * Only idle and in-transit change the spinner; any other state is just recorded.
     */
    fun changeState(state: TransitionState) {
        curState = state
        when (state) {
            TransitionState.STATE_IDLE -> {
                findViewById<View>(R.id.ak2).visibility = View.GONE
                loadingAnimator.end()
            }
            TransitionState.STATE_IN_TRANSIT -> {
                findViewById<View>(R.id.ak2).visibility = View.VISIBLE
                loadingAnimator.start()
            }
            else -> {
            }
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // The spinner is cancelled on detach, so it resumes here if the view is still in transit.
        if (curState == TransitionState.STATE_IN_TRANSIT && !loadingAnimator.isStarted) {
            loadingAnimator.start()
        }
    }

    override fun onDetachedFromWindow() {
        loadingAnimator.cancel()
        super.onDetachedFromWindow()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        (parent as View?)?.let {
            parentWidth = it.width
            parentHeight = it.height
        }

        if (!positionInitialized) {
            positionInitialized = true

            val saveXY: List<Number> =
                AudioPreferences.getSerializableList("TRANSFER_XY") ?: listOf(
                    0f,
                    parentHeight * 0.7f
                )
            x = saveXY.get(0).toFloat()
            y = saveXY.get(1).toFloat()

        }
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        // The framework's own handling, such as clicks, only sees events until a drag starts.
        if (!isDragging) {
            super.onTouchEvent(event)
        }
        event ?: return true
        when (event.actionMasked) {

            MotionEvent.ACTION_DOWN -> {
                downX = event.x
                downY = event.y
                endAnimator?.cancel()
                endAnimator = null
            }

            MotionEvent.ACTION_MOVE -> {
                if (isDragging) {
                    var nx = x + event.x - downX
                    var ny = y + event.y - downY

                    // Clamps into the parent: for example, with parent width 1080, view width 150
                    // and nx 1000, the result is 930.
                    nx = if (nx < 0) 0f else if (nx > parentWidth - width) parentWidth - width.toFloat() else nx
                    ny = if (ny < 0)  0f else if (ny > parentHeight - height) parentHeight - height.toFloat() else ny
                    translationX = nx
                    translationY = ny
                } else if (abs(event.x - downX) > touchSlop
                    || abs(event.y - downY) > touchSlop
                ) {
                    // Dragging starts once either axis moves past the system touch slop from the
                    // down point.
                    isDragging = true
                }
            }

            MotionEvent.ACTION_CANCEL,
            MotionEvent.ACTION_UP -> {
                downX = 0f
                downY = 0f
                isDragging = false

                // Snap to the nearest horizontal edge of the parent
                val endX = if (x + width / 2 < parentWidth / 2) 0
                else parentWidth - width
                // Example: with width 150 in a 1080-wide parent, x 400 gives a centre of 475,
                // which is below 540, so endX is 0. Y stays where it was released, and only X
                // animates.
                val endY = y
                endAnimator = ObjectAnimator.ofFloat(this, TRANSLATION_X, endX.toFloat()).apply {
                    duration = 600
                    interpolator = FastOutSlowInInterpolator()
                    start()
                }

                // Stores an Int X and a Float Y, which is why the reader takes a list of Number.
                AudioPreferences.putSerializableList("TRANSFER_XY", listOf(endX, endY))
            }
        }
        // Always consumes the event so that later moves and the release keep arriving.
        return true
    }
}
