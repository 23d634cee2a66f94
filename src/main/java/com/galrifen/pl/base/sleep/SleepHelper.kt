/*
 * Holds the sleep timer as process-wide state. timerState is persisted to AudioPreferences,
 * remainingMillis mirrors the running countdown, and liveData publishes it to observers. Besides
 * remaining milliseconds, liveData carries -1 for end of track and -2 after stopSleep(false);
 * stopSleep(true) posts 0.
 */
package com.galrifen.pl.base.sleep

import android.os.CountDownTimer
import androidx.lifecycle.MutableLiveData
import com.didiglobal.booster.instrument.c
import com.didiglobal.booster.instrument.sharedpreferences.io.b
import com.galrifen.bs.AppGlobals
import com.galrifen.pl.base.utils.AudioPreferences

object SleepHelper {

    var remainingMillis = 0L
    var countDownTimer: CountDownTimer? = null
    /**
     * Loaded from preferences on first use, then reset by init when running in the main process.
     */
    var timerState = SleepTimerState(
        AudioPreferences.getLong2("timer_start_time"),
        AudioPreferences.getLong2("timer_duration")
    )

    @JvmStatic
    val liveData by lazy {
        MutableLiveData<Long>(remainingMillis)
    }

    init {
        // In the main process, any timer persisted by an earlier run is cleared when this object
        // is first used.
        if (b.isMainProcess(AppGlobals.context)) {
            stopSleep(false)
        }
    }

    // -1 means the timer waits for the end of the current track
    @JvmStatic
    fun isTrackEnd(): Boolean {
        return remainingMillis == -1L
    }

    @JvmStatic
    fun isSleeping(): Boolean {
        return timerState.run {
            // An end-of-track timer has duration -1, so this sum lies in the past and the check
            // falls back to isTrackEnd.
            startTime + duration > System.currentTimeMillis()
        } || isTrackEnd()
    }

    @JvmStatic
    fun stopIfTrackEnded(): Boolean {
        if (timerState.duration == -1L){
            stopSleep(false)
            return true
        }
        return false
    }

    fun startCountDown(millis: Long) {
        c.logDebug("SleepHelper", "startCountDown:$millis")
        // Setting value updates observers at once, which LiveData allows only on the main thread;
        // the post then repeats it.
        liveData.value = millis
        liveData.postValue(millis)
        SleepCountDownTimer(millis, millis, 1000).also {
            countDownTimer = it
        }.start()
    }

    fun startSleep(start: Long, duration: Long) {
        c.logDebug("SleepHelper", "startSleep $start  $duration")
        if (duration == -1L) {
            remainingMillis = -1L
            liveData.postValue(remainingMillis)
        }
        timerState.startTime = start
        timerState.duration = duration
        AudioPreferences.putLong2("timer_start_time", start)
        AudioPreferences.putLong2("timer_duration", timerState.duration)

        countDownTimer?.cancel()
        if (duration > 0L) {
            val passTime = System.currentTimeMillis() - start
            // Time already elapsed since start is subtracted once it exceeds a second: a 900,000
            // ms duration started 5,000 ms ago counts down from 895,000.
            val dif = if (passTime > 1000) {
                duration - passTime
            } else if (passTime >= duration) {
                return
            } else duration
            startCountDown(dif)
        }
    }

    fun stopSleep(keepTime: Boolean) {
        c.logDebug("SleepHelper", "stopSleep")
        countDownTimer?.cancel()
        timerState.startTime = 0
        timerState.duration = 0
        // commit writes the reset synchronously before the method continues.
        AudioPreferences.getPreferences().edit().putLong("timer_start_time", 0L).commit()
        AudioPreferences.getPreferences().edit().putLong("timer_duration", 0L).commit()
        remainingMillis = 0L
        if (!keepTime) {
            liveData.postValue(-2L)
        } else {
            liveData.postValue(remainingMillis)
        }
    }
}
