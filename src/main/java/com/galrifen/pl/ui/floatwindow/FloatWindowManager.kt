/*
 * Keeps a shared registry of float windows keyed by string and a default configuration object. The
 * configuration's mutable fields describe a floating window's size, position, limits, animation,
 * callbacks and window type and flags.
 */
package com.galrifen.pl.ui.floatwindow

import android.animation.TimeInterpolator
import android.annotation.SuppressLint
import android.content.Context
import android.view.Gravity
import android.view.ViewGroup
import com.galrifen.pl.ui.floatwindow.interfaces.BaseFloatControllerView
import com.galrifen.pl.ui.floatwindow.interfaces.FloatWindow
import com.galrifen.pl.ui.floatwindow.interfaces.FloatWindowListener

object FloatWindowManager {
    /**
     * Stays null until something assigns a map, so callers must check for null before adding or
     * looking up a window by its key.
     */
    var windowMap: MutableMap<String, FloatWindow>? = null

    /**
     * Reading defaultConfig before it is assigned throws. The lint suppression covers the Context
     * that FloatConfig keeps inside this static object.
     */
    @SuppressLint("StaticFieldLeak")
    lateinit var defaultConfig: FloatConfig

    class FloatConfig(mApplicationContext: Context) {

        var width = ViewGroup.LayoutParams.WRAP_CONTENT
        var height = ViewGroup.LayoutParams.WRAP_CONTENT

        var gravity = Gravity.TOP or Gravity.START

        var x = 0
        var y = 0

        var minWidth = 0
        var minHeight = 0
        var maxWidth = 0
        var defaultWidth = 0
        var defaultHeight = 0
        var mode = 0
        var leftEdge = 0
        var rightEdge = 0
        var targetX = 0
        var targetY = 0

        var animDuration = 300L
        var interpolator: TimeInterpolator? = null
        var listener: FloatWindowListener? = null
        var onPositionChanged: ((x: Int, y: Int, width: Int, height: Int) -> Unit)? = null
        var view: BaseFloatControllerView? = null
        var windowType: Int = 0
        var windowFlags: Int = 0
        var tag = "default_float_window_tag"

        var context: Context = mApplicationContext
    }
}
