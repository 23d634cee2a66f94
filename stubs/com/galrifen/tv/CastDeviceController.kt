// Stand-in for the cast plug-in's controller (split `dynamic_castscreen`, not in this tree): offers this machine as the one
// device, takes connect, play, pause and seek and reports its state back through the com.galrifen.tv.listener interfaces.
package com.galrifen.tv

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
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
import com.galrifen.tv.model.CastStatusModel
import java.util.concurrent.CopyOnWriteArrayList

class CastDeviceController private constructor() : CastController {

    companion object {
        // Playback states as the player UI reads them: 1 playing, 2 paused, 4 finished.
        const val STATE_IDLE = 0
        const val STATE_PLAYING = 1
        const val STATE_PAUSED = 2
        const val STATE_FINISHED = 4
        private const val STEP_MS = 10_000L
        private val instance by lazy { CastDeviceController() }

        /** Called by CastPluginLoader through reflection. */
        @JvmStatic
        fun get(): CastController = instance
    }

    private val localDevice = CastDeviceModel("local", "This device", "127.0.0.1")
    private val devices = ArrayList<CastDeviceModel>()
    private var connected: CastDeviceModel? = null
    private var castModel = CastModel()
    private var state = STATE_IDLE
    private var position = 0L
    private var positionAt = 0L
    private var volume = 5
    private val statusListeners = CopyOnWriteArrayList<PlayerStatusListener>()
    private val connectListeners = CopyOnWriteArrayList<CastConnectListener>()
    private val deviceListeners = CopyOnWriteArrayList<CastDeviceChangeListener>()
    private val enableListeners = CopyOnWriteArrayList<CastEnableListener>()
    private val switchListeners = CopyOnWriteArrayList<CastSwitchDeviceListener>()
    private val destroyListeners = CopyOnWriteArrayList<CastPlayDestroyListener>()
    private val main = Handler(Looper.getMainLooper())

    override fun init(context: Context) {
        enableListeners.forEach { it.onChange(true) }
    }

    override fun isCastEnable(): Boolean = true

    override fun startSearchDevices() {
        main.post {
            if (!devices.contains(localDevice)) devices.add(localDevice)
            // Each search reports what it found, as a real receiver search does.
            deviceListeners.forEach { it.onDeviceChanged() }
        }
    }

    override fun stopSearchDevices() {}

    override fun getCastDeviceList(): List<CastDeviceModel> = ArrayList(devices)

    override fun getConnectedDevice(): CastDeviceModel? = connected

    override fun isConnectedDevice(): Boolean = connected != null

    override fun connectedDevice(castDeviceModel: CastDeviceModel, alive: Boolean, from: String) {
        if (connected == castDeviceModel) return
        if (connected != null) switchListeners.forEach { it.onSwitchDevice() }
        connected = castDeviceModel
        connectListeners.forEach { it.onConnected(castDeviceModel) }
    }

    override fun disconnectedDevice(isStopCasting: Boolean, from: String) {
        val device = connected ?: return
        connected = null
        if (isStopCasting && state != STATE_IDLE) {
            setState(STATE_IDLE)
            destroyListeners.forEach { it.onPlayDestroy() }
        }
        connectListeners.forEach { it.onDisconnected(device) }
    }

    override fun play(
        videoUrl: String, mimeType: String?, videoTitle: String?, videoSummary: String?, from: String,
        startPosition: Long?, duration: Long?, imgUrl: String?, bigImgUrl: String?, subtitle: String?,
        id: String?, playCallback: PlayCallback?
    ) {
        if (connected == null) {
            playCallback?.onError("no device connected", null, Bundle())
            return
        }
        castModel = CastModel(
            videoUrl, mimeType ?: "", videoTitle ?: "", subtitle ?: "", videoSummary ?: "",
            startPosition ?: 0L, duration ?: 0L, imgUrl ?: "", bigImgUrl ?: ""
        )
        position = startPosition ?: 0L
        positionAt = SystemClock.elapsedRealtime()
        setState(STATE_PLAYING)
        playCallback?.onSuccess(id ?: videoUrl, Bundle())
    }

    override fun togglePlayback(id: String) {
        when (state) {
            STATE_PLAYING -> setState(STATE_PAUSED)
            STATE_PAUSED -> setState(STATE_PLAYING)
        }
    }

