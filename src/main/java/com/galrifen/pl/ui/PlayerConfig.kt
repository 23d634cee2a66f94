package com.galrifen.pl.ui

import com.galrifen.recg.Preconditions
import com.galrifen.recg.RemoteConfig

/** Player settings read from the remote config (player_ui/controller). */
object PlayerConfig {
    /** How long the controls stay up, in seconds; 5 when the config has no value. */
    @JvmStatic
    fun controllerTimeoutSeconds(): Int = RemoteConfig.getFunctionConfig("player_ui", "controller").getInt("timeout", 5)
}

val isTranslateEnabled: Boolean
    get() {
        val config = RemoteConfig.instance
        // Throws with this message if RemoteConfig was not initialised first. Translate is on
        // unless is_show_translate is set to something other than 1.
        Preconditions.checkNotNull(RemoteConfig.initData, "please call init method first")
        return config.getConfig("player_ui", "subtitle")
            .getInt("is_show_translate", 1) == 1
    }

val newUserGuideTimes: Int
    get() {
        val config = RemoteConfig.instance
        Preconditions.checkNotNull(RemoteConfig.initData, "please call init method first")
        return config.getConfig("base", "percent_report")
            .getInt("new_user_guide", 5)
    }
