/*
 * Relays changes from AudioSettingFragment's two switches to its view model. Mode 0 is the
 * hidden-audio switch and mode 1 is the no-media switch. Each change logs an event with the old
 * and new states, then passes the inverse of the checked state to the matching view-model setter.
 */
package com.galrifen.player.ui.fragment

import android.widget.CompoundButton
import com.galrifen.player.ui.viewmodel.AudioSettingVM
import com.galrifen.player.utils.EventTracker

class SettingToggleListener(val mode: Int, private val fragment: AudioSettingFragment) :
    CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(
        buttonView: CompoundButton?,
        isChecked: Boolean
    ) {
        // Any mode other than 0 or 1 is ignored, with no event and no setting change.
        when (mode) {
            // The old state is taken as !isChecked because this callback fires only on a flip. The
            // setter receives !isChecked, matching the inverted display in initView.
            0 -> {
                EventTracker.getInstance().logEventPairs(
                    "setting_action",
                    "object",
                    "show_hidden_audios",
                    "old",
                    fragment.getButtonState(!isChecked),
                    "new",
                    fragment.getButtonState(isChecked)
                )
                (fragment.vm() as AudioSettingVM).setIgnoreHideFile(!isChecked)
            }
            // Same pattern for the no-media switch: the event object "audio_no_media", and
            // isIgnoreNoMedia given the inverse of the checked state.
            1 -> {
                EventTracker.getInstance().logEventPairs(
                    "setting_action",
                    "object",
                    "audio_no_media",
                    "old",
                    fragment.getButtonState(!isChecked),
                    "new",
                    fragment.getButtonState(isChecked)
                )
                (fragment.vm() as AudioSettingVM).isIgnoreNoMedia(!isChecked)
            }
        }

    }
}
