package com.galrifen.pl.ui

import com.galrifen.recg.RemoteConfig

/** Player settings read from the remote config (player_ui/controller). */
object PlayerConfig {
    /** How long the controls stay up, in seconds; 5 when the config has no value. */
    @JvmStatic
    fun controllerTimeoutSeconds(): Int = RemoteConfig.getFunctionConfig("player_ui", "controller").getInt("timeout", 5)
}
