/*
 * Translucent rounded badge for an ad countdown: it inflates its own layout, styles its background
 * and padding, builds FrameLayout params that pin it to the end edge at a vertical spot chosen by
 * display rotation, and renders secondsLeft as text through updateSecondsText. The countdown timer
 * and finish callback are held for callers; nothing here starts or invokes them.
 */
package com.galrifen.pl.ui.controller.views

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.CountDownTimer
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Surface
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.veltetor.videoplaymd.R

class AdComingView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet?,
    defStyleAttr: Int = 0,
) : LinearLayout(context, attrs, defStyleAttr) {

    //右边距偏移量
    var endMarginOffset: Int = 0

    //倒计时
    var countDownTimer: CountDownTimer? = null

    //剩余秒数
    @JvmField
    var secondsLeft: Int = 0

    //倒计时回调
    var onCountDownFinish: (() -> Unit)? = null

    init {
        LayoutInflater.from(context)
            .inflate(R.layout.jm, this)
        //动态修改背景色，圆角
        val bgColor = Color.parseColor("#99404040")
        val radius = com.didiglobal.booster.instrument.sharedpreferences.io.b.dpToPx(context, 6f)
        val shape = GradientDrawable()
        shape.setColor(bgColor)
        shape.shape = GradientDrawable.RECTANGLE
        // The corner radius is set only when the dpToPx result is non-zero; otherwise the corners
        // stay square.
        if (radius != 0) {
            shape.cornerRadius = radius.toFloat()
        }
        background = shape
        setPadding(
            getDimensionSize(R.dimen.a3x),
            getDimensionSize(R.dimen.u2),
            getDimensionSize(R.dimen.a3x),
            getDimensionSize(R.dimen.u2)
        )
    }

    fun buildAdLayoutParams(): FrameLayout.LayoutParams {
        val params = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        // The caller-set endMarginOffset adds to the base end margin.
        params.marginEnd = getDimensionSize(R.dimen.mv) + endMarginOffset
        val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        // Rotations 0 and 180 centre the badge vertically, lifted by bottomMargin; 90 and 270 put
        // it at the top, lowered by topMargin. Rotation is read at call time, so the params must
        // be rebuilt after the display turns.
        when (wm.defaultDisplay.rotation) {
            Surface.ROTATION_0, Surface.ROTATION_180 -> {
                params.gravity = Gravity.CENTER_VERTICAL or Gravity.END
                params.bottomMargin = getDimensionSize(R.dimen.yv)
            }
            else -> {
                params.gravity = Gravity.TOP or Gravity.END
                params.topMargin = getDimensionSize(R.dimen.yv)
            }
        }
        return params
    }

    fun getDimensionSize(id: Int): Int {
        return resources.getDimensionPixelSize(id)
    }

    /**
     * Call after changing secondsLeft, e.g. 5 shows "5s"; the TextView is looked up on every call.
     */
    fun updateSecondsText() {
        val tvSecond = findViewById<TextView>(R.id.aas)
        tvSecond.text = "${secondsLeft}s"
    }

    override fun generateDefaultLayoutParams(): LinearLayout.LayoutParams {
        return super.generateDefaultLayoutParams()
    }
}
