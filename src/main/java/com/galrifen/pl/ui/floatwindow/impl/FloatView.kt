/*
 * Drives one overlay window through the WindowManager. Each change is written into layoutParams,
 * reported through dragCallback as x, y, width and height, and then applied with updateViewLayout.
 * posX and posY mirror layoutParams.x and y, so getPosX and getPosY answer without reading the
 * params. setSize must run before resizeByDrag, because it fixes the aspectRatio that drag
 * resizing keeps. setMinSize sets the lower bound that resizeByDrag checks. Once hide sets
 * removed, moveX and moveBy do nothing.
 */
package com.galrifen.pl.ui.floatwindow.impl

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.PixelFormat
import android.graphics.PointF
import android.os.Build
import android.util.AttributeSet
import android.view.View
import android.view.WindowManager.LayoutParams
import android.widget.FrameLayout
import androidx.core.view.ViewCompat
import com.didiglobal.booster.instrument.sharedpreferences.io.b
import com.galrifen.bs.AppGlobals
import com.galrifen.pl.base.utils.AudioPreferences
import com.galrifen.pl.ui.floatwindow.interfaces.FloatWindowController
import com.galrifen.pl.ui.utils.ScreenUtils
import kotlin.math.abs

class FloatView(context: Context) : FloatWindowController(context) {

    private var posX: Int = 0
    private var posY: Int = 0

    /**
     * Set only by hide and never cleared here, so a hidden instance ignores moveX and moveBy from
     * then on.
     */
    private var removed = false

    private var minWidth = 0
    private var minHeight = 0

    /**
     * Candidate size computed by resizeByDrag; both are reset to 0 once the size is applied.
     */
    private var tempWidth = 0
    private var tempHeight = 0

    private var animator: ValueAnimator? = null
    /**
     * Width divided by height, set by setSize. For example, 320x180 gives about 1.778, so a drag
     * to width 400 yields height 400/1.778+0.5 = 225.5, truncated to 225.
     */
    private var aspectRatio = 1f

    /**
     * -1 means no position change is pending. resizeByDrag sets these only when the dragged corner
     * moves the left or top edge.
     */
    private var nextX = -1
    private var nextY = -1

    init {
        layoutParams.run {
            format = PixelFormat.RGBA_8888
            // The window never takes key focus and lets touches outside it reach the windows
            // behind. The layout flags allow placement against the full screen and past its
            // bounds.
            flags =
                LayoutParams.FLAG_NOT_FOCUSABLE or LayoutParams.FLAG_NOT_TOUCH_MODAL or
                    LayoutParams.FLAG_LAYOUT_IN_SCREEN or LayoutParams.FLAG_LAYOUT_NO_LIMITS or
                    LayoutParams.FLAG_LAYOUT_INSET_DECOR
            // 0 means no window animation resource, so showing and hiding are not animated.
            windowAnimations = 0
        }

        rootView.setBackgroundColor(Color.BLACK)
        // After a configuration change, the window is clamped inside the b.getScreenWidth/b.getScreenHeight limits and the
        // result is saved. A window that is too large is forced to 16:9, so a limit of 1080 gives
        // 1080x607, because integer division drops the .5.
        rootView.onConfigurationChangedCallback = {
            val params = layoutParams
            val winWidth = params.x
            val winHeight = params.y
            var newWidth = params.width
            var newHeight = params.height

            val maxW = b.getScreenWidth(AppGlobals.context)
            val maxH = b.getScreenHeight(AppGlobals.context)

            if (newWidth > maxW) {
                //超过最大值
                newWidth = maxW
                newHeight = maxW * 9 / 16
            } else if (newHeight > maxH) {
                newHeight = maxH
                newWidth = maxH * 16 / 9
            }

            val x = when {
                // Here params.x and params.y, named winWidth and winHeight, are the window's left
                // and top. A window whose right edge passes maxW is pulled back to end at maxW: x
                // 900 with width 400 and maxW 1080 gives x 680. A negative x becomes 0.
                winWidth + newWidth > maxW -> maxW - newWidth
                winWidth < 0 -> 0
                else -> winWidth
            }
            val y = when {
                // Same rule vertically against maxH.
                winHeight + newHeight > maxH -> maxH - newHeight
                winHeight < 0 -> 0
                else -> winHeight
            }

            arrayOf(x, y, newWidth, newHeight).let {
                // posX and posY are updated with the params so the getters match the stored values
                // under the keys x, y, width and height.
                posX = it[0]
                posY = it[1]
                layoutParams.x = it[0]
                layoutParams.y = it[1]
                layoutParams.width = it[2]
                layoutParams.height = it[3]
                AudioPreferences.putInt("x", it[0])
                AudioPreferences.putInt("y", it[1])
                AudioPreferences.putInt("width", it[2])
                AudioPreferences.putInt("height", it[3])
                dragCallback?.invoke(layoutParams.x, layoutParams.y, layoutParams.width, layoutParams.height)
                // Listeners get the clamped values through dragCallback before the window itself
                // is updated.
                windowManager.updateViewLayout(rootView, layoutParams)
            }

        }
    }

