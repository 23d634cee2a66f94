/*
 * Turns BaseDialog into a menu panel anchored to a screen edge. After BaseDialog's setup, onCreate
 * sets dimming from fullScreen and lets the window use display cutouts. It then places the window
 * with updateOrientation and posts a runnable that pads the decor view by the cutout's safe
 * insets. Portrait puts the panel at the bottom, or at the top when isShowInTop; landscape puts it
 * at the right, or at the left when isRtl(context) holds.
 */
package com.galrifen.pl.base.dialog

import android.content.Context
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.Surface
import android.view.View
import android.view.WindowManager
import com.veltetor.videoplaymd.R

abstract class BaseMenuDialog(
    context: Context,
    var fullScreen: Boolean = true,
    var isShowInTop: Boolean = false
) : BaseDialog(context, themeResId = R.style.t_) {

    override fun getBackgroundColor(): Int {
        // Alpha cc (about 80%) when fullScreen, which also drops the dim behind; otherwise f8
        // (about 97%) over a 0.6 dim.
        return if (fullScreen) Color.parseColor("#cc292929") else
            Color.parseColor("#f8292929")
    }

    override fun getBackgroundRoundRadius(): Int {
        return 0
    }

    override fun hide() {
        // Clearing the window animations makes hide() instant, with no exit animation.
        window?.setWindowAnimations(0)
        super.hide()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (fullScreen) {
                if (window?.attributes != null) {
                    window?.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
                }
            } else {
                window?.attributes?.run {
                    dimAmount = 0.6f
                    // Writing the attributes back makes the window apply the changed dimAmount;
                    // the cutout block below does the same for its mode.
                    window?.attributes = this
                    window?.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
                }
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            window?.attributes?.layoutInDisplayCutoutMode =
                    WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
            window?.attributes = window?.attributes
        }
        // updateOrientation runs after super.onCreate, so its animation replaces the one from
        // getWindowAnimStyleId.
        updateOrientation()
        setNotchParams()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        if (fullScreen) {
            com.didiglobal.booster.instrument.sharedpreferences.io.b.getActivity(context)?.let { activity ->
                com.didiglobal.booster.instrument.sharedpreferences.io.b.setStatusBarVisibility(activity.window, 8)
            }
        }
    }

    /**
     * Posted because rootWindowInsets is null until the view is attached; without a cutout the
     * padding is left as it is.
     */
    open fun setNotchParams() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) return
        window?.decorView?.let {
            it.post(CutoutPaddingRunnable(it))
        }
    }

    open fun updateOrientation() {
        val lp = window!!.attributes
        if (isPortrait()) {
            if (isShowInTop) {
                window!!.setWindowAnimations(R.style.uh)
                lp.gravity = Gravity.TOP
            } else {
                window!!.setWindowAnimations(R.style.t6)
                lp.gravity = Gravity.BOTTOM
            }

        } else {
            if (com.didiglobal.booster.instrument.sharedpreferences.io.b.isRtl(context)) {
                lp.gravity = Gravity.LEFT
                window!!.setWindowAnimations(R.style.td)
            } else {
                lp.gravity = Gravity.RIGHT
                window!!.setWindowAnimations(R.style.tg)
            }
        }
        // Reassigned so the new gravity takes effect.
        window!!.attributes = lp
    }

    /**
     * Rotations 0 and 180 count as portrait and 90 and 270 as landscape, whatever the screen's
     * natural shape.
     */
    fun isPortrait(): Boolean {
        val portraitRotation = arrayOf(
            Surface.ROTATION_0,
            Surface.ROTATION_180
        )
        return (context.getSystemService(Context.WINDOW_SERVICE) as WindowManager)
                .defaultDisplay.rotation in portraitRotation
    }

    class CutoutPaddingRunnable(private val view: View) : Runnable {
        override fun run() {
            view.rootWindowInsets?.displayCutout?.run {
                view.setPadding(safeInsetLeft, safeInsetTop, safeInsetRight, safeInsetBottom)
            }
        }
    }

    /**
     * Layout id 0 lets BaseMenuDialogFragment supply the content.
     */
    open class DialogForFragment(
        context: Context,
        fullScreen: Boolean,
        isShowInTop: Boolean = false
    ) : BaseMenuDialog(
        context,
        fullScreen,
        isShowInTop
    ) {
        override fun initView(savedInstanceState: Bundle?) {}
        override fun getLayoutId(): Int = 0
    }
}
