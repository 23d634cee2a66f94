/*
 * Polls hotspot liveness on a background HandlerThread that starts when the object first loads.
 * scheduleCheck arms HeartbeatChecker, which queries HotspotFacade.checkState(1). The checker
 * reports online changes and every offline result to ToggleListeners, and while online and pending
 * it reposts itself every 3 s. Callers that stop the loop share the pending and lastOnline fields.
 */
package com.elvino.hotspot.helper

import android.os.Handler
import android.os.HandlerThread
import android.os.Process
import com.elvino.hotspot.controller.HotspotFacade
import com.elvino.hotspot.listener.ToggleListener

object HeartbeatHelper {

    val checker = HeartbeatChecker()
    val listeners = ArrayList<ToggleListener>()
    val heartbeatHandler: Handler

    init {
        val thread = HandlerThread(
            "share-hotspot-heartbeat-thread",
            Process.THREAD_PRIORITY_BACKGROUND)
        thread.start()
        heartbeatHandler = Handler(thread.looper)
    }

    class HeartbeatChecker : Runnable {
        @Volatile
        var pending = false
        var lastOnline = false
        override fun run() {
            val online = HotspotFacade.checkState(1)
            if (online != lastOnline) {
                // Iterates a copy, so a listener that changes the list during a callback does not
                // disturb the loop.
                for (listener in listeners.toTypedArray()) {
                    listener.onEnabledChanged(online)
                }
            }
            // An offline result is never reposted, so it ends the loop until scheduleCheck runs
            // again.
            if (online) {
                if (pending) {
                    // 心跳未停止，继续下一次检查
                    heartbeatHandler.removeCallbacks(this)
                    heartbeatHandler.postDelayed(this, 3000L)
                    // pending is volatile and may be cleared from another thread between the first
                    // check and the repost; this recheck cancels the run that was just posted.
                    if (!pending) {
                        heartbeatHandler.removeCallbacks(this)
                    }
                }
            } else {
                for (listener in listeners.toTypedArray()) {
                    listener.onSwitchChanged(false)
                }
            }
            lastOnline = online
        }
    }

    fun scheduleCheck(
        delayMillis: Long = 3000L,
    ) {
        // Setting pending before posting lets online results keep rescheduling; with the default
        // delay, the first check runs after 3000 ms.
        checker.pending = true
        heartbeatHandler.removeCallbacks(checker)
        // 延迟检测热点状态
        heartbeatHandler.postDelayed(checker, delayMillis)
    }

}