    /**
     * Adds content to the root view only; the root reaches the window manager through show.
     */
    override fun attachView(view: View) {
        rootView.addView(view)
    }

    override fun hide() {
        // Content views are dropped first. removeView runs only while the root is attached,
        // because the window manager throws for a view it does not hold.
        removed = true
        rootView.removeAllViews()
        if (ViewCompat.isAttachedToWindow(rootView)) {
            windowManager.removeView(rootView)
        }
    }

    /**
     * Below API 25 a system alert window is tried first. For the manufacturer checked below this
     * happens only under API 23. For other manufacturers it happens inside a try, and a failure
     * falls through to addToWindowManager. Each successful path reports the position once through
     * dragCallback.
     */
    override fun show() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1) {
            // Devices matching this manufacturer on API 23 or 24 skip the inner branch and go
            // straight to addToWindowManager.
            if ("Xiaomi" == Build.MANUFACTURER) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    layoutParams.type = LayoutParams.TYPE_SYSTEM_ALERT
                    layoutParams.flags = layoutParams.flags or LayoutParams.FLAG_KEEP_SCREEN_ON
                    windowManager.addView(rootView, layoutParams)
                    dragCallback?.invoke(posX, posY, layoutParams.width, layoutParams.height)
                    return
                }
            } else {
                try {
                    layoutParams.run {
                        type = LayoutParams.TYPE_SYSTEM_ALERT
                        flags =
                            flags or LayoutParams.FLAG_KEEP_SCREEN_ON or (1 shl 24)
                    }
                    windowManager.addView(rootView, layoutParams)
                    dragCallback?.invoke(posX, posY, layoutParams.width, layoutParams.height)
                    return
                } catch (e: Exception) {
                    // Any attached root is removed first, so the addView in addToWindowManager
                    // does not meet a view that is already added.
                    if (ViewCompat.isAttachedToWindow(rootView)) {
                        windowManager.removeView(rootView)
                    }
                }
            }
        }
        // 回退到默认的添加方式
        addToWindowManager()
    }

    /**
     * Only stores values and posX/posY; the change takes effect on the next addView or
     * updateViewLayout.
     */
    override fun setGravityAndPosition(gravity: Int, x: Int, y: Int) {
        layoutParams.run {
            this.gravity = gravity
            this.x = x.also { posX = it }
            this.y = y.also { posY = it }
        }
    }

    /**
     * These bounds are checked only by resizeByDrag.
     */
    override fun setMinSize(w: Int, h: Int) {
        minWidth = w
        minHeight = h
    }

    override fun setSize(w: Int, h: Int) {
        layoutParams.width = w
        layoutParams.height = h
        // Setting the size also fixes the ratio that resizeByDrag keeps; like
        // setGravityAndPosition, this does not call updateViewLayout.
        aspectRatio = w.toFloat() / h
    }

    override fun setBrightness(brightness: Int) {
        layoutParams.run {
            // Scales brightness by ScreenUtils.getMaxBrightness(), so 128 with a maximum of 255
            // gives about 0.50; a result of exactly 0 is written as 0.01.
            val alpha = 1.0f * brightness / ScreenUtils.getMaxBrightness()
            screenBrightness = when {
                alpha == .0f -> {
                    if (alpha in 0.0..1.0) 0.01f else 0.0f
                }
                else -> alpha
            }
        }
        // updateViewLayout throws while the root is not attached. The exception is ignored, and
        // the value still applies on the next add.
        try {
            windowManager.updateViewLayout(rootView, layoutParams)
        } catch (e: Exception) {

        }
    }

    /**
     * The parameter controls only FLAG_KEEP_SCREEN_ON: true sets it and false clears it. Other
     * flags are kept by masking with its inverse first.
     */
    override fun setFocusable(focusable: Boolean) {
        if (focusable) {
            layoutParams.run {
                flags =
                    (flags and LayoutParams.FLAG_KEEP_SCREEN_ON.inv()) or LayoutParams.FLAG_KEEP_SCREEN_ON
            }
        } else {
            layoutParams.run {
                flags =
                    (flags and LayoutParams.FLAG_KEEP_SCREEN_ON.inv()) or 0
            }
        }

        try {
            windowManager.updateViewLayout(rootView, layoutParams)
        } catch (e: Exception) {

        }
    }

    override fun getPosX(): Int {
        return posX
    }

    override fun getPosY(): Int {
        return posY
    }

    override fun animateSize(
        targetWidth: Int,
        targetHeight: Int,
        pivotPoint: PointF,
        onEnd: (() -> Unit)?
    ) {
        // A running resize is cancelled before the new one starts, so only one animator drives the
        // params.
        animator?.run {
            if (isRunning) cancel()
        }

        val v = ValueAnimator.ofFloat(0f, 1f)
        animator = v
        // The duration in milliseconds equals the width change: 400 to 640 lasts 240 ms, and an
        // unchanged width gives zero duration.
        v.duration = abs(layoutParams.width - targetWidth).toLong()

        // Each frame interpolates from the current params toward the target, and at fraction 1 the
        // size equals the target exactly. Left and top shift by the growth times pivotPoint, so a
        // pivot of (0,0) keeps the top-left corner fixed and (1,1) keeps the bottom-right.
        v.addUpdateListener {
            val value = it.animatedValue as Float
            layoutParams.run {
                val left = x.toFloat()
                val top = y.toFloat()
                x =
                    (left - (targetWidth - width) * pivotPoint.x * value).toInt()
                        .also { posX = it }
                y =
                    (top - (targetHeight - height) * pivotPoint.y * value).toInt()
                        .also { posY = it }
                width = (width + (targetWidth - width) * value).toInt()
                height = (height + (targetHeight - height) * value).toInt()
                dragCallback?.invoke(x, posY, layoutParams.width, layoutParams.height)
                // Update failures, such as a detached root, are ignored so the animation keeps
                // running.
                try {
                    windowManager.updateViewLayout(
                        rootView,
                        this
                    )
                } catch (e: Exception) {

                }
            }
        }
        // The platform also calls onAnimationEnd after cancel, so a newer animateSize call still
        // runs the previous call's onEnd.
        v.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                onEnd?.invoke()
            }
        })
        v.start()
    }

    override fun moveX(posX: Int) {
        // Ignored after hide. Only x changes; y and the size are kept.
        if (removed) return
        posX.also { this.posX = it }.also { layoutParams.x = it }
        dragCallback?.invoke(posX, posY, layoutParams.width, layoutParams.height)
        windowManager.updateViewLayout(rootView, layoutParams)
    }

    /**
     * x and y are taken as the new left and top, not as offsets. The move is dropped unless enough
     * of the window stays inside the b.getScreenWidth/b.getScreenHeight limits. With a 1080 limit,
     * x 900 exceeds 864 (80%) and is ignored. A window 300 wide at x -100 ends at 200, below 216
     * (20%), and is ignored too.
     */
    override fun moveBy(x: Int, y: Int) {
        if (removed) return
        layoutParams.run {
            val right = width + x
            val bottom = height + y
            // These locals shadow the params' width and height for the rest of the block, so right
            // and bottom above must be computed first.
            val height = b.getScreenHeight(context)
            val width = b.getScreenWidth(context)

            // 超出屏幕可见范围的移动不处理
            when {
                x > width * 0.8 -> {
                }
                right < width * 0.2 -> {
                }
                bottom < height * 0.1 -> {
                }
                y > height * 0.95 -> {
                }
                else -> {
                    x.also { posX = it }.also { this.x = it }
                    y.also { posY = it }.also { this.y = it }
                    dragCallback?.invoke(posX, posY, layoutParams.width, layoutParams.height)
                    windowManager.updateViewLayout(rootView, layoutParams)
                }
            }
        }
    }

    /**
     * Resizes from a drag delta while keeping aspectRatio. The axis with the larger absolute delta
     * sets one side, and the other side is rounded from the ratio. direction picks the fixed
     * corner: 0 keeps bottom-right, 1 top-right, 2 bottom-left and 3 top-left. Edges move through
     * nextX and nextY.
     */
    override fun resizeByDrag(x: Int, y: Int, direction: Int) {
        when (direction) {
            0 -> {
                // For 320x180, x -80 gives width 400, left moved 80 to the left, height 225 and
                // top raised 45, so the bottom stays put.
                if (abs(x) > abs(y)) {
                    tempWidth = layoutParams.width - x
                    nextX = posX + x
                    tempHeight = (tempWidth / aspectRatio + 0.5F).toInt()
                    nextY = posY + layoutParams.height - tempHeight
                } else {
                    tempHeight = layoutParams.height - y
                    nextY = posY + y
                    tempWidth = (tempHeight * aspectRatio + 0.5F).toInt()
                    nextX = posX + layoutParams.width - tempWidth
                }
            }
            1 -> {
                if (abs(x) > abs(y)) {
                    tempWidth = layoutParams.width - x
                    nextX = posX + x
                    tempHeight = (tempWidth / aspectRatio + 0.5F).toInt()
                } else {
                    tempHeight = layoutParams.height + y
                    tempWidth = (tempHeight * aspectRatio + 0.5F).toInt()
                    nextX = posX + layoutParams.width - tempWidth
                }
            }
            2 -> {
                if (abs(x) > abs(y)) {
                    tempWidth = layoutParams.width + x
                    tempHeight = (tempWidth / aspectRatio + 0.5F).toInt()
                    nextY = posY + layoutParams.height - tempHeight
                } else {
                    tempHeight = layoutParams.height - y
                    nextY = posY + y
                    tempWidth = (tempHeight * aspectRatio + 0.5F).toInt()
                }
            }
            3 -> {
                if (abs(x) > abs(y)) {
                    tempWidth = layoutParams.width + x
                    tempHeight = (tempWidth / aspectRatio + 0.5F).toInt()
                } else {
                    tempHeight = layoutParams.height + y
                    tempWidth = (tempHeight * aspectRatio + 0.5F).toInt()
                }
            }
        }

        // A size below the minimum or beyond the b.getScreenWidth/b.getScreenHeight limits is discarded with no change.
        if (tempWidth > b.getScreenWidth(context) || tempWidth < minWidth
            || tempHeight > b.getScreenHeight(context) || tempHeight < minHeight
        ) {
            // Clearing these keeps a rejected drag from applying a stale position on a later call
            // that sets neither.
            nextX = -1
            nextY = -1
            return
        }
        layoutParams.run {
            width = tempWidth
            height = tempHeight
            tempWidth = 0
            tempHeight = 0
            // Only directions that move the left or top edge set these, so direction 3 leaves the
            // top-left corner in place.
            if (nextX != -1) {
                this.x = nextX.also { posX = it }
                nextX = -1
            }
            if (nextY != -1) {
                this.y = nextY.also { posY = it }
                nextY = -1
            }
            dragCallback?.invoke(posX, posY, width, height)
            windowManager.updateViewLayout(rootView, this)
        }
    }

    /**
     * Uses TYPE_SYSTEM_ALERT before API 26 and TYPE_APPLICATION_OVERLAY from 26. An addView
     * failure, for example without overlay permission, is not caught here.
     */
    fun addToWindowManager() {
        layoutParams.apply {
            type = when {
                Build.VERSION.SDK_INT < Build.VERSION_CODES.O ->
                    LayoutParams.TYPE_SYSTEM_ALERT
                else -> LayoutParams.TYPE_APPLICATION_OVERLAY
            }
            flags = flags or LayoutParams.FLAG_KEEP_SCREEN_ON
        }
        windowManager.addView(rootView, layoutParams)
        dragCallback?.invoke(posX, posY, layoutParams.width, layoutParams.height)
    }

    /**
     * A frame layout that passes each configuration change to onConfigurationChangedCallback after
     * the normal handling. FloatView's init assigns this callback on rootView to clamp the window
     * again.
     */
    class FloatRootView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyle: Int = 0
    ) : FrameLayout(context, attrs, defStyle) {
        /**
         * When this is null, configuration changes get only the frame layout's own handling.
         */
        var onConfigurationChangedCallback: ((Configuration) -> Unit)? = null
        override fun onConfigurationChanged(newConfig: Configuration) {
            super.onConfigurationChanged(newConfig)
            onConfigurationChangedCallback?.invoke(newConfig)
        }
    }
}
