/*
 * Arranges five fixed-size image buttons in a cross inside a square whose side is the value
 * b.dpToPx(200) returns, and turns touches into ClickListener callbacks. onSizeChanged turns the
 * view size into five hit regions: four quarter-ring wedges between bounds and innerBounds, and a
 * disc in the middle. onLayout places the buttons from the same bounds. onTouchEvent passes every
 * event to a GestureDetector, whose single-tap handler fires the callback for the region under the
 * finger, and also forwards the event to the button in that region. The regions stay empty until
 * the first onSizeChanged, so touches before then fire nothing.
 */
package com.galrifen.pl.ui.ui.widget

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.Path
import android.graphics.PathMeasure
import android.graphics.PointF
import android.graphics.RadialGradient
import android.graphics.RectF
import android.graphics.Region
import android.graphics.Shader
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.didiglobal.booster.instrument.sharedpreferences.io.b
import com.veltetor.videoplaymd.R

class CastControllerView : ViewGroup {

    private lateinit var leftButton: ImageView
    private lateinit var topButton: ImageView
    private lateinit var rightButton: ImageView
    private lateinit var bottomButton: ImageView
    private lateinit var centerButton: ImageView

    /**
     * Lazy, because tapListener is declared below and is still null while this line's initializer
     * would run; the detector is built on the first touch, after construction has finished.
     */
    private val gestureDetector: GestureDetector by lazy { GestureDetector(context, tapListener) }

    /**
     * When null, taps on regions and button clicks are ignored.
     */
    var clickListener: ClickListener? = null

    /**
     * Regions are checked center first, then clockwise from the left wedge, and only the first
     * match fires. A tap in the corners of the square, outside the outer ring, fires nothing.
     */
    private val tapListener = object : GestureDetector.SimpleOnGestureListener() {
        override fun onSingleTapUp(e: MotionEvent): Boolean {
            val x = e.x.toInt()
            val y = e.y.toInt()
            if (centerRegion.contains(x, y)) {
                clickListener?.onCenterClick()
            } else if (bottomLeftRegion.contains(x, y)) {
                clickListener?.onBottomLeftClick()
            } else if (topLeftRegion.contains(x, y)) {
                clickListener?.onTopLeftClick()
            } else if (topRightRegion.contains(x, y)) {
                clickListener?.onTopRightClick()
            } else if (bottomRightRegion.contains(x, y)) {
                clickListener?.onBottomClick()
            }
            return super.onSingleTapUp(e)
        }
    }

    /**
     * The whole view in local coordinates, set in onSizeChanged and read by onLayout and the
     * region builders.
     */
    private val bounds: RectF = RectF()

    /**
     * Inset 28% on each side, so its half-width is 22% of the view width, the same as radius; the
     * wedges' inner edge and the center disc meet here.
     */
    private val innerBounds = RectF()

    /**
     * Scratch path shared by fillArcRegion, so it is reset after each use and each region starts
     * from an empty outline.
     */
    private val trackPath = Path()

    /**
     * Used only to find the end point of the inner arc in fillArcRegion.
     */
    private val pathMeasure = PathMeasure()

    private lateinit var center: PointF

    /**
     * Each region is named after the callback it fires, not the side it covers: bottomLeftRegion
     * is the left wedge, topLeftRegion the top, topRightRegion the right and bottomRightRegion the
     * bottom.
     */
    private lateinit var bottomLeftRegion: Region
    private lateinit var topLeftRegion: Region
    private lateinit var topRightRegion: Region
    private lateinit var bottomRightRegion: Region
    private lateinit var centerRegion: Region

    private lateinit var arcBounds: RectF
    private lateinit var arcPosition: FloatArray
    private lateinit var arcPath: Path
    /**
     * Radius of the center disc, 22% of the view width; zero until onSizeChanged runs.
     */
    private var radius: Float = 0.toFloat()

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        leftButton = createButton(context)
        topButton = createButton(context)
        rightButton = createButton(context)
        bottomButton = createButton(context)
        centerButton = createButton(context)

        isFocusableInTouchMode = true
        isClickable = true

        // The indices read below are positions in this array, not attribute ids.
        val array = context.obtainStyledAttributes(
            attrs,
            intArrayOf(R.attr.i7, R.attr.i9, R.attr.i_, R.attr.ie, R.attr.ii)
        )
        val centerDrawable = array.getResourceId(3, 0)
        val topDrawable = array.getResourceId(4, 0)
        val rightDrawable = array.getResourceId(2, 0)
        val bottomDrawable = array.getResourceId(0, 0)
        val leftDrawable = array.getResourceId(1, 0)
        // Construction fails unless all five attributes give a resource, so every layout using
        // this view must set them.
        if (centerDrawable == 0 || topDrawable == 0 || rightDrawable == 0 || bottomDrawable == 0 || leftDrawable == 0) {
            throw IllegalStateException("All drawable must be set")
        }

