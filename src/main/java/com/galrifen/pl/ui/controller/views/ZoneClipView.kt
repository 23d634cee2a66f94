/*
 * Turns a horizontal RecyclerView of thumbnails into a range picker: two handles mark a selected
 * span and a playhead marks a position inside it, all drawn over the items after they are drawn.
 * Touch-down on a handle or the playhead is intercepted and the following moves drag that element,
 * while other touches fall through to normal list scrolling. startClipX, endClipX and
 * curPlayerIndexX are view pixels, and visibleScrollX tracks how far the list has scrolled. Every
 * report to the listeners, and updatePlayerIndex, converts between view pixels and content pixels
 * with the offset visibleScrollX - cursorWidth. setAdapter must run with a ZoneAdapter so that the
 * width fields used for clamping are filled in.
 */
package com.galrifen.pl.ui.controller.views

import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.MotionEvent
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.didiglobal.booster.instrument.c
import com.didiglobal.booster.instrument.sharedpreferences.io.b
import com.veltetor.videoplaymd.R
import com.galrifen.pl.base.utils.DimensionUtils
import com.galrifen.skin.content.res.SkinResources
import kotlin.math.abs

/**
 * Range rule kept by touch handling and setSelectClipZone: cursorWidth <= startClipX <= endClipX
 * <= visableWidth, with the playhead clamped between the two handles.
 */
