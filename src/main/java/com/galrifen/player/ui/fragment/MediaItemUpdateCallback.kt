/*
 * Callback that refreshes one bound row, calling updateItemDetail when given true and updateItem
 * when given false, with the holder, item and position captured at creation.
 */
package com.galrifen.player.ui.fragment

import com.lib.mvvm.recyclerviewbinding.RecyclerViewBinder
import com.galrifen.player.bean.ui.VideoListItem

class MediaItemUpdateCallback(
    private val ownerRef: MediaManagerFragment.MediaItemBinder,
    private val dataBinder: RecyclerViewBinder.ItemHolder,
    private val item: VideoListItem,
    private val position: Int,
) : (Boolean) -> Unit {
    override fun invoke(isDetail: Boolean) {
        when (isDetail) {
            true -> {
                ownerRef.owner.updateItemDetail(dataBinder, item, position)
            }
            else -> {
                ownerRef.owner.updateItem(dataBinder, item, position)
            }
        }
    }

}