        leftButton.setImageResource(centerDrawable)
        // Each button click fires the same callback as a tap on its region, so leftButton and the
        // left wedge both fire onBottomLeftClick.
        leftButton.setOnClickListener { clickListener?.onBottomLeftClick() }

        topButton.setImageResource(topDrawable)
        topButton.setOnClickListener { clickListener?.onTopLeftClick() }

        rightButton.setImageResource(rightDrawable)
        rightButton.setOnClickListener { clickListener?.onTopRightClick() }

        bottomButton.setImageResource(bottomDrawable)
        bottomButton.setOnClickListener { clickListener?.onBottomClick() }

        centerButton.setImageResource(leftDrawable)
        centerButton.setOnClickListener { clickListener?.onCenterClick() }
        array.recycle()

        // Children draw in the order they are added, so the edge buttons draw above centerButton
        // where they overlap.
        addView(centerButton)

        addView(leftButton)

        addView(topButton)

        addView(rightButton)

        addView(bottomButton)

        // The regions start empty here and are filled by onSizeChanged; contains on an empty
        // region is false.
        center = PointF()
        bottomLeftRegion = Region()
        topLeftRegion = Region()
        topRightRegion = Region()
        bottomRightRegion = Region()
        centerRegion = Region()
        arcBounds = RectF()
        arcPosition = floatArrayOf(0f, 0f)
        arcPath = Path()
    }

    // Fills the region with the ring segment between the outer and inner bounds for the given arc.
    private fun fillArcRegion(region: Region, startAngle: Float, sweepAngle: Float) {
        // The inner arc is built only to measure it: getPosTan at its full length gives its end
        // point, where the outline steps from the outer arc to the inner one.
        arcPath.addArc(innerBounds, startAngle, sweepAngle)
        pathMeasure.setPath(arcPath, false)
        pathMeasure.getPosTan(pathMeasure.length, arcPosition, null)
        arcPath.reset()

        // The outline runs along the outer arc from startAngle, crosses to the inner arc's end,
        // runs back along the inner arc and closes, giving one ring segment.
        trackPath.addArc(bounds, startAngle, sweepAngle)
        trackPath.lineTo(arcPosition[0], arcPosition[1])
        trackPath.arcTo(innerBounds, startAngle + sweepAngle, -sweepAngle)
        trackPath.close()
        // The clip region is the outline's bounding box, truncated to whole pixels; setPath needs
        // it to rasterize the path.
        trackPath.computeBounds(arcBounds, true)
        region.setPath(
            trackPath,
            Region(arcBounds.left.toInt(), arcBounds.top.toInt(), arcBounds.right.toInt(), arcBounds.bottom.toInt())
        )
        trackPath.reset()
    }

    /**
     * Each button is a fixed square of b.dpToPx(45) by b.dpToPx(45), which onMeasure applies
     * exactly; the image is scaled down to fit inside it.
     */
    private fun createButton(context: Context): ImageView {
        val v = ImageView(context)
        val params = ViewGroup.LayoutParams(b.dpToPx(45), b.dpToPx(45))
        v.layoutParams = params
        v.scaleType = ImageView.ScaleType.CENTER_INSIDE
        v.background = context.resources.getDrawable(R.drawable.f4)
        v.isClickable = true
        return v
    }

    /**
     * Centres the view on (x, y) using its measured size; a 120 px button at (90, 300) gets left
     * 30, top 240, right 150, bottom 360.
     */
    private fun layoutCentered(view: View, x: Int, y: Int) {
        view.layout(x - view.measuredWidth / 2, y - view.measuredHeight / 2, view.measuredWidth / 2 + x, view.measuredHeight / 2 + y)
    }

    /**
     * Children without layout params are skipped, so their measured size stays zero and they are
     * laid out as empty.
     */
    private fun measureChild(child: View) {
        val lp = child.layoutParams
        if (lp != null) {
            child.measure(
                MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
            )
        }
    }

    /**
     * Ignores l, t, r and b and works from bounds, which onSizeChanged sets earlier in the same
     * layout pass. For a 600 px view the center button sits at (300, 300), left at (90, 300), top
     * at (300, 90), right at (510, 300) and bottom at (300, 510).
     */
    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        layoutCentered(centerButton, bounds.centerX().toInt(), bounds.centerY().toInt())
        val width = bounds.width()
        layoutCentered(leftButton, (width * 0.15).toInt(), bounds.centerY().toInt())
        val height = bounds.height()
        layoutCentered(topButton, bounds.centerX().toInt(), (height * 0.15).toInt())
        val width1 = bounds.width()
        layoutCentered(rightButton, (width1 * 0.85).toInt(), bounds.centerY().toInt())
        val height1 = bounds.height()
        layoutCentered(bottomButton, bounds.centerX().toInt(), (height1 * 0.85).toInt())
    }

    /**
     * The incoming specs are ignored: the view always asks for the same exact square, after
     * measuring each child at its fixed size.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        measureChild(centerButton)
        measureChild(leftButton)
        measureChild(topButton)
        measureChild(rightButton)
        measureChild(bottomButton)
        super.onMeasure(
            MeasureSpec.makeMeasureSpec(b.dpToPx(200), MeasureSpec.EXACTLY),
            MeasureSpec.makeMeasureSpec(b.dpToPx(200), MeasureSpec.EXACTLY)
        )
    }

    override fun onSizeChanged(width: Int, height: Int, oldWidth: Int, oldHeight: Int) {
        super.onSizeChanged(width, height, oldWidth, oldHeight)

        val viewWidth = width.toFloat()
        val viewHeight = height.toFloat()

        bounds.set(0f, 0f, viewWidth, viewHeight)

        // For a 600 px square this gives innerBounds 168..432 on both axes and radius 132.
        val left = viewWidth * 0.28f
        val top = getHeight() * 0.28f
        val right = viewWidth * 0.72f
        val bottom = viewHeight * 0.72f
        innerBounds.set(left, top, right, bottom)

        radius = viewWidth * 0.22f

        RadialGradient(bounds.centerX(), bounds.centerY(), radius, 0x1AFFFFFF, Color.parseColor("#FFFFFF"), Shader.TileMode.CLAMP)

        // Indexed assignment on PointF calls set(x, y), storing the view's midpoint.
        center[viewWidth / 2f] = viewHeight / 2f
        RadialGradient(bounds.centerX(), bounds.centerY(), viewWidth * 0.5f, 0x1AFFFFFF, Color.parseColor("#FFFFFF"), Shader.TileMode.CLAMP)

        // Angles start at the right and grow clockwise, so 135..225 is the left wedge, 225..315
        // the top, 315..45 the right (wrapping past 360) and 45..135 the bottom.
        fillArcRegion(bottomLeftRegion, 135.0f, 90.0f)
        fillArcRegion(topLeftRegion, 225.0f, 90.0f)
        fillArcRegion(topRightRegion, 315.0f, 90.0f)
        fillArcRegion(bottomRightRegion, 45.0f, 90.0f)

        val path = Path()
        val regionBounds = RectF()
        // The disc is 2 px smaller than the inner ring edge, leaving a thin gap between it and the
        // wedges; for a 600 px view its radius is 130.
        path.addCircle(bounds.centerX(), bounds.centerY(), radius - 2f, Path.Direction.CW)
        path.computeBounds(regionBounds, true)
        centerRegion.setPath(
            path,
            Region(regionBounds.left.toInt(), regionBounds.top.toInt(), regionBounds.right.toInt(), regionBounds.bottom.toInt())
        )
        trackPath.reset()
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // The detector sees every event first, so taps fire their callback even though buttons
        // also get the events below.
        gestureDetector.onTouchEvent(event)
        val x = event.x.toInt()
        val y = event.y.toInt()

        // Forward the touch to the button whose region contains it. The lift reaches the button as
        // a cancel, because the detector above already reports the tap.
        val forwarded = if (event.actionMasked == MotionEvent.ACTION_UP) MotionEvent.obtain(event).also { it.action = MotionEvent.ACTION_CANCEL } else event
        // Uses the same region order as tapListener, so the button that reacts matches the
        // callback fired.
        if (centerRegion.contains(x, y)) {
            centerButton.onTouchEvent(forwarded)
        } else if (bottomLeftRegion.contains(x, y)) {
            leftButton.onTouchEvent(forwarded)
        } else if (topLeftRegion.contains(x, y)) {
            topButton.onTouchEvent(forwarded)
        } else if (topRightRegion.contains(x, y)) {
            rightButton.onTouchEvent(forwarded)
        } else if (bottomRightRegion.contains(x, y)) {
            bottomButton.onTouchEvent(forwarded)
        }
        if (forwarded !== event) forwarded.recycle()
        // The view is clickable, so the superclass consumes the event and this view keeps getting
        // the rest of the gesture.
        return super.onTouchEvent(event)
    }

    /**
     * Each setter only swaps the image; onMeasure keeps every button at its fixed size.
     */
    fun setDrawableBottom(drawable: Int) {
        bottomButton.setImageResource(drawable)
        invalidate()
    }

    fun setDrawableCenter(drawable: Int) {
        centerButton.setImageResource(drawable)
        invalidate()
    }

    fun setDrawableEnd(drawable: Int) {
        rightButton.setImageResource(drawable)
        invalidate()
    }

    fun setDrawableStart(drawable: Int) {
        leftButton.setImageResource(drawable)
        invalidate()
    }

    fun setDrawableTop(drawable: Int) {
        topButton.setImageResource(drawable)
        invalidate()
    }

    /**
     * The callbacks match regions, not sides: onBottomLeftClick is the left wedge, onTopLeftClick
     * the top, onTopRightClick the right, onBottomClick the bottom.
     */
    interface ClickListener {

        fun onTopRightClick()

        fun onCenterClick()

        fun onBottomClick()

        fun onTopLeftClick()

        fun onBottomLeftClick()
    }
}
