/*
 * Serves as the app's single entry point for file transfer. Display values go to an optional
 * delegate, with fixed fallbacks when none is set. Session starts go to a replaceable controller.
 * Listener registration writes straight into the shared lists held by the profile, send-profile
 * and transfer-item managers. Sending reads the sender identity from
 * FileTransferManager.defaultOptions, which TransferSessionStarter fills when a session starts.
 * Connection URLs, the save location and its persisted display form are also produced here.
 */
package com.elvino.file.transfer.controller

import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.SystemClock
import com.galrifen.base.utils.GsonUtils
import com.elvino.common.CommonUtils
import com.elvino.common.SharedPrefs
import com.elvino.common.protocol.BtScanInfo
import com.elvino.common.protocol.ProtocolCodec
import com.elvino.file.transfer.listener.ProtocolListListener
import com.elvino.file.transfer.listener.TransferActionListener
import com.elvino.file.transfer.listener.TransferDisplayProvider
import com.elvino.file.transfer.listener.ViewModelListListener
import com.elvino.file.transfer.listener.ViewModelMapListener
import com.elvino.file.transfer.manager.ProfileManager
import com.elvino.file.transfer.manager.SendProfileManager
import com.elvino.file.transfer.manager.TransferItemManager
import com.elvino.file.transfer.protocol.AddTaskCallback
import com.elvino.file.transfer.protocol.FileTransferManager
import com.elvino.file.transfer.protocol.StopProtocolTask
import com.elvino.file.transfer.protocol.TransferFile
import com.elvino.file.transfer.protocol.TransferObject
import com.elvino.file.transfer.protocol.TransferTaskItem
import com.elvino.file.transfer.protocol.TransferTypeComparator
import com.elvino.file.transfer.protocol.tcp.TcpTransferManager
import com.elvino.file.transfer.protocol.utils.TransferUtils
import com.elvino.file.transfer.protocol.viewmodel.UserProfile
import java.io.File
import java.util.Random
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

object TransferFacade : TransferDisplayProvider, TransferController {

    /**
     * Supplies every TransferDisplayProvider value; while it is null, each getter below returns
     * its fallback: device model, 0, empty string, false or no drawable.
     */
    @JvmField
    var delegate: TransferDisplayProvider? = null

    /**
     * Starts as TransferSessionStarter, and assigning another TransferController changes what
     * startSession does.
     */
    @JvmField
    var defaultController: TransferController = TransferSessionStarter()

    override fun getPackageName(): String {
        // Without a delegate the device model is used as the name, and TransferSessionStarter
        // stores this value as the sender's username.
        return delegate?.getPackageName() ?: Build.MODEL
    }

    override fun getVersion(): Int {
        return delegate?.getVersion() ?: 0
    }

    override fun getTitle(): String {
        return delegate?.getTitle() ?: ""
    }

    override fun getSubtitle(): String {
        return delegate?.getSubtitle() ?: ""
    }

    override fun resolveLabel(objectJson: String): String {
        return delegate?.resolveLabel(objectJson) ?: ""
    }

    override fun isVisible(): Boolean {
        return delegate?.isVisible() ?: false
    }

    override fun isEnabled(): Boolean {
        return delegate?.isEnabled() ?: false
    }

    override fun applyExtras(action: String, map: MutableMap<String, String>) {
        delegate?.applyExtras(action, map)
    }

    override fun loadIcon(context: Context, path: String, channelId: Int, id: Int): Drawable? {
        return delegate?.loadIcon(context, path, channelId, id)
    }

    override fun loadBadge(context: Context, url: String, channelId: Int, id: Int): Drawable? {
        return delegate?.loadBadge(context, url, channelId, id)
    }

    /**
     * Adds the listener only once, and if sessions already exist it pushes the current map at
     * once, so a late subscriber does not wait for the next change.
     */
    fun addSessionListener(listener: ViewModelMapListener) {
        val listeners = SendProfileManager.sendProfileListeners
        if (!listeners.contains(listener)) {
            listeners.add(listener)
            val sessionMap = SendProfileManager.sendProfileMap
            if (sessionMap.isNotEmpty()) {
                listener.onViewModelsChanged(sessionMap)
            }
        }
    }

