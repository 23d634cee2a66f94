/*
 * Shows or hides a fragment's search-history panel and fills its tag container with the saved
 * search keys, one tag per entry in list order; it touches views, so it must run on the main
 * thread.
 */
package com.galrifen.player.search.fragment

import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.transition.TransitionManager
import com.veltetor.videoplaymd.R
import com.galrifen.player.room.entity.SearchHistoryInfo
import com.galrifen.androidtagview.TagContainerLayout

class SearchHistoryRunnable(
    val owner: Fragment,
    val searchHistory: List<SearchHistoryInfo>
) : Runnable {
    override fun run() {
        // The fragment's view must already exist, because the !! throws otherwise; the early
        // return only covers the root layout not being found.
        val rootLayout = owner.view!!.findViewById<ConstraintLayout>(R.id.fk) ?: return
        // An empty history animates the panel out, while a non-empty one shows the panel without a
        // transition and replaces all of its tags.
        if (searchHistory.isEmpty()) {
            TransitionManager.beginDelayedTransition(rootLayout)
            owner.view!!.findViewById<ConstraintLayout>(R.id.f8).visibility = View.GONE
        } else {
            owner.view!!.findViewById<ConstraintLayout>(R.id.f8).visibility = View.VISIBLE
            owner.view!!.findViewById<TagContainerLayout>(R.id.m9).tags =
                searchHistory.map { it.searchKey }
        }
    }
}
