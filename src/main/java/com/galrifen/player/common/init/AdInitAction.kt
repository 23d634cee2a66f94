/*
 * Turns ads on, then defers pending ad work to this thread's next idle moment.
 */
package com.galrifen.player.common.init

import android.os.Looper

object AdInitAction: () -> Unit {

    override fun invoke() {
        AdTask.adEnabled = true
        Looper.myQueue().addIdleHandler(AdIdleHandler)
    }
}
