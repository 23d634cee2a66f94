/*
 * Backs a video folder settings list: it builds the folder list, handles storage-access grants for
 * new folders, and tracks whether each folder is shown. refreshAllFolder leaves out privacy
 * folders, merges entries that resolve to the same path and adds granted tree folders. It then
 * sorts the result and posts it to allFolderLiveData. permission asks for a document tree and
 * rejects USB trees. It also drops older grants nested inside the new one, then syncs and
 * refreshes. startObserveNotDisplay fills usbPaths and the two maps that isNotDisplay reads, so it
 * should run before permission or the USB check matches nothing.
 */
package com.galrifen.player.ui.viewmodel

import android.content.Context
import android.net.Uri
import androidx.core.net.UriCompat
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.didiglobal.booster.instrument.c
import com.veltetor.videoplaymd.R
import com.galrifen.bs.CommonEnv
import com.galrifen.base.sp.SharedPreferencesUtils
import com.galrifen.base.utils.CommonUtils
import com.galrifen.feature.base.publish.PublishHostLocator
import com.galrifen.feature.xscoped.fas.FileCompatAPI
import com.galrifen.feature.xscoped.fas.SAFPermissionSaver
import com.galrifen.feature.xscoped.fas.api.SAFFileAPI
import com.galrifen.media.MediaScope
import com.galrifen.md.config.IgnorePathRegistry
import com.galrifen.md.config.MediaConfig
import com.galrifen.md.constant.MediaType
import com.galrifen.md.database.entity.IgnorePath
import com.galrifen.md.database.entity.video.MultiVideoFolder
import com.galrifen.md.database.entity.video.VideoFolderInfo
import com.galrifen.md.datamanager.impl.VideoDataManager
import com.galrifen.md.pendrive.impl.PenDriveManager
import com.galrifen.player.base.vm.list.BaseListViewModel
import com.galrifen.player.utils.PrivacyFileHelper
import com.galrifen.pl.base.utils.ToastUtils
import java.io.File
import java.util.Locale
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class VideoSettingVM(context: Context) : BaseListViewModel<VideoFolderInfo>(context) {
    /**
     * Posted by refreshAllFolder and re-posted unchanged by the toggles and observers;
     * listLiveData hands out this same object.
     */
    val allFolderLiveData = MutableLiveData<List<VideoFolderInfo>>()
    /**
     * Holds the last sorted result; while it is empty the observers run a full refresh instead of
     * re-posting it.
     */
    var videoFolderList: List<VideoFolderInfo> = listOf()

    /**
     * Keyed by folder path; in blacklist mode a folder counts as not displayed when its path is
     * present here.
     */
    var notDisplayBlacklistMap: Map<String, VideoFolderInfo> = mapOf()
    /**
     * In whitelist mode a folder counts as not displayed when its path is absent from this map.
     */
    var notDisplayWhitelistMap: Map<String, IgnorePath> = mapOf()
    /**
     * Each entry is separator plus device name plus colon, so a device named "ABCD" gives
     * "/ABCD:", matched case-insensitively inside the granted URI.
     */
    var usbPaths = listOf<String>()

    fun permission(activity: FragmentActivity) {
        viewModelScope.launch {
            // The random id keys this request's grant among the saved permissions, so it can be
            // removed by id and left out of the comparison loop below.
            val requestId = UUID.randomUUID().toString()
            c.logDebug("x_scoped", "XScopedStorageManager safApi")
            // A null document or URI ends the coroutine with no toast and no refresh.
            val documentFile = SAFFileAPI.permission(activity, requestId, null) ?: return@launch
            val uri = documentFile.uri?.toString() ?: return@launch
            val safeStringUri = UriCompat.toSafeString(Uri.parse(uri))
            val isUsbUri = usbPaths.any { safeStringUri.contains(it, ignoreCase = true) }
            if (isUsbUri) {
                c.logDebug("x_scoped", "XScopedStorageManager sAFPermissionQuery")
                // Lazily opens the "saf_uri" preferences and caches them on SAFPermissionSaver;
                // removing requestId there drops the grant just made for the USB tree.
                val preferences = SAFPermissionSaver.sharedPreferences
                    ?: SharedPreferencesUtils.getSharedPreferences(CommonEnv.getContext(), "saf_uri").also {
                        SAFPermissionSaver.sharedPreferences = it
                    }
                preferences.edit().remove(requestId).apply()
                ToastUtils.showToastWithDuration(CommonEnv.getContext().getString(R.string.not_support_authorization))
            } else {
                c.logDebug("x_scoped", "XScopedStorageManager fileApi")
                // An unmappable URI gives an empty path, which disables the nested-grant removal
                // check below.
                val requestPath = FileCompatAPI.uriToPath(documentFile.uri) ?: ""
                c.logDebug("x_scoped", "XScopedStorageManager sAFPermissionQuery")
                val existPermissionMap = SAFPermissionSaver.getAllPermissions()
                val pathIdList = arrayListOf<Pair<String, String>>()
                for ((id, u) in existPermissionMap) {
                    if (id != requestId) {
                        c.logDebug("x_scoped", "XScopedStorageManager fileApi")
                        val existPermissionPath = FileCompatAPI.uriToPath(u) ?: ""
                        pathIdList.add(id to existPermissionPath)
                    }
                }
                // Adding a trailing slash makes this a whole-segment test: "/a/Movies/Clips/"
                // starts with "/a/Movies/", but "/a/Movies/" does not start with "/a/Mov/", so
                // sibling names with a shared prefix do not count.
                val existPermission = pathIdList.any { it.second.isNotEmpty() && "$requestPath/".startsWith(it.second.trimEnd('/') + "/", ignoreCase = true) }
                if (existPermission) {
                    // 请求的目录已经获得过授权
                    ToastUtils.showToastWithDuration(CommonEnv.getContext().getString(R.string.have_authorized))
                } else {
                    // 移除被新授权目录包含的旧授权
                    for ((id, existPermissionPath) in pathIdList) {
                        // This is the reverse test: an older grant whose path lies inside the
                        // newly granted tree is removed from the saved permissions.
                        if (requestPath.isNotEmpty() && "$existPermissionPath/".startsWith(requestPath.trimEnd('/') + "/", ignoreCase = true)) {
                            c.logDebug("x_scoped", "XScopedStorageManager sAFPermissionQuery")
                            val preferences = SAFPermissionSaver.sharedPreferences
                                ?: SharedPreferencesUtils.getSharedPreferences(CommonEnv.getContext(), "saf_uri").also {
                                    SAFPermissionSaver.sharedPreferences = it
                                }
                            preferences.edit().remove(id).apply()
                        }
                    }
                    // 授权目录成功
                    var tips = CommonEnv.getContext().getString(R.string.authorized_successfully)
                    // Inserts the resolved path into the localized success message.
                    tips = String.format(tips, requestPath)
                    ToastUtils.showToastWithDuration(tips)

                    PublishHostLocator.getHostBuilder("authorize_success")
                        .put("from", "video_folder")
                        .report()

                    // The first refresh shows the new folder at once; refreshAllFolder launches
                    // its own coroutine and is not awaited.
                    refreshAllFolder()

                    // Syncs using the raw tree URI string rather than the resolved path.
                    val folders = MultiVideoFolder(listOf(VideoFolderInfo(path = uri)))
                    // join waits for the sync job when one is returned, so the refresh after
                    // preloading sees scanned counts.
                    VideoDataManager.syncFolder(folders)?.join()
                    VideoDataManager.preloadVideos()
                    refreshAllFolder()
                }
            }
        }
    }

    fun refreshAllFolder() {
        viewModelScope.launch {
            // 隐私文件夹的路径，不在列表中显示
            val pathList = ArrayList<String>()
            // Privacy folder paths are resolved and lowercased so later comparisons ignore case.
            val privacyFolders = PrivacyFileHelper.getPrivacyVideoFolders().folderPaths
            for (privacyFolder in privacyFolders) {
                c.logDebug("x_scoped", "XScopedStorageManager fileApi")
                FileCompatAPI.resolvePath(privacyFolder)?.let {
                    pathList.add(it.lowercase(Locale.ENGLISH))
                }
            }
            // When no privacy folder resolves, a fixed tree URI is resolved as the single
            // exclusion.
            val safPrivacyPath = if (pathList.isNotEmpty()) pathList else {
                val privacyParentUri =
                    "content://com.android.externalstorage.documents/" + "tree/primary%3ADocuments%2FPLAYit/document/primary%3ADocuments%2FPLAYit%2Fp%2Fr%2Fi%2Fv%2Fa%2Fc%2Fy"
                c.logDebug("x_scoped", "XScopedStorageManager fileApi")
                listOf(FileCompatAPI.resolvePath(privacyParentUri)!!.lowercase(Locale.ENGLISH))
            }
            val allFolders = VideoDataManager.queryFolders(false)
            val folderList = allFolders.filter {
                val folderPath = it.path ?: return@filter false
                c.logDebug("x_scoped", "XScopedStorageManager fileApi")
                val simplePath = FileCompatAPI.resolvePath(folderPath)?.lowercase(Locale.ENGLISH)
                // Uses exact list membership, not a prefix test; a folder whose path cannot be
                // resolved is kept.
                return@filter simplePath?.let { !safPrivacyPath.contains(it) } ?: true
            }
            // The filtered list is synced and saved before the display map is built.
            VideoDataManager.syncFolder(MultiVideoFolder(folderList))
            VideoDataManager.saveFolderInfos(folderList)

            val allFolderMap = LinkedHashMap<String, VideoFolderInfo>()
            // URI-to-path conversion and permission queries run off the main thread.
            withContext(Dispatchers.IO) {
                for (folderInfo in folderList) {
                    var path = folderInfo.path ?: continue
                    // Document URIs are turned into file paths so a folder known both by URI and
                    // by path merges under one key; one with no path is dropped.
                    if (CommonUtils.isDocumentUri(path)) {
                        c.logDebug("x_scoped", "XScopedStorageManager fileApi")
                        path = FileCompatAPI.uriToPath(Uri.parse(path)) ?: continue
                    }
                    val fi = allFolderMap[path]
                    if (fi == null) {
                        allFolderMap[path] = folderInfo
                    } else {
                        // Duplicates fold into the first entry by mutating it: entries of 3 and 5
                        // videos for one path become a single entry of 8.
                        fi.videoCount += folderInfo.videoCount
                    }
                }

                // Granted trees not already listed are added as blank entries. The "privacy" grant
                // and privacy paths are skipped, and the lookup key is the path as returned, not
                // lowercased.
                if (CommonUtils.needsAllFilesAccess()) {
                    c.logDebug("x_scoped", "XScopedStorageManager sAFPermissionQuery")
                    val safFiles = SAFPermissionSaver.getAllDocumentFiles()
                    for ((permissionId, documentFile) in safFiles) {
                        c.logDebug("x_scoped", "XScopedStorageManager fileApi")
                        val safPath = FileCompatAPI.uriToPath(documentFile.uri)
                        if (safPath == null || permissionId == "privacy") continue
                        val simplePath = safPath.lowercase(Locale.ENGLISH)
                        if (safPrivacyPath.contains(simplePath)) continue
                        if (allFolderMap[safPath] == null) {
                            allFolderMap[safPath] = VideoFolderInfo(path = safPath)
                        }
                    }
                }
            }

            // The result is cached before posting so the toggles and observers can re-post it
            // without recomputing.
            videoFolderList = sort(allFolderMap.values.toList())
            allFolderLiveData.postValue(videoFolderList)
        }
    }

    /**
     * Writes the setting only when it changes, on the media scope, and re-posts the cached list
     * without re-sorting or rescanning.
     */
    fun isIgnoreNoMedia(isIgnore: Boolean) {
        if (MediaConfig.isIgnoreNoMedia(MediaType.VIDEO) != isIgnore) {
            MediaScope.scope.launch {
                MediaConfig.setIgnoreNoMedia(isIgnore, MediaType.VIDEO)
            }
        }
        allFolderLiveData.postValue(videoFolderList)
    }

    /**
     * isUseWhitelist decides which map is consulted, and the two maps use opposite presence rules.
     */
    fun isNotDisplay(folderInfo: VideoFolderInfo): Boolean {
        val whitelist = isUseWhitelist(folderInfo)
        return if (whitelist) {
            notDisplayWhitelistMap[folderInfo.path] == null
        } else {
            notDisplayBlacklistMap[folderInfo.path] != null
        }
    }

    /**
     * The setting is written synchronously; filtering and the change notifications run afterwards
     * on the media scope.
     */
    fun setIgnoreHideFile(isIgnore: Boolean) {
        if (MediaConfig.isIgnoreHideFile(MediaType.VIDEO) != isIgnore) {
            MediaConfig.setIgnoreHideFile(isIgnore, MediaType.VIDEO)
            MediaScope.scope.launch {
                VideoDataManager.filterHideFile()
                VideoDataManager.notifyFolderListChange()
                VideoDataManager.notifyVideoListChange()
            }
        }
        allFolderLiveData.postValue(videoFolderList)
    }

    /**
     * Flips the folder's current state: in whitelist mode it adds or deletes the path in the
     * whitelist config. In blacklist mode it calls scanPaths or importPaths, and the observers
     * then update the maps.
     */
    fun changeDisplay(folderInfo: VideoFolderInfo) {
        val folderPath = folderInfo.path ?: return
        val whitelist = isUseWhitelist(folderInfo)
        if (isNotDisplay(folderInfo)) {
            if (whitelist) {
                IgnorePathRegistry.whitelistVideoFolderConfig.addIgnorePaths(listOf(folderPath))
            } else {
                VideoDataManager.scanPaths(listOf(folderPath))
            }
        } else {
            if (whitelist) {
                IgnorePathRegistry.whitelistVideoFolderConfig.deleteIgnorePaths(listOf(folderPath))
            } else {
                VideoDataManager.importPaths(listOf(folderPath))
            }
        }
    }

    override fun listLiveData(owner: LifecycleOwner): LiveData<List<VideoFolderInfo>> {
        return allFolderLiveData
    }

    /**
     * For example, a folder with isNoMedia set while videos are grouped uses the whitelist, as
     * does a hidden folder while hidden videos are shown.
     */
    fun isUseWhitelist(folderInfo: VideoFolderInfo): Boolean {
        return (folderInfo.isNoMedia && VideoDataManager.isVideoGrouped())
            || (folderInfo.isHidden && VideoDataManager.isVideoShowHidden())
    }

    /**
     * Not-displayed folders come first and displayed ones follow. Within each group, normal
     * folders (index 2) precede no-media folders (3), which precede hidden folders (4).
     */
    fun sort(list: List<VideoFolderInfo>) : List<VideoFolderInfo> {
        val comparator = Comparator<VideoFolderInfo> { r, r1 ->
            videoFolderSortIndex(r).compareTo(videoFolderSortIndex(r1))
        }
        val displayList = ArrayList<VideoFolderInfo>()
        val notDisplayList = ArrayList<VideoFolderInfo>()
        list.forEach {
            if (isNotDisplay(it)) {
                notDisplayList.add(it)
            } else {
                displayList.add(it)
            }
        }
        // sortWith is stable, so folders with equal index keep their merged order.
        displayList.sortWith(comparator)
        notDisplayList.sortWith(comparator)
        return notDisplayList + displayList
    }

    fun videoFolderSortIndex(videoFolderInfo: VideoFolderInfo) : Int {
        return when {
            videoFolderInfo.isHidden -> 4
            videoFolderInfo.isNoMedia -> 3
            else -> 2
        }
    }

    /**
     * Reads the current USB device list once on the IO dispatcher instead of observing it.
     */
    fun startObserveNotDisplay(owner: LifecycleOwner) {
        viewModelScope.launch(Dispatchers.IO) {
            val usbs = PenDriveManager.devicesLiveData.value
            usbPaths = usbs?.map {
                File.separator + it.name + ":"
            } ?: listOf()
        }
        VideoDataManager.getFolderListHolder().observe(owner) {
            val map = LinkedHashMap<String, VideoFolderInfo>()
            it?.forEach {
                // A null path becomes the empty key, so pathless folders collapse into one entry.
                val path = it.path ?: ""
                map[path] = it
            }
            notDisplayBlacklistMap = map
            // The first emission triggers a full refresh; later ones re-post the cached list
            // without re-sorting, so order changes only on the next refreshAllFolder.
            if (videoFolderList.isEmpty()) {
                refreshAllFolder()
            } else {
                allFolderLiveData.postValue(videoFolderList)
            }
        }
        IgnorePathRegistry.whitelistVideoFolderConfig.getLiveData().observe(owner) {
            val map = LinkedHashMap<String, IgnorePath>()
            // Rebuilt from scratch on each emission, so paths removed from the whitelist config
            // disappear from the map.
            it?.forEach {
                val path = it.path
                map[path] = it
            }
            notDisplayWhitelistMap = map
            if (videoFolderList.isEmpty()) {
                refreshAllFolder()
            } else {
                allFolderLiveData.postValue(videoFolderList)
            }
        }

    }
}
