/*
 * Sets up the file-transfer stack and keeps the transfer service in step with app visibility and
 * transfer state. Constructing the task registers it on the process lifecycle. While a transfer is
 * active, going to the background restarts TransferService with mode 1, and coming to the
 * foreground restarts it with mode 2 once background resources were released. run builds the Room
 * database, wires it into DatabaseHolder and creates the save folder under external storage. It
 * then configures discovery and Bluetooth scanning, attaches TransferHelper's listeners once each
 * and observes transfer state through TransferStateObserver.
 */
package com.galrifen.player.common.init

import android.app.Application
import android.content.Intent
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.Observer
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.room.Room
import com.veltetor.videoplaymd.R
import com.galrifen.bs.CommonEnv
import com.galrifen.extfile.ExtFileHelper
import com.galrifen.pl.base.utils.PluginState
import com.galrifen.player.common.DeviceInfoProvider
import com.galrifen.player.common.DiscoveryListener
import com.galrifen.player.common.alpha.BaseTask
import com.galrifen.player.transfer.TransferHelper
import com.galrifen.player.transfer.service.TransferNotificationHelper
import com.galrifen.player.transfer.service.TransferService
import com.elvino.common.CommonUtils
import com.elvino.common.bluetooth.BluetoothScanner
import com.elvino.file.transfer.controller.TransferFacade
import com.elvino.file.transfer.manager.ProfileManager
import com.elvino.file.transfer.manager.TransferItemManager
import com.elvino.file.transfer.protocol.db.DatabaseHolder
import com.elvino.file.transfer.protocol.db.TransferObjectDatabase
import com.zalretra.core.WifiCoreConfig
import java.io.File

class TransferInitTask(private val application: Application) :
    BaseTask("Transfer", true), LifecycleObserver {

    /**
     * Registering in init means lifecycle events arrive even before run executes; each new
     * instance adds another observer.
     */
    init {
        ProcessLifecycleOwner.get().lifecycle.addObserver(this)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onStart() {
        if (TransferHelper.backgroundReleased && TransferHelper.isActive()) {
            TransferService.start(CommonEnv.getContext(), 2)
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onStop() {
        if (TransferHelper.isActive()) {
            TransferService.start(CommonEnv.getContext(), 1)
        }
    }

    override fun run() {
        CommonUtils.application = application
        val database = Room.databaseBuilder(
            application,
            TransferObjectDatabase::class.java,
            "elvino_file_transfer_db"
        ).allowMainThreadQueries().build()
        DatabaseHolder.database = database
        DatabaseHolder.transferObjectDao = database.transferObjectDao()
        DatabaseHolder.database.shareItObjectDao()
        TransferFacade.delegate = DeviceInfoProvider()

        val externalStorage = ExtFileHelper.externalStoragePath()
        // The folder takes the app's visible label as its name, so the path follows whatever label
        // the package manager returns.
        val appName = application.applicationInfo.loadLabel(
            application.packageManager
        ).toString()
        var appFolder = File(externalStorage, appName)
        if (!appFolder.exists()) {
            appFolder.mkdirs()
        }
        val transferFolder = File(appFolder, "transfer")
        if (!transferFolder.exists()) {
            transferFolder.mkdirs()
        }
        TransferFacade.setSavePath(transferFolder.absolutePath)

        WifiCoreConfig.discoveryListener = DiscoveryListener()
        BluetoothScanner.scanInterval = 6000L

        val updateListener = TransferHelper.profileListener
        // The contains checks keep repeated runs from adding the same listener twice.
        if (!ProfileManager.userProfileUpdateListeners.contains(updateListener)) {
            ProfileManager.userProfileUpdateListeners.add(updateListener)
        }
        val transferListener = TransferHelper.transferListener
        // The replay below happens only on first attachment, so a repeated run does not deliver
        // the current items again.
        if (!TransferItemManager.transferItemListeners.contains(transferListener)) {
            TransferItemManager.transferItemListeners.add(transferListener)
            // Hand the items already known to the newly added listener
            val transferObjects = TransferItemManager.transferItems
            if (transferObjects.isNotEmpty()) {
                transferListener.onProtocolsChanged(transferObjects)
            }
        }

        // observeForever has no lifecycle owner, so the observer stays attached until it is
        // explicitly removed.
        TransferHelper.stateLiveData.observeForever(TransferStateObserver)
    }

    /**
     * State 0 stops the service and, unless the plugin is inactive after a background release,
     * posts a connection-interrupted notification. State 1 starts the service in mode 0, and other
     * values are ignored.
     */
    object TransferStateObserver : Observer<Int> {
        override fun onChanged(t: Int) {
            when (t) {
                0 -> {
                    CommonEnv.getContext().stopService(
                        Intent(
                            CommonEnv.getContext(),
                            TransferService::class.java
                        )
                    )
                    // Checked after stopService, so the service stops on every 0 and only the
                    // notification is skipped.
                    if (!PluginState.getState().isActive && TransferHelper.backgroundReleased) {
                        return
                    }
                    TransferNotificationHelper.instance.buildNotification(
                        CommonEnv.getContext(),
                        CommonEnv.getContext().getString(R.string.connection_interrupted),
                        true
                    )
                }
                1 -> {
                    TransferService.start(CommonEnv.getContext(), 0)
                }
            }
        }

    }

}
