/*
 * Hosts a controller view inside a floating window and turns taps on it into controller actions.
 * The constructor reads the real screen size, builds a FloatView from the FloatConfig and attaches
 * the container FrameLayout to it. It also registers a one-shot layout listener that sizes the
 * corner rectangles, and creates a GestureDetector that maps single and double taps onto the
 * controller's hit areas. refresh puts the controller into the container, while show and dismiss
 * toggle the shared showing flag and notify the config's listener. updatePosition saves the new
 * position and size to AudioPreferences.
 */
package com.galrifen.pl.ui.floatwindow.impl

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.TimeInterpolator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.PointF
import android.graphics.Rect
import android.os.Build
import android.util.DisplayMetrics
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout

import androidx.annotation.RequiresApi

import com.didiglobal.booster.instrument.c
import com.didiglobal.booster.instrument.sharedpreferences.io.b
import com.galrifen.bs.AppGlobals
import com.galrifen.pl.base.utils.AudioPreferences
import com.galrifen.pl.ui.floatwindow.FloatWindowManager.FloatConfig
import com.galrifen.pl.ui.floatwindow.interfaces.BaseFloatControllerView
import com.galrifen.pl.ui.floatwindow.interfaces.FloatWindow
import com.galrifen.pl.ui.floatwindow.interfaces.FloatWindowController

class FloatWindowImpl(var mBuilder: FloatConfig) : FloatWindow {

    /**
     * 屏幕宽高
     */
    var screenWidth: Int = 0
    var screenHeight: Int = 0

    /**
     * Returned by getView and attached to floatView in init; refresh later adds controllerView to
     * it as a child.
     */
    val container: FrameLayout = FrameLayout(AppGlobals.context)

    /**
     * Scaled touch slop from the builder's context, in pixels.
     */
    var touchSlop: Int = 0

    /**
     * These stay null until the first updateTouchRects call, which allocates them; later calls
     * reuse the same Rect objects.
     */
    var topLeftRect: Rect? = null
    var topRightRect: Rect? = null
    var bottomLeftRect: Rect? = null
    var bottomRightRect: Rect? = null


    lateinit var floatView: FloatWindowController
    /**
     * Set by show and cleared by dismiss; after the first show, a second show call while this is
     * true returns early.
     */
    var showing = false
    var animator: ValueAnimator? = null
    var interpolator: TimeInterpolator? = null
    var controllerView: BaseFloatControllerView? = null
    var touchDownX = 0.toFloat()
    var touchDownY = 0.toFloat()
    var lastX = 0.toFloat()
    var lastY = 0.toFloat()
    var startX = 0.toFloat()
    var startY = 0.toFloat()
    /**
     * The first show calls floatView.show(); later shows only make the container visible again.
     */
    var firstShow = true
    lateinit var gestureDetector: GestureDetector

    override fun getView(): View = container


    override fun setAnimDuration(duration: Int){
        floatView.setBrightness(duration)
    }

    override fun refresh() {
        // This check ensures the controller is added only once, since addView throws if the child
        // already has a parent; the !! requires controllerView to be set.
        if (controllerView!!.parent == null) {
            c.logInfo(FloatWindowImpl::class.java.simpleName, "initController")
            container.addView(controllerView)
            // No touch listener is attached when the config's minWidth equals 1.
            if (mBuilder.minWidth != 1) {
                controllerView?.setOnTouchListener(FloatTouchListener(this))
            }
            controllerView?.initController()
        }
    }

    override fun setTouchable(touchable: Boolean) {
        floatView.setFocusable(touchable)
    }


    override fun destroy() {
        // Only cancels a running animator; the window and the showing flag are left unchanged.
        if (animator != null && animator!!.isRunning) {
            animator?.cancel()
        }
    }

    override fun dismiss() {
        floatView.hide()
        // Cleared before the listener's onDismiss runs, so the listener sees isShowing() return
        // false.
        showing = false
        mBuilder.listener?.onDismiss()
    }

    override fun updatePosition(x: Int, y: Int, pivotPoint: PointF) {
        // The lambda recomputes the corner rectangles and stores the window's x, y, width and
        // height under those keys.
        floatView.animateSize(x, y, pivotPoint) {
            updateTouchRects()
            AudioPreferences.putInt2("x", floatView.getPosX())
            AudioPreferences.putInt2("y", floatView.getPosY())
            AudioPreferences.putInt2("width", floatView.layoutParams.width)
            AudioPreferences.putInt2("height", floatView.layoutParams.height)
        }
    }

