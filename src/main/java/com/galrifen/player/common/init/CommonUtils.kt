package com.galrifen.player.common.init

import android.os.Build
import com.galrifen.ad.remote.config.utils.DateUtils2
import com.galrifen.pl.base.utils.AudioPreferences

object CommonUtils {
    fun isAndroidQOrLater(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q

    /** Whether the music player holds a current audio: the one it last played, as its play queue keeps it. */
    fun hasCurrentAudio(): Boolean = AudioPreferences.getString2("last_play_audio_id").isNotEmpty()

    fun isSameDay(time1: Long, time2: Long = System.currentTimeMillis()): Boolean = DateUtils2.isSameDay(time1, time2)
}
