/*
 * Offers one entry point that picks a hotspot controller for the running API level and forwards
 * calls to it, a timeout controller, the StateStore, an AP-state receiver and a heartbeat manager.
 * Its private listener pair, registered on the controller at init, turns controller events into
 * start5 calls and stored state: onStarted and onFailed clear the state, onConfigCreated saves the
 * config and publishes status 200, onSsidChanged and most error hooks publish 400 with the
 * message, and onReady publishes 500. Observers read the result through getState.
 */
package com.elvino.hotspot.controller

import android.net.wifi.WifiConfiguration
import android.os.Build
import com.elvino.common.SafeMutableLiveData
import com.elvino.hotspot.callback.HotspotCallback
import com.elvino.hotspot.callback.StateStore
import com.elvino.hotspot.heartbeat.HeartbeatController
import com.elvino.hotspot.heartbeat.HeartbeatManager
import com.elvino.hotspot.listener.ErrorListener
import com.elvino.hotspot.listener.HotspotListener
import com.elvino.hotspot.listener.SimpleListener
import com.elvino.hotspot.listener.ThrowableListenerAdapter
import com.elvino.hotspot.model.HotspotModel
import com.elvino.hotspot.receiver.ApStateObserver
import com.elvino.hotspot.receiver.HotspotReceiver
import com.elvino.hotspot.timeout.TimeoutController
import com.elvino.hotspot.timeout.TimeoutManager

object HotspotFacade : HotspotManager,
    HotspotApi,
    TimeoutController,
    HotspotCallback,
    HotspotReceiver,
    HeartbeatController {

    private val hotspotListener: HotspotListener = object : HotspotListener {
        override fun onReady() {
            start5()
            onError(500, "onStopped")
        }

        override fun onStarted() {
            start5()
            stopHotspot()
        }

        override fun onStopped() = start5()

        override fun onSsidChanged(reason: String) {
            start5()
            onError(400, reason)
        }

        override fun onConfigCreated(config: WifiConfiguration?) {
            start5()
            applyConfig(config)
            onError(200, "")
        }

        override fun onFailed() = stopHotspot()

    }
    /**
     * onPermissionError only calls start5 and publishes nothing; hooks not overridden here keep
     * the adapter's own behaviour.
     */
    private val errorListener = object : ThrowableListenerAdapter() {
        override fun onStartError(error: Throwable) {
            start5()
            onError(400, error.toString())
        }

        override fun onPermissionError(error: Throwable) {
            start5()
        }

        override fun onStopError(error: Throwable) {
            start5()
            onError(400, error.toString())
        }

        override fun onCreateError(error: Throwable) {
            start5()
            onError(400, error.toString())
        }

        override fun onEnableError(error: Throwable) {
            start5()
            onError(400, error.toString())
        }

    }

    /**
     * Declared before init, so these and both listener objects exist when init registers the
     * listeners whose callbacks reach start5.
     */
    private val timeoutController: TimeoutController = TimeoutManager()
    @JvmField val callbackController: HotspotCallback = StateStore()
    private val receiver: HotspotReceiver = ApStateObserver()
    private val heartbeat: HeartbeatController = HeartbeatManager()
    @JvmField val controller: HotspotManager
    val api: HotspotApi

    init {
        // Pick the controller implementation for the running API level
        controller = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            HotspotControllerApi26()
        } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1) {
            HotspotControllerApi25()
        } else {
            BaseHotspotController()
        }
        // api is the same instance as controller seen through HotspotApi; the cast fails during
        // object initialisation if that interface is missing.
        api = controller as HotspotApi
        controller.setListener(hotspotListener)
        controller.setErrorListener(errorListener)
    }


    override fun setEnabled(enable: Boolean): Boolean {
        // Any running AP is closed whatever enable is. For true the hotspot starts under the timeout (as the retry starts it)
        // and the state is published.
        controller.isRunning()
        if (enable) handleTimeout(true)
        // StateStore publishes the stored model only for true and returns true in both cases.
        return callbackController.setEnabled(enable)
    }

    override fun startHotspot(wifiConfig: WifiConfiguration?): Boolean {
        return controller.startHotspot(wifiConfig)
    }

    override fun isEnabled(): Boolean {
        return controller.isEnabled()
    }

    override fun register() {
        receiver.register()
    }

    override fun getActiveConfig(): WifiConfiguration? {
        return controller.getActiveConfig()
    }

    override fun start() {
        heartbeat.start()
    }

    override fun stop() {
        heartbeat.stop()
        // Clearing both values to null keeps observers from seeing a connection status from before
        // the stop.
        getConnected().value = null
        heartbeat.getDisconnected().value = null
    }

    override fun saveConfig(config: WifiConfiguration?): Boolean {
        return api.saveConfig(config)
    }

    override fun setListener(listener: HotspotListener) {
        controller.setListener(listener)
    }

    override fun isRunning(): Boolean {
        return controller.isRunning()
    }

    override fun checkState(count: Int): Boolean {
        // With BaseHotspotController's version this can block for the whole ping.
        return api.checkState(count)
    }


    override fun stopHotspot() {
        // Resets the stored model to status -1 without publishing it.
        callbackController.stopHotspot()
    }

    override fun onError(statusCode: Int, errorMessage: String) {
        // Publishes the mutated model, so every call here reaches getState observers.
        callbackController.onError(statusCode, errorMessage)
    }

    override fun start5() {
        timeoutController.start5()
    }

    override fun handleTimeout(isTimeout: Boolean): Boolean {
        return timeoutController.handleTimeout(isTimeout)
    }

    override fun setErrorListener(errorListener: ErrorListener) {
        controller.setErrorListener(errorListener)
    }

    override fun setTimeoutListener(timeout: SimpleListener) {
        timeoutController.setTimeoutListener(timeout)
    }

    override fun getConnected(): SafeMutableLiveData<Boolean> {
        return heartbeat.getConnected()
    }

    override fun release() {
        // With BaseHotspotController's release this closes the AP and sends onStarted then
        // onStopped, both of which call start5 through the listener above.
        controller.release()
    }

    override fun getState(): SafeMutableLiveData<HotspotModel> {
        return callbackController.getState()
    }

    override fun getDisconnected(): SafeMutableLiveData<Boolean> {
        return heartbeat.getDisconnected()
    }

    override fun reset() {
        timeoutController.reset()
    }

    override fun getConfig(): WifiConfiguration? {
        return api.getConfig()
    }

    override fun applyConfig(wifiConfiguration: WifiConfiguration?) {
        callbackController.applyConfig(wifiConfiguration)
    }

    override fun isStateActive(state: Int): Boolean {
        return api.isStateActive(state)
    }

    override fun unregister() {
        receiver.unregister()
    }

    override fun getWifiState(): SafeMutableLiveData<Int> {
        return receiver.getWifiState()
    }

}
