package com.galrifen.player.ui.widget.scrollbar

/**
 * An adapter that gives TouchScrollBar the label its indicator shows for a position.
 */
interface ScrollIndexProvider {
    fun getCustomStringForElement(element: Int): String
}
