package com.galrifen.player.ui.widget.scrollbar

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * A fast-scroll bar laid over a RecyclerView: its handle follows the list, shows while the list
 * scrolls and fades out after a pause. Dragging the handle scrolls the list and shows the
 * adapter's label (ScrollIndexProvider) in the indicator.
 */
class TouchScrollBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {
    private val density = resources.displayMetrics.density
    private val handleWidth = (6 * density).toInt()
    private val handle = View(context).apply { setBackgroundColor(0xFF9E9E9E.toInt()) }
    private var recyclerView: RecyclerView? = null
    private var indicator: CustomIndicator? = null
    private var userScrollListener: UserScrollListener? = null
    private var dragging = false
    private val hideTask = Runnable { fadeOut() }

    init {
        addView(handle, LayoutParams(handleWidth, (48 * density).toInt(), Gravity.END))
        alpha = 0f
    }

    fun setRecyclerView(recyclerView: RecyclerView?) {
        if (recyclerView == null) return
        this.recyclerView = recyclerView
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                if (!dragging && dy != 0) {
                    moveHandle(listFraction(recyclerView))
                    show()
                }
            }
        })
    }

    fun setIndicator(indicator: CustomIndicator, addSpace: Boolean) {
        this.indicator?.let { removeView(it) }
        this.indicator = indicator
        indicator.visibility = INVISIBLE
        addView(indicator, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.END).apply {
            marginEnd = handleWidth * if (addSpace) 3 else 1
        })
    }

    fun setUserScrollListener(listener: UserScrollListener) {
        userScrollListener = listener
    }

    fun fadeOut() {
        removeCallbacks(hideTask)
        if (!dragging) animate().alpha(0f).setDuration(300).start()
    }

    private fun show() {
        removeCallbacks(hideTask)
        animate().cancel()
        alpha = 1f
        postDelayed(hideTask, 1500)
    }

    // With a ScrollDepthProvider the fraction comes from its row heights, else from the list's own scroll range.
    private fun listFraction(list: RecyclerView): Float {
        val depth = list.adapter as? ScrollDepthProvider
        val manager = list.layoutManager as? LinearLayoutManager
        if (depth != null && manager != null) {
            val first = manager.findFirstVisibleItemPosition()
            val range = depth.getTotalDepth() - list.height
            if (first < 0 || range <= 0) return 0f
            val top = manager.findViewByPosition(first)?.top ?: 0
            return (depth.getDepthForItem(first) - top).toFloat() / range
        }
        val range = list.computeVerticalScrollRange() - list.computeVerticalScrollExtent()
        return if (range > 0) list.computeVerticalScrollOffset().toFloat() / range else 0f
    }

    private fun moveHandle(fraction: Float) {
        val y = fraction.coerceIn(0f, 1f) * (height - handle.height)
        handle.translationY = y
        indicator?.let { it.translationY = (y + (handle.height - it.height) / 2f).coerceAtLeast(0f) }
    }

    private fun scrollListTo(y: Float) {
        val list = recyclerView ?: return
        val adapter = list.adapter ?: return
        val fraction = ((y - handle.height / 2f) / (height - handle.height)).coerceIn(0f, 1f)
        moveHandle(fraction)
        val index = (adapter as? ScrollDepthProvider)?.getItemIndexForScroll(fraction, false)
            ?: (fraction * (adapter.itemCount - 1)).toInt()
        val position = index.coerceIn(0, (adapter.itemCount - 1).coerceAtLeast(0))
        (list.layoutManager as? LinearLayoutManager)?.scrollToPositionWithOffset(position, 0)
            ?: list.scrollToPosition(position)
        indicator?.text = (adapter as? ScrollIndexProvider)?.getCustomStringForElement(index) ?: ""
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                // Only a touch on the shown handle's strip starts a drag; others fall through to the list.
                if (alpha == 0f || event.x < width - handleWidth * 4) return false
                dragging = true
                parent?.requestDisallowInterceptTouchEvent(true)
                userScrollListener?.onUserScrollStart()
                userScrollListener?.onDrag()
                show()
                indicator?.visibility = VISIBLE
                scrollListTo(event.y)
            }
            MotionEvent.ACTION_MOVE -> if (dragging) scrollListTo(event.y)
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> if (dragging) {
                dragging = false
                indicator?.visibility = INVISIBLE
                userScrollListener?.onUserScrollEnd()
                userScrollListener?.onDragEnd()
                show()
            }
        }
        return dragging
    }
}
