package com.galrifen.player.ui.widget.scrollbar

/**
 * An adapter whose rows differ in height: it gives TouchScrollBar the total height, the height
 * above a row, and the row at a fraction of the total.
 */
interface ScrollDepthProvider {
    fun getTotalDepth(): Int

    fun getDepthForItem(position: Int): Int

    fun getItemIndexForScroll(fraction: Float, lastVisibleItem: Boolean): Int
}
