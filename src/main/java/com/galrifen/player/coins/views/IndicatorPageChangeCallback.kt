/*
 * Keeps a WormIndicator's selected dot in step with a ViewPager2 by moving the selection and
 * updating lastFocus on each page selection.
 */
package com.galrifen.player.coins.views

import androidx.viewpager2.widget.ViewPager2

internal class IndicatorPageChangeCallback(private val indicator: WormIndicator,
    private val maxSize: Int) : ViewPager2.OnPageChangeCallback() {
  override fun onPageSelected(position: Int) {
    // Wraps the page index into the dot range: position 7 with maxSize 5 selects dot 2.
    val newPosition = position % maxSize
    if (indicator.lastFocus != newPosition) {
      val preDot = indicator.linearLayout.getChildAt(indicator.lastFocus)
      indicator.setDotSelected(preDot, false)

      val currDot = indicator.linearLayout.getChildAt(newPosition)
      indicator.setDotSelected(currDot, true)
      indicator.lastFocus = newPosition
    }
  }
}
