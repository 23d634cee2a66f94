package com.galrifen.player.helper

import com.galrifen.player.manager.BillingManager
import com.galrifen.player.manager.RedeemManager
import com.galrifen.recg.Preconditions
import com.galrifen.recg.RemoteConfig
import java.util.Calendar

/**
 * Limits video-to-audio conversions per calendar day. Each call counts as one use, and the day's
 * count is then compared with a remote-config limit that VIP access or an active "transform"
 * redeem bypasses.
 */
object VideoToAudioQuota {

    var audioTimeLimit = 1

    fun isVideoToAudioAllowed(): Boolean {
        //1.判断天数：
        val timestamp = com.google.android.material.internal.c.W("key_video_to_audio_day")
        val calendar = Calendar.getInstance().apply {
            timeInMillis = timestamp
        }
        val nowCalendar = Calendar.getInstance()
        // A different year or day-of-year in the default-time-zone calendar restarts the count at
        // 0 and stores the current time.
        if (nowCalendar.get(Calendar.YEAR) != calendar.get(Calendar.YEAR)
            || nowCalendar.get(Calendar.DAY_OF_YEAR) != calendar.get(Calendar.DAY_OF_YEAR)
        ) {
            com.google.android.material.internal.c.Z0("key_video_to_audio_day", System.currentTimeMillis())
            com.google.android.material.internal.c.Y0("key_video_to_audio_num", 0)
        }

        //2.判断次数：
        val audioTimes = com.google.android.material.internal.c.U("key_video_to_audio_num", 0) + 1
        com.google.android.material.internal.c.Y0("key_video_to_audio_num", audioTimes)

        Preconditions.checkNotNull(RemoteConfig.initConfig, "please call init method first")

        // The previous value, starting at 1, is passed as the default for save_audio_time.
        audioTimeLimit = RemoteConfig.instance.getConfig("buss", "ad")
            .getInt("save_audio_time", audioTimeLimit)
        if (audioTimes > audioTimeLimit
            && BillingManager.instance.hasVipAccess().not()
            && RedeemManager.isActive("transform").not()
        ) {
            return false
        }
        return true
    }
}
