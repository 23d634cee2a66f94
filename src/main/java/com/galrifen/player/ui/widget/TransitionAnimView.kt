/*
 * A frame that moves from a start rectangle to an end rectangle while showing an image.
 * startTransition places the frame at the start rectangle. It then shows a given Bitmap or
 * Drawable right away, or loads the model with Glide and waits until the image is set, the load
 * fails, or 500 ms pass. runAnimator builds a ValueAnimator between the two rectangles' centre
 * points, then either starts it or hands it to the caller. While the image is awaited, isAnimating
 * is true; the Glide path and the timeout clear it before animating, so whichever comes second
 * skips.
 */
package com.galrifen.player.ui.widget

import android.animation.Animator
import android.animation.TypeEvaluator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Point
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.Interpolator
import android.widget.FrameLayout
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy
import com.bumptech.glide.load.resource.bitmap.FitCenter
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.ImageViewTarget
import com.bumptech.glide.request.target.Target
import com.veltetor.videoplaymd.R
import com.galrifen.player.common.QuantumApplication
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.util.HashMap

class TransitionAnimView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : FrameLayout(context, attrs, defStyle) {

    /**
     * Holds the animator from the latest runAnimator call; startTransition returns early while it
     * is running.
     */
    var currentAnimator: ValueAnimator? = null
    /**
     * While true, new transitions are ignored; it is cleared by image arrival, load failure, the
     * timeout or detaching.
     */
    var isAnimating = false
    /**
     * Duration in milliseconds, applied to each new animator.
     */
    var transitionDuration = 300L
    var scaleType = ImageView.ScaleType.FIT_CENTER
    /**
     * Interpolates the centre point; replacing it changes the path the frame follows.
     */
    var animEvaluator: TypeEvaluator<Point> = PointEvaluator()
    /**
     * Kept so that the next Glide-loaded transition, or detaching, can clear this request.
     */
    var imageTarget: Target<Drawable>? = null
    /**
     * When null, ValueAnimator uses linear interpolation.
     */
    var animInterpolator: Interpolator? = null
    /**
     * Invoked and then cleared when the Glide load fails.
     */
    var endAction: (() -> Unit)? = null
    var viewCache: HashMap<Int, View>? = null


    /**
     * The Main dispatcher runs the timeout on the UI thread. SupervisorJob keeps the scope alive
     * when one child fails.
     */
    private val job = SupervisorJob()
    private val scope = CoroutineScope(Dispatchers.Main + job)

    init {
        LayoutInflater.from(context).inflate(R.layout.l9, this)
    }

