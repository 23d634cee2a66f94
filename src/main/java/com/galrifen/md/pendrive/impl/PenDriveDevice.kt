/*
 * Represents one removable volume, identified by its filesystem UUID, and serves it to the app
 * through PendriveManager using Storage Access Framework tree URIs rather than file paths.
 * Construction calls isMounted(), which creates a DocumentFolderNavigator as the scanner once the
 * tree is readable and starts the first scan. Every scan goes through scannerAndNotify, which
 * stores the result in devicesByUri, makes it currentDevice and posts it to LiveData observers.
 * delete and moveFile change a document and then force a rescan of currentDevice's originFolder,
 * while requestPermission asks the system picker for this same tree and persists the grant.
 */
package com.galrifen.md.pendrive.impl

import android.app.Activity.RESULT_OK
import android.content.Context
import android.content.Intent
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Build
import androidx.annotation.RequiresApi
import androidx.documentfile.provider.DocumentFile
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.galrifen.bs.CommonEnv
import com.galrifen.base.utils.StringUtils
import com.galrifen.extfile.PermissionRequestFragment
import com.galrifen.feature.base.publish.PublishHostLocator
import com.galrifen.media.MediaScope
import com.galrifen.md.database.entity.audio.AudioInfo
import com.galrifen.md.database.entity.video.VideoInfo
import com.galrifen.md.pendrive.PendriveManager
import com.galrifen.md.pendrive.PendriveStorage
import com.galrifen.md.pendrive.scanner.FolderScanner
import com.galrifen.md.utils.MediaInfoFactory
import com.galrifen.md.utils.StoragePaths
import java.io.File
import java.net.URLDecoder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The constructor's context and volume are not kept as properties; state is returned by
 * getVolumeName and sent with every permission report.
 */
