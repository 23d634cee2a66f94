/*
 * Opens the fragment's more menu for a BT download row, anchored to the clicked view.
 */
package com.galrifen.player.ui.fragment

import android.view.View
import com.galrifen.player.bean.ui.UIBtInfo

class BtFileMoreClickListener(private val holder: BTDownloadsFragment.BtDownloadsItemHandler, private val item: UIBtInfo?): View.OnClickListener{
    override fun onClick(v: View?) {
        // Rows without a file do nothing.
        val btFile = item?.btFile ?: return
        holder.fragment.showMore(v!!, btFile)
    }
}
