/*
 * Reads one of two ad layout integers from the remote "buss"/"ad" config: kind 0 gives the feed
 * interval (default 10), kind 1 the first show line (default 5), and any other kind throws. Each
 * call checks first that RemoteConfig has been initialised.
 */
package com.galrifen.player.music.viewmodel

import com.galrifen.recg.ConfigChecker
import com.galrifen.recg.RemoteConfig

class ConfigIntProvider(private val kind: Int) : () -> Int {

    override fun invoke(): Int {
        return when (kind) {
            0 -> {
                ConfigChecker.checkInit(RemoteConfig.initData, "please call init method first")
                RemoteConfig.getConfig("buss", "ad")
                    .getInt("video_feed_interval", 10)
            }
            1 -> {
                ConfigChecker.checkInit(RemoteConfig.initData, "please call init method first")
                RemoteConfig.getConfig("buss", "ad")
                    .getInt("video_feed_first_show_line", 5)
            }
            else -> throw NullPointerException()
        }
    }

    companion object {
        val INTERVAL = ConfigIntProvider(0)
        val FIRST_SHOW_LINE = ConfigIntProvider(1)
    }
}
