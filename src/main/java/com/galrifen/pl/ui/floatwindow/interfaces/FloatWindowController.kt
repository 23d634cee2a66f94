/*
 * Abstract base for a floating window host. It holds the context, the window manager taken from
 * that context, a single WindowManager.LayoutParams and a root view. Subclasses supply
 * positioning, sizing, brightness, focus, show and hide, drag resizing and animated sizing.
 */
package com.galrifen.pl.ui.floatwindow.interfaces

import android.content.Context
import android.graphics.PointF
import android.view.View
import android.view.WindowManager
import com.galrifen.pl.ui.floatwindow.impl.FloatView

abstract class FloatWindowController(val context: Context) {
    /**
     * Created eagerly with null attributes and style 0, and mutable, so a subclass may swap it.
     */
    var rootView: FloatView.FloatRootView = FloatView.FloatRootView(context, null, 0)
    /**
     * Optional listener taking width, dx, dy and a direction; nothing in this class calls it.
     */
    var dragCallback: ((width: Int, dx: Int, dy: Int, direction: Int) -> Unit)? = null

    val windowManager: WindowManager =
        context.getSystemService(Context.WINDOW_SERVICE) as WindowManager

    /**
     * One params object per controller, starting from default values, so every subclass method
     * works on the same instance.
     */
    val layoutParams = WindowManager.LayoutParams()

    abstract fun getPosX(): Int

    abstract fun getPosY(): Int

    abstract fun attachView(view: View)

    abstract fun show()

    abstract fun hide()

    abstract fun setGravityAndPosition(gravity: Int, x: Int, y: Int)

    abstract fun setMinSize(minWidth: Int, minHeight: Int)

    abstract fun setSize(w: Int, h: Int)

    abstract fun setBrightness(brightness: Int)

    abstract fun setFocusable(focusable: Boolean)

    abstract fun resizeByDrag(dx: Int, dy: Int, direction: Int)

    abstract fun animateSize(x: Int, y: Int, pointF: PointF, onAnimationEnd: (() -> Unit)?)

    abstract fun moveX(dx: Int)

    abstract fun moveBy(dx: Int, dy: Int)
}
