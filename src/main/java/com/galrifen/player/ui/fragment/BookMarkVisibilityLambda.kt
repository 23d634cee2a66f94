/*
 * Function object that ignores its string argument and, by its operate code, either hides the
 * bookmark-site list (code 0) or refreshes the head views and shows that list (code 1).
 */
package com.galrifen.player.ui.fragment

import android.view.View
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.veltetor.videoplaymd.R
import com.galrifen.player.utils.EventTracker

class BookMarkVisibilityLambda(private val operate: Int, private val fragment: VideoHomeFragment) : (String) -> Unit {
    override fun invoke(value: String) {
        when (operate) {
            0 -> {
                fragment.requireView().findViewById<RecyclerView>(R.id.a1b).visibility = View.GONE
            }
            1 -> {
                fragment.refreshNestedHeadViewVisibility()
                val bookMarkView = fragment.requireView().findViewById<RecyclerView>(R.id.a1b)
                // The impression event is logged only when the list changes from hidden to
                // visible, so repeated code 1 calls log once per reveal. Any other code does
                // nothing.
                if (!bookMarkView.isVisible) {
                    EventTracker.getInstance().logEvent("pirated_website_action", "act", "imp_site_homepage")
                    fragment.requireView().findViewById<RecyclerView>(R.id.a1b).visibility = View.VISIBLE
                }
            }
        }
    }
}
