/*
 * Implements PublishOption by reading the "update" remote config section. Most values come from
 * its "config" group; the target version and the enable flag come from "switch". Every method
 * first runs Preconditions.check on RemoteConfig.initialized and reads again on each call, with
 * nothing cached. Each method returns the key named in its own body.
 */
package com.galrifen.up.impl

import com.didiglobal.booster.instrument.readConfigString
import com.didiglobal.booster.instrument.readConfigBoolean
import com.galrifen.recg.Preconditions
import com.galrifen.recg.RemoteConfig
import com.galrifen.up.bean.TargetVersion
import com.galrifen.up.publish.option.PublishOption

class RemoteUpdateConfig: PublishOption {

    override fun getVersion(): String {
        Preconditions.check(RemoteConfig.initialized, "please call init method first")
        // Returns the banner_url string.
        return RemoteConfig.getConfig("update", "config")
                .readConfigString("banner_url")
    }

    override fun getMd5(): String {
        Preconditions.check(RemoteConfig.initialized, "please call init method first")
        // Returns the version_name string.
        return RemoteConfig.getConfig("update", "config")
                .readConfigString("version_name")
    }

    override fun getTitle(): String {
        Preconditions.check(RemoteConfig.initialized, "please call init method first")
        return RemoteConfig.getConfig("update", "config")
                .readConfigString("title")
    }

    override fun getDescription(): String {
        Preconditions.check(RemoteConfig.initialized, "please call init method first")
        return RemoteConfig.getConfig("update", "config")
                .readConfigString("description")
    }

    override fun getLink(): String {
        Preconditions.check(RemoteConfig.initialized, "please call init method first")
        return RemoteConfig.getConfig("update", "config")
                .readConfigString("gp_link")
    }

    override fun getSize(): Long {
        Preconditions.check(RemoteConfig.initialized, "please call init method first")
        // Returns version_code as a Long, 0 when absent.
        return RemoteConfig.getConfig("update", "config")
                .getLong("version_code", 0)
    }

    override fun getVersionName(): String {
        Preconditions.check(RemoteConfig.initialized, "please call init method first")
        // Returns the download_url string.
        return RemoteConfig.getConfig("update", "config")
                .readConfigString("download_url")
    }

    override fun getPackageName(): String {
        Preconditions.check(RemoteConfig.initialized, "please call init method first")
        return RemoteConfig.getConfig("update", "config")
                .readConfigString("package_name")
    }

    override fun getBean(): TargetVersion {
        Preconditions.check(RemoteConfig.initialized, "please call init method first")
        // Uses the switch group; a missing target_version yields an empty TargetVersion, whose
        // zero bounds and empty list allow only version code 0.
        val raw = RemoteConfig.getConfig("update", "switch")
        val def = TargetVersion()
        return raw.getObject("target_version", TargetVersion::class.java, def)!!
    }

    override fun isForced(): Boolean {
        Preconditions.check(RemoteConfig.initialized, "please call init method first")
        // Reads enable_in_app_update.
        return RemoteConfig.getConfig("update", "config")
                .readConfigBoolean("enable_in_app_update")
    }

    override fun isEnabled(): Boolean {
        Preconditions.check(RemoteConfig.initialized, "please call init method first")
        // Reads force_update.
        return RemoteConfig.getConfig("update", "config")
                .readConfigBoolean("force_update")
    }

    override fun isSilent(): Boolean {
        Preconditions.check(RemoteConfig.initialized, "please call init method first")
        return RemoteConfig.getConfig("update", "switch")
                .getInt("enable", 0) == 1
    }

    override fun toString(): String {
        // Calls every getter, so it needs initialization too; each label is the key that getter
        // reads.
        return buildString {
            append("{")
            append("enable=${isSilent()}\n")
            append("target_version=${getBean()}\n")
            append("version_name=${getMd5()}\n")
            append("version_code=${getSize()}\n")
            append("description=${getDescription()}\n")
            append("banner_url=${getVersion()}\n")
            append("download_url=${getVersionName()}\n")
            append("title=${getTitle()}\n")
            append("gp_link=${getLink()}\n")
            append("force_update=${isEnabled()}\n")
            append("}")
        }
    }
}