    init {
        val dm = DisplayMetrics()
        (AppGlobals.context
            .getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay.getRealMetrics(
            dm
        )

        screenWidth = dm.widthPixels
        screenHeight = dm.heightPixels

        touchSlop = ViewConfiguration.get(mBuilder.context).scaledTouchSlop


        // Size, gravity, position and the drag callback all come from the config before the
        // container is attached.
        floatView = FloatView(mBuilder.context).apply {
            setSize(mBuilder.width, mBuilder.height)
            setGravityAndPosition(mBuilder.gravity, mBuilder.x, mBuilder.y)
            setMinSize(mBuilder.windowType, mBuilder.windowFlags)
            dragCallback = mBuilder.onPositionChanged
        }

        controllerView = mBuilder.view
        // The listener runs after the first layout, when the controller has a real width and
        // height, and then removes itself so the rectangles are not rebuilt on every layout pass.
        controllerView?.viewTreeObserver?.addOnGlobalLayoutListener(object :
            ViewTreeObserver.OnGlobalLayoutListener {

                @RequiresApi(Build.VERSION_CODES.JELLY_BEAN)
                override fun onGlobalLayout() {
                    updateTouchRects()

                    controllerView?.viewTreeObserver?.let {
                        it.removeOnGlobalLayoutListener(this)
                    }
                }
            })
        floatView.attachView(container)

        gestureDetector = GestureDetector(container.context, object : GestureDetector.SimpleOnGestureListener() {
            // While the controller is active, the tap is hit-tested in order against zoom, close,
            // fullscreen, mute, rewind and forward, and the first match wins. A tap outside all of
            // them, or any tap while inactive, falls through to performDoubleTap.
            override fun onDoubleTap(e: MotionEvent?): Boolean {
                controllerView?.let {
                    if (it.isActive) {
                        val x = e!!.x
                        val y = e.y
                        when {
                            it.zoomTouchRect.contains(x.toInt(), y.toInt()) -> {
                                it.performZoomClick()
                            }
                            it.closeTouchRect.contains(x.toInt(), y.toInt()) -> {
                                it.performCloseClick()
                            }
                            it.fullScreenTouchRect.contains(x.toInt(), y.toInt()) -> {
                                it.performFullScreenClick()
                            }
                            it.muteRect.contains(x.toInt(), y.toInt()) -> {
                                it.performVolumeClick()
                            }
                            it.fastBackwardRect.contains(x.toInt(), y.toInt()) -> {
                                it.performFastBackward()
                            }
                            it.fastForwardRect.contains(x.toInt(), y.toInt()) -> {
                                it.performFastForward()
                            }
                            else->{
                                controllerView?.performDoubleTap()
                            }
                        }
                    } else {
                        controllerView?.performDoubleTap()
                    }
                }
                // SimpleOnGestureListener's default returns false.
                return super.onDoubleTap(e)
            }

            // GestureDetector calls this only once it knows no second tap follows. Each hit area
            // counts only while active, so a tap while inactive, even one on the zoom area, goes
            // to toggleActive instead of zooming.
            override fun onSingleTapConfirmed(e: MotionEvent?): Boolean {
                controllerView?.let {
                    val x = e!!.x
                    val y = e.y
                   when{
                        it.zoomTouchRect.contains(x.toInt(), y.toInt())&&it.isActive -> {
                            it.performZoomClick()
                        }
                        it.closeTouchRect.contains(x.toInt(), y.toInt())&&it.isActive -> {
                            it.performCloseClick()
                        }
                        it.fullScreenTouchRect.contains(x.toInt(), y.toInt())&&it.isActive -> {
                            it.performFullScreenClick()
                        }
                        it.muteRect.contains(x.toInt(), y.toInt())&&it.isActive -> {
                            it.performVolumeClick()
                        }
                        it.fastBackwardRect.contains(x.toInt(), y.toInt())&&it.isActive -> {
                            it.performFastBackward()
                        }
                       it.fastForwardRect.contains(x.toInt(), y.toInt())&&it.isActive -> {
                           it.performFastForward()
                       }
                       else -> {
                            controllerView?.toggleActive()
                        }
                    }

                }
                return super.onSingleTapConfirmed(e)
            }
        })

    }

    // Recomputes the 55dp corner rectangles of the controller view
    fun updateTouchRects() {
        // Uses the controller's current size. Example: width 400 with rectSize 150 puts topRight
        // at 250..400; before layout both sizes are 0 and the rectangles get negative coordinates.
        val height = controllerView!!.height
        val width = controllerView!!.width
        val rectSize = b.dpToPx(AppGlobals.context, 55f)
        if (topLeftRect == null) {
            topLeftRect = Rect(0, 0, rectSize, rectSize)
            topRightRect = Rect(width - rectSize, 0, width, rectSize)
            bottomLeftRect =
                Rect(0, height - rectSize, rectSize, height)
            bottomRightRect =
                Rect(width - rectSize, height - rectSize, width, height)
        } else {
            topLeftRect?.set(0, 0, rectSize, rectSize)
            topRightRect?.set(width - rectSize, 0, width, rectSize)
            bottomLeftRect?.set(0, height - rectSize, rectSize, height)
            bottomRightRect?.set(
                width - rectSize,
                height - rectSize,
                width,
                height
            )
        }

    }

    /**
     * When the config has no interpolator, one DecelerateInterpolator is cached in the field and
     * stored back into the config so later calls reuse it; animator must already be non-null.
     */
    fun startAnimation() {
        if (mBuilder.interpolator == null) {
            if (interpolator == null) {
                interpolator = DecelerateInterpolator()
            }
            mBuilder.interpolator = interpolator
        }
        animator!!.interpolator = mBuilder.interpolator
        // On end, the listeners are cleared and animator is nulled so it cannot fire twice, then
        // onHide is called.
        animator!!.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                animator!!.removeAllUpdateListeners()
                animator!!.removeAllListeners()
                animator = null
                if (mBuilder.listener != null) {
                    mBuilder.listener!!.onHide()
                }
            }
        })
        animator!!.setDuration(mBuilder.animDuration.toLong()).start()
        // onShow fires right after start, not when the animation finishes.
        if (mBuilder.listener != null) {
            mBuilder.listener!!.onShow()
        }
    }

    override fun isShowing(): Boolean {
        return showing
    }

    override fun show() {
        if (firstShow) {
            floatView.show()
            firstShow = false
        } else {
            if (showing) {
                return
            }
            container.visibility = View.VISIBLE
        }
        showing = true
        if (mBuilder.listener != null) {
            mBuilder.listener!!.onShow()
        }
    }


}
