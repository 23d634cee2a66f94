package com.galrifen.player.ui.widget.scrollbar

/**
 * Told when the user starts and stops dragging a TouchScrollBar. The list screens implement the
 * pair under either name, so the bar calls both.
 */
interface UserScrollListener {
    fun onUserScrollStart() {}

    fun onUserScrollEnd() {}

    fun onDrag() {}

    fun onDragEnd() {}
}
