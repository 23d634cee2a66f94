/*
 * Hands out one shared CastController for an optional cast module. getCastDeviceController returns
 * the cached controller; otherwise it tries loadController, which finds the module's controller
 * class by name, calls its static get and caches the result in controller. If the class is
 * missing, a NoOpCastController is created once, kept in fallbackController and returned instead,
 * so callers always get a non-null controller. Both fields are public JVM fields, so
 * CastAvailabilityHandler can later swap in the real controller and clear the fallback.
 */
package com.galrifen.pl.ui.utils

import android.content.Context
import androidx.annotation.MainThread
import com.galrifen.tv.listener.CastConnectListener
import com.galrifen.tv.listener.CastController
import com.galrifen.tv.listener.CastDeviceChangeListener
import com.galrifen.tv.listener.CastEnableListener
import com.galrifen.tv.listener.CastPlayDestroyListener
import com.galrifen.tv.listener.CastSwitchDeviceListener
import com.galrifen.tv.listener.PlayCallback
import com.galrifen.tv.listener.PlayerStatusListener
import com.galrifen.tv.model.CastDeviceModel
import com.galrifen.tv.model.CastModel

object CastPluginLoader {

    /**
     * Set by a successful lookup or from outside; while it is null, every getCastDeviceController
     * call retries the lookup.
     */
    @JvmField
    var controller: CastController? = null

    /**
     * Kept so that repeated failed lookups return the same no-op instance instead of building a
     * new one each time.
     */
    @JvmField
    var fallbackController: CastController? = null

    fun getCastDeviceController(context: Context): CastController {
        var itemController = controller
        // A failed lookup leaves controller null, so the next call tries again and picks up a
        // module that has become loadable.
        if (itemController == null) {
            try {
                loadController(context)
                itemController = controller
            } catch (e: ClassNotFoundException) {

                if (fallbackController == null) {
                    fallbackController = NoOpCastController()
                }
                itemController = fallbackController
            }
        }
        // itemController cannot be null here: loadController's cast to a non-null CastController
        // rejects null, and the fallback was just ensured.
        com.didiglobal.booster.instrument.c.logDebug(
            "CAST_PLUGIN",
            "getCastDeviceController return  ${itemController!!::class.java.simpleName}"
        )

        return itemController
    }

    // The cast module is optional, so its controller is looked up reflectively.
    @Throws(ClassNotFoundException::class)
    fun loadController(context: Context) {
        val clazz = context.classLoader.loadClass("com.galrifen.tv.CastDeviceController")
        // Invoking with a null receiver means get must be static and take no arguments.
        val method = clazz.getDeclaredMethod("get")
        val obj = method.invoke(null)
        controller = obj as CastController
    }

    class NoOpCastController : CastController {
        override fun addOnCastSwitchDeviceListenerList(listener: CastSwitchDeviceListener) {}

        override fun removeOnCastSwitchDeviceListenerList(listener: CastSwitchDeviceListener) {}

        override fun addOnCastPlayDestroyListener(listener: CastPlayDestroyListener) {}

        override fun removeOnCastPlayDestroyListener(listener: CastPlayDestroyListener) {}

        override fun addOnCastConnectListener(listener: CastConnectListener) {}

        override fun removeOnCastConnectListener(listener: CastConnectListener) {}

        override fun isCastEnable(): Boolean = false

        override fun addOnCastEnableListener(listener: CastEnableListener) {}

        override fun removeOnCastEnableListener(listener: CastEnableListener) {}

        override fun addOnCastDeviceChangeListener(listener: CastDeviceChangeListener) {}

        override fun removeOnCastDeviceChangeListener(listener: CastDeviceChangeListener) {}

        override fun getCastDeviceList(): List<CastDeviceModel> = emptyList()

        @MainThread
        override fun startSearchDevices() {}

        @MainThread
        override fun stopSearchDevices() {}

        @MainThread
        override fun getConnectedDevice(): CastDeviceModel? = null

        override fun connectedDevice(
            castDeviceModel: CastDeviceModel,
            connectInstantlyEnabled: Boolean,
            from: String
        ) {
        }

        override fun disconnectedDevice(disconnectInstantlyEnabled: Boolean, from: String) {}

        @MainThread
        override fun addOnCastPlayerStatusListener(listener: PlayerStatusListener) {}

        @MainThread
        override fun removeOnCastPlayerStatusListener(listener: PlayerStatusListener) {}

        @MainThread
        override fun play(
            url: String,
            mimeType: String?,
            title: String?,
            subTitle: String?,
            description: String?,
            duration: Long?,
            startPosition: Long?,
            imgUrl: String?,
            bigImageUrl: String?,
            tracks: String?,
            from: String,
            callback: PlayCallback?
        ) {
        }

        @MainThread
        override fun togglePlayback(from: String) {}

        override fun isConnectedDevice(): Boolean = false

        override fun getCurrentPosition(): Long = 0L

        override fun getCurrentPlaybackState(): Int = 0

        /**
         * Returns a new empty CastModel on each call rather than null.
         */
        override fun getCurrentCastModel(): CastModel = CastModel()

        @MainThread
        override fun fastForward(callback: PlayCallback?, from: String) {}

        @MainThread
        override fun rewind(callback: PlayCallback?, from: String) {}

        @MainThread
        override fun volumeDown(callback: PlayCallback?, from: String) {}

        @MainThread
        override fun volumeUp(callback: PlayCallback?, from: String) {}

        @MainThread
        override fun seek(position: Long, callback: PlayCallback?, from: String) {}

        @MainThread
        override fun stop(callback: PlayCallback?) {}

        @MainThread
        override fun updateTracks(trackUrl: String, callback: PlayCallback?) {}

        override fun init(context: Context) {}
    }
}
