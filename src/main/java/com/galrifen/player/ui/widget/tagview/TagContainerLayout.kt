package com.galrifen.player.ui.widget.tagview

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.ViewGroup

/**
 * The search page's tags (hot searches, history) in rows that wrap; limited, it shows two rows at most. A tap on a tag reports it
 * to the listener, a long press asks to delete it.
 */
class TagContainerLayout(context: Context, attrs: AttributeSet?) : ViewGroup(context, attrs) {
    private val gap = (8 * resources.displayMetrics.density).toInt()
    private var listener: TagView.OnTagClickListener? = null
    private var limit = true
    private var tagTextColor = Color.BLACK
    private var tagBackgroundColor = Color.LTGRAY

    var tags: List<String> = emptyList()
        set(value) {
            field = value
            removeAllViews()
            value.forEachIndexed { index, text ->
                addView(TagView(context, index, text).apply {
                    setTextColor(tagTextColor)
                    setTagBackgroundColor(tagBackgroundColor)
                    setOnClickListener { listener?.onTagClick(position, text) }
                    setOnLongClickListener {
                        listener?.onTagDelete(position, text)
                        true
                    }
                })
            }
        }

    fun getTagView(position: Int): TagView = getChildAt(position) as TagView

    fun setOnTagClickListener(listener: TagView.OnTagClickListener) {
        this.listener = listener
    }

    fun setLimit(limit: Boolean) {
        this.limit = limit
        requestLayout()
    }

    fun setTagTextColor(color: Int) {
        tagTextColor = color
        for (i in 0 until childCount) getTagView(i).setTextColor(color)
    }

    fun setTagBackgroundColor(color: Int) {
        tagBackgroundColor = color
        for (i in 0 until childCount) getTagView(i).setTagBackgroundColor(color)
    }

    fun setDarkMode(dark: Boolean) {
        setTagTextColor(if (dark) Color.WHITE else tagTextColor)
    }

    /** Places the tags row by row within [width]; returns the height used. Tags past the second row are hidden when limited. */
    private fun arrange(width: Int, apply: Boolean): Int {
        var left = paddingLeft
        var top = paddingTop
        var row = 0
        var rowHeight = 0
        for (i in 0 until childCount) {
            val tag = getChildAt(i)
            if (left > paddingLeft && left + tag.measuredWidth > width - paddingRight) {
                row++
                top += rowHeight + gap
                left = paddingLeft
                rowHeight = 0
            }
            val shown = !limit || row < 2
            if (apply) {
                tag.visibility = if (shown) VISIBLE else GONE
                tag.layout(left, top, left + tag.measuredWidth, top + tag.measuredHeight)
            }
            if (!shown) return top - gap + paddingBottom
            rowHeight = maxOf(rowHeight, tag.measuredHeight)
            left += tag.measuredWidth + gap
        }
        return top + rowHeight + paddingBottom
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = MeasureSpec.getSize(widthMeasureSpec)
        measureChildren(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST), MeasureSpec.UNSPECIFIED)
        setMeasuredDimension(width, resolveSize(arrange(width, false), heightMeasureSpec))
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        arrange(r - l, true)
    }
}
