/*
 * Brings up a hotspot for receiving transfers, then advertises its credentials both as a QR code
 * and through the Bluetooth adapter name. handleStartHotspot(owner) gets a hotspot configuration,
 * either directly or from the observed hotspot state. startToTransfer then opens a session whose
 * start and stop callbacks re-encode the QR code. encodeQRCodeForHotspot starts a coroutine that
 * keeps the adapter renamed; the adapter's original name is saved in preferences and put back on
 * init and onCleared. A 400 state or the timeout listener goes to fail(), and a listener fires
 * "start_transfer" once a qualifying peer profile appears.
 */
package com.galrifen.player.transfer.viewmodel

import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.net.wifi.WifiConfiguration
import android.os.Build
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.lifecycle.viewModelScope
import com.didiglobal.booster.instrument.c
import com.galrifen.feature.base.host.HostInfo
import com.galrifen.pl.base.utils.AudioPreferences
import com.galrifen.player.common.init.CommonUtils
import com.galrifen.player.utils.EventTracker
import com.elvino.common.protocol.BtScanInfo
import com.elvino.file.transfer.controller.TransferFacade
import com.elvino.file.transfer.listener.TransferActionListener
import com.elvino.file.transfer.listener.ViewModelListListener
import com.elvino.file.transfer.manager.ProfileManager
import com.elvino.file.transfer.protocol.viewmodel.UserProfile
import com.elvino.hotspot.controller.HotspotFacade
import com.elvino.hotspot.listener.SimpleListener
import com.elvino.hotspot.model.HotspotModel
import com.elvino.setting.guide.controller.GuideFacade
import io.github.prototypez.appjoint.AppJoint
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class TransferReceiveViewModel(context: Context)  : QRCodeViewModel(context) {

    /**
     * Must be set before startToTransfer runs, because the session callbacks and
     * encodeQRCodeForHotspot read it.
     */
    var wifiConfiguration: WifiConfiguration? = null
    /**
     * Counts failed hotspot attempts since the last reported failure, and is reset to 0 once the
     * failure is reported.
     */
    private var startCount = 0

    /**
     * Holds the renaming loop started by checkBluetoothName; each new call replaces it.
     */
    private var mCheckJob : Job? = null

    private val onAddUserProfileListener = UserProfileListener()

    private val timeOutListener = TimeOutListener()

    /**
     * Restores first, so a name saved to preferences by an earlier instance is put back before
     * this instance starts advertising.
     */
    init {
        restoreBluetoothName()
        HotspotFacade.setTimeoutListener(timeOutListener)
    }

    /**
     * The adapter's current name is saved only when no name is stored yet, so repeated calls never
     * overwrite the real original with an advertised name.
     */
    @SuppressLint("PrivateApi")
    private fun checkBluetoothName(name: String) {
        val btAdapter = BluetoothAdapter.getDefaultAdapter()
        val originalName = btAdapter.name
        if (AudioPreferences.getString2("original_ble_name").isEmpty()) {
            AudioPreferences.putString2("original_ble_name", originalName)
        }

        // Cancelling the previous loop leaves only one coroutine writing the adapter name.
        mCheckJob?.cancel()

        // Keeps the adapter name and discoverability in place until the job is cancelled
        mCheckJob = viewModelScope.launch {
            var count = 0
            // The loop ends only through cancellation, which delay observes.
            while (true) {
                val btAdapter = BluetoothAdapter.getDefaultAdapter()
                // Renaming and the reflective calls run only when the name has drifted from the
                // wanted one; an exception is logged and the loop keeps going.
                if (btAdapter.name != name) {
                    try {
                        btAdapter.name = name
                        BluetoothAdapter::class.java.getDeclaredMethod(
                            "setScanMode",
                            java.lang.Integer.TYPE
                        ).invoke(btAdapter, 23)
                        BluetoothAdapter::class.java.getDeclaredMethod(
                            "setDiscoverableTimeout",
                            Integer.TYPE
                        ).invoke(btAdapter, 9999999)
                    } catch (e: Exception) {
                        c.logError(
                            "TransferReceiveViewModel",
                            e.message
                        )
                    }
                }

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    // count starts at 0, so discovery restarts at counts 0, 6, 12 and so on,
                    // roughly every six seconds given the one-second delay.
                    if (count % 6L == 0L) {
                        btAdapter.cancelDiscovery()
                        btAdapter.startDiscovery()
                    }
                }
                count++
                delay(1000)
            }
        }
    }

    /**
     * An empty stored value means there is nothing to restore; clearing it after restoring lets
     * the next checkBluetoothName record a fresh original.
     */
    private fun restoreBluetoothName() {
        val originalBleName = AudioPreferences.getString2("original_ble_name")
        if (originalBleName.isNotEmpty()) {
            val btAdapter = BluetoothAdapter.getDefaultAdapter()
            btAdapter.name = originalBleName
            AudioPreferences.putString2("original_ble_name", "")
        }
    }

    /**
     * Both onStart and onStop refresh the QR code and the hotspot and GATT state, so the
     * advertised data follows each session change.
     */
    private fun startToTransfer() {
        TransferFacade.startSession(
            false,
            null,
            false,
            object : TransferActionListener {

                override fun onStart() {
                    fireEvent("wifi_name", wifiConfiguration!!.SSID)
                    encodeQRCodeForHotspot()
                    updateOpenGattServerAndHotspot()
                }

                override fun onStop() {
                    fireEvent("wifi_name", wifiConfiguration!!.SSID)
                    encodeQRCodeForHotspot()
                    updateOpenGattServerAndHotspot()
                }

                override fun onRetry() {

                }
            })
    }

    /**
     * Builds a connect URL for the QR code and, separately, a device-name string from BtScanInfo;
     * if building that string throws, an empty name is passed to checkBluetoothName.
     */
    @Suppress("WeakerAccess")
    fun encodeQRCodeForHotspot() {
        val baseUrl = "http://transfer.example/"
        val url = TransferFacade.buildConnectUrl(
            baseUrl,
            wifiConfiguration?.SSID ?: "",
            wifiConfiguration?.preSharedKey ?: "",
            Build.MODEL,
            com.elvino.common.CommonUtils.findFreePort(),
            true
        )

        val scanInfo = BtScanInfo(
            wifiConfiguration!!.SSID,
            wifiConfiguration!!.preSharedKey,
            com.didiglobal.booster.instrument.sharedpreferences.io.b.getAndroidId(),
            com.elvino.common.CommonUtils.findFreePort()
        )
        // The flag picks the leading character of the name and is also passed to encodeField.
        scanInfo.flag = true
        // Connection info advertised through the Bluetooth device name
        val bleDeviceName = try {
            (if (scanInfo.flag) "9" else "1") + scanInfo.prefix + BtScanInfo.encodeField(
                scanInfo.ssid,
                scanInfo.flag
            ) + "_" + scanInfo.userName + scanInfo.port + scanInfo.extra + "S" + scanInfo.toPayload()
        } catch (e: Exception) {
            ""
        }

        checkBluetoothName(bleDeviceName)

        encodeQRCode(url)
    }

    /**
     * With startCount at 0, the first failure makes it 1 and re-enables the hotspot; the second
     * makes it 2, fires create_hotspot_fail and resets to 0, so a later cycle retries again.
     */
    fun fail() {
        EventTracker.getInstance().logEvent(
            "receiver_page",
            "act",
            "qr_fail"
        )

        if (++startCount < 2) {
            HotspotFacade.setEnabled(true)
        } else {
            fireEvent("create_hotspot_fail")
            startCount = 0
        }
    }

    /**
     * Only status codes 200 and 400 are acted on; any other state is ignored.
     */
    fun handleStartHotspot(data: HotspotModel) {
        when (data.statusCode) {
            200 -> {
                EventTracker.getInstance().logEvent(
                    "receiver_page",
                    "act",
                    "qr_succ"
                )

                wifiConfiguration = data.wifiConfiguration
                startToTransfer()
            }
            400 -> fail()
        }
    }

    /**
     * The contains check keeps repeated calls from registering the profile listener twice. When
     * isNougatMr1 holds, the active config is read directly; otherwise a state already at 200 is
     * reused, or the hotspot is enabled and its state observed for the owner's lifetime.
     */
    fun handleStartHotspot(owner: LifecycleOwner) {
        if (!ProfileManager.userProfileUpdateListeners.contains(onAddUserProfileListener)) {
            ProfileManager.userProfileUpdateListeners.add(onAddUserProfileListener)
        }

        if (GuideFacade.instance.isNougatMr1()) {
            wifiConfiguration = HotspotFacade.controller.getActiveConfig()
            startToTransfer()
        } else {
            val dataNoProfiles = HotspotFacade.getState().value
            if (dataNoProfiles != null && dataNoProfiles.statusCode == 200) {
                handleStartHotspot(dataNoProfiles)
            } else {
                HotspotFacade.setEnabled(true)
                HotspotFacade.getState().observe(owner, Observer {
                    handleStartHotspot(it)
                })
            }
        }
    }

    /**
     * A hotspot timeout is handled as a failure, with the same single retry as a 400 state.
     */
    private inner class TimeOutListener : SimpleListener {
        override fun onComplete() {
            fail()
        }
    }

    private inner class UserProfileListener : ViewModelListListener {
        /**
         * Only the added list is tested, but the first profile of the manager's full list becomes
         * current, and only when its sid differs from the host session id.
         */
        override fun onItemsAdded(userProfileList: List<UserProfile>) {
            if (isHotspotUserProfile(userProfileList.toList())) {
                val userProfiles =
                    ProfileManager.userProfileList.toMutableList<UserProfile>()
                if (userProfiles.isNotEmpty()) {
                    val hostInfo = AppJoint.service(HostInfo::class.java)
                    if (userProfiles.first().sid != hostInfo.sessionId) {
                        ProfileManager.currentProfile = userProfiles.first()
                        fireEvent("start_transfer")
                    }
                }
            }
        }

        override fun onItemsRemoved(userProfileList: List<UserProfile>) {
        }
    }

    /**
     * A profile qualifies unless it is both notHotspot and not Wi-Fi connected: notHotspot=true
     * with isWifiConnect=false is excluded, while notHotspot=true with isWifiConnect=true counts.
     * A null or empty list gives false.
     */
    fun isHotspotUserProfile(connectedProfileList: List<UserProfile>?): Boolean {
        if (!connectedProfileList.isNullOrEmpty()) {
            val userProfile = connectedProfileList.find { profile -> !(profile.notHotspot && !profile.isWifiConnect) }
            c.logDebug("TransferReceiveViewModel", "userProfile:${userProfile} , isWLAN:${userProfile?.notHotspot} ,isWifiConnect:${userProfile?.isWifiConnect}")
            return userProfile != null
        }
        return false
    }

    /**
     * The controller is released and the stop transfer issued only when no user profiles remain;
     * the hotspot is reset, unregistered and stopped either way, and the saved Bluetooth name is
     * restored last.
     */
    override fun onCleared() {
        super.onCleared()
        TransferFacade.removeUpdateListener(onAddUserProfileListener)
        HotspotFacade.reset()
        if (TransferFacade.getUserProfiles().isEmpty()) {
            HotspotFacade.controller.release()
            CommonUtils.transferFile(TransferFacade, "receive_page_stop")
        }

        HotspotFacade.unregister()
        HotspotFacade.stop()
        restoreBluetoothName()
    }

    /**
     * Starts the hotspot when isStateActive(1) holds, and otherwise registers it.
     */
    fun updateOpenGattServerAndHotspot() {
        if (HotspotFacade.isStateActive(1)) {
            HotspotFacade.start()
        } else {
            HotspotFacade.register()
        }
    }

    companion object
}
