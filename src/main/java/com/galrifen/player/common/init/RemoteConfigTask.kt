/*
 * Builds the remote config settings and hands the same RemoteConfig to RemoteConfigClient and
 * com.galrifen.recg.RemoteConfig. Dev channels use backupHost and backupPath with a 100-second
 * fetch interval; other channels use apiHost and apiPath with 15 * 60 = 900 seconds.
 */
package com.galrifen.player.common.init

import com.galrifen.player.common.DevModeUtils
import com.galrifen.player.common.QuantumApplication
import com.galrifen.player.common.alpha.BaseTask
import com.galrifen.recg.ipc.RemoteConfigClient
import com.galrifen.recg.publish.RemoteConfig

class RemoteConfigTask : BaseTask("RemoteConfigTask", true) {

    val apiHost = com.didiglobal.booster.instrument.c.V()
    val apiPath = "/api/appconfig/config/get"

    val backupHost = "http://203.0.113.11:8009/api/appconfig"
    val backupPath = "/config/get"

    fun initRemoteConfig() {
        // QuantumApplication.instance must be set before this call, or the !! throws.
        val configSetting =
            RemoteConfig.ConfigBuilder(QuantumApplication.instance!!.applicationContext).apply {
                if (DevModeUtils.isDevChannel()) {
                    serverHost = backupHost
                    serverPath = backupPath
                    fetchIntervalSeconds = 100
                } else {
                    serverHost = apiHost
                    serverPath = apiPath
                    fetchIntervalSeconds = 15 * 60
                }
            }.let(::RemoteConfig)

        RemoteConfigClient.init(configSetting)
        com.galrifen.recg.RemoteConfig.setConfig(configSetting)
    }

    override fun run() {
    }
}
