/*
 * Supplies the download speed-up time from the speed_control/speed_up remote config, passing 60 as
 * getInt's fallback. RemoteConfig must be initialized first.
 */
package com.galrifen.player.ui.fragment

import com.galrifen.recg.FileUtils
import com.galrifen.recg.RemoteConfig

object SpeedUpTimeProvider : () -> Int {
    override fun invoke(): Int {
        FileUtils.checkNotNull(RemoteConfig.initConfig, "please call init method first")
        return RemoteConfig.instance.getConfig("speed_control", "speed_up")
                .getInt("download_speed_up_time", 60)
    }

}
