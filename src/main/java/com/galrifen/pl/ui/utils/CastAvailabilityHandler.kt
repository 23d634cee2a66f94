/*
 * Acts as a (Boolean) -> Unit hook: on true it loads the plugin controller through its static get
 * method, makes it CastPluginLoader's controller and clears the fallback, then forwards the flag
 * to callback either way.
 */
package com.galrifen.pl.ui.utils

import android.content.Context
import com.galrifen.tv.listener.CastController

class CastAvailabilityHandler(
    private val context: Context,
    private val callback: (Boolean) -> Unit
) : (Boolean) -> Unit {

    override fun invoke(available: Boolean) {
        if (available) {
            val clazz = context.classLoader.loadClass("com.galrifen.tv.CastDeviceController")
            val method = clazz.getDeclaredMethod("get")
            val obj = method.invoke(null)
            // Replace the no-op fallback with the now available plugin controller
            CastPluginLoader.controller = obj as CastController
            CastPluginLoader.fallbackController = null
        }
        callback(available)
    }
}