    override fun seek(position: Long, playCallback: PlayCallback?, from: String) {
        if (state == STATE_IDLE) {
            playCallback?.onError("nothing is playing", null, Bundle())
            return
        }
        this.position = position.coerceIn(0L, if (castModel.duration > 0) castModel.duration else Long.MAX_VALUE)
        positionAt = SystemClock.elapsedRealtime()
        report()
        playCallback?.onSuccess(castModel.url, Bundle())
    }

    override fun fastForward(playCallback: PlayCallback?, id: String) = seek(getCurrentPosition() + STEP_MS, playCallback, id)

    override fun rewind(playCallback: PlayCallback?, id: String) = seek(getCurrentPosition() - STEP_MS, playCallback, id)

    override fun volumeUp(playCallback: PlayCallback?, id: String) {
        volume = (volume + 1).coerceAtMost(10)
        playCallback?.onSuccess(id, Bundle().apply { putInt("volume", volume) })
    }

    override fun volumeDown(playCallback: PlayCallback?, id: String) {
        volume = (volume - 1).coerceAtLeast(0)
        playCallback?.onSuccess(id, Bundle().apply { putInt("volume", volume) })
    }

    override fun stop(playCallback: PlayCallback?) {
        if (state != STATE_IDLE) {
            setState(STATE_FINISHED)
            destroyListeners.forEach { it.onPlayDestroy() }
        }
        playCallback?.onSuccess(castModel.url, Bundle())
    }

    override fun updateTracks(id: String, playCallback: PlayCallback?) {
        castModel.subTitle = id
        playCallback?.onSuccess(id, Bundle())
    }

    override fun getCurrentPosition(): Long {
        val moved = if (state == STATE_PLAYING) SystemClock.elapsedRealtime() - positionAt else 0L
        val now = position + moved
        return if (castModel.duration > 0) now.coerceAtMost(castModel.duration) else now
    }

    override fun getCurrentPlaybackState(): Int = state

    override fun getCurrentCastModel(): CastModel = castModel

    private fun setState(newState: Int) {
        position = getCurrentPosition()
        positionAt = SystemClock.elapsedRealtime()
        state = newState
        statusListeners.forEach { it.onChangePlaybackState(newState) }
        report()
    }

    private fun report() {
        val status = CastStatusModel(position, castModel.duration, System.currentTimeMillis(), state)
        statusListeners.forEach { it.onSuccess(status) }
    }

    override fun addOnCastPlayerStatusListener(playerStatusListener: PlayerStatusListener) { statusListeners.addIfAbsent(playerStatusListener) }
    override fun removeOnCastPlayerStatusListener(playerStatusListener: PlayerStatusListener) { statusListeners.remove(playerStatusListener) }
    override fun addOnCastEnableListener(castEnableListener: CastEnableListener) { enableListeners.addIfAbsent(castEnableListener) }
    override fun removeOnCastEnableListener(castEnableListener: CastEnableListener) { enableListeners.remove(castEnableListener) }
    override fun addOnCastConnectListener(castConnectListener: CastConnectListener) { connectListeners.addIfAbsent(castConnectListener) }
    override fun removeOnCastConnectListener(castConnectListener: CastConnectListener) { connectListeners.remove(castConnectListener) }
    override fun addOnCastDeviceChangeListener(castDeviceChangeListener: CastDeviceChangeListener) { deviceListeners.addIfAbsent(castDeviceChangeListener) }
    override fun removeOnCastDeviceChangeListener(castDeviceChangeListener: CastDeviceChangeListener) { deviceListeners.remove(castDeviceChangeListener) }
    override fun addOnCastSwitchDeviceListenerList(castSwitchDeviceListener: CastSwitchDeviceListener) { switchListeners.addIfAbsent(castSwitchDeviceListener) }
    override fun removeOnCastSwitchDeviceListenerList(castSwitchDeviceListener: CastSwitchDeviceListener) { switchListeners.remove(castSwitchDeviceListener) }
    override fun addOnCastPlayDestroyListener(castPlayDestroyListener: CastPlayDestroyListener) { destroyListeners.addIfAbsent(castPlayDestroyListener) }
    override fun removeOnCastPlayDestroyListener(castPlayDestroyListener: CastPlayDestroyListener) { destroyListeners.remove(castPlayDestroyListener) }
}
