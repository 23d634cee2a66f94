/*
 * Turns ViewPager2 page changes into a single lambda that receives the selected position, and
 * scroll progress and scroll-state changes are ignored.
 */
package com.galrifen.player.coins.page

import androidx.viewpager2.widget.ViewPager2

class PageSelectedCallback(private val onSelected: (Int) -> Unit) :
    ViewPager2.OnPageChangeCallback() {
    override fun onPageScrolled(
        position: Int, positionOffset: Float, positionOffsetPixels: Int
    ) {

    }

    override fun onPageSelected(position: Int) {
        onSelected.invoke(position)
    }

    override fun onPageScrollStateChanged(state: Int) {

    }


}
