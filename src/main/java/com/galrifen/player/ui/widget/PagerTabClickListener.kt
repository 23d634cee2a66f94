package com.galrifen.player.ui.widget

import android.view.View
import androidx.viewpager.widget.ViewPager

/**
 * A tab of a hand-built tab strip: a click shows the pager page at [index].
 */
class PagerTabClickListener(private val pager: ViewPager, private val index: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        pager.currentItem = index
    }
}
