package com.galrifen.pl.base.utils

import android.app.Activity
import android.app.Application

/** Whether the app is in the background (no activity started), with listeners told of each switch. */
class PluginState private constructor() : ActivityCallbacks() {

    interface Listener {
        fun onForeground()
        fun onBackground()
    }

    private val listeners = mutableListOf<Listener>()
    private var startedCount = 0
    private var registered = false

    var inBackground = false
        private set
    val isInBackground: Boolean get() = inBackground
    val isBusy: Boolean get() = inBackground
    val isActive: Boolean get() = !inBackground

    fun register(application: Application, listener: Listener) {
        listeners.add(listener)
        if (!registered) {
            registered = true
            application.registerActivityLifecycleCallbacks(this)
        }
    }

    override fun onActivityStarted(activity: Activity) {
        if (startedCount++ == 0) {
            inBackground = false
            listeners.toList().forEach { it.onForeground() }
        }
    }

    override fun onActivityStopped(activity: Activity) {
        if (startedCount > 0 && --startedCount == 0) {
            inBackground = true
            listeners.toList().forEach { it.onBackground() }
        }
    }

    companion object {
        @JvmField val instance = PluginState()
        @JvmStatic fun getInstance(): PluginState = instance
        @JvmStatic fun getState(): PluginState = instance
    }
}