    /**
     * Uses the same add-once-and-replay rule as addSessionListener, applied to the transfer item
     * list.
     */
    fun addTransferListener(listener: ProtocolListListener) {
        val listeners = TransferItemManager.transferItemListeners
        if (!listeners.contains(listener)) {
            listeners.add(listener)
            val transferList = TransferItemManager.transferItems
            if (transferList.isNotEmpty()) {
                listener.onProtocolsChanged(transferList)
            }
        }
    }

    /**
     * Unlike the two methods above, no current state is replayed, so the listener hears only later
     * updates.
     */
    fun addUpdateListener(updateListener: ViewModelListListener) {
        val listeners = ProfileManager.userProfileUpdateListeners
        if (!listeners.contains(updateListener)) {
            listeners.add(updateListener)
        }
    }

    fun buildConnectUrl(
        host: String,
        currentSSID: String,
        password: String,
        userName: String,
        randomPort: Int,
        isHotspot: Boolean
    ): String {
        Random().nextInt(10)
        val name = if (userName.length < 4) {
            UUID.randomUUID().run {
                toString()
            }
        } else {
            userName
        }.substring(0, 4)
        val ip = CommonUtils.getLocalIp()
        // Hotspot links carry this device's local IP. Other links are appended to the given host,
        // add the t=1 and d=1 parameters and carry no IP. In both, the password passes through
        // ProtocolCodec.encodePassword instead of appearing as entered.
        return if (isHotspot) {
            String.format("http://transfer.example/?sid=%s&ps=%s&ip=%s&pi=%d", currentSSID, ProtocolCodec.encodePassword(password), ip, randomPort)
        } else {
            String.format("$host?t=1&d=1&sid=%s&ps=%s&pi=%d", currentSSID, ProtocolCodec.encodePassword(password), randomPort)
        }
    }

    /**
     * Gives the same two URL shapes as buildConnectUrl, but takes SSID, password, IP and port from
     * a scanned BtScanInfo instead of from the local device.
     */
    fun buildShareUrl(
        host: String,
        btScanInfoD: BtScanInfo
    ): String {
        return if (btScanInfoD.isHotspot) {
            String.format(
                "http://transfer.example/?sid=%s&ps=%s&ip=%s&pi=%d",
                btScanInfoD.sid,
                ProtocolCodec.encodePassword(btScanInfoD.password),
                btScanInfoD.ip,
                btScanInfoD.port
            )
        } else {
            String.format(
                "$host?t=1&d=1&sid=%s&ps=%s&pi=%d",
                btScanInfoD.sid,
                ProtocolCodec.encodePassword(btScanInfoD.password),
                btScanInfoD.port
            )
        }
    }

    fun getUserProfiles(): List<UserProfile> {
        // Returns a new list, so callers cannot change the manager's list through the result.
        return ProfileManager.userProfileList.toList()
    }

    fun runAsync(where: String, debug: Boolean, block: (() -> Unit)?) {
        // Runs in the global scope on the IO dispatcher, so the work is not tied to the caller's
        // lifecycle; a null block becomes a no-op so StopProtocolTask still runs with its where
        // and debug arguments.
        GlobalScope.launch(Dispatchers.IO) { StopProtocolTask(block ?: {}, where, debug).run() }
    }

    fun removeUpdateListener(updateListener: ViewModelListListener) {
        val listeners = ProfileManager.userProfileUpdateListeners
        if (listeners.contains(updateListener)) {
            listeners.remove(updateListener)
        }
    }

