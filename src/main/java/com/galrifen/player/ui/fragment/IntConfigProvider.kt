/*
 * Supplies ad-placement integers read from remote config ("buss"/"ad" prefs) as functions that
 * lazy can use: type 0 reads the video feed interval (default 10) and type 1 the first show line
 * (default 5).
 */
package com.galrifen.player.ui.fragment

import com.galrifen.recg.RemoteConfig

class IntConfigProvider(private val type: Int) : () -> Int {

    override fun invoke(): Int {
        return when(type) {
            0 -> RemoteConfig.instance.getPrefs("buss", "ad").getInt("video_feed_interval", 10)
            1 -> RemoteConfig.instance.getPrefs("buss", "ad").getInt("video_feed_first_show_line", 5)
            else -> throw NullPointerException()
        }
    }

    companion object {
        /**
         * These are the two shared instances; any other type makes invoke throw
         * NullPointerException.
         */
        val adIntervalProvider = IntConfigProvider(0)
        val firstShowLineProvider = IntConfigProvider(1)
    }
}
