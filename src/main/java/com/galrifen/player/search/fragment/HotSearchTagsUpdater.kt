/*
 * Fills the hot-search tag area of a SearchFragment's view from a list of HotSearchInfo, as a
 * Runnable so it can be posted to run later. An empty list hides the section. Otherwise each
 * item's searchKey becomes one tag, hot items get a leading icon, and the first one to three tags
 * get fixed text colors by rank.
 */
package com.galrifen.player.search.fragment

import android.graphics.Color
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.veltetor.videoplaymd.R
import com.galrifen.player.search.data.HotSearchInfo
import com.galrifen.androidtagview.TagContainerLayout

class HotSearchTagsUpdater(
    private val host: SearchFragment,
    private val tags: List<HotSearchInfo>
) : Runnable {
    override fun run() {
        // Stops without changes when this layout is absent from the view; requireView itself
        // throws if the fragment has no view at all.
        if(host.requireView().findViewById<ConstraintLayout>(R.id.fk)==null){
            return
        }
        if (tags.isEmpty()) {
            host.requireView().findViewById<ConstraintLayout>(R.id.f9).visibility = View.GONE
        } else {
            host.requireView().findViewById<ConstraintLayout>(R.id.f9).visibility = View.VISIBLE
            host.requireView().findViewById<TagContainerLayout>(R.id.mg).apply {
                this.tags = this@HotSearchTagsUpdater.tags.map { it.searchKey }
                // Tag views are fetched by list index, so this relies on the tags set just above
                // keeping the list's order.
                this@HotSearchTagsUpdater.tags.forEachIndexed { index, item ->
                    if (item.hot) {
                        getTagView(index).setCompoundDrawablesRelativeWithIntrinsicBounds(
                            R.drawable.vc, 0, 0, 0
                        )
                    }
                }
                if (this@HotSearchTagsUpdater.tags.size >= 3) {
                    getTagView(0).setTextColor(Color.parseColor("#EA3F40"))
                    getTagView(1).setTextColor(Color.parseColor("#FA7031"))
                    getTagView(2).setTextColor(Color.parseColor("#F3BF01"))
                } else if (this@HotSearchTagsUpdater.tags.size == 2) {
                    getTagView(0).setTextColor(Color.parseColor("#EA3F40"))
                    getTagView(1).setTextColor(Color.parseColor("#FA7031"))
                } else if (this@HotSearchTagsUpdater.tags.size == 1) {
                    getTagView(0).setTextColor(Color.parseColor("#EA3F40"))
                } else {
                    return
                }
            }
        }
    }
}
