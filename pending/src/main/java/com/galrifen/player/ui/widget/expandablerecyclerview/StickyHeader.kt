/*
 * Hosts an ExpandableRecyclerView and a floating header view in one FrameLayout. When an
 * ExpandableRecyclerView child is added or removed, this layout attaches or detaches its
 * StickyHeaderDecoration. The decoration is built with a callback that takes a view and a y offset
 * and keeps a single header child placed at that offset.
 */
package com.galrifen.player.ui.widget.expandablerecyclerview

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import com.didiglobal.booster.instrument.c

open class StickyHeader : FrameLayout {
    val decoration = StickyHeaderDecoration(ShowHeaderCallback())
    /**
     * The view the callback last added, or null before the first call; the callback compares the
     * incoming view with it to decide between moving and replacing.
     */
    var header: View? = null

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    // Moves the shown header to y, or replaces it with a new header view placed at y.
    private inner class ShowHeaderCallback : ((View, Float) -> Unit) {
        override fun invoke(item: View, y: Float) {
            c.logInfo("StickyHeader", "y:$y header:$item")
            if (this@StickyHeader.header == item) {
                this@StickyHeader.header?.y = y
            } else {
                // The old header is removed before the new one is added, so at most one header
                // added by the callback stays a child.
                this@StickyHeader.header?.let { removeView(it) }
                this@StickyHeader.header = item.apply {
                    setY(y)
                    // Inside apply, addView resolves to this layout's method, so the item becomes
                    // a child of the StickyHeader.
                    addView(this)
                }
            }
        }

    }

    /**
     * Only ExpandableRecyclerView children get the decoration; the safe cast lets other children,
     * such as the header, pass through.
     */
    override fun onViewAdded(child: View) {
        super.onViewAdded(child)
        (child as? ExpandableRecyclerView)?.addItemDecoration(decoration)
    }

    override fun onViewRemoved(child: View) {
        super.onViewRemoved(child)
        (child as? ExpandableRecyclerView)?.removeItemDecoration(decoration)
    }
}
