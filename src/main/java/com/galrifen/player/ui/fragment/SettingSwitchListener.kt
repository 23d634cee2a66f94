/*
 * Reacts to the three switches on the general settings page, chosen by index. Each branch first
 * logs a setting_action event with the old and new states as 'on' or 'off'. It then stores the new
 * value and lets other parts of the app know of the change. The old state is taken as the negation
 * of isChecked, so turning a switch on logs old=off and new=on.
 */
package com.galrifen.player.ui.fragment

import android.widget.CompoundButton
import androidx.work.WorkManager
import com.galrifen.pl.base.EventMessage
import com.galrifen.pl.base.utils.AudioPreferences
import com.galrifen.player.ui.notification.scheduleWorkers
import com.galrifen.player.utils.EventTracker
import org.greenrobot.eventbus.EventBus

class SettingSwitchListener(
    private val index: Int,
    private val fragment: SubSettingFragment
) :
    CompoundButton.OnCheckedChangeListener {

    companion object {
        const val INDEX_SW_NOT_SHOW_HISTORY = 0
        const val INDEX_SW_HOME_SITE = 1
        const val INDEX_RECEIVE_PUSH = 2
    }

    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        when (index) {
            INDEX_SW_NOT_SHOW_HISTORY -> {
                EventTracker.getInstance().logEventPairs(
                    "setting_action",
                    "object",
                    "video_history",
                    "old",
                    fragment.getButtonState(!isChecked),
                    "new",
                    fragment.getButtonState(isChecked)
                )
                com.didiglobal.booster.instrument.sharedpreferences.io.b.putBoolean(
                    "sw_not_show_history",
                    isChecked
                )
                // The message is built from its tag alone, so a receiver learns that history
                // visibility changed but must read the new value itself.
                EventBus.getDefault().post(EventMessage("show_history_update"))
            }
            INDEX_SW_HOME_SITE -> {
                EventTracker.getInstance().logEventPairs(
                    "setting_action",
                    "object",
                    "show_sites",
                    "old",
                    fragment.getButtonState(!isChecked),
                    "new",
                    fragment.getButtonState(isChecked)
                )
                AudioPreferences.putBoolean2(
                    "show_sites_on_video_home",
                    isChecked
                )
                com.google.android.material.internal.c.get("setting_show_sites_change", Boolean::class.java)
                    .post(isChecked)
            }

            INDEX_RECEIVE_PUSH -> {
                EventTracker.getInstance().logEventPairs(
                    "setting_action",
                    "object",
                    "receive_push",
                    "old",
                    fragment.getButtonState(!isChecked),
                    "new",
                    fragment.getButtonState(isChecked)
                )
                // The flag is written before requireContext is called below, so it already holds
                // the new value even if that call throws.
                AudioPreferences.putBoolean2(
                    "receive_push",
                    isChecked
                )
                // Turning push on calls scheduleWorkers. Turning it off cancels only the three
                // unique work names listed below, so any other unique work scheduled elsewhere
                // keeps running.
                if (isChecked) {
                    scheduleWorkers(fragment.requireContext())
                } else {
                    // Cancel all scheduled notification workers
                    val context = fragment.requireContext()
                    com.didiglobal.booster.instrument.c.logDebug("MediaWorkerManager", "cancelAllWorker")
                    // cancelUniqueWork matches by name only, and a name with no enqueued work is a
                    // no-op, so repeated off toggles have no further effect.
                    WorkManager.getInstance(context).cancelUniqueWork("SpaceWorker")
                    WorkManager.getInstance(context).cancelUniqueWork("NotWatchWorker")
                    WorkManager.getInstance(context).cancelUniqueWork("DelayNotWatchWorker")
                }
            }
        }
    }

}
