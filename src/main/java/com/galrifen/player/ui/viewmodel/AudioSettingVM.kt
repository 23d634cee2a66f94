/*
 * Backs an audio-folder settings list. It merges scanned folders and folders granted through SAF
 * into one list keyed by path, puts folders that are not displayed ahead of displayed ones, and
 * posts the result through allFolderLiveData. startObserveNotDisplay must run first: its two
 * observers keep a blacklist map and a whitelist map current, and isNotDisplay picks one of these
 * per folder. refreshAllFolder rebuilds audioFolderList, which the observers and the two ignore
 * setters repost while it is non-empty. permission asks the user for a folder grant, stores or
 * rejects it, then reloads audio and refreshes the list.
 */
package com.galrifen.player.ui.viewmodel

import android.content.Context
import android.net.Uri
import androidx.core.net.UriCompat
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.viewModelScope
import com.didiglobal.booster.instrument.c
import com.veltetor.videoplaymd.R
import com.galrifen.bs.AppGlobals
import com.galrifen.base.sp.SharedPreferencesUtils
import com.galrifen.base.utils.CommonUtils
import com.galrifen.feature.base.publish.PublishHostLocator
import com.galrifen.feature.xscoped.fas.FileCompatAPI
import com.galrifen.feature.xscoped.fas.SAFPermissionSaver
import com.galrifen.feature.xscoped.fas.api.FasApi
import com.galrifen.feature.xscoped.fas.api.FileAPI
import com.galrifen.feature.xscoped.fas.api.SAFFileAPI
import com.galrifen.media.MediaScope
import com.galrifen.md.config.IgnorePathRegistry
import com.galrifen.md.config.MediaConfig
import com.galrifen.md.constant.MediaType
import com.galrifen.md.database.entity.IgnorePath
import com.galrifen.md.database.entity.audio.AudioFolderInfo
import com.galrifen.md.database.entity.audio.MultiAudioFolder
import com.galrifen.md.datamanager.impl.AudioDataManager
import com.galrifen.md.datamanager.impl.syncAllFolderList
import com.galrifen.md.pendrive.impl.PenDriveManager
import com.galrifen.pl.base.utils.ToastUtils
import com.galrifen.player.base.vm.list.BaseListViewModel
import com.galrifen.player.utils.PrivacyFileHelper
import java.io.File
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class AudioSettingVM(context: Context) : BaseListViewModel<AudioFolderInfo>(context) {
    @JvmField
    val allFolderLiveData = MutableLiveData<List<AudioFolderInfo>>()
    /**
     * Last sorted result of refreshAllFolder. The two maps below are keyed by folder path and are
     * only ever replaced whole, never changed in place.
     */
    var audioFolderList = listOf<AudioFolderInfo>()
    var notDisplayBlacklistMap = mapOf<String, AudioFolderInfo>()
    var notDisplayWhitelistMap = mapOf<String, IgnorePath>()

    override fun listLiveData(owner: LifecycleOwner): LiveData<List<AudioFolderInfo>> {
        return allFolderLiveData
    }

    /**
     * Each entry is the separator, the device name and a colon, so a device named "ABCD" gives
     * "/ABCD:". It is read once from the current device value when startObserveNotDisplay runs and
     * stays empty until then. permission compares granted URIs against it.
     */
    @JvmField
    var usbPaths = listOf<String>()

    fun startObserveNotDisplay(owner: LifecycleOwner) {
        viewModelScope.launch(Dispatchers.IO) {
            usbPaths = PenDriveManager.devicesLiveData.value?.map {
                "${File.separator}${it.name}:"
            } ?: listOf()
        }

        AudioDataManager.dataSource.observe(owner, Observer {
            // A folder with a null path is stored under the key "" here.
            notDisplayBlacklistMap = LinkedHashMap<String, AudioFolderInfo>().apply {
                it?.forEach { folder ->
                    put(folder.path ?: "", folder)
                }
            }
            // The first emission, while nothing is cached, triggers a full rebuild. Later
            // emissions repost the cached list unchanged, without rescanning or re-sorting, so the
            // view re-reads isNotDisplay against the new map.
            if (audioFolderList.isEmpty()) {
                refreshAllFolder()
            } else {
                allFolderLiveData.postValue(audioFolderList)
            }
        })

        IgnorePathRegistry.whitelistAudioFolderConfig.getLiveData().observe(
            owner,
            {
                // Replaced on every whitelist emission; the same rebuild-or-repost rule as the
                // blacklist observer follows.
                notDisplayWhitelistMap = LinkedHashMap<String, IgnorePath>().apply {
                    it?.forEach { folder ->
                        put(folder.path, folder)
                    }
                }
                if (audioFolderList.isEmpty()) {
                    refreshAllFolder()
                } else {
                    allFolderLiveData.postValue(audioFolderList)
                }
            }
        )
    }

    /**
     * A lower index sorts first: plain folders get 2, no-media folders 3 and hidden folders 4. A
     * folder that is both hidden and no-media counts as hidden.
     */
    fun audioFolderSortIndex(folder: AudioFolderInfo): Int {
        return if (folder.isHidden) {
            4
        } else if (folder.isNoMedia) {
            3
        } else {
            2
        }
    }

    fun isUseWhitelist(folder: AudioFolderInfo): Boolean {
        // No-media folders use the whitelist only while AudioDataManager.isAudioLocked() is true,
        // and hidden folders only while isAudioSupported() is true. Every other folder uses the
        // blacklist.
        return (folder.isNoMedia && AudioDataManager.isAudioLocked()) || (folder.isHidden && AudioDataManager.isAudioSupported())
    }

    fun isNotDisplay(folder: AudioFolderInfo) =
        if (isUseWhitelist(folder)) {
            notDisplayWhitelistMap[folder.path] == null
        } else {
            notDisplayBlacklistMap[folder.path] != null
        }

    fun changeDisplay(folder: AudioFolderInfo) {
        // Folders without a path are left untouched. The store change is reported back through the
        // observers in startObserveNotDisplay, which repost the list.
        val oldPath = folder.path ?: return
        val isUseWhitelist = isUseWhitelist(folder)
        if (isNotDisplay(folder)) {
            if (isUseWhitelist) {
                IgnorePathRegistry.whitelistAudioFolderConfig.addIgnorePaths(listOf(oldPath))
            } else {
                AudioDataManager.addToBlacklist(listOf(oldPath))
            }
        } else {
            if (isUseWhitelist) {
                IgnorePathRegistry.whitelistAudioFolderConfig.deleteIgnorePaths(listOf(oldPath))
            } else {
                AudioDataManager.removeFromBlacklist(listOf(oldPath))
            }
        }
    }

    fun refreshAllFolder() {
        // The rebuild scans folders, drops inaccessible and privacy folders, loads and saves that
        // filtered list, merges entries that resolve to the same file path, adds SAF-granted
        // folders and posts the sorted result.
        viewModelScope.launch {
            var list = AudioDataManager.syncAllFolderList(false)
            // Keep only folders that can be accessed and are not privacy folders
            list = list.filter {
                c.logDebug("x_scoped", "XScopedStorageManager fileApi")
                val path = it.path ?: ""
                // URI paths are checked through SAFFileAPI. Plain paths use FileAPI only when the
                // file exists and is readable; otherwise the folder is dropped.
                val api: FasApi? = if (CommonUtils.isUriPath(path)) {
                    SAFFileAPI
                } else {
                    val file = File(path)
                    if (file.exists() && file.canRead()) FileAPI else null
                }
                (api?.isLocal(path) ?: false) &&
                        !PrivacyFileHelper.privacyVideoFolder.folderPaths.contains(it.path)
            }
            // Loading and saving use the filtered list before merging, so URI entries are passed
            // on in URI form.
            AudioDataManager.loadMultiFolderAudio(MultiAudioFolder(list))
            AudioDataManager.saveAll(list)
            val map = LinkedHashMap<String, AudioFolderInfo>()
            withContext(Dispatchers.IO) {
                // URI paths are turned into file paths so that a folder reached both by URI and by
                // plain path becomes one entry. A duplicate adds its audioCount to the first entry
                // seen, which is changed in place: "/sdcard/Music" with 3 files plus a URI that
                // resolves to it with 2 files gives one entry with 5. URIs that do not resolve are
                // dropped.
                list.forEach {
                    var path = it.path ?: return@forEach
                    if (CommonUtils.isUriPath(path)) {
                        c.logDebug("x_scoped", "XScopedStorageManager fileApi")
                        path = FileCompatAPI.uriToPath(Uri.parse(path)) ?: return@forEach
                    }
                    val oldFolderInfo = map[path] ?: run {
                        map[path] = it
                        return@forEach
                    }
                    oldFolderInfo.audioCount += it.audioCount
                }

                //如果是永久权限版本就显示权限过的文件夹
                if (CommonUtils.needsAllFilesAccess()) {
                    c.logDebug("x_scoped", "XScopedStorageManager sAFPermissionQuery")
                    // Granted folders already in the map keep their entry and count; the others
                    // are added with only a path set.
                    SAFPermissionSaver.getAllDocumentFiles().forEach {
                        c.logDebug("x_scoped", "XScopedStorageManager fileApi")
                        val folderPath = FileCompatAPI.uriToPath(it.value.uri) ?: return@forEach
                        // 跳过privacy文件夹
                        if (it.key == "privacy") return@forEach
                        if (map[folderPath] != null) return@forEach
                        map[folderPath] = AudioFolderInfo(path = folderPath)
                    }
                }
            }
            // Assigned after the IO block returns, so observers that repost the cache see either
            // the old list or the complete new one.
            audioFolderList = sort(map.values.toList())
            allFolderLiveData.postValue(audioFolderList)
        }
    }

    fun isIgnoreNoMedia(isIgnore: Boolean) {
        // 更新配置
        if (MediaConfig.isIgnoreNoMedia(MediaType.AUDIO) != isIgnore) {
            // The config update runs only when the value changes, on MediaScope.scope rather than
            // viewModelScope. The repost below does not wait for it, so it sends the list from the
            // last rebuild.
            MediaScope.scope.launch {
                AudioDataManager.isIgnoreNoMediaCoroutine(isIgnore)
            }
        }

        allFolderLiveData.postValue(audioFolderList)
    }

    fun setIgnoreHideFile(isIgnore: Boolean) {
        // 更新配置
        if (MediaConfig.isIgnoreHideFile(MediaType.AUDIO) != isIgnore) {
            // Same pattern as isIgnoreNoMedia, for hidden files.
            MediaScope.scope.launch {
                AudioDataManager.setIgnoreHideFileCoroutine(isIgnore)
            }
        }

        allFolderLiveData.postValue(audioFolderList)
    }

    /**
     * Folders are split into not-displayed and displayed, and each part is sorted by
     * audioFolderSortIndex. sortWith is stable, so equal indices keep their input order. Hidden A,
     * plain B (both not displayed) and no-media C (displayed) give B, A, C.
     */
    fun sort(list: List<AudioFolderInfo>): List<AudioFolderInfo> {
        val comparator = Comparator<AudioFolderInfo> { t1, t2 ->
            audioFolderSortIndex(t1).compareTo(audioFolderSortIndex(t2))
        }
        val disableList = mutableListOf<AudioFolderInfo>()
        val enableList = mutableListOf<AudioFolderInfo>()
        list.forEach {
            if (isNotDisplay(it)) {
                disableList.add(it)
            } else {
                enableList.add(it)
            }
        }
        disableList.sortWith(comparator)
        enableList.sortWith(comparator)
        return disableList + enableList
    }

    /**
     * The separator is appended to the trimmed parent, so "/a/b" and "/a/b/c" count as under
     * "/a/b/" but "/a/bc" does not. An empty parent never matches, so grants whose path could not
     * be resolved never block or cover anything.
     */
    private fun isSameOrUnder(path: String, parent: String): Boolean =
        parent.isNotEmpty() &&
                (path == parent || path.startsWith(parent.trimEnd('/') + File.separator))

    fun permission(activity: FragmentActivity) {
        viewModelScope.launch {
            // The uuid is passed to SAFFileAPI.permission and used as a preference key afterwards:
            // it is left out of the existing grants and removed from "saf_uri" when the folder is
            // on a USB device.
            val uuid = UUID.randomUUID().toString()
            c.logDebug("x_scoped", "XScopedStorageManager safApi")
            val documentFile = SAFFileAPI
                .permission(activity, uuid, null)
            // A null document or URI ends the flow with no toast.
            val uriString = documentFile?.uri?.toString() ?: return@launch
            val safeUri = UriCompat.toSafeString(Uri.parse(uriString))
            if (usbPaths.none { safeUri.contains(it, true) }) {
                c.logDebug("x_scoped", "XScopedStorageManager fileApi")
                val filePath = FileCompatAPI.uriToPath(documentFile.uri) ?: ""
                c.logDebug("x_scoped", "XScopedStorageManager sAFPermissionQuery")
                val oldPermission =
                    SAFPermissionSaver.getAllPermissions().map {
                        if (it.key != uuid) {
                            c.logDebug("x_scoped", "XScopedStorageManager fileApi")
                            Pair(it.key, FileCompatAPI.uriToPath(it.value) ?: "")
                        } else {
                            null
                        }
                    }.filterNotNull()
                // A folder equal to or under an existing grant is refused with a toast before
                // anything is changed.
                if (oldPermission.any { isSameOrUnder(filePath, it.second) }) {
                    ToastUtils.showToast(AppGlobals.context.getString(R.string.a8t))
                    return@launch
                }
                // Existing grants equal to or under the new folder have their "saf_uri" entries
                // removed by key. The preferences object is created on first use.
                oldPermission.forEach {
                    if (isSameOrUnder(it.second, filePath)) {
                        c.logDebug("x_scoped", "XScopedStorageManager sAFPermissionQuery")
                        if (SAFPermissionSaver.sharedPreferences == null) {
                            SAFPermissionSaver.sharedPreferences =
                                SharedPreferencesUtils.getSharedPreferences(AppGlobals.context, "saf_uri")
                        }
                        SAFPermissionSaver.sharedPreferences!!.edit().remove(it.first).apply()
                    }
                }
                val format = AppGlobals.context.getString(R.string.a66)
                c.logDebug("x_scoped", "XScopedStorageManager fileApi")
                val toast = String.format(
                    format,
                    (FileCompatAPI.uriToPath(documentFile.uri) ?: "")
                )
                ToastUtils.showToast(toast)
                PublishHostLocator.getHostBuilder("authorize_success")
                    .put("from", "audio_folder")
                    .send()
                // Both refreshAllFolder calls launch separate coroutines, so they can overlap.
                // Only the second starts after join has waited for the new folder's audio to load
                // and refreshAudio has been called.
                refreshAllFolder()
                val list = MultiAudioFolder(
                    listOf(AudioFolderInfo(path = uriString))
                )
                AudioDataManager.loadMultiFolderAudio(list).join()
                AudioDataManager.refreshAudio("home_audio")
                refreshAllFolder()
            } else {
                // The granted folder is on a USB device, so its preference entry under the uuid is
                // removed and a toast is shown instead.
                c.logDebug("x_scoped", "XScopedStorageManager sAFPermissionQuery")
                if (SAFPermissionSaver.sharedPreferences == null) {
                    SAFPermissionSaver.sharedPreferences =
                        SharedPreferencesUtils.getSharedPreferences(AppGlobals.context, "saf_uri")
                }
                SAFPermissionSaver.sharedPreferences!!.edit().remove(uuid).apply()
                val toast = AppGlobals.context.getString(R.string.ael)
                ToastUtils.showToast(toast)
            }
        }
    }
}
