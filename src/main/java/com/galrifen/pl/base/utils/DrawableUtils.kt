package com.galrifen.pl.base.utils

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.ClipDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.graphics.drawable.RippleDrawable
import android.graphics.drawable.StateListDrawable
import android.view.Gravity

object DrawableUtils {
    private fun shape(color: Int, radius: Int, strokeWidth: Int = 0, strokeColor: Int = 0) = GradientDrawable().apply {
        setColor(color)
        cornerRadius = radius.toFloat()
        if (strokeWidth > 0) setStroke(strokeWidth, strokeColor)
    }

    /** A solid rectangle with rounded corners of the given radius. */
    @JvmStatic
    fun createRectShape(color: Int, radius: Int): Drawable = shape(color, radius)

    /** A solid oval. */
    @JvmStatic
    fun createSolidShape(color: Int): Drawable = GradientDrawable().apply {
        shape = GradientDrawable.OVAL
        setColor(color)
    }

    /** A solid rectangle whose corners take the eight radii (x/y pairs from top-left, clockwise). */
    @JvmStatic
    fun createCornerShape(color: Int, radii: FloatArray): Drawable = GradientDrawable().apply {
        setColor(color)
        cornerRadii = radii
    }

    /** A linear gradient from startColor to endColor with rounded corners of the given radius. */
    @JvmStatic
    fun createGradientDrawable(orientation: GradientDrawable.Orientation, startColor: Int, endColor: Int, radius: Int): Drawable =
        GradientDrawable(orientation, intArrayOf(startColor, endColor)).apply { cornerRadius = radius.toFloat() }

    /**
     * A rounded rectangle; the last argument is the alpha (0-255) of the press ripple, none when 0.
     */
    @JvmStatic
    fun createRoundDrawable(
        radius: Int, color: Int, strokeWidth: Int = 0, strokeColor: Int = 0, radiusExtra: Int = 0, rippleAlpha: Int = 0
    ): Drawable {
        val content = shape(color, radius + radiusExtra, strokeWidth, strokeColor)
        if (rippleAlpha == 0) return content
        val ripple = ColorStateList.valueOf(Color.argb(rippleAlpha, 0, 0, 0))
        return RippleDrawable(ripple, content, shape(Color.BLACK, radius))
    }

    @JvmStatic
    fun createRippleBackground(
        radius: Int, color: Int, strokeWidth: Int = 0, strokeColor: Int = 0, radiusExtra: Int = 0, rippleAlpha: Int = 28
    ): Drawable = createRoundDrawable(radius, color, strokeWidth, strokeColor, radiusExtra, rippleAlpha)

    /** Checked or selected states take checkedColor, the rest normalColor. */
    @JvmStatic
    fun createColorStateList(context: Context, checkedColor: Int, normalColor: Int) = ColorStateList(
        arrayOf(intArrayOf(android.R.attr.state_checked), intArrayOf(android.R.attr.state_selected), intArrayOf()),
        intArrayOf(checkedColor, checkedColor, normalColor)
    )

    /**
     * A seek bar track: background, secondary progress and progress layers, each given as a
     * (colour, corner radius) pair.
     */
    @JvmStatic
    fun createProgressDrawable(
        backgroundColor: Int, backgroundRadius: Int, secondaryColor: Int, secondaryRadius: Int,
        progressColor: Int, progressRadius: Int
    ): Drawable {
        val layers = LayerDrawable(
            arrayOf(
                shape(backgroundColor, backgroundRadius),
                ClipDrawable(shape(secondaryColor, secondaryRadius), Gravity.START, ClipDrawable.HORIZONTAL),
                ClipDrawable(shape(progressColor, progressRadius), Gravity.START, ClipDrawable.HORIZONTAL)
            )
        )
        layers.setId(0, android.R.id.background)
        layers.setId(1, android.R.id.secondaryProgress)
        layers.setId(2, android.R.id.progress)
        return layers
    }

    @JvmStatic
    fun progressDrawable(
        backgroundColor: Int, backgroundRadius: Int, secondaryColor: Int, secondaryRadius: Int,
        progressColor: Int, progressRadius: Int
    ) = createProgressDrawable(backgroundColor, backgroundRadius, secondaryColor, secondaryRadius, progressColor, progressRadius)

    /** A round button background in [color], a shade darker while pressed. */
    @JvmStatic
    fun createStateBackground(color: Int): Drawable = StateListDrawable().apply {
        val oval = { c: Int -> GradientDrawable().apply { shape = GradientDrawable.OVAL; setColor(c) } }
        addState(intArrayOf(android.R.attr.state_pressed), oval(Color.rgb(Color.red(color) * 4 / 5, Color.green(color) * 4 / 5, Color.blue(color) * 4 / 5)))
        addState(intArrayOf(), oval(color))
    }
}
