/*
 * Click listener that forwards a click only when more than intervalMillis have passed since the
 * time held in lastClickRef. Listeners built with the same ref throttle each other.
 */
package com.galrifen.player.utils.ext

import android.os.SystemClock
import android.view.View
import kotlin.jvm.internal.Ref

class ClickThrottleListener(
    private val intervalMillis: Int,
    private val lastClickRef: Ref.LongRef,
    private val listener: ((v: View?) -> Unit)?
) :
    View.OnClickListener {

    override fun onClick(v: View?) {
        if (SystemClock.elapsedRealtime() - lastClickRef.element > intervalMillis) {
            listener?.invoke(v)
            // The time is stamped after the callback, so with 500 ms and a callback ending at
            // 1000, a click at 1400 is dropped.
            lastClickRef.element = SystemClock.elapsedRealtime()
        }
    }

}
