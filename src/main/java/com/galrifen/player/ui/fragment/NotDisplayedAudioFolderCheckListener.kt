/*
 * Checked-change listener that passes its AudioFolderInfo to the select method of the owner's
 * NotDisplayedAudioFolderViewModel.
 */
package com.galrifen.player.ui.fragment

import android.widget.CompoundButton
import com.galrifen.md.database.entity.audio.AudioFolderInfo
import com.galrifen.player.ui.viewmodel.NotDisplayedAudioFolderViewModel

class NotDisplayedAudioFolderCheckListener(
    private val owner: NotDisplayedAudioFolderFragment,
    private val info: AudioFolderInfo,
) : CompoundButton.OnCheckedChangeListener {
    /**
     * The checked state is ignored, so select runs on both check and uncheck; the cast throws if
     * vm() returns another type.
     */
    override fun onCheckedChanged(button: CompoundButton?, isChecked: Boolean) {
        (owner.vm() as NotDisplayedAudioFolderViewModel).select(info)
    }

}