class PenDriveDevice(
    context: Context,
    val fsUuid: String,
    private val fsLabel: String,
    private val capacity: Long,
    volume: File?,
    private val state: String?
) : PendriveManager {
    /**
     * Points at the root document inside the tree and is used only as the picker's starting
     * location.
     */
    private val rootTreeUri: Uri =
        Uri.parse("content://com.android.externalstorage.documents/tree/${fsUuid}:/document/${fsUuid}:")
    /**
     * isMounted opens this tree, and requestPermission compares the picked URI with its string
     * form.
     */
    private val treeUri: Uri =
        Uri.parse("content://com.android.externalstorage.documents/tree/${fsUuid}:")
    private val deviceLiveData = MutableLiveData<PenDriveMediaFolder>()
    /**
     * Caches scan results by folder document URI in insertion order; forced scans replace entries,
     * and nothing here removes them.
     */
    val devicesByUri = LinkedHashMap<Uri, PenDriveMediaFolder>()
    /**
     * Stays null until the first scan finishes, and delete and moveFile do nothing while it is
     * null.
     */
    private var currentDevice: PenDriveMediaFolder? = null

    /**
     * Set once by a successful isMounted, so listeners are attached only on that first success.
     */
    private var scanner: PendriveStorage? = null

    init {
        // The result is ignored; without a granted tree the scanner stays null, and getStorage
        // returns null until a later isMounted succeeds.
        isMounted()
    }

    override fun getSize(): Long = capacity
    override fun getName(): String = fsLabel
    override fun getVolumeName(): String? = state
    override fun getPath(): String = fsUuid
    override fun getStorage(): PendriveStorage? = scanner

    override fun delete(uriString: String) {
        MediaScope.getScope().launch {
            if (currentDevice != null) {
                // If the URI yields no DocumentFile nothing is deleted, but the forced rescan
                // still runs.
                StoragePaths.buildDocumentFile(CommonEnv.getContext(), uriString)?.delete()
                scannerAndNotify(currentDevice!!.originFolder, true)
            }
        }
    }

    override fun renameFile(uriString: String, newName: String): Boolean {
        return true
    }

    override fun moveFile(uriString: String, newName: String) {
        MediaScope.getScope().launch {
            if (currentDevice != null) {
                // renameTo keeps the document in its parent, so this changes only its name before
                // the rescan.
                StoragePaths.buildDocumentFile(CommonEnv.getContext(), uriString)?.renameTo(newName)
                scannerAndNotify(currentDevice!!.originFolder, true)
            }
        }
    }

    /**
     * Does nothing until isMounted() has created the scanner; otherwise it forces a rescan of
     * the folder shown now.
     */
    override fun refresh() {
        val storage = scanner
        if (storage != null) {
            scannerAndNotify(storage.getCurrentFolder(), true)
        }
    }


    override fun copyVideo(runScope: CoroutineScope, videoInfo: VideoInfo, callBack: () -> Unit) {
        // When details are already loaded, the callback runs at once on the caller's thread with
        // no coroutine.
        if (videoInfo.isLoadDetail){
            callBack.invoke()
        }else{
            runScope.launch(Dispatchers.IO){
                var retriever: MediaMetadataRetriever? = null
                try {
                    retriever = MediaMetadataRetriever()
                    // Set before any reading, so a later failure still marks the item as loaded
                    // and it is not retried.
                    videoInfo.isLoadDetail = true
                    val mMediaUri = Uri.parse(videoInfo.path)
                    try {
                        // Size, modified time and parent folder come from the document itself,
                        // independent of the media retriever.
                        DocumentFile.fromTreeUri(CommonEnv.getContext(), mMediaUri)?.apply {
                            videoInfo.size = length()
                            videoInfo.dateModify = lastModified()
                            videoInfo.isLoadDetail = true
                            videoInfo.parentFolder = parentFile?.uri?.toString()
                            videoInfo.isExternalSD = false
                            videoInfo.isHidden = 0
                            videoInfo.isLoadDetail = true
                        }
                    }catch (tr: Exception) {
                        com.didiglobal.booster.instrument.c.logError("xmedia","cover helper video load detail error ", tr)
                    }

                    // The retriever reads through the content URI with the app context, not a file
                    // path.
                    retriever.setDataSource(CommonEnv.getContext(), mMediaUri)
                    retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
                        ?.let { videoInfo.durationTime = it.toLong() }
                    videoInfo.width =
                        (retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)
                            ?: "").toInt()
                    videoInfo.height =
                        (retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)
                            ?: "").toInt()
                    // For example width 1920 and height 1080 give "1920x1080".
                    videoInfo.resolution = videoInfo.width.toString() + "x" + videoInfo.height
                    val rotation = retriever.extractMetadata(24)
                    if (!StringUtils.isEmpty(rotation)) {
                        videoInfo.rotationDegrees = rotation?.toInt() ?: 0
                    }
                }catch (e: Exception) {

                }finally {
                    // Releasing in finally frees the retriever even after an exception.
                    retriever?.release()
                }
                // The callback is moved to the main thread and runs whether or not extraction
                // succeeded.
                withContext(Dispatchers.Main){
                    callBack.invoke()
                }
            }
        }
    }

    override fun copyAudio(runScope: CoroutineScope, audioInfo: AudioInfo, callBack: () -> Unit) {
        if (audioInfo.isLoadDetail){
            callBack.invoke()
        }else{
            runScope.launch(Dispatchers.IO){
                // Audio follows the same once-only rule, with the loading done by
                // MediaInfoFactory.
                MediaInfoFactory.loadAudioDetail(audioInfo, true)
                withContext(Dispatchers.Main){
                    callBack.invoke()
                }
            }
        }
    }



    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    override fun requestPermission(
        context: FragmentActivity,
        callBack: (isSuc: Boolean) -> Unit
    ) {
        // Reports start, success and failure as three events, each tagged with the volume state.
        PublishHostLocator.getHostBuilder("external_storage")
            .put("act", "permission_start")
            .put("state", state).report()
        // Declared before the lambda so the result handler can remove the fragment that holds it.
        var fragment: PermissionRequestFragment? = null
        val openDocumentTree = Intent(Intent.ACTION_OPEN_DOCUMENT_TREE)
        openDocumentTree.flags =
            (Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                    or Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION)
        // The initial-location extra is added only on API 26 and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            openDocumentTree.putExtra("android.provider.extra.INITIAL_URI", rootTreeUri)
        }
        fragment = PermissionRequestFragment(openDocumentTree) {
            if (fragment != null) {
                context.supportFragmentManager.beginTransaction().remove(fragment!!)
                    .commitAllowingStateLoss()
            }
            // Succeeds only if the result is OK, a URI came back, the decoded URI equals treeUri
            // exactly, and isMounted passes; picking a subfolder or another volume therefore
            // fails, and the first success also creates the scanner.
            if (it != null && it.resultCode == RESULT_OK && it.data !== null && it.data?.data != null
                && URLDecoder.decode(it.data?.data.toString()) == treeUri.toString() && isMounted()
            ) {
                // Persisting the read and write grant keeps the tree reachable after the app
                // restarts.
                context.contentResolver.takePersistableUriPermission(
                    it.data?.data!!,
                    Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                )
                PublishHostLocator.getHostBuilder("external_storage")
                    .put("act", "permission_suc")
                    .put("state", state).report()
                callBack(true)
            } else {
                PublishHostLocator.getHostBuilder("external_storage")
                    .put("act", "permission_fail")
                    .put("state", state).report()
                callBack(false)
            }
        }
        // commitAllowingStateLoss lets the fragment be added even after the activity state is
        // saved.
        context.supportFragmentManager.beginTransaction()
            .add(fragment, "usb_permission_request").commitAllowingStateLoss()
    }

    /**
     * 初始化后，并磁盘可读取后前才有值
     */
    override fun getStatusLiveData(): LiveData<PenDriveMediaFolder> {
        return deviceLiveData
    }

    override fun isMounted(): Boolean {
        // Readability of the tree root decides mounted state, so it returns false until access is
        // granted.
        val root = DocumentFile.fromTreeUri(CommonEnv.getContext(), treeUri)
        if (root != null && root.canRead()) {
            if (null == scanner) {
                // The first scan is not forced, so an existing cached entry for the root would be
                // reused.
                scanner = DocumentFolderNavigator(root).also {
                    scannerAndNotify(it.getCurrentFolder(), false)
                    it.setOnMountListener(FolderListenerAdapter(this))
                    it.addListener(UriCacheCleaner(this))
                }
            }
            return true
        } else {
            return false
        }
    }

    // A forced scan ignores the cached result for this folder
    fun scannerAndNotify(documentFile: DocumentFile, isforce: Boolean) {
        // Runs in MediaScope, so callers return before the scan completes.
        MediaScope.getScope().launch {
            // Without force a cached folder wins, and only a cache miss calls FolderScanner; with
            // force the null always leads to a fresh scan.
            currentDevice =
                if (isforce) {
                    null
                } else {
                    devicesByUri[documentFile.uri]
                } ?: FolderScanner.scanFolder(documentFile)
            devicesByUri[documentFile.uri] = currentDevice!!
            // postValue is used because this coroutine may not be on the main thread; if several
            // posts land before delivery, observers see only the latest.
            deviceLiveData.postValue(currentDevice)
        }
    }
}
