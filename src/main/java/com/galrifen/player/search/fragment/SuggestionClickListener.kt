/*
 * Handles a tap on a search suggestion by index: sets the host's mIsClick flag, puts the chosen
 * text in the search box with the cursor at its end, then starts a search tagged "suggestion".
 */
package com.galrifen.player.search.fragment

import com.veltetor.videoplaymd.R
import com.galrifen.player.listener.IntCallback
import com.galrifen.player.ui.widget.SearchEditText

class SuggestionClickListener(
    private val host: SearchFragment,
    private val suggestions: List<String>
) : IntCallback {
    override fun onValue(i: Int) {
        host.mIsClick = true
        if (host.requireView().findViewById<SearchEditText>(R.id.j4) != null) {
            host.requireView().findViewById<SearchEditText>(R.id.j4).setText(suggestions[i])
            host.requireView()
                .findViewById<SearchEditText>(R.id.j4).setSelection(suggestions[i].length)
            host.startSearch(suggestions[i], "suggestion")
        }
    }
}
