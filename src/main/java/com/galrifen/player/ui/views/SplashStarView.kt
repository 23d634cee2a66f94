/*
 * Draws a twinkling field of white dots. The first onSizeChanged lays the stars out on a jittered
 * grid and gives each one an ObjectAnimator that fades its alpha back and forth forever. Drawing
 * stays off while paused is true; the constructor sets it, and that first layout clears it. Only
 * the first star's animator carries an update listener, which invalidates on every frame, so that
 * one animator drives all redraws. Animations start on attach or right after the stars are built,
 * and are cancelled on detach.
 */
package com.galrifen.player.ui.views

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PointF
import android.util.AttributeSet
import android.view.View
import android.view.WindowManager
import androidx.annotation.Keep
import kotlin.math.floor

class SplashStarView : View {
    /**
     * context is usable here because Kotlin property initializers run after the View super
     * constructor.
     */
    private val minXOffset = dpToPx(context, 10f).toFloat()
    private val maxXOffset = dpToPx(context, 18f).toFloat()
    private val minYOffset = dpToPx(context, 4f).toFloat()
    private val maxYOffset = dpToPx(context, 8f).toFloat()
    private val smallStarSize = dpToPx(context, 0.6f).toFloat()
    private val mediumStarSize = dpToPx(context, 1.2f).toFloat()
    private val largeStarSize = dpToPx(context, 2f).toFloat()
    /**
     * Counts stars given the large size. Once it reaches three, no more large ones are made, so
     * there are at most three.
     */
    private var bigStarCount = 0
    private var paint = Paint()
    private val stars = mutableListOf<Star>()
    private var enabled: Boolean = true
    /**
     * Does nothing on an empty list, which is the case on attach before the first size change. The
     * listener is replaced only while the first animator is stopped, so it does not stack. At half
     * of that animator's cycle, the listener starts any star animator that is still stopped.
     */
    private var startAnimations: () -> Unit = {
        if (stars.size > 0 && !stars[0].anim.isRunning) {
            stars[0].anim.removeAllUpdateListeners()
            stars[0].anim.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
                var alreadyInvalidated = false

                override fun onAnimationUpdate(animation: ValueAnimator) {
                    invalidate()
                    if (!alreadyInvalidated) {
                        if (animation.animatedFraction >= 0.5f) {
                            alreadyInvalidated = true
                            for (star in stars) {
                                if (!star.anim.isRunning) {
                                    star.anim.start()
                                }
                            }
                        }
                    }

                }
            })
        }

        for (star in stars) {
            if (!star.anim.isRunning) {
                star.anim.start()
            }
        }
    }
    private var paused: Boolean = false

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        paint.isAntiAlias = true
        paint.color = Color.WHITE
        paint.style = Paint.Style.FILL
        paused = true
    }

    fun dpToPx(context: Context?, dpValue: Float): Int {
        context ?: return 0
        val scale = context.resources.displayMetrics.density
        // Rounds to the nearest pixel, e.g. 10dp at density 2.75 is 27.5 + 0.5 = 28px.
        return (dpValue * scale + 0.5f).toInt()
    }

    fun randomInRange(randomStart: Float, randomEnd: Float): Float {
        // Uniform in [randomStart, randomEnd), since Math.random() is always below 1.
        return (Math.random() * (randomEnd - randomStart) + randomStart).toFloat()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        startAnimations()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        removeCallbacks(startAnimations)
        // Removing the listener stops the per-frame invalidate. startAnimations adds a fresh one
        // when the view is attached again.
        if (stars.size > 0 && stars[0].anim.isRunning) {
            stars[0].anim.removeAllUpdateListeners()
        }
        for (star in stars) {
            if (star.anim.isRunning) {
                star.anim.cancel()
            }
        }
    }


    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (enabled && !paused) {
            for (star in stars) {
                // Maps the 0–1 alpha to a paint alpha, e.g. 0.3 becomes 76.
                paint.alpha = (star.alpha * 255).toInt()
                canvas.drawCircle(star.point.x, star.point.y, star.size / 2, paint)
            }
        }

    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Stars are built only once, so later size changes keep the first layout.
        if (stars.size > 0) return
        // lay the stars out on a jittered grid
        val colunms = (randomInRange(7f, 8f)).toInt()
        // One row per 20dp of height, e.g. 1000px at density 2.5 gives 1000 / 50 = 20 rows. A view
        // shorter than 20dp gets no rows and no stars.
        val rows = (measuredHeight / dpToPx(context, 20f))
        for (i in 1..colunms) {
            for (j in 1..rows) {
                val point = PointF()

                var offsetX = randomInRange(minXOffset, maxXOffset)
                if (Math.random() > 0.5) offsetX = -offsetX

                // Columns are spaced by the display width, not the view width, using integer
                // division. For example, 1080 / 7 = 154, so column i sits at 154·i plus or minus
                // 10–18dp.
                point.x =
                    (context.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay.width / colunms * i + offsetX

                var offsetY = randomInRange(minYOffset, maxYOffset)
                if (Math.random() > 0.5) offsetY = -offsetY
                // Also integer division, so rows sit at multiples of measuredHeight / rows,
                // shifted up or down by 4–8dp.
                point.y = measuredHeight / rows * j + offsetY

                // at most a few large stars: once three exist, only small or medium sizes are picked
                var size = if (bigStarCount >= 3) randomInRange(0f, 2f) else randomInRange(0f, 3f)
                // floor reduces the value to 0, 1 or 2, which the when below maps to small, medium
                // or large.
                size = floor(size)

                val starSize = when (size) {
                    1f -> mediumStarSize
                    2f -> largeStarSize
                    else -> smallStarSize
                }

                val spark: Star
                val sparkAnim: ObjectAnimator
                // Large stars start between 0.3 and 0.6 and fade between 0.6 and 0.3. Other stars
                // start between 0.3 and 1 and fade between 1 and 0.3.
                if (starSize == largeStarSize) {
                    bigStarCount++
                    spark = Star(point, starSize, randomInRange(0.3f, 0.6f))
                    sparkAnim = ObjectAnimator.ofFloat(spark, "alpha", 0.6f, 0.3f)
                } else {
                    spark = Star(point, starSize, randomInRange(0.3f, 1f))
                    sparkAnim = ObjectAnimator.ofFloat(spark, "alpha", 1f, 0.3f)
                }
                spark.anim = sparkAnim
                // Each cycle lasts 500–1000 ms after a 50–100 ms delay, chosen per star, and then
                // reverses without end.
                spark.anim.duration = randomInRange(500f, 1000f).toLong()
                spark.anim.repeatMode = ValueAnimator.REVERSE;
                spark.anim.repeatCount = ValueAnimator.INFINITE
                spark.anim.startDelay = randomInRange(50f, 100f).toLong()

                stars.add(spark)
            }
        }
        // Drawing starts only now that the stars exist.
        paused = false
        startAnimations()
    }

    /**
     * ObjectAnimator sets the "alpha" property by reflection through setAlpha, so the class and
     * its field are kept from being stripped or renamed.
     */
    @Keep
    class Star(
        var point: PointF,
        var size: Float,
        @field:Keep
        var alpha: Float
    ) {
        lateinit var anim: ObjectAnimator
    }
}