    /**
     * Each id is looked up with findViewById once, and later calls reuse the stored view.
     */
    fun getCachedView(resId: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap<Int, View>()
        }
        return viewCache?.let {
            var view = it[resId]
            if (view == null) {
                view = findViewById(resId)
                it[resId] = view
            }
            view
        }
    }

    fun startTransition(
        startRect: Rect,
        endRect: Rect,
        model: Any,
        onEnd: (() -> Unit)? = null,
        onAnimatorCreated: ((Animator?) -> Unit)? = null
    ) {
        if (currentAnimator?.isRunning == true || isAnimating) {
            return
        }
        // Stored in a field so that the failure callback, which has no parameter for it, can
        // invoke it.
        endAction = onEnd
        isAnimating = true


        val bgVideoThumbnail = getCachedView(R.id.cl) as View
        bgVideoThumbnail?.let {
            it.alpha = 0f
        }
        // The start rectangle is shifted so its new left is its old right minus the helper's
        // returned width, and its width is kept. For example, right 900, width 200 and a returned
        // 1080 give left -180 and right 20.
        if (com.didiglobal.booster.instrument.sharedpreferences.io.b.isRtl(context)) {
            startRect.set(
                startRect.right - com.didiglobal.booster.instrument.sharedpreferences.io.b.getScreenWidth(context),
                startRect.top,
                startRect.right - com.didiglobal.booster.instrument.sharedpreferences.io.b.getScreenWidth(context) + startRect.width(),
                startRect.bottom
            )
        }
        translationX = startRect.left.toFloat()
        translationY = startRect.top.toFloat()
        // This requires the view to already have layout params, that is, to be in a parent.
        layoutParams.width = startRect.width()
        layoutParams.height = startRect.height()
        // A Bitmap is set directly only when no onAnimatorCreated callback is given; otherwise it
        // goes through Glide. A Drawable is always set directly.
        if (model is Bitmap && onAnimatorCreated == null) {
            val imgView = getCachedView(R.id.mp) as ImageView
            imgView.setImageBitmap(model)
            runAnimator(startRect, endRect, onEnd, onAnimatorCreated)
        } else if (model is Drawable) {
            val imgView = getCachedView(R.id.mp) as ImageView
            imgView.setImageDrawable(model)
            runAnimator(startRect, endRect, onEnd, onAnimatorCreated)
        } else {
            // Clearing the previous target stops a late result from an older request from starting
            // an animator.
            if (imageTarget != null) {
                Glide.with(QuantumApplication.instance!!).clear(imageTarget)
            }
            val request =
                Glide.with(QuantumApplication.instance!!).asDrawable().load(model)
                    .apply(
                        RequestOptions()
                            .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                            .fitCenter()
                    )
                    .listener(object : RequestListener<Drawable> {
                        override fun onResourceReady(
                            resource: Drawable?,
                            model: Any?,
                            target: Target<Drawable?>?,
                            dataSource: DataSource?,
                            isFirstResource: Boolean
                        ): Boolean {
                            // Returning false lets Glide deliver the drawable to the target, whose
                            // setResource starts the animator.
                            return false
                        }

                        override fun onLoadFailed(
                            e: GlideException?,
                            model: Any?,
                            target: Target<Drawable?>?,
                            isFirstResource: Boolean
                        ): Boolean {
                            // Clearing the flag makes the timeout skip. Passing null tells the
                            // caller that no animator exists. Returning true stops Glide from
                            // applying the failure to the target.
                            this@TransitionAnimView.isAnimating = false
                            onAnimatorCreated?.invoke(null)
                            endAction?.invoke()
                            endAction = null
                            return true
                        }

                    })
            // The animator runs only for a non-null drawable, so a null resource only shows the
            // frame.
            imageTarget = object : ImageViewTarget<Drawable>(getCachedView(R.id.mp) as ImageView) {
                override fun setResource(resource: Drawable?) {
                    this@TransitionAnimView.visibility = View.VISIBLE
                    view.setImageDrawable(resource)
                    if (resource != null) {
                        this@TransitionAnimView.isAnimating = false
                        runAnimator(startRect, endRect, onEnd, onAnimatorCreated)
                    }
                }
            }
            request.into(imageTarget!!)
            // If the image has not loaded within 500 ms, animate without it
            scope.launch {
                delay(500)
                if (isAnimating) {
                    if (imageTarget != null) {
                        // Clearing the image view cancels the load, so setResource cannot start a
                        // second animator.
                        Glide.with(context).clear(getCachedView(R.id.mp) as ImageView)
                    }
                    isAnimating = false
                    // Passing null makes this fallback start the animator itself instead of
                    // handing it to the caller.
                    runAnimator(startRect, endRect, onEnd, null)
                }
            }
        }
    }

    fun runAnimator(
        startRect: Rect,
        endRect: Rect,
        endAction: (() -> Unit)?,
        onAnimatorCreated: ((Animator?) -> Unit)?
    ) {
        (getCachedView(R.id.mp) as ImageView).scaleType = scaleType
        // Only the centre point is interpolated, from the start rectangle's centre to the end
        // rectangle's.
        val animator = ValueAnimator.ofObject(
            animEvaluator,
            Point(startRect.centerX(), startRect.centerY()),
            Point(endRect.centerX(), endRect.centerY())
        )
        animator.duration = transitionDuration
        animator.addListener(TransitionListener(this,endAction, startRect, endRect))
        animator.addUpdateListener(TransitionUpdateListener(this,endAction, startRect, endRect))
        currentAnimator = animator
        currentAnimator?.interpolator = animInterpolator
        currentAnimator!!.setEvaluator(animEvaluator)
        // When a callback is given, starting the animator is left to the caller.
        if (onAnimatorCreated == null) {
            currentAnimator!!.start()
        } else {
            onAnimatorCreated.invoke(currentAnimator!!)
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Cancelling the job's children drops a pending 500 ms fallback, so it cannot run on a
        // detached view, while the scope stays usable after the view is attached again.
        job.cancelChildren()
        // Reset so that a transition after reattaching is not blocked by a wait that was dropped.
        isAnimating = false
        imageTarget?.let {
            Glide.with(QuantumApplication.instance!!).clear(it)
        }
    }

    class PointEvaluator : TypeEvaluator<Point> {
        override fun evaluate(fraction: Float, startValue: Point, endValue: Point): Point {
            // This is linear interpolation truncated to an int. With start x 100, end x 300 and
            // fraction 0.25, x = 100 - 0.25 × (100 - 300) = 150.
            val x = startValue.x - fraction * (startValue.x - endValue.x)
            val y = startValue.y - fraction * (startValue.y - endValue.y)
            return Point(x.toInt(), y.toInt())
        }
    }

}
