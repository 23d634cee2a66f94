/*
 * Runs a one-shot main-thread timer that calls the SimpleListener's onComplete after
 * timeoutMillis, 20 s. handleTimeout(true) re-arms the timer, start5() cancels it, and reset()
 * cancels it and drops the listener.
 */
package com.elvino.hotspot.timeout

import android.os.Handler
import android.os.Looper
import com.elvino.hotspot.controller.HotspotFacade
import com.elvino.hotspot.listener.SimpleListener

class TimeoutManager : TimeoutController {

    inner class TimeoutTask : Runnable {
        override fun run() {
            timeoutListener?.onComplete()
        }
    }

    private val handler = Handler(Looper.getMainLooper())
    private val timeoutTask = TimeoutTask()
    private var timeoutListener: SimpleListener? = null
    private var timeoutMillis = 20000L

    override fun setTimeoutListener(listener: SimpleListener) {
        timeoutListener = listener
    }

    /**
     * Reads the active config first and writes it back through saveConfig in both branches,
     * returning that result whether or not the timer was armed.
     */
    override fun handleTimeout(start: Boolean): Boolean {
        val config = HotspotFacade.getActiveConfig()
        if (start) {
            // Removing first restarts the full 20 s window instead of queuing a second timeout.
            handler.removeCallbacks(timeoutTask)
            handler.postDelayed(timeoutTask, timeoutMillis)
        }
        return HotspotFacade.api.saveConfig(config)
    }

    override fun start5() {
        handler.removeCallbacks(timeoutTask)
    }

    override fun reset() {
        handler.removeCallbacks(timeoutTask)
        timeoutListener = null
    }

}
