/*
 * Runs the sleep countdown for SleepHelper. Each tick copies the remaining milliseconds into
 * SleepHelper and posts them to its LiveData. When it finishes, it either stops the timer or
 * switches to end-of-track mode.
 */
package com.galrifen.pl.base.sleep

import android.os.CountDownTimer
import com.didiglobal.booster.instrument.c
import com.galrifen.pl.base.utils.AudioPreferences

class SleepCountDownTimer(
    startMillis: Long,
    millisInFuture: Long,
    countDownInterval: Long
) : CountDownTimer(millisInFuture, countDownInterval) {
    /**
     * With the timer_track_end preference on, the timer does not stop but becomes an end-of-track
     * wait, which is stored and posted as -1.
     */
    override fun onFinish() {
        if (AudioPreferences.getBoolean2("timer_track_end", false)) {
            c.logDebug("SleepHelper", "end of track")
            SleepHelper.remainingMillis = -1L
            SleepHelper.timerState.duration = -1L
            AudioPreferences.putLong2("timer_duration", -1L)
            SleepHelper.liveData.postValue(SleepHelper.remainingMillis)
        } else SleepHelper.stopSleep(true)
    }

    override fun onTick(millisUntilFinished: Long) {
        c.logInfo("SleepHelper", "onTick:$millisUntilFinished")
        SleepHelper.remainingMillis = millisUntilFinished
        SleepHelper.liveData.postValue(SleepHelper.remainingMillis)
    }
}
