/*
 * Specializes SelectableVideoGridAdapter for video items by passing it two layout resources and
 * the drawables for selected and unselected states.
 */
package com.galrifen.player.music.ui.adapter

import com.veltetor.videoplaymd.R
import com.galrifen.player.bean.ui.VideoListItem
import com.galrifen.player.ui.adapter.SelectableVideoGridAdapter

class AddPlaylistVideoGridAdapter(
    data: MutableList<VideoListItem>
) : SelectableVideoGridAdapter(
    data,
    R.layout.ap,
    R.layout.av
) {
    /**
     * These getters return fixed resources, so every item shares the same selection icons.
     */
    override val selectedDrawableResId: Int
        get() = R.drawable.zm

    override val unSelectedDrawableResId: Int
        get() = R.drawable.zl
}