    /**
     * Builds one send task for a peer and hands it to the TCP layer. Every object shares one
     * wall-clock timestamp with the task, and objects are sorted by TransferTypeComparator before
     * bucketing, so each type list keeps that order.
     */
    fun sendFiles(userProfile: UserProfile, transferFileList: List<TransferFile>) {
        val transferObjectList = ArrayList<TransferObject>()
        val currentTimeMillis = System.currentTimeMillis()
        transferFileList.map { file ->
            TransferObject(
                FileTransferManager.defaultOptions.fromSid,
                FileTransferManager.defaultOptions.fromDid,
                userProfile.sid,
                userProfile.did,
                file.filepath,
                null,
                file.displayName,
                file.type,
                file.filesize,
                0L,
                0,
                currentTimeMillis,
                file.objectJson,
                0,
                null
            )
        }.sortedWith(TransferTypeComparator()).toCollection(transferObjectList)
        val transferFileTaskItem = TransferTaskItem(userProfile)
        transferFileTaskItem.isSender = true
        val optionParams = FileTransferManager.defaultOptions
        transferFileTaskItem.fromSid = optionParams.fromSid
        transferFileTaskItem.fromDid = optionParams.fromDid
        transferFileTaskItem.toSid = userProfile.sid
        transferFileTaskItem.toDid = userProfile.did
        transferFileTaskItem.timestamp = currentTimeMillis
        // Bumps the peer's send count and its last-send time, then notifies profile listeners
        // before the request goes out; elapsedRealtime is monotonic and cannot be compared with
        // the wall-clock timestamp above.
        userProfile.sendCount++
        userProfile.lastSendTime = SystemClock.elapsedRealtime()
        ProfileManager.dispatchUpdated()
        for (transferObject in transferObjectList) {
            // The total is the plain sum of file sizes, e.g. files of 300 and 700 bytes give 1000.
            transferFileTaskItem.totalSize = transferFileTaskItem.totalSize + transferObject.fileSize
            // Types 0 to 3 each have their own list, every other type goes into the last one
            val index = when (transferObject.type) {
                0 -> 0
                1 -> 1
                2 -> 2
                3 -> 3
                else -> 4
            }
            // itemList must hold at least five lists for index 4 to be valid.
            transferFileTaskItem.itemList[index].add(transferObject)
        }
        transferFileTaskItem.genViewItems(userProfile)
        com.didiglobal.booster.instrument.c.logInfo(FileTransferManager.TAG, "startSendFiles start ${transferFileTaskItem.fromSid}")
        // Request code 1001 carries the whole task as JSON, and AddTaskCallback is given the same
        // task item object.
        TcpTransferManager.sendRequest(userProfile, 1001, GsonUtils.toJson(transferFileTaskItem), AddTaskCallback(transferFileTaskItem))
    }

    /**
     * Creates the folder when missing, stores the path, then derives a shorter display path and
     * the save_on_sdcard flag; it returns true in every case.
     */
    fun setSavePath(path: String): Boolean {
        val dir = File(path)
        if (!dir.exists()) {
            dir.mkdirs()
        }
        TransferUtils.savePath = path
        SharedPrefs.putString("save_path", path)
        // The external share path counts as internal storage, so the display path becomes the
        // internal share path and the flag is 0.
        if (TransferUtils.savePath == TransferUtils.getExternalSharePath()) {
            TransferUtils.displayPath = TransferUtils.getInternalSharePath()
            SharedPrefs.putString("display_save_path", TransferUtils.displayPath)
            TransferUtils.saveOnSdcard = 0
        } else {
            var str = TransferUtils.savePath
            val mediaEnd = str.indexOf("Android")
            // Trims everything before "Android", e.g. /storage/1A2B-3C4D/Android/data/app becomes
            // SDCard/Android/data/app. A path that lacks "Android" or starts with it is shown
            // unchanged.
            if (mediaEnd > 0) {
                str = "SDCard" + File.separator + str.substring(mediaEnd)
            }
            TransferUtils.displayPath = str
            SharedPrefs.putString("display_save_path", str)
            TransferUtils.saveOnSdcard = 1
        }
        SharedPrefs.putInt("save_on_sdcard", TransferUtils.saveOnSdcard)
        return true
    }

    override fun startSession(hotspotStart: Boolean, ip: String?, show: Boolean, listener: TransferActionListener?) {
        // Forwards the call unchanged, so replacing defaultController redirects every session
        // start made through the facade.
        defaultController.startSession(hotspotStart, ip, show, listener)
    }

    fun clearFlag() {
        FileTransferManager.flag = false
    }
}
