/*
 * Checked-change listener that passes its AudioInfo to the select method of the owner's
 * NotDisplayedAudioViewModel.
 */
package com.galrifen.player.ui.fragment

import android.widget.CompoundButton
import com.galrifen.md.database.entity.audio.AudioInfo
import com.galrifen.player.ui.viewmodel.NotDisplayedAudioViewModel

class NotDisplayedAudioCheckListener(
    private val owner: NotDisplayedAudioFragment,
    private val info: AudioInfo,
) : CompoundButton.OnCheckedChangeListener {
    /**
     * The checked state is ignored, so select runs on both check and uncheck; the cast throws if
     * vm() returns another type.
     */
    override fun onCheckedChanged(button: CompoundButton?, isChecked: Boolean) {
        (owner.vm() as NotDisplayedAudioViewModel).select(info)
    }

}
