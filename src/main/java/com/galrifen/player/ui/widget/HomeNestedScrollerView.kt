/*
 * Vertical container that lets a head view scroll out of sight before the scrolling child below it
 * takes the gesture. Its first three children are used as head, middle and scroll child. It
 * scrolls itself between 0, with the head fully shown, and mParentScrollHeight, with the head
 * hidden. The scroll child is measured to fill the height minus the middle view, so it fits
 * exactly once the head is gone. Nested scrolls arrive in onNestedPreScroll, which moves this view
 * and records the pixels it consumed, while isShowHeadView decides whether the head may be
 * revealed. showHeadView and hideHeadView animate through mScroller, which computeScroll advances
 * each frame.
 */
package com.galrifen.player.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.Scroller

import androidx.core.view.NestedScrollingParent2
import androidx.core.view.ViewCompat
import androidx.interpolator.view.animation.FastOutSlowInInterpolator
import androidx.recyclerview.widget.RecyclerView

class HomeNestedScrollerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr), NestedScrollingParent2 {

    private var isFling = false
    private var onChildCanScrollListener: ((Int) -> Boolean)? = null
    fun setChildCanScrollListener(listener: (Int) -> Boolean) {
        onChildCanScrollListener = listener
    }

    private var headView: View? = null
    private var mScrollerChildView: View? = null
    private var middleView: View? = null
    var onPreviewScrollerListener: (() -> Unit)? = null
    var isShowHeadView = false
    var onScrollStateChange: ((Boolean) -> Unit)? = null

    // Height the head view can scroll away; 0 when all of its children are hidden.
    private var mParentScrollHeight: Int = 0
        get() {
            // Recomputed on every read from the head's latest measured height.
            field = headView?.measuredHeight ?: 0
            // The head must be a ViewGroup, because this cast throws otherwise.
            val viewGroup = headView as ViewGroup
            var isAllHide = true
            for (i in 0 until viewGroup.childCount) {
                if (viewGroup.getChildAt(i).visibility == View.VISIBLE) {
                    isAllHide = false
                    break
                }
            }
            // For example, a 300 px head whose children are all hidden gives 0, so the head takes
            // no scroll distance.
            return if (isAllHide) 0 else field
        }

    private var isFirstMeasure = true
    private var mScroller: Scroller

    init {
        orientation = VERTICAL
        mScroller = Scroller(context, FastOutSlowInInterpolator())
    }

