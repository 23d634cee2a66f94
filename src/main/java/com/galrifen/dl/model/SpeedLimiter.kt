/*
 * Measures download speed and keeps pause and delay timing for one transfer. addBytes feeds two
 * counters: getSpeed turns one into bytes per second, and throttle compares the other with
 * bytesLimit inside one-second windows. pause, resume and scheduleDelay move time between
 * budgetMillis, a relative amount held while running, and pauseDeadline, an absolute
 * elapsedRealtime value held while paused. In both fields, -1 means no limit.
 */
package com.galrifen.dl.model

import android.os.SystemClock

class SpeedLimiter {
    var paused = false
    var bytesLimit = 0L // 下载字节数限制
    var timeBudget = 0L // 下载时间限制
    var pauseDeadline = 0L
    var budgetMillis = 0L
    val info = RequestInfo()
    var bytesSinceMeasure = 0L
    var speedStartTime = 0L
    var windowBytes = 0L
    var windowStart = 0L
    var lastSpeed = 0L
    var onProgress: ((Int) -> Unit)? = null
    var tickCount = 0
    var lastTick = 0L

    @Synchronized
    fun getSpeed(): Long {
        val elapn = SystemClock.elapsedRealtime() - speedStartTime
        // A non-zero result is reused for under a second; before the first non-zero value, 0 is
        // returned for the first 500 ms.
        if (elapn < 1000 && lastSpeed != 0L) {
            return lastSpeed
        } else if (lastSpeed == 0L && elapn < 500) {
            return 0L
        }

        fun getSpeed(): Long {
            val now = SystemClock.elapsedRealtime()
            val bytes = bytesSinceMeasure
            // Bytes per second since the last measurement: 250000 bytes in 500 ms gives 500000.
            // max(1, ...) avoids dividing by zero.
            val speed = bytes.toFloat().div(Math.max(1, now - speedStartTime)).times(1000f).toLong()
            bytesSinceMeasure = 0L
            speedStartTime = now
            lastSpeed = speed
            return speed.apply {
                lastSpeed = this
            }
        }
        synchronized(this) {
            return getSpeed()
        }
    }

    @Synchronized
    fun addBytes(bytes: Long) {
        val now = SystemClock.elapsedRealtime()
        if (speedStartTime == 0L) {
            speedStartTime = now
        }
        windowBytes += bytes
        bytesSinceMeasure += bytes
    }

    fun pause() {
        paused = true

        if (budgetMillis == -1L) {
            // Turns the remaining budget into a deadline, so 3000 ms at clock 10000 gives 13000; a
            // zero budget leaves the deadline as it was.
            pauseDeadline = -1
        } else if (budgetMillis > 0) {
            pauseDeadline =
                SystemClock.elapsedRealtime() + budgetMillis
        }

        budgetMillis = 0
    }

    @Synchronized
    fun resetWindow(now: Long) {
        // windowStart holds the end of the current window: a call at 5000 sets it to 6000, a call
        // at 5500 changes nothing, and a call at 6000 opens a new window.
        if (windowStart == 0L || now >= windowStart) {
            windowStart = now + 1000
            windowBytes = 0
        }
    }


    fun throttle() {
        if (!paused) return
        val now = SystemClock.elapsedRealtime()
        val passed = now - pauseDeadline
        // Limiting applies only while paused and after the deadline has passed; a -1 deadline
        // never reaches it.
        if (passed <= 0 || pauseDeadline == -1L) {
            return
        }
        timeBudget = 0
        resetWindow(now)

        // 拦截并等待
        if (bytesLimit != 0L && windowBytes != 0L && windowStart != 0L) {
            // With bytesLimit 102400, the sleep starts at 94208 bytes; the resetWindow call above
            // leaves windowStart ahead of now, so the sleep length is positive.
            if (windowBytes >= bytesLimit - 8 * 1024f) {
                try {
                    Thread.sleep(windowStart - now)
                } catch (e: InterruptedException) {
                    e.printStackTrace()
                }
            }
        }
        resetWindow(SystemClock.elapsedRealtime())
    }

    fun getRemainingTime(): Long =
        if (budgetMillis == 0L) {
            if (pauseDeadline == -1L) {
                -1L
            } else {
                Math.max(pauseDeadline - SystemClock.elapsedRealtime(), 0)
            }
        } else budgetMillis

    fun resume() {
        paused = false
        // A deadline of 13000 at clock 11000 gives a budget of 2000; a passed or unset deadline
        // keeps the budget, which pause left at 0.
        budgetMillis = when {
            pauseDeadline == -1L -> -1
            pauseDeadline > SystemClock.elapsedRealtime() -> {
                pauseDeadline - SystemClock.elapsedRealtime()
            }
            else -> {
                budgetMillis
            }
        }
        pauseDeadline = 0L
    }

    fun scheduleDelay(millis: Long) {
        if (paused) {
            budgetMillis = 0

            pauseDeadline = when {
                // While paused, the delay extends from the later of now and the current deadline:
                // deadline 13000, clock 11000 and millis 5000 give 18000. A -1 on either side
                // stays -1.
                millis == -1L || pauseDeadline == -1L -> -1
                else -> Math.max(SystemClock.elapsedRealtime(), pauseDeadline) + millis
            }
        } else {
            pauseDeadline = 0L
            budgetMillis = when {
                millis == -1L || budgetMillis == -1L -> -1
                else -> Math.max(0, (budgetMillis + millis))
            }
        }

        if (millis == -1L) {
            timeBudget = -1
        } else {
            tickCount = 0
            lastTick = 0

            timeBudget = Math.max(0, timeBudget) + millis
        }
    }

    class RequestInfo {
        var url = ""
        var referrer = ""
        var taskKey = ""
    }
}
