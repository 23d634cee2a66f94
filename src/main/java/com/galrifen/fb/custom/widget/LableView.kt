/*
 * Shows label text tinted with the skin's primary text color at 70% alpha, optionally followed by
 * an icon drawn over a trailing placeholder. setLabelText builds a SpannableStringBuilder with a
 * ForegroundColorSpan over the whole string. When the hint is requested, it also adds a
 * CenteredImageSpan over the placeholder, whose draw shifts the icon toward the line's vertical
 * middle.
 */
package com.galrifen.fb.custom.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.ImageSpan
import android.util.AttributeSet
import com.galrifen.skin.widget.legacy.SkinTextView

class LableView @JvmOverloads constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int = 0) : SkinTextView(context, attrs, defStyleAttr) {

    /**
     * Turns this factor into an alpha byte clamped to 0..255 and places it over the color's RGB
     * bits; 0.7f gives 178 (0xB2), so 0xFF202020 becomes 0xB2202020.
     */
    private fun Float.withAlpha(colorFromResources: Int): Int {
        val alpha = (255 * this).toInt().let {
            if (it <= 0) {
                0
            } else {
                it
            }
        }.let {
            if (255 <= it) {
                255
            } else {
                it
            }
        }
        val baseColor = 0x00ffffff and colorFromResources
        return (alpha shl 24) + baseColor
    }

    class CenteredImageSpan(context: Context, drawableRes: Int) : ImageSpan(context, drawableRes) {
        override fun draw(
            canvas: Canvas, text: CharSequence?, start: Int, end: Int,
            x: Float, top: Int, y: Int, bottom: Int, paint: Paint
        ) {
            val b = drawable
            canvas.save()
            val fm = paint.fontMetrics
            // Offset is bottom minus half the font height minus half the drawable height; with
            // bottom 100, font height 40 and drawable height 50 this is 100 - 20 - 25 = 55.
            val transY = bottom - (fm.bottom - fm.top)/ 2 - b.bounds.height() / 2 //计算y方向的位移
            canvas.translate(x, transY.toInt().toFloat())  //绘制图片位移一段距离
            b.draw(canvas)
            canvas.restore()
        }
    }

    /**
     * Appended after a space; the image span covers exactly these characters.
     */
    private val suffix = "@$%"
    private val dimFactor = 0.7f


    fun setLabelText(text: CharSequence, showDecodeHint : Boolean){
        val string = if(showDecodeHint) {
            SpannableStringBuilder("$text $suffix").also {
                // The end index text.length + 1 + suffix.length equals the full builder length, so
                // the tint covers the text, the space and the placeholder.
                it.setSpan(ForegroundColorSpan(
                        dimFactor.withAlpha(com.galrifen.skin.content.res.SkinResources.getColor(context, com.veltetor.videoplaymd.R.color.textColorPrimary))),
                        0,
                        text.length + 1 + suffix.length,
                        Spanned.SPAN_EXCLUSIVE_INCLUSIVE
                )
                // The bounds set here give the drawable the height of 50 that draw reads for
                // centering.
                it.setSpan(
                        CenteredImageSpan(context, com.veltetor.videoplaymd.R.drawable.a05).apply { drawable.setBounds(0,0,0,50) },
                        it.length - suffix.length,
                        it.length,
                        Spanned.SPAN_EXCLUSIVE_INCLUSIVE
                )
            }
        } else {
            SpannableStringBuilder(text).also {
                it.setSpan(
                        ForegroundColorSpan(
                                0.7f.withAlpha(com.galrifen.skin.content.res.SkinResources.getColor(context, com.veltetor.videoplaymd.R.color.textColorPrimary))),
                        0,
                        text.length,
                        Spanned.SPAN_EXCLUSIVE_INCLUSIVE
                )
                }
        }
        setText(string)
    }
}