    override fun computeScroll() {
        // postInvalidate leads to another computeScroll, which repeats until the Scroller reports
        // it has finished.
        if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.currX, mScroller.currY)
            postInvalidate()
        }
    }

    fun isShowHead(): Boolean {
        // With a 300 px head, a scrollY of 299 still counts as shown.
        return scrollY < mParentScrollHeight
    }

    fun hideHeadView(isSmooth: Boolean) {
        // Does nothing when isShowHeadView is already false and the view is not at the top.
        if (isShowHeadView || scrollY == 0) {
            isShowHeadView = false
            if (isSmooth) {
                // Scrolls by the remaining distance. For example, from 120 with a 300 px head it
                // moves 180 px over 400 ms.
                mScroller.startScroll(
                    0,
                    scrollY,
                    0,
                    mParentScrollHeight - scrollY, 400
                )
                invalidate()
            } else {
                scrollTo(0, mParentScrollHeight)
            }
        }
    }

    fun showHeadView(isSmooth: Boolean = true) {
        if (isShowHeadView) return
        isShowHeadView = true
        if (isSmooth) {
            // The animation starts from mParentScrollHeight rather than the current scrollY, so it
            // runs as if the head were fully hidden.
            mScroller.startScroll(
                scrollX, mParentScrollHeight,
                0, -mParentScrollHeight, 400
            )
            invalidate()
        } else {
            scrollTo(0, 0)
        }
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // Children are taken by index, so the head, middle and scroll child must be inflated in
        // that order.
        headView = getChildAt(0)
        middleView = getChildAt(1)
        mScrollerChildView = getChildAt(2)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val layoutParams = headView?.layoutParams?.height
        val heightSpec = headView

        // The head's measure mode follows its layout height: EXACTLY for MATCH_PARENT or a fixed
        // size, and AT_MOST for WRAP_CONTENT.
        when (layoutParams) {
            ViewGroup.LayoutParams.MATCH_PARENT -> {
                heightSpec?.let {
                    val heightMeasure = MeasureSpec.makeMeasureSpec(heightMeasureSpec, MeasureSpec.EXACTLY)
                    heightSpec.measure(widthMeasureSpec, heightMeasure)

                }
            }
            ViewGroup.LayoutParams.WRAP_CONTENT -> {
                heightSpec?.let {
                    val heightMeasure = MeasureSpec.makeMeasureSpec(heightMeasureSpec, MeasureSpec.AT_MOST)
                    heightSpec.measure(widthMeasureSpec, heightMeasure)

                }
            }
            else -> {
                heightSpec?.let {
                    val heightMeasure =
                        MeasureSpec.makeMeasureSpec(heightSpec.layoutParams?.height ?: 0, MeasureSpec.EXACTLY)
                    heightSpec.measure(widthMeasureSpec, heightMeasure)
                }
            }
        }

        middleView?.let {
            // The middle view gets exactly its layout height, so it needs a fixed pixel height.
            val bHeight = it.layoutParams?.height ?: 0
            val heightMeasure = MeasureSpec.makeMeasureSpec(bHeight, MeasureSpec.EXACTLY)
            it.measure(widthMeasureSpec, heightMeasure)
        }
        val width = MeasureSpec.getSize(widthMeasureSpec)
        val height = MeasureSpec.getSize(heightMeasureSpec)
        val bMeasureHeight = middleView?.layoutParams?.height ?: 0
        // The view takes the full spec size whatever its children total, so the part of the head
        // above it is reached by scrolling.
        setMeasuredDimension(
            MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
            MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY)
        )
        // For example, a height of 1000 with a 100 px middle view gives the scroll child 900, so
        // middle and child fill the view once the head is hidden.
        mScrollerChildView?.measure(
            MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
            MeasureSpec.makeMeasureSpec(height - bMeasureHeight, MeasureSpec.EXACTLY)
        )
        // The starting position is applied only once, after the first measure gives the head a
        // height. Later measures leave the scroll position alone.
        if (isFirstMeasure) {
            isFirstMeasure = false
            if (isShowHeadView) {
                showHeadView(false)
            } else {
                hideHeadView(false)
            }
        }
    }

    override fun onNestedFling(
        target: View,
        velocityX: Float,
        velocityY: Float,
        consumed: Boolean
    ): Boolean {
        // Flings are never claimed here. The child flings itself, and its steps come back through
        // onNestedPreScroll as TYPE_NON_TOUCH.
        return false
    }

    override fun onNestedPreFling(target: View, velocityX: Float, velocityY: Float): Boolean {
        return false
    }

    override fun onNestedPreScroll(target: View, dx: Int, dy: Int, consumed: IntArray, type: Int) {
        // Called on every pre-scroll step, for touch and fling alike.
        onPreviewScrollerListener?.invoke()
        // When the head may not be shown, the view is pinned to the hidden position and consumes
        // nothing. A RecyclerView that has hit its end in the travel direction is stopped.
        if (!isShowHeadView) {
            if (scrollY != mParentScrollHeight) {
                scrollTo(0, mParentScrollHeight)
            }
            if (target is RecyclerView) {
                if (dy > 0 && !target.canScrollVertically(1) || dy < 0 && !target.canScrollVertically(
                        -1
                    )
                ) {
                    target.stopScroll()
                }
            }
            return
        }
        val nextY = scrollY + dy
        // With the head fully hidden, downward movement (dy > 0) goes entirely to the child, and a
        // fling is stopped once the child reaches its bottom.
        if (scrollY >= mParentScrollHeight) {
            if (dy > 0) {
                if (type == ViewCompat.TYPE_NON_TOUCH && !target.canScrollVertically(1) && target is RecyclerView) {
                    target.stopScroll()
                }
                consumed[1] = 0
                return
            }
            //往上移动
            val canScroll = onChildCanScrollListener?.invoke(-1) ?: target.canScrollVertically(-1)
            if (canScroll) {
                consumed[1] = 0
                return
            }
            scrollTo(0, nextY)
        } else {
            // Here the fallback asks mScrollerChildView rather than the target whether it can
            // scroll up.
            var canScroll = onChildCanScrollListener?.invoke(-1)
            if (canScroll == null) {
                canScroll = mScrollerChildView?.canScrollVertically(-1)
            }
            // While the child is not at its top, upward movement is left entirely to the child.
            if (canScroll == true) {
                if (dy < 0) {
                    return
                }
            }
            // Clamped at the top with nothing consumed, and a fling stops once the head is fully
            // shown.
            if (nextY <= 0) {
                scrollTo(0, 0)
                if (type == ViewCompat.TYPE_NON_TOUCH && target is RecyclerView) {
                    target.stopScroll()
                }
                return
            }
            // For example, with scrollY 250, a 300 px head and dy 80, this consumes 50 and leaves
            // 30 for the child.
            if (nextY > mParentScrollHeight) {
                consumed[1] = mParentScrollHeight - scrollY
                scrollTo(0, mParentScrollHeight)
                return
            } else {
                scrollTo(0, nextY)
            }
        }
        // Reached only when this view moved by the whole dy.
        consumed[1] = dy
    }

    override fun onNestedScroll(
        target: View,
        dxConsumed: Int,
        dyConsumed: Int,
        dxUnconsumed: Int,
        dyUnconsumed: Int,
        type: Int
    ) {

    }

    override fun onNestedScrollAccepted(child: View, target: View, axes: Int, type: Int) {

    }

    override fun onStartNestedScroll(child: View, target: View, axes: Int, type: Int): Boolean {
        // Only vertical nested scrolls are accepted, and only those reach onNestedPreScroll.
        val isScroller = (axes and ViewCompat.SCROLL_AXIS_VERTICAL) == ViewCompat.SCROLL_AXIS_VERTICAL
        if (isScroller) {
            // A touch start reports true through onScrollStateChange, and a non-touch (fling)
            // start marks isFling.
            isFling = type == ViewCompat.TYPE_NON_TOUCH
            if (type == ViewCompat.TYPE_TOUCH) {
                onScrollStateChange?.invoke(true)
            } else {
                isFling = true
            }
        }
        return isScroller
    }

    override fun onStopNestedScroll(target: View, type: Int) {
        // A touch stop that arrives while a fling is active is ignored, so false is reported when
        // the fling's non-touch scroll stops.
        if (!isFling || type == ViewCompat.TYPE_NON_TOUCH) {
            isFling = false
            onScrollStateChange?.invoke(false)
        }
    }
}
