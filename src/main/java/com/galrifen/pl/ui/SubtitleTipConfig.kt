package com.galrifen.pl.ui

import com.galrifen.recg.RemoteConfig

/** Whether the player may point users at subtitles (player_ui/subtitle_tip); on when the config has no value. */
object SubtitleTipConfig {
    @JvmStatic
    fun isEnabled(): Boolean = RemoteConfig.getFunctionConfig("player_ui", "subtitle_tip").getBoolean("enable", true)
}
