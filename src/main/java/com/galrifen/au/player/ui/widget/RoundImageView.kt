/*
 * Clips an image view's drawing to a circle or a rounded rectangle before the parent draws the
 * image. Two styled attributes are read once at construction: index 0 turns on circle mode and
 * index 1 gives the corner radius. onDraw rebuilds the clip path on every frame from the current
 * size and padding.
 */
package com.galrifen.au.player.ui.widget

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PaintFlagsDrawFilter
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet

import com.veltetor.videoplaymd.R
import com.galrifen.skin.widget.SkinCompatImageView

class RoundImageView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null
) : SkinCompatImageView(context, attrs) {

    private val path = Path()
    private val paint: Paint
    private val paintFlagsDrawFilter = PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)
    private var mSrcBitmap: Bitmap? = null
    private val mRadius: Float
    private val mIsCircle: Boolean

    init {
        val ta = context.obtainStyledAttributes(attrs, intArrayOf(R.attr.dy, R.attr.ut))

        mRadius = ta.getDimension(1, 0f)
        mIsCircle = ta.getBoolean(0, false)
        // Reads the android:src resource id straight from the raw attribute set; 0 means none was
        // given, so no bitmap is decoded.
        val drawableId = attrs?.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "src", 0) ?: 0
        if (drawableId != 0)
            mSrcBitmap = BitmapFactory.decodeResource(resources, drawableId)
        ta.recycle()

        paint = Paint()
        paint.isAntiAlias = true
    }

    @SuppressLint("DrawAllocation")
    override fun onDraw(canvas: Canvas) {
        canvas.drawFilter = paintFlagsDrawFilter
        // Circle mode takes precedence over the radius; with neither set, the image is drawn
        // unclipped.
        if (mIsCircle) {
            path.reset()
            // The circle is centred on the whole view, and its radius is half the width minus the
            // horizontal padding. For example, width 100 with 10 padding on each side gives radius
            // 40. Vertical padding is ignored.
            path.addCircle((width / 2).toFloat(), (height / 2).toFloat(), ((width - paddingLeft - paddingRight) / 2).toFloat(), Path.Direction.CW)
            canvas.clipPath(path)
        } else if (mRadius != 0f) {
            path.reset()
            val rectF = RectF(paddingLeft.toFloat(),
                    paddingTop.toFloat(),
                    width.toFloat() - paddingRight,
                    height.toFloat() - paddingBottom)
            path.addRoundRect(rectF, mRadius, mRadius, Path.Direction.CW)
            canvas.clipPath(path)
        }
        super.onDraw(canvas)
    }
}
