/*
 * Bridges the shared HeartbeatHelper poll into per-instance LiveData. Construction adds a listener
 * to the helper, start() arms the periodic check and stop() halts it. Callbacks arrive on the
 * heartbeat thread, so values are posted rather than set.
 */
package com.elvino.hotspot.heartbeat

import com.elvino.common.SafeMutableLiveData
import com.elvino.hotspot.helper.HeartbeatHelper
import com.elvino.hotspot.listener.ToggleListener

/**
 * Connects HeartbeatHelper callbacks to two LiveData values. getConnected() returns enabledState,
 * the online result of each change, and getDisconnected() returns timeoutState, set on each offline
 * result.
 */
class HeartbeatManager : HeartbeatController {

    private val stateListener = object : ToggleListener {
        override fun onSwitchChanged(checked: Boolean) {
            // Posts true whatever checked is; HeartbeatChecker calls this on every offline check,
            // not only on transitions.
            timeoutState.postValue(true)
        }
        override fun onEnabledChanged(checked: Boolean) {
            enabledState.postValue(checked)
        }
    }

    val enabledState = SafeMutableLiveData<Boolean>()
    val timeoutState = SafeMutableLiveData<Boolean>()

    init {
        // The listener object is new for each instance, so this guard only prevents adding the
        // same instance twice.
        if (!HeartbeatHelper.listeners.contains(stateListener)) {
            HeartbeatHelper.listeners.add(stateListener)
        }
    }

    override fun start() {
        HeartbeatHelper.scheduleCheck()
    }

    override fun stop() {
        // Clearing pending stops an in-flight check from reposting itself. Resetting lastOnline
        // makes the first online result after a restart count as a change, so it is reported.
        HeartbeatHelper.checker.pending = false
        HeartbeatHelper.checker.lastOnline = false
        HeartbeatHelper.heartbeatHandler.removeCallbacks(HeartbeatHelper.checker)
    }

    override fun getConnected(): SafeMutableLiveData<Boolean> {
        return enabledState
    }

    override fun getDisconnected(): SafeMutableLiveData<Boolean> {
        return timeoutState
    }

}
