/*
 * Answers guide-related capability queries from the "guide" config of the "app_ui" remote function
 * config, each defaulting to true when its key is absent. The four config-backed methods first
 * require RemoteConfig.initialized and fail the Preconditions.checkState check otherwise.
 * isVisibleToUser is constant.
 */
package com.galrifen.player.audiohost

import com.galrifen.pl.ui.publish.PublishCapabilities
import com.galrifen.recg.Preconditions
import com.galrifen.recg.RemoteConfig

class GuideSettingsImpl:PublishCapabilities {

    /**
     * The method names do not match the keys: this one returns "show_double_tap", and canShare
     * returns "show_orientation".
     */
    override fun isAvailable(): Boolean {
        Preconditions.checkState(RemoteConfig.initialized, "please call init method first")
        return RemoteConfig.getFunctionConfig("app_ui", "guide").getBoolean("show_double_tap", true)
    }

    override fun canShare(): Boolean {
        Preconditions.checkState(RemoteConfig.initialized, "please call init method first")
        return RemoteConfig.getFunctionConfig("app_ui", "guide").getBoolean("show_orientation", true)
    }

    override fun isLocalSource(): Boolean {
        Preconditions.checkState(RemoteConfig.initialized, "please call init method first")
        return RemoteConfig.getFunctionConfig("app_ui", "guide").getBoolean("show_slide", true)
    }

    override fun isExpired(): Boolean {
        Preconditions.checkState(RemoteConfig.initialized, "please call init method first")
        return RemoteConfig.getFunctionConfig("app_ui", "guide").getBoolean("show_bubble", true)
    }

    override fun isVisibleToUser(): Boolean {
        return true
    }
}
