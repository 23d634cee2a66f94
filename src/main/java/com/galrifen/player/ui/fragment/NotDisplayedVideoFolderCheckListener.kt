/*
 * Checked-change listener that passes its VideoFolderInfo to the select method of the owner's
 * NotDisplayedFolderViewModel.
 */
package com.galrifen.player.ui.fragment

import android.widget.CompoundButton
import com.galrifen.md.database.entity.video.VideoFolderInfo
import com.galrifen.player.ui.viewmodel.NotDisplayedFolderViewModel

class NotDisplayedVideoFolderCheckListener(
    private val owner: NotDisplayedVideoFolderFragment,
    private val info: VideoFolderInfo,
) : CompoundButton.OnCheckedChangeListener {
    /**
     * The checked state is ignored, so select runs on both check and uncheck; the cast throws if
     * vm() returns another type.
     */
    override fun onCheckedChanged(button: CompoundButton?, isChecked: Boolean) {
        (owner.vm() as NotDisplayedFolderViewModel).select(info)
    }

}
