/*
 * Draws a round download button in one of three states: a filled rounded rectangle with a start
 * icon, a progress ring with a percentage label, or a gray rounded rectangle with a finish icon.
 * Callers drive it through setStatus and setCurProgress, which keep status, curProgress and
 * sweepAngle consistent with each other and request a redraw. onMeasure must run before drawing,
 * because it sizes contentRect, arcRect, radius and the drawable bounds that onDraw reads.
 * setIsSpeedUp adds a centered extra icon and swaps the arc and circle colors. The paints are
 * shared by all states, so each branch of onDraw resets their style and color first.
 */
package com.galrifen.player.ui.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.os.Build
import android.util.AttributeSet
import android.view.View

import com.veltetor.videoplaymd.R

class DownloadProgressView : View {

    /**
     * Values accepted by setStatus; onDraw treats any value other than LOADING or FINISH the same
     * as START.
     */
    companion object {
        const val STATUS_START = 0
        const val STATUS_LOADING = 1
        const val STATUS_FINISH = 2
    }

    /**
     * SRC_ATOP mode for arcPaint, so the progress arc only colors pixels that are already drawn in
     * the offscreen layer.
     */
    lateinit var xfermode: PorterDuffXfermode
    lateinit var bgPaint: Paint
    lateinit var arcPaint: Paint

    lateinit var contentRect: RectF
    /**
     * Extends 200 px past every edge of the view, so the pie slice drawn in it reaches beyond the
     * ring outline at any angle.
     */
    lateinit var arcRect: RectF

    lateinit var startDrawable: Drawable
    lateinit var finishDrawable: Drawable

    private var strokeWidth = 0
    /**
     * Half the measured width, set in onMeasure; used both as the ring's corner radius and as the
     * base of the inner circle's radius.
     */
    private var radius = 0
    private var curProgress = 0
    /**
     * Degrees of the progress arc, derived from curProgress in setCurProgress.
     */
    private var sweepAngle = 0
    private var cornerRadius = 0
    private var status = 0

    private var accentColor = 0
    private var speedUpColor = 0
    private var strokeColor = 0
    private var circleColor = 0
    private var activeColor = 0
    private var finishColor = 0

    private var textSize = 0
    private var textColor = 0
    private lateinit var textPaint: Paint

    /**
     * Null unless speed-up mode is on; when set it is drawn first, under every state.
     */
    private var speedUpDrawable: Drawable? = null
    private var iconTop = 0
    private var iconLeft = 0

