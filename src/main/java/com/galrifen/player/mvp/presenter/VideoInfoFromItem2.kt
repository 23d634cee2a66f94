/*
 * Returns the item's video if it is a VideoListItem, otherwise null.
 */
package com.galrifen.player.mvp.presenter

import com.galrifen.player.bean.ui.VideoListItem

private val VideoInfoFromItem2 = { it: Any ->
    if (it is VideoListItem) {
        it.video
    } else {
        null
    }
}
