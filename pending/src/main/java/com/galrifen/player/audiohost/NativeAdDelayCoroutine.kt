/*
 * Suspends for whatever is left of the host's minWaitMillis once delayMillis has passed, then
 * invokes the callback on resume.
 */
package com.galrifen.player.audiohost

import com.didiglobal.booster.instrument.c

import kotlinx.coroutines.delay
class NativeAdDelayCoroutine(private val handler: AudioHostAppImpl, private val delayMillis: Long, private val callback: () -> Unit) {
    private val TAG = "showNativeAd"

    suspend fun showAfterDelay() {
        c.logInfo(TAG,"delayTime: " + (handler.minWaitMillis - delayMillis));
        // Waits the rest of minWaitMillis: 3000 minus 1200 already elapsed gives 1800.
        val delayTime = handler.minWaitMillis - delayMillis;
        // If delayMillis exceeds minWaitMillis, the negative value makes delay return at once.
        delay(delayTime);
        callback();
    }
}
