package com.galrifen.recg.publish

import android.content.Context

typealias RemoteConfigSetting = RemoteConfig

/**
 * The settings of the remote config client: where to fetch from and how often.
 */
class RemoteConfig(builder: ConfigBuilder) {
    val appContext: Context = builder.context.applicationContext
    val serverHost = builder.serverHost
    val serverPath = builder.serverPath
    val fetchIntervalSeconds = builder.fetchIntervalSeconds.toLong()

    class ConfigBuilder(val context: Context) {
        var serverHost = ""
        var serverPath = ""
        var fetchIntervalSeconds = 0
    }
}
