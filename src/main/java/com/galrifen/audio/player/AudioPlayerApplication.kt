/*
 * Stores the application object in a companion field at startup and, if the player service is
 * already running, binds the player client to it again.
 */
package com.galrifen.audio.player

import android.app.Application
import com.didiglobal.booster.instrument.c
import com.didiglobal.booster.instrument.sharedpreferences.io.b
import com.galrifen.audio.player.client.AudioPlayerClient

class AudioPlayerApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        c.logDebug("AudioPlayerApplication", "onCreate")
        // Set before connect so that getInstance works; reading the lateinit field before this
        // throws.
        application = this
        if (AudioPlayerClient.isPlayerServiceRunning && b.isMainProcess(this)) {
            c.logDebug("AudioPlayerApplication", "getService")
            // connect only binds; unlike init, it does not start the service itself.
            AudioPlayerClient.instance.connect(this)
        }
        if (!b.isMainProcess(this)) {
            b.initAppGlobals(this)
        }
    }

    companion object {
        lateinit var application: AudioPlayerApplication

        @Suppress("UNUSED")
        @JvmStatic
        fun getInstance(): AudioPlayerApplication {
            return application
        }
    }
}
