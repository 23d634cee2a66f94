package com.galrifen.au.player.service

import android.app.Service
import android.content.Intent
import android.os.IBinder

/**
 * Stops itself right after it is created.
 */
class InitProcessService : Service() {

    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    override fun onCreate() {
        super.onCreate()
        // Stops during onCreate, so a start never leaves it running.
        this.stopSelf()
    }
}
