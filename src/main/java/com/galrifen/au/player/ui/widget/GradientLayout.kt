/*
 * Masks its children so they fade out toward the top and bottom edges. onSizeChanged builds two
 * gradient paints covering the top and bottom sixths of the view. dispatchDraw draws the children
 * into an offscreen layer and then paints those gradients over it with DST_IN, which keeps each
 * child pixel scaled by the gradient's alpha. onSizeChanged must run before the first draw, since
 * dispatchDraw reads the rects it sets.
 */
package com.galrifen.au.player.ui.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.graphics.Shader
import android.util.AttributeSet
import android.widget.FrameLayout

import com.veltetor.videoplaymd.R
import com.galrifen.skin.content.res.SkinResources

class GradientLayout @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyle: Int = 0
) : FrameLayout(context, attrs, defStyle) {

    private lateinit var mTopRect: RectF
    private lateinit var mBottomRect: RectF
    private val mTopPaint: Paint = Paint()
    private val mBottomPaint: Paint = Paint()

    init {
        mTopPaint.isAntiAlias = true
        mBottomPaint.isAntiAlias = true
        // DST_IN multiplies what is already in the layer by the source alpha, so only the alpha of
        // the gradient colours matters, not their RGB.
        mTopPaint.xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_IN)
        mBottomPaint.xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_IN)
    }

    override fun dispatchDraw(canvas: Canvas) {
        // The layer confines the DST_IN masking to the children; without it the gradients would
        // also erase whatever is already drawn beneath this view.
        val saveCount = canvas.saveLayer(0f, 0f, width.toFloat(), height.toFloat(), null)
        super.dispatchDraw(canvas)
        canvas.drawRect(mTopRect, mTopPaint)
        canvas.drawRect(mBottomRect, mBottomPaint)
        canvas.restoreToCount(saveCount)
    }

    // Fades the top and bottom sixth of the content into the page background colour.
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // For h = 600 the top band spans 0..100 and the bottom band 500..600.
        mTopRect = RectF(0f, 0f, w.toFloat(), h.toFloat() / 6)
        mBottomRect = RectF(0f, h * 5 / 6f, w.toFloat(), h.toFloat())
        mTopPaint.shader = LinearGradient(
                mTopRect.centerX(), mTopRect.top,
                mTopRect.centerX(), mTopRect.bottom,
                Color.TRANSPARENT, SkinResources.getColorStateList(context, R.color.pageBackgroundColor).defaultColor,
                Shader.TileMode.CLAMP)
        mBottomPaint.shader = LinearGradient(
                mBottomRect.centerX(), mBottomRect.top,
                mBottomRect.centerX(), mBottomRect.bottom,
                SkinResources.getColorStateList(context, R.color.pageBackgroundColor).defaultColor, Color.TRANSPARENT,
                Shader.TileMode.CLAMP)
    }
}
