package com.galrifen.pl.ui.controller.views

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

/** A ring that sweeps from a start angle to 360 degrees over a countdown and then runs its finish action, unless stopped first. */
class CircleProgressBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    /** The whole countdown in ms, kept so that a rebuilt bar can resume the rest of it. */
    var totalDuration = 0L
    var stopped = false
        private set
    private var lastValue = 0f
    private var animator: ValueAnimator? = null
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = 3 * resources.displayMetrics.density
        color = Color.WHITE
    }

    fun getOriginalDuration() = totalDuration

    /** The sweep reached so far, in degrees. */
    fun getLastValue() = lastValue

    fun start(duration: Long, onFinish: Function0<*>, from: Float) {
        animator?.removeAllListeners()
        animator?.cancel()
        stopped = false
        animator = ValueAnimator.ofFloat(from, 360f).setDuration(duration).apply {
            addUpdateListener { lastValue = it.animatedValue as Float; invalidate() }
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    if (!stopped) onFinish.invoke()
                }
            })
            start()
        }
    }

    /** Stopping holds the ring where it is; the finish action does not run. */
    fun setStopAnimator(stop: Boolean) {
        stopped = stop
        if (stop) animator?.cancel()
    }

    override fun onDraw(canvas: Canvas) {
        val inset = paint.strokeWidth / 2
        canvas.drawArc(inset, inset, width - inset, height - inset, -90f, lastValue, false, paint)
    }
}
