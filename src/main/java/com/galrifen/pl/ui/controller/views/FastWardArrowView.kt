package com.galrifen.pl.ui.controller.views

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.View

/** Three arrows that light up in turn while [animator] runs; it reports the animated fraction as it goes and its end. Turn it with android:rotation. */
class FastWardArrowView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    private var onTimeUpdate: Function1<Float, *>? = null
    private var onEnd: Function0<*>? = null
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.WHITE }
    private val path = Path()

    @JvmField
    val animator: ValueAnimator = ValueAnimator.ofFloat(0f, 1f).setDuration(600).apply {
        addUpdateListener {
            invalidate()
            onTimeUpdate?.invoke(it.animatedValue as Float)
        }
        addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                onEnd?.invoke()
            }
        })
    }

    fun setOnAnimTimeUpdateCallback(callback: Function1<Float, *>?) {
        onTimeUpdate = callback
    }

    fun setOnAnimEndCallback(callback: Function0<*>?) {
        onEnd = callback
    }

    override fun onDraw(canvas: Canvas) {
        val step = width / 3f
        val lit = (animator.animatedValue as Float * 3).toInt()
        for (i in 0 until 3) {
            paint.alpha = if (animator.isRunning && i == lit) 255 else 90
            path.reset()
            path.moveTo(i * step, 0f)
            path.lineTo((i + 1) * step, height / 2f)
            path.lineTo(i * step, height.toFloat())
            path.close()
            canvas.drawPath(path, paint)
        }
    }
}