open class ZoneClipView @JvmOverloads constructor(
    _context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RecyclerView(_context, attrs, defStyleAttr) {

    private var zoneAdapter: ZoneAdapter? = null
    private var itemWidth = 0
    /**
     * Total item width minus both handle widths, for example 10 items of 100 px with 40 px handles
     * gives 920; it is passed to both listeners in their visableWidth slot.
     */
    var countWidth = 0
        private set
    private var enableWidth = 0 //裁剪区域有效宽度

    private var isInit = false

    /**
     * Corner radii go in pairs for top-left, top-right, bottom-right and bottom-left, so the left
     * handle rounds only its outer left corners and the right handle only its outer right corners.
     */
    private val leftRadiusArray = floatArrayOf(10f, 10f, 0f, 0f, 0f, 0f, 10f, 10f)
    private val allRadiusArray = floatArrayOf(10f, 10f, 10f, 10f, 10f, 10f, 10f, 10f)
    private val rightRadiusArray = floatArrayOf(0f, 0f, 10f, 10f, 10f, 10f, 0f, 0f)

    //有效滊动的宽度
    private var visableWidth = 0

    //触摸时候上一个x的值
    private var lastTouchX = 0f
    /**
     * Set when a touch-down lands on a handle or the playhead; while true, onTouchEvent consumes
     * events instead of scrolling the list.
     */
    private var isMovingCursor = false
    private var curCursor = CURSOR_LEFT

    private var itemCount = 0
    /**
     * Horizontal scroll distance accumulated from onScrolled dx values, or set directly by
     * setSelectClipZone.
     */
    private var visibleScrollX = 0

    //播放进度指示及颜色修改
    private var playerIndexColor = SkinResources.getColor(
        _context,
        R.color.player_ui_colorAccent
    )
    private var mPointerWidth = DimensionUtils.dpToPx(14f) //指针的三角形边长
    private var mPointerHeight = DimensionUtils.dpToPx(11f) //指针的顶点到矩形底边的距离
    private var mPointerPath = Path()//指示的三角形
    /**
     * Height of the white bars; it is also used as the top and bottom padding around the
     * thumbnails.
     */
    private var paddingVertical = dp2px(5f).toInt() //绘制的边框高度

    /** 被剪区域滊块 */
    var cursorWidth = dp2px(13f).toInt()

    //固定值
    private var handleWidth = dp2px(1f).toInt()
    private var handleHegith = dp2px(18f).toInt()
    private var playerIndexStrokeWidth = dp2px(2f)
    private var playerIndexWidth = dp2px(8f).toInt()

    private var leftpath = Path()
    private var rightpath = Path()

    private var mContentDrawRect: Rect


    // 用于绘制背景与滊块左右两边关联
    private var paint = Paint(Paint.ANTI_ALIAS_FLAG)


    //裁剪区域的左侧坐标 endClipX 裁剪区域的有限右侧坐标
    private var handleColor = Color.parseColor("#979797")
    /**
     * View-pixel x of the selection's left edge; the left handle is drawn in the cursorWidth band
     * just left of it.
     */
    var startClipX = 0F
    var endClipX = 0F

    var curState = RecyclerView.SCROLL_STATE_IDLE

    /**
     * Playhead x in view pixels; checkPlayerIndex pulls it back inside [startClipX, endClipX]
     * after every change.
     */
    private var curPlayerIndexX = startClipX

    /**
     * Set on a configuration change so that the next onScrolled call is skipped rather than added
     * to visibleScrollX.
     */
    private var mIsConfigurationChanged = false

    /**
     * Receives left and right in content pixels, countWidth, the current scroll or drag state, and
     * whether a handle is being held.
     */
    open var onClipZoneChangeListener: ((clipLeft: Int, clipRight: Int, visableWidth: Int, state: Int, isMove: Boolean) -> Unit)?= null

    /**
     * The fifth argument receives curState, a RecyclerView scroll state value, despite its name.
     */
    open var onIndexChangeListener: ((curIndex: Int, clipLeft: Int, clipRight: Int, visableWidth: Int, isMove: Int) -> Unit)?= null

    var isAB: Boolean = false
        set(value) {
            if (value) {
                // The marker drawables are loaded only once, the first time A/B mode is turned on,
                // and are kept when the mode is turned off.
                if(mDrawableA == null) {
                    mDrawableA = ContextCompat.getDrawable(context, R.drawable.za)
                    mDrawableB = ContextCompat.getDrawable(context, R.drawable.zb)
                }
            }
            field = value
            invalidate()
        }

    private fun drawBlackBg(canvas: Canvas?) {
        //绘制背景，
        paint.color = Color.BLACK
        // The alpha is set after the color because setting a color also replaces the paint's
        // alpha.
        paint.alpha = 127
        //画左侧
        canvas?.drawRect(
            RectF(
                0F,
                mContentDrawRect.top.toFloat() + paddingVertical,
                startClipX,
                mContentDrawRect.bottom.toFloat() - paddingVertical
            ), paint
        )
        //画右侧
        canvas?.drawRect(
            RectF(
                endClipX,
                mContentDrawRect.top.toFloat() + paddingVertical,
                this.width.toFloat(),
                mContentDrawRect.bottom.toFloat() - paddingVertical
            ), paint
        )
    }

    private fun drawABDrawable(canvas: Canvas) {
        // This is startClipX - cursorWidth / 2, the center of the left handle; right is likewise
        // the center of the right handle.
        var left = (startClipX * 2 - cursorWidth) / 2
        var right = (endClipX * 2 + cursorWidth) / 2
        if (b.isNotNull(mDrawableA) && b.isNotNull(mDrawableB)) {
            // Both markers use A's intrinsic size and sit directly above the content rect, in the
            // pointer band. For example, with a left handle center of 280 and width 30, A spans x
            // 265..295.
            val ia = mDrawableA!!.intrinsicWidth
            val ib = mDrawableA!!.intrinsicHeight
            val mDrawableWidth = ia / 2
            mDrawableA!!.setBounds(
                (left - mDrawableWidth).toInt(),
                mContentDrawRect.top - ib,
                (left + mDrawableWidth).toInt(),
                mContentDrawRect.top
            )
            mDrawableB!!.setBounds(
                (right - mDrawableWidth).toInt(),
                mContentDrawRect.top - ib,
                (right + mDrawableWidth).toInt(),
                mContentDrawRect.top
            )
        }
        mDrawableA?.draw(canvas)
        mDrawableB?.draw(canvas)
    }

    private fun drawThemeColorBg(canvas: Canvas?) {
        //绘制背景，
        paint.color = SkinResources.getColor(
            context,
            R.color.player_ui_colorPrimary
        )
        // The selected span gets a translucent primary-color fill in place of the white bars used
        // outside A/B mode.
        paint.alpha = 102
        //画中间高亮区域
        canvas?.drawRect(
            RectF(
                startClipX,
                mContentDrawRect.top.toFloat() + playerIndexStrokeWidth,
                endClipX,
                mContentDrawRect.bottom.toFloat() - playerIndexStrokeWidth
            ), paint
        )
    }

    /**
     * Draws two white bars across the selection, each running from the playhead stroke width to
     * paddingVertical inside the content rect.
     */
    private fun drawWhiteBg(canvas: Canvas?) {
        //绘制背景，
        paint.color = Color.WHITE
        paint.alpha = 255
        //画上面横线条
        canvas?.drawRect(
            RectF(
                startClipX,
                mContentDrawRect.top.toFloat() + playerIndexStrokeWidth,
                endClipX,
                mContentDrawRect.top.toFloat() + paddingVertical
            ), paint
        )
        //画下面的横线条
        canvas?.drawRect(
            RectF(
                startClipX,
                mContentDrawRect.bottom.toFloat() - paddingVertical,
                endClipX,
                mContentDrawRect.bottom.toFloat() - playerIndexStrokeWidth
            ), paint
        )
    }

    private fun drawHandle(canvas: Canvas?) {
        //左1
        leftpath.reset()
        paint.color = Color.WHITE
        // This is the horizontal center of the left handle, where its grip line is drawn.
        val radiusLeft = (startClipX * 2 - cursorWidth) / 2
        val leftCenterY = mContentDrawRect.centerY()
        leftpath.addRoundRect(
            RectF(
                startClipX - cursorWidth,
                mContentDrawRect.top.toFloat() + playerIndexStrokeWidth,
                startClipX,
                mContentDrawRect.bottom.toFloat() - playerIndexStrokeWidth
            ), leftRadiusArray, Path.Direction.CW
        )
        canvas?.drawPath(leftpath, paint)

        //左2
        leftpath.reset()
        // Setting the opaque handle color also resets the alpha left over from the earlier
        // translucent fills.
        paint.color = handleColor
        // The grip line is handleWidth wide and handleHegith tall, centered on the handle.
        leftpath.addRoundRect(
            RectF(
                radiusLeft - handleWidth / 2f,
                leftCenterY + handleHegith / 2f,
                radiusLeft + handleWidth / 2f,
                leftCenterY - handleHegith / 2f
            ), allRadiusArray, Path.Direction.CW
        )
        canvas?.drawPath(leftpath, paint)

        //右1
        rightpath.reset()
        paint.color = Color.WHITE
        // This is the horizontal center of the right handle, which is cursorWidth wide and starts
        // at endClipX.
        val radiusRight = (endClipX * 2 + cursorWidth) / 2
        val rightCenterY = mContentDrawRect.centerY()
        rightpath.addRoundRect(
            RectF(
                endClipX,
                mContentDrawRect.top.toFloat() + playerIndexStrokeWidth,
                endClipX + cursorWidth,
                mContentDrawRect.bottom.toFloat() - playerIndexStrokeWidth
            ),
            rightRadiusArray, Path.Direction.CW
        )
        canvas?.drawPath(rightpath, paint)

        //右2
        rightpath.reset()
        paint.color = handleColor
        rightpath.addRoundRect(
            RectF(
                radiusRight - handleWidth / 2f,
                rightCenterY + handleHegith / 2f,
                radiusRight + handleWidth / 2f,
                rightCenterY - handleHegith / 2f
            ), allRadiusArray, Path.Direction.CW
        )
        canvas?.drawPath(rightpath, paint)
    }

    private fun playerIndex(canvas: Canvas?) {
        //绘制位置表示
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = playerIndexStrokeWidth
        paint.strokeCap = Paint.Cap.ROUND
        paint.color = playerIndexColor
        //上线横线
        val startX = curPlayerIndexX
        canvas?.drawLine(
            startX - playerIndexWidth / 2f,
            mContentDrawRect.top.toFloat() + playerIndexStrokeWidth / 2f,
            startX + playerIndexWidth / 2f,
            mContentDrawRect.top.toFloat() + playerIndexStrokeWidth / 2f,
            paint
        )
        //中线
        canvas?.drawLine(
            startX,
            mContentDrawRect.top.toFloat() + playerIndexStrokeWidth,
            startX,
            mContentDrawRect.bottom.toFloat() - playerIndexStrokeWidth,
            paint
        )
        //下线横线
        canvas?.drawLine(
            startX - playerIndexWidth / 2f,
            mContentDrawRect.bottom.toFloat() - playerIndexStrokeWidth / 2f,
            startX + playerIndexWidth / 2f,
            mContentDrawRect.bottom.toFloat() - playerIndexStrokeWidth / 2f,
            paint
        )
        // The other draw methods rely on FILL, so it must be restored here, after the lines and
        // before the triangle.
        paint.style = Paint.Style.FILL
        //三角形
        mPointerPath.reset()
        // The triangle points down: its base spans mPointerWidth along y = 0 and its tip touches
        // the top of the content rect at mPointerHeight.
        mPointerPath.moveTo(startX, mPointerHeight)
        mPointerPath.lineTo(startX - mPointerWidth / 2, 0F)
        mPointerPath.lineTo(startX + mPointerWidth / 2, 0F)
        mPointerPath.close()
        canvas?.drawPath(mPointerPath, paint)
    }

    init {
        // Index 1 of the ZoneClipView styleable gives the pointer width and index 0 gives the
        // pointer height.
        val typeArray = _context.obtainStyledAttributes(
            attrs,
            R.styleable.ZoneClipView
        )
        mPointerWidth =  typeArray.getDimension(
            1,
            DimensionUtils.dpToPx(14f)
        )
        mPointerHeight = typeArray.getDimension(
            0,
            DimensionUtils.dpToPx(11f)
        )

        typeArray.recycle()

        mContentDrawRect = Rect()
    }

    private var mDrawableA: Drawable? = null
    private var mDrawableB: Drawable? = null


    /**
     * Android calls this only for views inflated from XML, so a view built in code gets neither
     * the padding nor the scroll listener.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()
        if (!isInit) {
            isInit = true
            // The top padding leaves room for the pointer triangle above the thumbnails, and
            // paddingVertical more for the white bar.
            setPadding(0, (paddingVertical + mPointerHeight).toInt(), 0, paddingVertical)
            addOnScrollListener(onScrollListener)

        }


    }

    private val onScrollListener = (object : OnScrollListener() {

        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)
            // The first scroll after a configuration change is dropped without touching
            // visibleScrollX.
            if (mIsConfigurationChanged) {
                mIsConfigurationChanged = false
                return
            }
            visibleScrollX += dx
            // Every scroll step is reported, so listeners see the selected content range move
            // while the handles stay fixed on screen.
            onClipZoneChange()
        }

        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            super.onScrollStateChanged(recyclerView, newState)
            curState = newState
            onClipZoneChange()
        }
    })

    private fun dp2px(value: Float): Float {
        val r: Resources = context.resources
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, r.displayMetrics)
    }

    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        mIsConfigurationChanged = true
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        c.logInfo("ZoneClipView", "w:$w h:$h paddingTop:${mPointerHeight.toInt()}")
        // The content rect starts below the pointer band; all overlay drawing is measured from its
        // top and bottom.
        mContentDrawRect.set(0, mPointerHeight.toInt(), w, h)
    }

    /**
     * Selects content range [startPos, endPos] and returns false without changing anything if it
     * is empty, wider than the view, or there is no adapter, layout manager or content width.
     */
    fun setSelectClipZone(startPos: Int, endPos: Int): Boolean {
        if (endPos <= startPos || countWidth == 0||adapter==null|| layoutManager==null) {
            return false
        }
        val clipviewWidth = endPos - startPos
        //选择的区域
        if (clipviewWidth > measuredWidth) {
            return false
        }
        // If the range would run past the right edge when unscrolled, the list is scrolled to
        // center the range in the view.
        if (endPos + cursorWidth > measuredWidth) {
            startClipX = (startPos + cursorWidth).toFloat()
            // For example, view 1000, startPos 900, endPos 1300 and cursor 40 give startClipX 940
            // and a scroll of 940 - 300 = 640; this is capped at the total item width minus the
            // view width.
            visibleScrollX = startClipX.toInt() - (measuredWidth - clipviewWidth) / 2
            //最大能滚动的距离
            val maxViewScrollWidth = getItemCountWidth() - measuredWidth
            if (visibleScrollX > maxViewScrollWidth){
                visibleScrollX = maxViewScrollWidth
            }
            //selected开始位置
            zoneAdapter?.also {
                //统计滚动的项
                val itemWidth = it.getItemWidth()
                // The scroll is split into a whole item index and a remainder, for example 640
                // with 100 px items gives position 6 and offset 40.
                var position = visibleScrollX / itemWidth
                val offset = visibleScrollX - itemWidth * position
                (layoutManager as LinearLayoutManager).scrollToPositionWithOffset(
                    position,
                    -offset
                )
            }
            //selected开始位置
            startClipX = startClipX - visibleScrollX
            // Converting back to view pixels gives 300..700 for the example, which is centered in
            // 1000.
            endClipX = startClipX + clipviewWidth
            curPlayerIndexX = startClipX
        } else {
            //结束位置小于屏幕时，一直不动
            visibleScrollX = 0
            (layoutManager as LinearLayoutManager).scrollToPositionWithOffset(0, 0)
            // When unscrolled, content x maps to view x by adding cursorWidth, which is the
            // inverse of the listener offset.
            startClipX = (startPos + cursorWidth).toFloat()
            endClipX = (endPos + cursorWidth).toFloat()
            if (endClipX > visableWidth) {
                endClipX = visableWidth.toFloat()
            }
        }

        //初始范围或设置范围出现异常，重置
        if (startClipX < cursorWidth) {
            startClipX = cursorWidth.toFloat()
        }
        if (endClipX > visableWidth) {
            endClipX = visableWidth.toFloat()
        }
        // Moving the range can leave the playhead outside it, so it is pulled to the nearest edge.
        checkPlayerIndex()

        invalidate()
        return true
    }

    override fun onTouchEvent(e: MotionEvent?): Boolean {
        // Only a touch-down intercepted in onInterceptTouchEvent can set isMovingCursor; other
        // gestures scroll the list as usual.
        if (isMovingCursor) {
            if (e?.action == MotionEvent.ACTION_MOVE) {
                curState = RecyclerView.SCROLL_STATE_DRAGGING
                if (curCursor == CURSOR_LEFT) {
                    // 左侧滊动条被按住时
                    val tempX = startClipX + e.x - lastTouchX
                    // An out-of-range drag snaps to whichever bound the handle is nearer. For
                    // example, with cursor 40, end 500 and start 45, a drag of -20 gives 25, so
                    // the handle snaps to 40.
                    if (tempX >= cursorWidth && tempX <= endClipX) {
                        startClipX = tempX
                    } else {
                        // 超过最小值或最大值，则放到范围之内
                        startClipX = if (abs(startClipX - cursorWidth) < abs(startClipX - endClipX)) {
                            cursorWidth.toFloat()
                        } else {
                            endClipX
                        }
                    }
                } else if (curCursor == CURSOR_RIGHT) {
                    // 右侧滊动条被按住时
                    var newXRight = endClipX + (e.x - lastTouchX).toInt()
                    // The same snapping applies on the right, between startClipX and visableWidth;
                    // the drag delta is truncated to whole pixels first.
                    if (newXRight < startClipX || newXRight > visableWidth) {
                        newXRight =
                            if (abs(endClipX - visableWidth) < abs(endClipX - startClipX)) visableWidth.toFloat() else startClipX
                    }
                    endClipX = newXRight
                } else if (curCursor == PLAYER_INDEX) {
                    // 移动播放进度
                    curPlayerIndexX += e.x - lastTouchX
                }
                // Handle moves also clamp the playhead, so shrinking the range drags it along.
                checkPlayerIndex()
                lastTouchX = e.x
                invalidate()
                callback()
            } else if (e?.action == MotionEvent.ACTION_UP) {
                curState = RecyclerView.SCROLL_STATE_IDLE
                // This final report still carries isMovingCursor = true, because clearEvent runs
                // after it.
                callback()
                clearEvent()
            }
            // While dragging, every event is consumed, including ones that are neither move nor
            // up.
            return true
        } else {
            //没有触摸任何控件，进行滊动
            return super.onTouchEvent(e)
        }
    }

    private fun callback() {
        if (curCursor == PLAYER_INDEX) {
            onPlayerIndexChange()
        } else {
            onClipZoneChange()
        }
    }

    private fun onPlayerIndexChange() {
        // The offset maps view x to content x. For example, scroll 640 and cursor 40 turn a view x
        // of 300 into 900.
        val offset = visibleScrollX - cursorWidth
        onIndexChangeListener?.invoke(
            (curPlayerIndexX + offset).toInt(),
            (startClipX  + offset).toInt(),
            (endClipX + offset).toInt(),
            countWidth,
            curState
        )
    }

    fun onClipZoneChange() {
        val offset = visibleScrollX - cursorWidth
        onClipZoneChangeListener?.invoke(
            (startClipX  + offset).toInt(),
            (endClipX + offset).toInt(),
            countWidth,
            curState,
            isMovingCursor
        )
    }

    override fun onInterceptTouchEvent(e: MotionEvent?): Boolean {
        c.logInfo("ZoneClipView", "onInterceptTouchEvent e.x:${e!!.x} e.y:${e.y}")
        if (e.action == MotionEvent.ACTION_DOWN) {
            // Hit zones are checked in order: the left handle from 2 cursor widths left of
            // startClipX to 1 right, the right handle mirrored around endClipX, then 2 pointer
            // widths either side of the playhead. The first match wins when zones overlap.
            clearEvent()
            // 判断是不是被按住的是左侧滊动条
            if (e.x >= startClipX - cursorWidth - cursorWidth && e.x <= (startClipX + cursorWidth) &&
                e.y.toInt() in 0..height
            ) {
                initCursorAction(CURSOR_LEFT, e.x)
                return true
            } else if (e.x >= (endClipX - cursorWidth) && e.x <= (endClipX + cursorWidth + cursorWidth) &&
                e.y.toInt() in 0..height
            ) {
                initCursorAction(CURSOR_RIGHT, e.x)
                return true
            } else  if ((e.x >= (curPlayerIndexX - mPointerWidth * 2))
                && (e.x <= (curPlayerIndexX + mPointerWidth * 2))) {
                initCursorAction(PLAYER_INDEX, e.x)
                return true
            }
        }
        // Returning true above routes this gesture's events to onTouchEvent.
        return super.onInterceptTouchEvent(e)
    }

    fun computeCountWidth(itemWidth: Int, itemCount: Int) {
        this.itemWidth = itemWidth
        this.itemCount = itemCount
        // Both values must be set before computeVisableWidth runs, which uses countWidth.
        countWidth = getItemCountWidth() - cursorWidth * 2
        computeVisableWidth()
    }

    private fun getItemCountWidth(): Int {
        return itemCount * itemWidth
    }

    private fun computeVisableWidth() {
        if(measuredWidth>0){
            // For example, 920 of content in a 1080 view gives 960, while a 800 view gives 760;
            // nothing changes while measuredWidth is still 0.
            visableWidth = if (countWidth < measuredWidth) {
                countWidth + cursorWidth
            } else {
                measuredWidth - cursorWidth
            }
        }

    }

    private fun checkPlayerIndex() {
        if (curPlayerIndexX < startClipX) {
            curPlayerIndexX = startClipX
        } else if (curPlayerIndexX > endClipX) {
            curPlayerIndexX = endClipX
        }
    }

    private fun clearEvent() {
        isMovingCursor = false;
        lastTouchX = 0F;
    }

    private fun initCursorAction(_curCursor: Int, _lastTouchX: Float) {
        curCursor = _curCursor
        isMovingCursor = true
        lastTouchX = _lastTouchX
        // A drag is reported as SCROLL_STATE_DRAGGING, the same as a list drag, until the touch is
        // released.
        curState = RecyclerView.SCROLL_STATE_DRAGGING;
    }

    override fun dispatchDraw(canvas: Canvas) {
        // The children are drawn first, so the dim overlay, bars, handles and playhead sit on top
        // of the thumbnails, in that order.
        super.dispatchDraw(canvas)

        drawBlackBg(canvas)
        if (isAB) {
            drawABDrawable(canvas)
            drawThemeColorBg(canvas)
        } else {
            drawWhiteBg(canvas)
        }
        drawHandle(canvas)
        playerIndex(canvas)


    }


    //初始设置的默认选择的范围
    private fun initDefalueClipZone() {
        //默认放在了1/3 的位置，2/3的位置
        startClipX = measuredWidth / 3F
        // A 1080 px view gets a starting selection of 360..720 with the playhead at its left edge.
        endClipX = measuredWidth * 2F / 3
        curPlayerIndexX = startClipX
        enableWidth = measuredWidth - cursorWidth * 2
        // The item height fills the padded thumbnail band: the content height minus both vertical
        // paddings.
        zoneAdapter?.itemHeight = mContentDrawRect.height() - paddingVertical * 2
        computeVisableWidth()
    }

    override fun onMeasure(widthSpec: Int, heightSpec: Int) {
        super.onMeasure(widthSpec, heightSpec)
        //初始范围或设置范围出现异常，重置
        if((startClipX==0f&& endClipX==0f) ||startClipX > endClipX ){
            // This runs at the first measure, and again whenever the range is empty or inverted.
            initDefalueClipZone()
        }
    }

    override fun setAdapter(adapter: Adapter<*>?) {
        // A new horizontal LinearLayoutManager replaces any earlier one each time an adapter is
        // set; setSelectClipZone casts the layout manager to this type.
        layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        zoneAdapter = adapter as ZoneAdapter
        zoneAdapter?.also {
            it.itemHeight = measuredHeight - paddingVertical * 2
        }
        // The widths are computed before the adapter is attached, so they are ready for the first
        // layout pass.
        computeCountWidth(zoneAdapter!!.getItemWidth(), zoneAdapter!!.itemCount)
        super.setAdapter(adapter)
    }

    fun updatePlayerIndex(left: Float) {
        // Converts a content x back to view pixels. For example, 1000 with scroll 640 and cursor
        // 40 gives 400, before clamping to the range.
        curPlayerIndexX = left - visibleScrollX + cursorWidth  // 纠正left
        checkPlayerIndex()
        invalidate()
    }

    companion object {
        private const val CURSOR_LEFT = 0
        private const val CURSOR_RIGHT = 1
        private const val PLAYER_INDEX = 2
    }
}
