/*
 * Handles the video-page switches whose effect goes beyond a single stored flag, chosen by the
 * index passed in. Most branches log a setting_action event with old and new states from
 * getButtonState and store the flag through AudioPreferences. The long-press and double-tap-seek
 * branches also adjust a row on the fragment. Float play works differently: turning it on first
 * goes through FloatPermissionHelper, and a later result reaches
 * SubSettingFragment.onPermissionCallback.
 */
package com.galrifen.player.ui.fragment

import android.widget.CompoundButton
import android.widget.LinearLayout
import androidx.appcompat.widget.SwitchCompat
import com.veltetor.videoplaymd.R
import com.galrifen.pl.base.utils.AudioPreferences
import com.galrifen.pl.ui.floatwindow.permission.FloatPermissionHelper
import com.galrifen.player.utils.EventTracker

class SwitchChangeListener(
    private val index: Int,
    private val fragment: SubSettingFragment
) :
    CompoundButton.OnCheckedChangeListener {

    /**
     * Values must stay distinct, because when routes to the first matching branch, and two equal
     * constants would send one switch into the other's code.
     */
    companion object {
        const val INDEX_SW_FLOAT_PLAY = 3
        const val INDEX_SW_GESTURE_OPERATION = 1
        const val INDEX_PRESS_ACC = 0
        const val INDEX_SW_IS_CONTINUES_ON = 2
        const val INDEX_SW_DOUBLE_TAP_SEEK = 4
    }

    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        when (index) {
            // Assigning isChecked inside this callback calls onCheckedChanged again only if the
            // value changes. For example, a toggle to on that gets false from the helper resets
            // the switch to off. That reset re-enters with isChecked false and runs the off
            // branch, which passes false for 'sw_floting_play' and logs old=on, new=off.
            INDEX_SW_FLOAT_PLAY -> {
                if (isChecked) {
                    // On a true return the flag is passed, the switch stays on and the event is
                    // logged. On false only the switch is reset here.
                    if (FloatPermissionHelper.checkAndRequestPermission(
                            fragment.activity,
                            null,
                            "setting",
                            fragment
                        )
                    ) {
                        com.didiglobal.booster.instrument.sharedpreferences.io.b.putBoolean(
                            "sw_floting_play",
                            isChecked
                        )
                        // The switch is already on at this point, so this assignment does not call
                        // the listener again.
                        fragment.requireView().findViewById<SwitchCompat>(R.id.a4s)
                            .isChecked = true

                        EventTracker.getInstance().logEventPairs(
                            "setting_action",
                            "object",
                            "float_play",
                            "old",
                            fragment.getButtonState(!isChecked),
                            "new",
                            fragment.getButtonState(isChecked)
                        )
                    } else {
                        fragment.requireView().findViewById<SwitchCompat>(R.id.a4s)
                            .isChecked = false
                    }
                } else {
                    // The switch is already off here, so this assignment triggers no second
                    // callback.
                    fragment.requireView().findViewById<SwitchCompat>(R.id.a4s).isChecked = false
                    com.didiglobal.booster.instrument.sharedpreferences.io.b.putBoolean("sw_floting_play", isChecked)
                    EventTracker.getInstance().logEventPairs(
                        "setting_action",
                        "object",
                        "float_play",
                        "old",
                        fragment.getButtonState(!isChecked),
                        "new",
                        fragment.getButtonState(isChecked)
                    )
                }
            }
            INDEX_SW_GESTURE_OPERATION -> {
                EventTracker.getInstance().logEventPairs(
                    "setting_action",
                    "object",
                    "gesture",
                    "old",
                    fragment.getButtonState(!isChecked),
                    "new",
                    fragment.getButtonState(isChecked)
                )
                AudioPreferences.putBoolean2(
                    "sw_gesture_operation",
                    isChecked
                )
            }
            INDEX_PRESS_ACC -> {
                AudioPreferences.putBoolean2(
                    "sw_long_press_accelerator",
                    isChecked
                )
                // These alpha values must match the ones in initVideoView, so the row looks the
                // same after the page is reopened.
                fragment.requireView().findViewById<LinearLayout>(R.id.aqm).alpha =
                    if (isChecked) 1.0F else 0.3F

                EventTracker.getInstance().logEventPairs(
                    "setting_action",
                    "object",
                    "long_press_accelerator",
                    "old",
                    fragment.getButtonState(!isChecked),
                    "new",
                    fragment.getButtonState(isChecked)
                )
            }
            INDEX_SW_IS_CONTINUES_ON -> {
                EventTracker.getInstance().logEventPairs(
                    "setting_action",
                    "object",
                    "continuous",
                    "old",
                    fragment.getButtonState(!isChecked),
                    "new",
                    fragment.getButtonState(isChecked)
                )
                AudioPreferences.putBoolean2(
                    "sw_continues",
                    isChecked
                )
            }
            INDEX_SW_DOUBLE_TAP_SEEK -> {
                EventTracker.getInstance().logEventPairs(
                    "setting_action",
                    "object",
                    "double_tap_seek",
                    "old",
                    fragment.getButtonState(!isChecked),
                    "new",
                    fragment.getButtonState(isChecked)
                )
                AudioPreferences.putBoolean2(
                    "sw_double_tap_seek",
                    isChecked
                )
                // Runs after the flag is stored. Turning the switch off immediately disables the
                // seek row and dims it to 0.4, and turning it on restores the row to 1.0.
                fragment.refreshSeekState(isChecked)
            }
        }
    }

}
