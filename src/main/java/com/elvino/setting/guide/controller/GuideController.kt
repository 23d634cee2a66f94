/*
 * Answers setup checks for a guide flow by querying WifiManager, LocationManager and the Bluetooth
 * adapter from BluetoothAdapterHolder. It opens system settings screens through a caller-supplied
 * ActivityResultLauncher. The launching methods resolve the intent first and do nothing when no
 * activity matches or the launcher is null. Starting the hotspot goes through
 * HotspotFacade.controller, and the class is open so subclasses can replace individual checks.
 */
package com.elvino.setting.guide.controller

import android.annotation.SuppressLint
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.location.LocationManager
import android.net.Uri
import android.net.wifi.WifiConfiguration
import android.net.wifi.WifiManager
import android.provider.Settings
import androidx.activity.result.ActivityResultLauncher
import com.elvino.common.CommonUtils
import com.elvino.hotspot.controller.HotspotFacade
import com.elvino.setting.guide.utils.BluetoothAdapterHolder

/**
 * Suppresses lint's missing-permission warning for the whole class, covering the Bluetooth and
 * Wi-Fi calls below.
 */
@SuppressLint("MissingPermission")
open class GuideController : GuideActions {

    // Wi-Fi 是否已开启或正在开启
    override fun isAvailable(): Boolean {
        val wifiManager = CommonUtils.getApplication().applicationContext.getSystemService(
            Context.WIFI_SERVICE) as WifiManager
        // Counting WIFI_STATE_ENABLING means a radio that is still turning on already passes.
        return wifiManager.isWifiEnabled || wifiManager.wifiState == WifiManager.WIFI_STATE_ENABLING
    }

    override fun isSupported(): Boolean {
        return HotspotFacade.isEnabled()
    }

    // 定位服务是否已开启
    override fun isLegacy(): Boolean {
        try {
            val locationManager = CommonUtils.getApplication().getSystemService(
                Context.LOCATION_SERVICE) as LocationManager
            // Either the GPS or the network provider being on counts as enabled.
            return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                    || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
        } catch (e: Exception) {
            // Printed exceptions also fall through to the false below.
            e.printStackTrace()
        } catch (e: Throwable) {
            // 其他错误视为未开启
        }
        return false
    }

    // 蓝牙是否已开启
    override fun hasPermission(): Boolean {
        val bluetoothAdapter = BluetoothAdapterHolder.bluetoothAdapter.value
        // A null adapter value yields false.
        return bluetoothAdapter?.isEnabled == true
    }

    override fun canWriteSettings(): Boolean {
        // Returns a constant false without querying any system state.
        return false
    }

    override fun requestPanelPermission(launcher: ActivityResultLauncher<Intent>?) {
        try {
            val intent = Intent()
            intent.action = Intent.ACTION_MAIN
            // Targets the tethering screen by explicit component. Only a thrown exception switches
            // to the main Settings screen; a null resolve launches nothing.
            intent.component = ComponentName(
                "com.android.settings",
                "com.android.settings.TetherSettings"
            )
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            if (intent.resolveActivity(CommonUtils.getApplication().packageManager) != null) {
                if (launcher != null) {
                    launcher.launch(intent)
                }
            }
        } catch (e: Exception) {
            val intent = Intent()
            intent.action = Intent.ACTION_MAIN
            intent.component = ComponentName(
                "com.android.settings",
                "com.android.settings.Settings"
            )
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            if (intent.resolveActivity(CommonUtils.getApplication().packageManager) != null) {
                if (launcher != null) {
                    launcher.launch(intent)
                }
            }
        }
    }

    override fun requestLocation(launcher: ActivityResultLauncher<Intent>?): Boolean {
        val intent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
        // Returns true whenever a location settings activity exists, even if launcher is null and
        // nothing is launched.
        return if (intent.resolveActivity(CommonUtils.getApplication().packageManager) != null) {
            if (launcher != null) {
                launcher.launch(intent)
            }
            true
        } else {
            false
        }
    }

    override fun setHotspotEnabled(isEnable: Boolean): Boolean {
        val bluetoothAdapter = BluetoothAdapterHolder.bluetoothAdapter.value
        val enabled = bluetoothAdapter?.isEnabled == true
        // Calls enable or disable only when the requested state differs and returns that call's
        // result; otherwise it returns the current state. For example, isEnable=false with
        // Bluetooth already off returns false.
        return if (isEnable && !enabled) {
            bluetoothAdapter?.enable() == true
        } else if (!isEnable && enabled) {
            bluetoothAdapter?.disable() == true
        } else {
            enabled
        }
    }

    // 切换 Wi-Fi 开关
    override fun requestHotspot(
        enable: Boolean,
        launcher: ActivityResultLauncher<Intent>?,
    ): Boolean {
        val wifiManager = CommonUtils.getApplication().applicationContext.getSystemService(
            Context.WIFI_SERVICE) as WifiManager
        // Returns whatever WifiManager.setWifiEnabled reports for the request.
        return wifiManager.setWifiEnabled(enable)
    }

    override fun requestWriteSettings(
        launcher: ActivityResultLauncher<Intent>?) {
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        // The package URI points the app-details screen at this application.
        val uri = Uri.fromParts(
            "package",
            CommonUtils.getApplication().packageName,
            null,
        )
        intent.data = uri
        if (intent.resolveActivity(CommonUtils.getApplication().packageManager) != null) {
            if (launcher != null) {
                launcher.launch(intent)
            }
        }
    }

    override fun configure(configuration: WifiConfiguration): Boolean {
        // Hands the configuration to the facade's controller and returns its start result.
        return HotspotFacade.controller
            .startHotspot(configuration)
    }

    override fun setWifiEnabled2(enable: Boolean) {
        val controller = HotspotFacade.controller
        controller.isRunning()
        HotspotFacade.callbackController.setEnabled(enable)
    }

    override fun launchSettings(launcher: ActivityResultLauncher<Intent>?) {

    }

}
