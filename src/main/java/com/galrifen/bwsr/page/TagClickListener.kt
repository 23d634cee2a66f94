/*
 * Handles taps on search history keyword tags. It reports the tapped text, hides the keyboard for
 * the search field, then searches with the keyword at the tapped position. Cross clicks and long
 * clicks do nothing.
 */
package com.galrifen.bwsr.page

import androidx.appcompat.widget.AppCompatEditText
import com.veltetor.videoplaymd.R
import com.galrifen.browser.BrowserReporter

class TagClickListener(val host: BrowserSearchHistoryFragment, val keywords: List<Keyword>) : com.galrifen.androidtagview.TagView.OnTagClickListener {

    override fun onTagCrossClick(changePosition: Int) {

    }

    /**
     * position indexes keywords, so it must fall inside that list or this throws
     * IndexOutOfBoundsException.
     */
    override fun onTagClick(position: Int, text: String) {
        BrowserReporter.reportClick(
            "tag_view",
            host.pageName(),
            mapOf("tag" to text)
        )

        com.google.android.material.internal.c.hideKeyboard(
            host.requireContext(),
            host.requireView().findViewById<AppCompatEditText>(R.id.iy)
        )
        // A keyword parsed without a "keyword" field searches the empty text, which goToSearch only reports.
        host.goToSearch(keywords[position].keyword.orEmpty())
    }

    override fun onTagLongClick(position: Int, text: String) {

    }
}
