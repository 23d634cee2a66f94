/*
 * Three setters map one fraction onto translation, Y rotation and alpha for a transition, and all
 * of them read a width and height that are fixed on first use.
 */
package com.valvatec.base.ui

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

open class AnimatorLayout : FrameLayout {

    constructor(context: Context, set: AttributeSet?) : this(context, set, 0)

    constructor(context: Context, set: AttributeSet?, int: Int) : super(context, set, int)

    private val animWidth : Int get() = widthLazy.value
    private val animHeight : Int get() = heightLazy.value
    // Sizes are taken once; before layout the screen size stands in
    private val widthLazy = lazy { if (width == 0) resources.displayMetrics.widthPixels else width }
    private val heightLazy = lazy { if (height == 0) resources.displayMetrics.heightPixels else height }

    /**
     * The pivot is the midpoint of the right edge. With width 1080 and fraction -0.5, the layout
     * shifts -540 px and turns -15 degrees.
     */
    fun setCubeLeft(fraction : Float) {
        translationX = (animWidth * fraction)
        rotationY = 30f * fraction
        pivotX = animWidth.toFloat()
        pivotY = animHeight.toFloat() / 2
    }

    fun setCubeRight(fraction : Float) {
        translationX = (animWidth * fraction)
        rotationY = 30f * fraction
        pivotX = 0f
        pivotY =  animHeight.toFloat() / 2
    }

    /**
     * At fraction 0 the layout is invisible and sits a tenth of its height lower; at fraction 1 it
     * is opaque and in place.
     */
    fun setFadeTrans(fraction : Float) {
        alpha = fraction
        translationY = (1 - fraction)*(animHeight/10f)
    }
}
