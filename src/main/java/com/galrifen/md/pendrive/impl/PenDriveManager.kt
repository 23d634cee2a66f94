/*
 * Singleton that tracks the attached pen drives. init gets the storage and USB system services,
 * registers a receiver for USB attach and detach broadcasts, and runs a first query. Each
 * broadcast reruns the query on MediaScope, waits for it to finish, and then calls usbListeners on
 * the main thread. A query scans on the IO dispatcher and keys the devices by fsUuid. Only when
 * the set of keys changes does it replace devices and post a size-sorted list to devicesLiveData.
 */
package com.galrifen.md.pendrive.impl

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.hardware.usb.UsbManager
import android.os.storage.StorageManager
import androidx.lifecycle.MutableLiveData
import com.galrifen.media.MediaScope
import com.galrifen.md.pendrive.PendriveManager
import com.galrifen.md.pendrive.PendriveObserver
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.Locale

/**
 * 监听U盘的插入和拔出，并维护当前的U盘列表
 */
internal object PenDriveManager {

    /**
     * Assigned in init; reading it before init throws UninitializedPropertyAccessException.
     */
    lateinit var storageManager: StorageManager
    lateinit var usbManager: UsbManager
    private var initialized = false
    private var queryJob: Job? = null
    /**
     * USB device count recorded at the end of the previous broadcast; it decides whether an attach
     * event is reported.
     */
    private var lastDeviceCount = 0

    /**
     * A volume's type is lowercased before being compared with this list; init replaces the whole
     * list when it is given a non-null one.
     */
    private var supportedFileSystems = listOf("fat", "fat12", "fat16", "fat32", "vfat", "ffs", "hfs", "hpfs", "jfs", "ltfs", "lustre", "lustre", "ocfs", "ocfs2", "pramfs")
    var devices: Map<String, PenDriveDevice> = LinkedHashMap()
    val usbListeners = mutableListOf<PendriveObserver>()
    val devicesLiveData = MutableLiveData<List<PendriveManager>>()

    private val usbReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            MediaScope.scope.launch {
                when (intent.action) {
                    UsbManager.ACTION_USB_DEVICE_ATTACHED -> {
                        com.didiglobal.booster.instrument.c.logDebug("xmedia", "action_usb_device_attached")
                        // Reports only when the count differs from the one recorded at the last
                        // broadcast, so a repeated attach with an unchanged count sends nothing.
                        if (lastDeviceCount != usbManager.deviceList.size) {
                            com.galrifen.feature.base.publish.PublishHostLocator.getHostBuilder("external_storage").put("act", "attached").build()
                        }
                        queryDeviceAndNotifyIfNeed()
                        // Waits for the query just launched, so the listeners run after devices
                        // has been updated.
                        queryJob?.join()

                        withContext(Dispatchers.Main) {
                            usbListeners.forEach { it.onDetached() }
                        }
                    }

                    UsbManager.ACTION_USB_DEVICE_DETACHED -> {
                        com.didiglobal.booster.instrument.c.logDebug("xmedia", "action_usb_device_detached")

                        queryDeviceAndNotifyIfNeed()
                        queryJob?.join()

                        withContext(Dispatchers.Main) {
                            usbListeners.forEach { it.onAttached() }
                        }
                    }
                }
                // Recorded after the query has finished, so the next attach is compared against
                // this count.
                lastDeviceCount = usbManager.deviceList.size
            }
        }
    }

    fun init(context: Context, supportedFileSystems: List<String>?) {
        // Repeated calls do nothing, so the receiver is registered only once.
        if (initialized) return
        initialized = true
        storageManager =
            context.getSystemService(Context.STORAGE_SERVICE) as StorageManager
        usbManager = context.getSystemService(Context.USB_SERVICE) as UsbManager
        val usbFilter = IntentFilter().apply {
            addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED)
            addAction(UsbManager.ACTION_USB_DEVICE_DETACHED)
        }
        context.registerReceiver(usbReceiver, usbFilter)
        queryDeviceAndNotifyIfNeed()
        supportedFileSystems?.let {
            PenDriveManager.supportedFileSystems = it
        }
    }

    fun isSupportedFileSystem(type: String?): Boolean {
        // For example, "VFAT" becomes "vfat" and is accepted by the default list.
        return type!!.lowercase(Locale.ENGLISH) in supportedFileSystems
    }

    fun queryDeviceAndNotifyIfNeed() {
        // 取消未完成的查询
        queryJob?.cancel()
        // Only the newest query can publish: the previous job is cancelled above, and the scan
        // result is dropped when this launch's scope is no longer active.
        queryJob = MediaScope.scope.launch {
            val coroutineScope = this
            withContext(Dispatchers.IO) {
                usbScanCoroutine { usbIdList ->
                    if (coroutineScope.isActive) {
                        // 已存在的设备沿用旧对象
                        val newDevices = usbIdList.map { currentDevice ->
                            devices[currentDevice.fsUuid] ?: currentDevice
                        }.associate { it.fsUuid to it }
                        // Comparing the key sets in both directions means that the same count with
                        // different uuids still counts as a change. Objects that change under the
                        // same keys do not publish.
                        val newKeys = newDevices.keys
                        val oldKeys = devices.keys
                        if (!oldKeys.containsAll(newKeys) ||
                            !newKeys.containsAll(oldKeys)
                        ) {
                            // Devices that are already known keep their old objects, so state held
                            // in them survives a rescan.
                            devices = newDevices
                            // 通知UI刷新一次
                            devicesLiveData.postValue(newDevices.values.toList().sortedWith(PendriveSizeComparator.INSTANCE))
                        }
                    }
                }
            }
        }
    }

    /**
     * Null when no current device has that fsUuid.
     */
    fun getDevice(devicesKey: String): PendriveManager? = devices[devicesKey]
}