    constructor(context: Context) : super(context) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        init(context)
    }

    /**
     * Shared by all constructors: loads drawables, colors and dimensions from resources and builds
     * the three paints. The drawables get no bounds here; onMeasure sets them.
     */
    private fun init(context: Context) {
        xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP)
        contentRect = RectF()
        arcRect = RectF()
        startDrawable = context.resources.getDrawable(R.drawable.ws)
        finishDrawable = context.resources.getDrawable(R.drawable.wt)
        activeColor = context.resources.getColor(R.color.colorAccent)
        accentColor = context.resources.getColor(R.color.colorAccent)
        speedUpColor = context.resources.getColor(R.color.jh)
        strokeColor = context.resources.getColor(R.color.ig)
        circleColor = context.resources.getColor(R.color.b3)
        finishColor = context.resources.getColor(android.R.color.darker_gray)
        strokeWidth = context.resources.getDimensionPixelOffset(R.dimen.o2)
        cornerRadius = context.resources.getDimensionPixelOffset(R.dimen.a02)

        bgPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        bgPaint.color = strokeColor
        bgPaint.strokeWidth = strokeWidth.toFloat()
        bgPaint.style = Paint.Style.STROKE

        arcPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        arcPaint.color = accentColor
        arcPaint.style = Paint.Style.FILL

        textSize = context.resources.getDimensionPixelSize(R.dimen.l3)
        textColor = context.resources.getColor(R.color.ig)
        textPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        textPaint.color = textColor
        textPaint.textSize = textSize.toFloat()
        textPaint.textAlign = Paint.Align.CENTER
    }

    fun getCurProgress(): Int = curProgress

    fun getStatus(): Int = status

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        speedUpDrawable?.draw(canvas)

        when (status) {
            STATUS_LOADING -> {
                bgPaint.style = Paint.Style.FILL
                bgPaint.color = circleColor

                // The inner disc is drawn first, and subtracting strokeWidth from the radius keeps
                // it inside the ring outline drawn next.
                canvas.drawCircle(
                    contentRect.centerX(),
                    contentRect.centerY(),
                    radius.toFloat() - strokeWidth,
                    bgPaint
                )


                // The layer isolates the outline so that SRC_ATOP composites the arc only against
                // it, not against anything drawn earlier in this pass.
                val saveCount = canvas.saveLayer(
                    arcRect.left,
                    arcRect.top,
                    arcRect.right,
                    arcRect.bottom,
                    null,
                    Canvas.ALL_SAVE_FLAG
                )
                bgPaint.xfermode = null
                bgPaint.style = Paint.Style.STROKE
                bgPaint.color = strokeColor
                // The corner radius is half the width, so on a square view this rounded rect is a
                // full circle outline.
                canvas.drawRoundRect(
                    contentRect,
                    radius.toFloat(),
                    radius.toFloat(),
                    bgPaint
                )

                arcPaint.xfermode = xfermode
                // Pie slice from 12 o'clock, clockwise; SRC_ATOP keeps only its overlap with the
                // outline, so a sweepAngle of 90 tints the top-right quarter of the ring.
                canvas.drawArc(arcRect, -90f, sweepAngle.toFloat(), true, arcPaint)

                // Merging the layer before drawing the text keeps the percentage label out of the
                // SRC_ATOP compositing.
                canvas.restoreToCount(saveCount)

                val fontMetricsInt = textPaint.getFontMetricsInt()
                // Centers the text vertically; e.g. top 0, bottom 100, metrics top -30 and bottom
                // 8 give (100 - 8 + 30) / 2 = 61.
                val baseline =
                    ((contentRect.bottom + contentRect.top - fontMetricsInt.bottom - fontMetricsInt.top) / 2).toInt()
                canvas.drawText("${curProgress}%", contentRect.centerX(), baseline.toFloat(), textPaint)

                // foreground exists only from API 23, so older versions stop here.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    return
                }

                foreground = ColorDrawable(Color.TRANSPARENT)

            }
            STATUS_FINISH -> {
                bgPaint.style = Paint.Style.FILL_AND_STROKE
                bgPaint.color = finishColor
                canvas.drawRoundRect(
                    contentRect,
                    cornerRadius.toFloat(),
                    cornerRadius.toFloat(),
                    bgPaint
                )

                finishDrawable.draw(canvas)

                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    return
                }

                foreground = ColorDrawable(Color.TRANSPARENT)

            }
            // STATUS_START and any other value
            else -> {
                bgPaint.style = Paint.Style.FILL_AND_STROKE
                bgPaint.color = activeColor
                canvas.drawRoundRect(
                    contentRect,
                    cornerRadius.toFloat(),
                    cornerRadius.toFloat(),
                    bgPaint
                )


                startDrawable.draw(canvas)
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    return
                }
                // Only the start state shows a foreground drawable; the other two states replace
                // it with a transparent one.
                foreground = context.resources.getDrawable(R.drawable.f4)

            }
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // Insetting by half the stroke keeps the whole outline inside the padding; e.g.
        // strokeWidth 6 insets 3 px on each side.
        val halfStrokeWidth = strokeWidth / 2
        contentRect.set(
            paddingLeft + halfStrokeWidth.toFloat(),//left
            paddingTop + halfStrokeWidth.toFloat(),//top
            measuredWidth - paddingRight - halfStrokeWidth.toFloat(),//right
            measuredHeight - paddingBottom - halfStrokeWidth.toFloat()//bottom
        )
        arcRect.set(-200f, -200f, measuredWidth + 200f, measuredHeight + 200f)
        startDrawable.setBounds(
            paddingLeft,
            paddingTop,
            measuredWidth - paddingRight,
            measuredHeight - paddingBottom
        )
        // Both state icons share the padded bounds.
        finishDrawable.setBounds(startDrawable.bounds)
        radius = measuredWidth / 2

        speedUpDrawable?.let {drawable ->
            iconLeft = (measuredWidth - drawable.intrinsicWidth) / 2
            iconTop = (measuredHeight - drawable.intrinsicHeight) / 2;
            drawable.setBounds(
                iconLeft,
                iconTop,
                iconLeft + drawable.intrinsicWidth,
                iconTop + drawable.intrinsicHeight
            )
        }
    }

    /**
     * While status is START, progress is forced to 0 and the status stays START, so callers must
     * switch to LOADING first. Otherwise 100 or more clamps to 100 and moves to FINISH, and any
     * lower value moves to LOADING.
     */
    fun setCurProgress(curProgress: Int) {
        if (status == STATUS_START){

            this.curProgress = 0
        }else{
            this.curProgress  = curProgress
            if (this.curProgress >= 100){
                this.curProgress = 100
                this.status = STATUS_FINISH
            }else{
                this.status = STATUS_LOADING
            }
        }
        // E.g. 25 gives 90 degrees; 33 gives 118.8, truncated to 118.
        this.sweepAngle = (360 * (this.curProgress / 100F)).toInt()
        invalidate()
    }

    /**
     * Turning speed-up on twice keeps the first drawable and colors. This method does not
     * invalidate, so the change shows on the next draw.
     */
    fun setIsSpeedUp(isSpeedUp: Boolean){
        if(isSpeedUp){
            if (speedUpDrawable != null){
                return
            }
            // Bounds for this icon are set only in onMeasure, so it is placed at the next measure
            // pass.
            speedUpDrawable = context.resources.getDrawable(R.drawable.a2s)
            arcPaint.setColor(speedUpColor)
            circleColor = context.resources.getColor(R.color.j0)
        }else{
            speedUpDrawable = null
            arcPaint.setColor(accentColor)
            circleColor = context.resources.getColor(R.color.b3)
        }
    }

    /**
     * status is assigned before setCurProgress runs, so setStatus(START) finds START there and
     * resets progress to 0 while keeping that status. FINISH sets progress to 100, and LOADING
     * leaves the current progress unchanged.
     */
    fun setStatus(status: Int) {
        this.status = status
        if (status == STATUS_FINISH){
            setCurProgress(100);
        }else if (status == STATUS_START){
            setCurProgress(0);
        }
        invalidate()
    }

}
