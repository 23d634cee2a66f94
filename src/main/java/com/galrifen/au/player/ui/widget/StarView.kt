/*
 * Draws a strip of twinkling white dots that is shown only while the dark skin is active. The
 * stars are built once, on the first size change, and each gets its own infinite ObjectAnimator
 * that swings its alpha. Only the first star's animator invalidates the view, and onDraw repaints
 * every star from its current alpha. Starting is gated by mStartPending and a two-second delayed
 * job, which runs after attach and when the host activity resumes. Stopping that activity or
 * detaching cancels the animators and sets the flag again, so the next start goes through.
 */
package com.galrifen.au.player.ui.widget

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.app.Activity
import android.app.Application
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PointF
import android.os.Build
import android.os.Bundle
import android.util.AttributeSet
import android.view.View

import androidx.annotation.Keep

import com.didiglobal.booster.instrument.sharedpreferences.io.ContextUtils
import com.google.android.material.internal.ActivityUtils
import com.galrifen.bs.AppGlobals
import com.galrifen.skin.SkinCompatManager
import com.galrifen.skin.widget.SkinCompatSupportable

import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import kotlin.math.floor

class StarView @JvmOverloads constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int = 0) :
        View(context, attrs, defStyleAttr), SkinCompatSupportable {

    /**
     * Bounds for the horizontal offset of each star from its grid column.
     */
    private val mMinStarSize = ContextUtils.dpToPx(AppGlobals.context, 10f).toFloat()
    private val mMaxStarSize = ContextUtils.dpToPx(AppGlobals.context, 18f).toFloat()
    /**
     * Bounds for the vertical offset of each star from its grid row.
     */
    private val mMinStarJitter = ContextUtils.dpToPx(AppGlobals.context, 4f).toFloat()
    private val mMaxStarJitter = ContextUtils.dpToPx(AppGlobals.context, 8f).toFloat()

    /**
     * Diameters of the three star kinds; onDraw uses half of each as the radius.
     */
    private val mFaintStarSize = ContextUtils.dpToPx(AppGlobals.context, .6f).toFloat()
    private val mDimStarSize = ContextUtils.dpToPx(AppGlobals.context, 1.2f).toFloat()
    private val mBrightStarSize = ContextUtils.dpToPx(AppGlobals.context, 2.0f).toFloat()

    /**
     * Counts the bright stars made so far; once it reaches three, onSizeChanged stops choosing the
     * bright kind.
     */
    private var mSmallStarCount = 0

    private var mPaint = Paint()
    private val mStars: MutableList<Star> = mutableListOf()

    /**
     * Mirrors whether the dark skin is on; when false, onDraw paints nothing and startAnimations
     * returns early.
     */
    private var mEnabled = true
    /**
     * True while a start is still owed. It is set by init, pause and detach, and cleared by
     * whichever start path runs first.
     */
    private var mStartPending = false
    private var mStartAction: (() -> Unit)? = null

    private val mLifecycleCallbacks = object : Application.ActivityLifecycleCallbacks {
        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        }

        override fun onActivityStarted(activity: Activity) {
        }

        override fun onActivityResumed(activity: Activity) {
            // The callbacks are registered on the whole application, so only events for the
            // activity hosting this view are acted on.
            if (ActivityUtils.getActivity(context) == activity) {
                startDraw()
            }
        }

        override fun onActivityPaused(activity: Activity) {
        }

        override fun onActivityStopped(activity: Activity) {
            if (ActivityUtils.getActivity(context) == activity) {
                pause()
            }
        }

        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
        }

        override fun onActivityDestroyed(activity: Activity) {
        }
    }

    /**
     * ObjectAnimator finds the alpha setter by reflection from the name "alpha", so the class is
     * kept from being renamed or stripped by a shrinker.
     */
    @Keep
    class Star(var point: PointF, var size: Float, var alpha: Float) {
        lateinit var anim: ObjectAnimator
    }

    init {
        mPaint.isAntiAlias = true
        mPaint.color = Color.WHITE
        mPaint.style = Paint.Style.FILL
        (context.applicationContext as Application).registerActivityLifecycleCallbacks(mLifecycleCallbacks)
        applySkin()
        mStartPending = true
        mStartAction = {
            if (this@StarView.mStartPending) {
                this@StarView.mStartPending = false
                startAnimations()
            }
        }
    }

    fun randomBetween(min: Float, max: Float): Float {
        // Math.random() is in [0, 1), so the result is in [min, max) and never equals max.
        return (Math.random() * (max - min) + min).toFloat()
    }

    override fun applySkin() {
        // This also runs from init while mStars is still empty, and at that point it only sets
        // mEnabled and requests a redraw.
        mEnabled = SkinCompatManager.instance.isDarkSkin()
        if (mEnabled) {
            startAnimations()
        } else {
            stopAnimations()
        }
        invalidate()
    }

    fun startAnimations() {
        if (!mEnabled) {
            return
        }

        // Animators advance on shared animation frames, so a listener on the first star is enough
        // to redraw every star. Removing old listeners first keeps repeated starts from stacking
        // them.
        if (mStars.size > 0 && !mStars[0].anim.isRunning) {
            mStars[0].anim.removeAllUpdateListeners()
            mStars[0].anim.addUpdateListener {
                invalidate()
            }
        }
        for (star in mStars) {
            if (!star.anim.isRunning) {
                star.anim.start()
            }
        }
    }

    fun stopAnimations() {
        if (mStars.size > 0 && mStars[0].anim.isRunning) {
            mStars[0].anim.removeAllUpdateListeners()
        }
        for (star in mStars) {
            if (star.anim.isRunning) {
                star.anim.cancel()
            }
        }
    }

    fun pause() {
        // Drops a pending delayed start, so a stop during the two-second wait does not start the
        // stars afterwards.
        mStartDrawJob?.apply { cancel() }
        // Stops only after a start has happened; if a start is already pending, nothing is running
        // to stop.
        if (!mStartPending) {
            mStartPending = true
            stopAnimations()
            // Redraws the stars at the alphas the cancelled animators left behind.
            postInvalidate()
        }
    }

    fun startDraw() {
        // Cancelling the previous job restarts the two-second countdown, so repeated resumes or
        // attaches lead to a single start.
        mStartDrawJob?.cancel()
        mStartDrawJob = MainScope().launch {
            delay(2000)
            // The flag check makes this a no-op when the stars were already started since the last
            // pause or detach.
            if (mStartPending) {
                mStartPending = false
                startAnimations()
            }
        }
    }

    private var mStartDrawJob: Job? = null

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        val app = context.applicationContext as Application
        // init already registered the callbacks, so unregistering first keeps them from being
        // registered twice.
        app.unregisterActivityLifecycleCallbacks(mLifecycleCallbacks)
        app.registerActivityLifecycleCallbacks(mLifecycleCallbacks)
        startDraw()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        (context.applicationContext as Application).unregisterActivityLifecycleCallbacks(mLifecycleCallbacks)
        removeCallbacks(mStartAction?.let { FunctionRunnable(it) })
        mStartDrawJob?.cancel()
        // Setting the flag lets the next attach restart the animators after its delay.
        mStartPending = true
        stopAnimations()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (!mEnabled) {
            return
        }
        for (star in mStars) {
            // Maps alpha 0..1 onto 0..255; for example, 0.6 gives 153.
            mPaint.alpha = (255 * star.alpha).toInt()
            canvas.drawCircle(star.point.x, star.point.y, star.size / 2, mPaint)
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Ignores the parent's specs: the width is always the screen width, and the height is a
        // fixed 80dp on API 21 and above, 56dp below.
        val height = ContextUtils.dpToPx(context, if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            80f
        } else {
            56f
        })
        super.onMeasure(
            MeasureSpec.makeMeasureSpec(ContextUtils.getScreenWidth(context), MeasureSpec.EXACTLY),
            MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY)
        )
    }

    // Lays the stars out on a jittered grid; once three bright stars exist, no further ones are made.
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Stars are laid out only once, so later size changes keep the original positions.
        if (mStars.size > 0) {
            return
        }

        // Given randomBetween's range, this always yields 8 columns.
        val tempStarCount = randomBetween(8f, 9f).toInt()
        // Integer division gives one row per full 20dp, e.g. 4 rows for an 80dp height; below 20dp
        // there are no rows and so no stars.
        val tempStarYSpace = measuredHeight / ContextUtils.dpToPx(context, 20f)
        for (c in 1..tempStarCount) {
            for (r in 1..tempStarYSpace) {
                val point = PointF()

                var jx = randomBetween(mMinStarSize, mMaxStarSize)
                if (Math.random() > 0.5) jx = -jx
                // Columns sit at multiples of screenWidth / 8, e.g. 135, 270 … 1080 for a 1080px
                // screen, so the last column lies on the right edge before jitter.
                point.x = ContextUtils.getScreenWidth(context) / tempStarCount * c + jx

                var jy = randomBetween(mMinStarJitter, mMaxStarJitter)
                if (Math.random() > 0.5) jy = -jy
                point.y = measuredHeight / tempStarYSpace * r + jy

                // Flooring a value in [0, 3) picks kind 0, 1 or 2. After three bright stars the
                // range becomes [0, 2), leaving only faint and dim.
                val type = floor(if (mSmallStarCount >= 3) {
                    randomBetween(0f, 2f)
                } else {
                    randomBetween(0f, 3f)
                }.toDouble()).toFloat()

                var size = mFaintStarSize

                when (type) {
                    0f -> {
                        size = mFaintStarSize
                    }
                    1f -> {
                        size = mDimStarSize
                    }
                    2f -> {
                        size = mBrightStarSize
                    }
                }

                val star: Star
                var anim: ObjectAnimator

                // Bright stars twinkle between 0.6 and 0.3, and the others between 1 and 0.3. The
                // random initial alpha is what gets drawn until the animator starts.
                if (size == mBrightStarSize) {
                    mSmallStarCount++
                    val initAlpha = randomBetween(0.3f, 0.6f)
                    star = Star(point, size, initAlpha)
                    anim = ObjectAnimator.ofFloat(star, "alpha", 0.6f, 0.3f)
                    star.anim = anim
                } else {
                    val initAlpha = randomBetween(0.3f, 1f)
                    star = Star(point, size, initAlpha)
                    anim = ObjectAnimator.ofFloat(star, "alpha", 1f, 0.3f)
                    star.anim = anim
                }
                // Random durations of 500 to 1000 ms and random start delays keep the stars out of
                // step, while reverse mode with infinite repeats makes each one pulse forever.
                star.anim.duration = randomBetween(500f, 1000f).toLong()
                star.anim.repeatMode = ValueAnimator.REVERSE
                star.anim.repeatCount = ValueAnimator.INFINITE
                star.anim.startDelay = randomBetween(50f, 100f).toLong()

                mStars.add(star)
            }
        }
    }
}
