/*
 * Routes a tap on a suggestion row to the popup: the popup closes first, then its optional
 * itemClickListener receives the tapped position.
 */
package com.galrifen.player.search

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter

class SearchPopupClickListener(private val popup: SearchSuggestionPopup) : BaseQuickAdapter.OnItemClickListener {

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View?, position: Int) {
        popup.dismissIfShowing()
        popup.itemClickListener?.onValue(position)
    }
}
