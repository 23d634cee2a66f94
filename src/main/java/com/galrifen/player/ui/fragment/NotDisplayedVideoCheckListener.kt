/*
 * Checked-change listener that passes its VideoListItem to the select method of the owner's
 * NotDisplayedVideoViewModel.
 */
package com.galrifen.player.ui.fragment

import android.widget.CompoundButton
import com.galrifen.player.bean.ui.VideoListItem
import com.galrifen.player.ui.viewmodel.NotDisplayedVideoViewModel

class NotDisplayedVideoCheckListener(
    private val owner: NotDisplayedVideoFragment,
    private val item: VideoListItem,
) : CompoundButton.OnCheckedChangeListener {
    /**
     * The checked state is ignored, so select runs on both check and uncheck; the cast throws if
     * vm() returns another type.
     */
    override fun onCheckedChanged(button: CompoundButton?, isChecked: Boolean) {
        (owner.vm() as NotDisplayedVideoViewModel).select(item)
    }

}
