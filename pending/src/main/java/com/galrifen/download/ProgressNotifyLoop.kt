/*
 * Publishes a running download's progress about once a second until the coroutine is cancelled.
 * Each tick adds the elapsed time to the task's download info and formats the speed tracker's
 * current speed. While a byte limit is active and its pause deadline has not passed, the tick also
 * splits that speed into a part within the limit and an excess part. The results are written into
 * the task's publisher and marked dirty, and then notifyTaskInfoChanged is called.
 */
package com.galrifen.download

import android.os.SystemClock
import com.galrifen.base.utils.CommonUtils
import kotlin.random.Random
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

suspend fun CoroutineScope.progressNotifyLoop(httpDownloadTask: HttpDownloadTaskImpl) {
    // Both start values come from uptimeMillis, while the pause deadline further down is compared
    // against elapsedRealtime, a different clock.
    httpDownloadTask.startTime = SystemClock.uptimeMillis()
    httpDownloadTask.lastSaveTime = httpDownloadTask.startTime
    if (!isActive) {
        return
    }
    // The first report arrives one second after the loop starts.
    delay(1000)
    do {
        httpDownloadTask.accumulateElapsed(httpDownloadTask.downloadInfo, false)
        with(httpDownloadTask.taskInfoPublisher) {
            downloadedBytes = httpDownloadTask.downloadedBytes
            dirty = true
        }
        val totalTime = httpDownloadTask.downloadInfo.downloadDuration

        val limiter = httpDownloadTask.speedTracker
        val r = limiter.speed
        val currentTime = SystemClock.elapsedRealtime()
        val req = limiter.info
        req.taskKey = formatFileSize(r, true) + "/s"// only speed
        val bytesLimit = limiter.bytesLimit
        // With no active limit, the tag field carries the plain speed text and the extra field is
        // cleared.
        if (currentTime >= limiter.pauseDeadline || bytesLimit <= 0) {
            req.referrer = req.taskKey
            req.url = ""
        } else {
            // limit jittered to 95%..105%
            val f1 = 1 - 0.05f + Random.nextFloat() * 0.1f
            val r1 = (f1 * bytesLimit).toLong()
            if (r1 > r) {  // bandwidth is not full
                req.referrer = req.taskKey
                req.url = formatFileSize(0, true) + "/s"
            } else {  // bandwidth is full
                req.referrer = formatFileSize(r1, true) + "/s"
                val r2 = r - r1
                req.url = formatFileSize(r2, true) + "/s"
                // ticks 4..13 sum the excess; tick 14 reports its average and starts over
                if (limiter.tickCount >= 14) {
                    // Worked example: ten summed ticks of 20,000 excess bytes give 200,000 / 10 /
                    // 1000 = 20, which is under 50, so onProgress receives 20.
                    val t = limiter.lastTick / 10 / 1000
                    CommonUtils.logDownloadDebug("tempAverageSpeed:$t")
                    if (t < 50) {
                        limiter.onProgress?.invoke(t.toInt())
                    }
                    // The increment below runs straight after this reset, so every cycle after the
                    // first counts from 1.
                    limiter.lastTick = 0
                    limiter.tickCount = 0
                } else if (limiter.tickCount >= 4) {
                    limiter.lastTick += r2
                }
            }
            limiter.tickCount++
        }
        with(httpDownloadTask.taskInfoPublisher) {
            dirty = true
            speed = req.taskKey
            tag = req.referrer
            extra = req.url
            // The value is 0 when there is no byte limit. It is 1 when budgetMillis is zero and a
            // set pause deadline (not -1) has passed, and 2 otherwise.
            lengthKnown = when {
                limiter.bytesLimit <= 0 -> 0
                limiter.budgetMillis == 0L && limiter.pauseDeadline != -1L && SystemClock.elapsedRealtime() >= limiter.pauseDeadline -> 1
                else -> 2
            }
            lastSeen = limiter.remainingTime
            reserved = limiter.timeBudget
        }
        // The retry count is cleared once the published speed text no longer begins with "0".
        if (httpDownloadTask.retryCount > 0 && !httpDownloadTask.taskInfoPublisher.speed.startsWith("0")) {
            httpDownloadTask.retryCount = 0
        }
        httpDownloadTask.notifyTaskInfoChanged()
        // Cancellation is checked after notifying, so the final tick is still published before the
        // loop exits.
        if (!isActive) {
            break
        }
        delay(1000)
    } while (true)
}
