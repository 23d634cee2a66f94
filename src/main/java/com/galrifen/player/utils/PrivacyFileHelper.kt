/*
 * Moves videos into and out of a hidden privacy area and keeps the video database in step. Adding
 * copies or renames each source into the privacy folder under a ".playit" name, then deletes the
 * originals and refreshes the database rows. Removing does the reverse into PLAYit/Videos, through
 * MediaStore when needsAllFilesAccess() is true and through moveFile otherwise. moveFile and
 * Context.renameFile carry out a single move, falling back from File.renameTo to document-tree
 * calls and then to a byte copy followed by deleting the source. privacyVideoFolder is shared
 * state rebuilt when storage devices change, and the password, token and folder URI are read
 * through getString2.
 */
package com.galrifen.player.utils

import android.content.Context
import android.net.Uri
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import com.didiglobal.booster.instrument.c
import com.veltetor.videoplaymd.R
import com.galrifen.base.utils.CommonUtils
import com.galrifen.extfile.ExtFileHelper
import com.galrifen.feature.xscoped.fas.FileCompatAPI
import com.galrifen.feature.xscoped.media.MediaStoreCompat
import com.galrifen.feature.xscoped.publish.MediaStoreData
import com.galrifen.feature.xscoped.publish.PublishType
import com.galrifen.feature.xscoped.publish.ScopedStorageManager
import com.galrifen.md.datamanager.impl.VideoDataManager
import com.galrifen.pl.base.utils.ActivityStack
import com.galrifen.player.ui.dialog.CommonImageDialog
import kotlin.math.roundToInt
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.withContext
import kotlin.jvm.internal.Ref
import android.annotation.SuppressLint
import android.app.usage.StorageStatsManager
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.storage.StorageManager
import android.provider.DocumentsContract
import android.text.Html
import androidx.annotation.RequiresApi
import androidx.documentfile.provider.DocumentFile
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import com.didiglobal.booster.instrument.sharedpreferences.io.b
import com.galrifen.bs.CommonEnv
import com.galrifen.base.utils.isContentUri
import com.galrifen.base.utils.needsAllFilesAccess
import com.galrifen.dl.processor.file.FileTaskChain
import com.galrifen.dl.publish.FileResolver
import com.galrifen.feature.xscoped.fas.api.FasApi
import com.galrifen.feature.xscoped.fas.api.FileAPI
import com.galrifen.feature.xscoped.fas.api.SAFFileAPI
import com.galrifen.md.database.entity.video.MultiVideoFolder
import com.galrifen.md.database.entity.video.VideoFolderInfo
import com.galrifen.pl.base.EventMessage
import com.galrifen.pl.base.utils.MimeTypeUtils
import com.galrifen.pl.base.utils.AudioPreferences.getString2
import com.galrifen.player.ui.dialog.NormalTipDialog
import com.galrifen.player.ui.fragment.PrivacyPermissionFragment
import com.galrifen.player.ui.fragment.SmallPrivacyPermissionDialog
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream
import java.nio.channels.FileChannel
import java.nio.channels.WritableByteChannel
import java.text.DecimalFormat
import java.util.concurrent.CancellationException

object PrivacyFileHelper {

    /**
     * Returns the object itself, so instance.x and x reach the same state, including
     * privacyVideoFolder.
     */
    val instance: PrivacyFileHelper get() = this

    /**
     * Passes path as both of the first two path arguments to ExtFileHelper.requestPermission. The
     * listener shows the explanation dialog and reports the final grant to callback, which may be
     * null.
     */
    private fun requestExtPermission(
        activity: AppCompatActivity,
        path: String,
        callback: ((Boolean) -> Unit)?
    ) {
        ExtFileHelper.instance.requestPermission(
            activity,
            path,
            path,
            ExtPermissionDialogListener(activity, callback)
        )
    }

    /**
     * Bridges ExtFileHelper's permission flow to the UI: ExtFileHelper supplies the continue and
     * cancel actions, and this class binds them to the dialog buttons.
     */
    private class ExtPermissionDialogListener(
        private val activity: AppCompatActivity,
        private val callback: ((Boolean) -> Unit)?
    ) : ExtFileHelper.ActionListener {
        override fun onAction(okCaller: () -> Unit, cancelCaller: () -> Unit) {
            // Pressing a button only runs the matching caller, so ExtFileHelper decides what
            // happens next; the dialog is added to the activity's fragment manager under "tag".
            CommonImageDialog()
                .setContent(activity.resources.getString(R.string.w5))
                .setImageResourse(R.drawable.mk)
                .positiveClick { okCaller() }
                .negativeClick { cancelCaller() }
                .show(activity.supportFragmentManager, "tag")
        }

        override fun onResult(granted: Boolean) {
            // A null callback drops the result.
            callback?.invoke(granted)
        }
    }

    /**
     * Rebuilds the shared folder list from the storage roots present at the moment it is invoked.
     */
    object InitPrivacyHelperAction : (() -> Unit) {
        override fun invoke() {
            privacyVideoFolder = PrivacyFileHelper.instance.getPrivacyVideoFolders()
        }
    }

    /**
     * Resolves the document directory of the file's parent only when invoked, passing true as the
     * last argument to getDocumentDir.
     */
    private class ParentDirHandler(
        private val file: java.io.File,
        private val context: Context
    ) : (() -> Any?) {
        override fun invoke(): Any? {
            val parent = file.parentFile
            return ExtFileHelper.instance.getDocumentDir(
                parent,
                context,
                true
            )
        }
    }

    // Reads the destination when invoked, so a later reassignment of the ref is seen.
    private class RealDestParentDirHandler(
        private val realDest: Ref.ObjectRef<java.io.File>,
        private val context: Context
    ) : (() -> Any?) {
        /**
         * A destination with no parent passes null through to getDocumentDir unchanged.
         */
        override fun invoke(): Any? {
            val parent = realDest.element.parentFile
            return ExtFileHelper.instance.getDocumentDir(
                parent,
                context,
                true
            )
        }
    }

    /**
     * Deletes database rows keyed by the old paths, each holder item turned into a string. It then
     * queries video info for the second element of each pair and returns that query's result.
     */
    private fun reloadVideoPaths(
        holder: List<Any>,
        paths: List<Pair<String, String>>
    ): Any {
        val videoDataManager = VideoDataManager
        videoDataManager.deleteByPaths(holder.map(Any::toString), null)
        return videoDataManager.selectVideoInfosByPaths(paths.map { it.second }, false, null)
    }

    /**
     * Without all-files access, each pair is moved back from its second path to its first. With
     * it, the second paths go to ScopedStorageManager.delete, but only when the current activity
     * is a FragmentActivity; otherwise nothing is done.
     */
    private suspend fun showXScopedPublish(paths: List<Pair<String, String>>) {
        if (!CommonUtils.needsAllFilesAccess()) {
            paths.forEach {
                instance.moveFile(
                    java.io.File(it.second),
                    java.io.File(it.first)
                )
            }
            return
        }

        val activity = ActivityStack.getInstance().currentActivity
        if (activity is androidx.fragment.app.FragmentActivity) {
            val originalPaths = paths.map { it.second }
            ScopedStorageManager.delete(
                activity,
                PublishType.VIDEO,
                originalPaths
            )
        }
    }

    // Progress is only stored while it stays below 100%.
    private class ProgressUpdater(
        private val base: kotlin.jvm.internal.Ref.LongRef,
        private val total: kotlin.jvm.internal.Ref.LongRef,
        private val progress: kotlin.jvm.internal.Ref.FloatRef,
        private val callback: ((Float, Int, Boolean) -> kotlin.Unit?)?,
        private val indexedItem: IndexedValue<*>
    ) : ((Long, Long) -> kotlin.Unit) {
        /**
         * The divisor is the shared ref this.total, not the total parameter. Example: base 300,
         * current 200 and total 1000 give 0.5, which is stored and reported. A value of 1.0 or
         * more is not stored, so the previous progress is reported again, with a one-based index
         * and the success flag false.
         */
        override fun invoke(current: Long, total: Long) {
            val progressValue =
                (base.element + current).toFloat() / this.total.element.toFloat()
            val percent = progressValue * 100f
            if (percent < 100f) {
                progress.element = progressValue
            }
            callback?.invoke(
                progress.element,
                indexedItem.index + 1,
                false
            )
        }
    }

    /**
     * Reacts only to events whose key is "lose", forwarding their Boolean.
     */
    private class LoseEventObserver(
        private val callback: (Boolean) -> Unit
    ) : Observer<Any?> {
        override fun onChanged(t: Any?) {
            // Each event must be a Pair with a String key and a Boolean value, or the cast throws
            // ClassCastException.
            val pair = t as Pair<String, Boolean>
            if (pair.first == "lose") {
                callback(pair.second)
            }
        }
    }

    /**
     * Works like LoseEventObserver, but the caller chooses the matching key.
     */
    private class KeyedEventObserver(
        private val key: String,
        private val callback: (Boolean) -> Unit
    ) : Observer<Any?> {
        override fun onChanged(t: Any?) {
            val pair = t as Pair<String, Boolean>
            if (pair.first == key) {
                callback(pair.second)
            }
        }
    }

    /**
     * Receives the pairs built by the public removal. The second element of every pair is the
     * privacy path, and only those second elements are used.
     */
    private suspend fun removePrivacyFilesInternal(
        videos: List<Pair<Uri, String>>,
        files: List<Pair<String, String>>
    ) {
        val paths = videos.map { it.second } + files.map { it.second }
        // FileCompatAPI deletes files physically only with all-files access. In the other mode
        // renameFile has already moved the files out, so only database rows remain to clear.
        if (CommonUtils.needsAllFilesAccess()) {
            c.logDebug("x_scoped", "XScopedStorageManager fileApi")
            FileCompatAPI.delete(paths)
        }
        withContext(Dispatchers.IO) {
            // In both modes, the database rows for every privacy path are dropped on the IO
            // dispatcher.
            VideoDataManager.deleteByPaths(paths, null)
        }
    }

    /**
     * Without all-files access, each file pair is moved from its first path to its second. With
     * it, the MediaStore records behind the URIs are looked up and deleted.
     */
    private suspend fun removeMediaStoreFiles(
        mediaStorePairs: List<Pair<Uri, String>>,
        files: List<Pair<String, String>>
    ) {
        if (!CommonUtils.needsAllFilesAccess()) {
            files.forEach {
                instance.moveFile(
                    java.io.File(it.first),
                    java.io.File(it.second)
                )
            }
            return
        }

        val mediaDataList = ArrayList<MediaStoreData>()
        mediaStorePairs.forEach { (uri, _) ->
            c.logDebug("x_scoped", "XScopedStorageManager mediaStoreApi")
            // URIs with no MediaStore record are skipped rather than failing the batch.
            MediaStoreCompat.queryMediaDataByUri(uri)?.let { mediaData ->
                mediaDataList.add(mediaData)
            }
        }

        val activity = ActivityStack.getInstance().currentActivity
        // Deletion needs a FragmentActivity; with any other current activity the collected records
        // are left in place.
        if (activity is androidx.fragment.app.FragmentActivity) {
            c.logDebug("x_scoped", "XScopedStorageManager mediaStoreApi")
            withContext(Dispatchers.IO) {
                com.galrifen.feature.xscoped.media.DeleteForMediaStoreLambda(
                    mediaDataList,
                    PublishType.VIDEO,
                    activity
                ).invoke()
            }
        }
    }


    /**
     * resultCode 0 means success and is the only case that carries resultPath. Other codes come
     * from renameFile and moveFile, such as 3 when the target exists, 8 for a failed copy and 11
     * for an exception.
     */
    data class RenameResult(val resultCode: Int, val resultPath: String? = null)

    private const val TAG = "PrivacyFileHelper"

    private const val PLAYIT_FOLDER_NAME = "PLAYit"

    /**
     * The leading slash makes File(parent, child) append the whole string, so the privacy folder
     * is nested seven levels deep, as in PLAYit/p/r/i/v/a/c/y under a storage root.
     */
    private const val PRIVACY_FOLDER_NAME = "/p/r/i/v/a/c/y/"

    /**
     * Kotlin runs property initializers and init blocks in declaration order, so this is set
     * before the init block runs. The change callback registered below replaces it whenever
     * storage changes.
     */
    var privacyVideoFolder: MultiVideoFolder = getPrivacyVideoFolders()

    init {
        if (!needsAllFilesAccess()) {
            // Without all-files access, files in PLAYit/Videos that still end in ".playit" are
            // renamed to their plain name, for example "clip.mp4.playit" to "clip.mp4", unless that
            // name is taken. This runs in the background when the object is first used.
            GlobalScope.launch {
                // Only the direct children of PLAYit/Videos on primary storage are scanned.
                val privateDir = getPrivacyVideosDir(null)
                if (privateDir.exists()) {
                    privateDir.listFiles()?.forEach { oldFile ->
                        if (oldFile.path.endsWith(".playit")) {
                            val renamePath = File(oldFile.parentFile, oldFile.nameWithoutExtension)
                            // When a file with the plain name already exists, it is left untouched
                            // and the ".playit" file keeps its old name.
                            if (!renamePath.exists()) oldFile.renameTo(renamePath)
                        }
                    }
                }
            }
        }
        // 存储设备变化后重新生成隐私目录列表
        ExtFileHelper.instance.addChangeCallback { privacyVideoFolder = getPrivacyVideoFolders() }
    }

    /**
     * Returns true when the file is already gone, when a plain delete removes it, or when
     * documentFile has no child of that name. Otherwise the result is that of the document delete,
     * or false before Lollipop or with no documentFile.
     */
    fun deleteFile(file: File, documentFile: DocumentFile?): Boolean {
        if (!file.exists()) return true
        if (file.delete() && !file.exists()) return true
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && documentFile != null) {
            val targetDocFile = documentFile.findFile(file.name) ?: return true
            return targetDocFile.delete()
        }
        return false
    }

    /**
     * Moves each path into the privacy folder and reports progress as (fraction, item count,
     * success). Each success is collected as a (source, privacy path) pair; then the sources are
     * deleted and the database refreshed. None of that runs when no item succeeded.
     */
    suspend fun addPrivacyFilesInternal(paths: List<String>, onProgress: ((Float, Int, Boolean) -> Unit)?) {
        c.logDebug(TAG, "start add ${paths.size} files")

        val applicationContext = CommonEnv.getContext()
        val mimeTypes = ArrayList<String>(paths.size)

        // A ".nomedia" marker is created in the privacy folder before any file is added. Failing
        // to create it does not stop the add.
        val noMediaFile = File(getPrivacyFolderPath(), ".nomedia")
        if (!noMediaFile.exists()) {
            val result = run {
                if (noMediaFile.isDirectory) {
                    return@run ExtFileHelper.instance.ensureDir(applicationContext, noMediaFile)
                }
                val parent = noMediaFile.parentFile ?: return@run false
                if (!parent.exists()) {
                    ExtFileHelper.instance.ensureDir(applicationContext, parent)
                }
                try {
                    val create = noMediaFile.createNewFile()
                    if (create) return@run true
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                // Before Lollipop there is no document-tree fallback, so a failed createNewFile
                // ends the attempt.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    return@run false
                }
                // The document fallback applies only to files under an external root known to
                // ExtFileHelper. It creates the marker as a DocumentFile, with a MIME type derived
                // from its path.
                if (!ExtFileHelper.instance.isUnderExternalRoot(noMediaFile, applicationContext)) {
                    return@run false
                }
                val docFile = ExtFileHelper.instance.getDocumentDir(
                    noMediaFile.parentFile!!,
                    applicationContext,
                    true
                )
                val newFile = docFile?.createFile(MimeTypeUtils.getMimeType(noMediaFile.path), noMediaFile.name)
                newFile != null
            }
            c.logWarn("Env", "${noMediaFile.path} create nomedia =$result")
        }

        val result = ArrayList<Pair<String, String>>()
        try {
            var progress = 0f
            var current = 0L
            var totalSize = 0L
            // All sizes are summed up front so progress spans the whole batch. A path that is
            // neither an existing file nor an existing document URI adds 0.
            paths.forEach { path ->
                val setFile = File(path)
                if (setFile.exists()) {
                    totalSize += setFile.length()
                } else {
                    val uri = Uri.parse(path)
                    if (DocumentFile.isDocumentUri(applicationContext, uri)) {
                        val documentFile = DocumentFile.fromTreeUri(applicationContext, uri)
                        if (documentFile != null && documentFile.exists()) {
                            totalSize += documentFile.length()
                        }
                    }
                }
            }

            var succeededSize = 0

            for ((index, path) in paths.withIndex()) {
                c.logDebug("x_scoped", "XScopedStorageManager fileApi")
                // Paths FileCompatAPI does not support are skipped with no progress report, so the
                // count passed to onProgress can jump.
                if (!FileCompatAPI.isSupported(path)) {
                    continue
                }
                val newFilePath = getPrivacyFilePath(path)
                // With all-files access, the source is copied into the privacy location and
                // progress is reported as bytes are written. Otherwise it is moved with moveFile,
                // whose resultPath is null on failure.
                val newFile = if (needsAllFilesAccess()) {
                    c.logDebug("x_scoped", "XScopedStorageManager fileApi")
                    c.logDebug("x_scoped", "XScopedStorageManager fileApi")
                    val originName = FileCompatAPI.getMimeType(path)
                    FileCompatAPI.copyFileToDir(path, newFilePath, "$originName.playit") { writeSize, _ ->
                        progress = (current + writeSize) / totalSize.toFloat()
                        onProgress?.invoke(progress, index, false)
                    }
                } else {
                    val file = File(path)
                    c.logDebug("x_scoped", "XScopedStorageManager fileApi")
                    val originName = FileCompatAPI.getMimeType(path)
                    moveFile(file, File(newFilePath, "$originName.playit")).resultPath
                }
                c.logDebug("x_scoped", "XScopedStorageManager fileApi")
                // The finished item's size is added to current, using the document API for content
                // URIs and the plain file API for readable files; anything else adds 0.
                val api: FasApi? = if (isContentUri(path)) {
                    SAFFileAPI
                } else {
                    val file = File(path)
                    if (file.exists() && file.canRead()) FileAPI else null
                }
                // Example: two items of 600 and 400 bytes give totalSize 1000. After the first,
                // current is 600, so 200 bytes written of the second report (600 + 200) / 1000 =
                // 0.8.
                current += api?.getFileSize(path) ?: 0L
                if (newFile != null) {
                    succeededSize += 1
                    mimeTypes.add(MimeTypeUtils.getMimeType(path))
                    // Only move mode reports per-item success here; copy mode reports success
                    // after the originals are deleted.
                    if (!needsAllFilesAccess()) {
                        onProgress?.invoke(progress, index + 1, true)
                    }
                    result.add(path to newFile)
                    // Each success is also posted on the EventBus as "add_privacy_file_suc" with
                    // the source path.
                    EventBus.getDefault().post(EventMessage("add_privacy_file_suc", path))
                } else {
                    onProgress?.invoke(progress, index + 1, false)
                }
            }

            // When nothing succeeded, the method returns before deleting sources, refreshing the
            // database or sending the final 1f progress.
            if (succeededSize <= 0) {
                return
            }
            val addPaths = result.map { it.first }

            // deleted stays true without all-files access, because moveFile has already removed
            // the sources.
            var deleted = true
            if (needsAllFilesAccess()) {
                val activity = ActivityStack.getInstance().currentActivity
                if (activity is FragmentActivity) {
                    // Originals are deleted only when the current activity is a FragmentActivity;
                    // otherwise deleted stays true and the refresh below still runs.
                    deleted = ScopedStorageManager.delete(activity, PublishType.VIDEO, addPaths)
                    if (deleted) {
                        // Reports completion once per requested path, each time with the full
                        // count and success true.
                        repeat(paths.size) {
                            onProgress?.invoke(progress, paths.size, true)
                        }
                    } else {
                        // 原文件未删除时，删除已放入隐私目录的文件
                        val copiedPaths = ArrayList<String>()
                        // Rolls back by deleting only the copies whose source still exists, as a
                        // document or a plain file. A copy whose source is already gone is kept.
                        for (pair in result) {
                            val srcPath = pair.first
                            val srcDocument = if (DocumentFile.isDocumentUri(applicationContext, Uri.parse(srcPath))) {
                                DocumentFile.fromTreeUri(applicationContext, Uri.parse(srcPath))
                            } else {
                                null
                            }
                            if ((srcDocument == null || !srcDocument.exists()) && !File(srcPath).exists()) {
                                continue
                            }
                            copiedPaths.add(pair.second)
                        }
                        ScopedStorageManager.delete(activity, PublishType.VIDEO, copiedPaths)
                    }
                }
            }
            // The database refresh runs on the IO dispatcher, and only when the originals were
            // deleted or no deletion was needed.
            if (deleted) {
                withContext(Dispatchers.IO) {
                    reloadVideoPaths(addPaths, result)
                }
            }
            onProgress?.invoke(1f, paths.size, false)
        } catch (e: CancellationException) {
            MainScope().launch {
                reloadVideoPaths(result.map { it.first }, result)
            }
        }
    }

    /**
     * Calls back with true at once when all-files access is not needed. Otherwise it shows a
     * permission dialog and waits for the authorize result, passing true only when that result
     * equals true.
     */
    fun requestPrivacyAuthorization(
        activity: AppCompatActivity,
        from: String,
        callback: (Boolean) -> Unit,
    ) {
        if (!needsAllFilesAccess()) {
            callback.invoke(true)
            return
        }
        val observer: Observer<Any>
        val folderUriStr = getString2("privacy_folder_uri")
        // An empty stored URI means the folder was never granted, so the full permission fragment
        // is used, receiving from as an argument.
        if (folderUriStr.isEmpty()) {
            val fragment = PrivacyPermissionFragment()
            fragment.arguments = Bundle().apply { putString("from", from) }
            b.showDialog(fragment, activity)
            observer = Observer { callback.invoke(it == true) }
        } else {
            val folderUri = Uri.parse(folderUriStr)
            val documentFile = DocumentFile.fromTreeUri(activity, folderUri)
            // If the stored URI cannot be read as a DocumentFile, or its folder exists, the call
            // counts as authorized without a dialog. Only a folder that no longer exists brings up
            // the smaller dialog.
            if (documentFile == null || documentFile.exists()) {
                callback.invoke(true)
                return
            }
            b.showDialog(SmallPrivacyPermissionDialog(), activity)
            observer = Observer { callback.invoke(it == true) }
        }
        // Both branches register their observer with activity as the lifecycle owner.
        observeAuthorizeResult(activity, observer)
    }

    /**
     * 获取隐私空间密码
     *
     * @return 如果没有设置过密码，默认返回空字符串，否则返回密码
     */
    fun getPrivacyPassword(): String {
        return getString2("privacy_password")
    }

    /**
     * Keeps the privacy copy on the source's volume. Primary storage uses the default folder,
     * another volume uses its own root, and an unresolved root falls back to the default.
     */
    fun getPrivacyFilePath(oriPath: String): String {
        val oriFile = File(oriPath)
        val privacyFilePath: String
        if (ExtFileHelper.instance.isUnderPrimaryStorage(oriFile)) {
            privacyFilePath = getPrivacyFolderPath()
        } else {
            val sdCardRoot = ExtFileHelper.instance.getRootPathFor(oriFile, CommonEnv.getContext())
            privacyFilePath = if (sdCardRoot != null) {
                getPrivacyFolderPath(File(sdCardRoot))
            } else {
                getPrivacyFolderPath()
            }
        }
        return privacyFilePath
    }

    /**
     * With all-files access, the stored folder URI string is returned and nullableDir is ignored.
     * Otherwise the result is root/PLAYit/p/r/i/v/a/c/y, with primary external storage as the
     * default root.
     */
    fun getPrivacyFolderPath(nullableDir: File? = null): String {
        val scopedStorage = needsAllFilesAccess()
        if (scopedStorage) {
            return getString2("privacy_folder_uri")
        } else {
            var dir = File(nullableDir ?: Environment.getExternalStorageDirectory(), PLAYIT_FOLDER_NAME)
            dir = File(dir, PRIVACY_FOLDER_NAME)
            return dir.absolutePath
        }
    }

    /**
     * Chooses the volume the same way as getPrivacyFilePath, but returns PLAYit/Videos on it,
     * where files leaving privacy are restored.
     */
    fun getPrivacyDirPath(oriPath: String): String {
        val oriFile = File(oriPath)
        val privacyDirPath: String
        if (ExtFileHelper.instance.isUnderPrimaryStorage(oriFile)) {
            privacyDirPath = getPrivacyVideosDir(null).path
        } else {
            val sdCardRoot = ExtFileHelper.instance.getRootPathFor(oriFile, CommonEnv.getContext())
            privacyDirPath = if (sdCardRoot != null) {
                getPrivacyVideosDir(File(sdCardRoot)).path
            } else {
                getPrivacyVideosDir(null).path
            }
        }
        return privacyDirPath
    }

    /**
     * A null dir means primary external storage; the directory is not created here.
     */
    fun getPrivacyVideosDir(nullableDir: File?): File {
        val dir = File(nullableDir ?: Environment.getExternalStorageDirectory(), PLAYIT_FOLDER_NAME)
        return File(dir, "Videos")
    }

    /**
     * 安全令牌
     */
    fun getPrivacySecurityToken(): String {
        return getString2("privacy_security_bir")
    }

    /**
     * 是否有隐私密码
     *
     * @return 有密码返回true，无返回false
     */
    fun hasPrivacyPassword(): Boolean {
        // An empty stored value counts as no password.
        return getPrivacyPassword().isNotEmpty()
    }

    /**
     * 是否有安全令牌
     *
     * @return 有安全令牌返回true，无返回false
     */
    fun hasPrivacySecurityToken(): Boolean {
        // An empty stored token counts as no token.
        return getPrivacySecurityToken().isNotEmpty()
    }

    /**
     * Builds one entry per external root plus one for the default location, so the primary root
     * may appear twice. With all-files access, every entry holds the same stored URI string.
     */
    fun getPrivacyVideoFolders(): MultiVideoFolder {
        val list = ArrayList<VideoFolderInfo>()
        val storagePaths = ExtFileHelper.instance.getExternalRoots(CommonEnv.getContext())
        if (storagePaths.isNotEmpty()) {
            storagePaths.forEach {
                val privateFolder = getPrivacyFolderPath(File(it))
                val videoFolderInfo = VideoFolderInfo().apply {
                    this.path = privateFolder
                }
                list.add(videoFolderInfo)
            }
        }
        val videoFolderInfo = VideoFolderInfo().apply {
            path = getPrivacyFolderPath()
        }
        list.add(videoFolderInfo)
        return MultiVideoFolder(list)
    }

    /**
     * Compares free space on primary storage with the summed size of the paths and shows an
     * insufficient-space dialog when it falls short. Without all-files access it returns true at
     * once.
     */
    fun canMoveToPrivacy(context: Context, filePaths: List<String>): Boolean {
        if (!needsAllFilesAccess()) return true
        val internalStoragePath = ExtFileHelper.instance.externalStoragePath()
        val internalFile = File(internalStoragePath)
        // On Android O and later, free bytes are read for the volume's UUID through
        // StorageStatsManager; any exception falls back to File.usableSpace.
        val internalUsableSpace = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                val storageManager = CommonEnv.getContext().getSystemService(StorageManager::class.java)
                val statsManager = CommonEnv.getContext().getSystemService(StorageStatsManager::class.java)
                val uuid = storageManager.getUuidForPath(internalFile)
                statsManager.getFreeBytes(uuid)
            } catch (e: Exception) {
                e.printStackTrace()
                internalFile.usableSpace
            }
        } else internalFile.usableSpace
        val internalNeedSpace = filePaths.fold(0L) { total, path ->
            c.logDebug("x_scoped", "XScopedStorageManager fileApi")
            val api: FasApi? = if (isContentUri(path)) {
                SAFFileAPI
            } else {
                val file = File(path)
                if (file.exists() && file.canRead()) FileAPI else null
            }
            total + (api?.getFileSize(path) ?: 0L)
        }

        c.logDebug(TAG, "isCanMove internalUsableSpace = $internalUsableSpace internalNeedSpace = $internalNeedSpace" +
            "  filePaths = $filePaths")
        // Free space must be strictly greater than the need, so equal sizes count as not enough.
        val canMove = internalUsableSpace > internalNeedSpace
        if (!canMove) {
            val needSpace = filePaths.fold(0L) { total, path ->
                c.logDebug("x_scoped", "XScopedStorageManager fileApi")
                val api: FasApi? = if (isContentUri(path)) {
                    SAFFileAPI
                } else {
                    val file = File(path)
                    if (file.exists() && file.canRead()) FileAPI else null
                }
                total + (api?.getFileSize(path) ?: 0L)
            }
            // Sizes use decimal units: 500,000 bytes give 0.0005 and "500KB", 300,000,000 give 0.3
            // and "300M", and 2,500,000,000 give "2.5GB".
            val size = needSpace / 1e9f
            val sizeFormatStr = when {
                size < 0.001f -> "${(size * 1000 * 1000).roundToInt()}KB"
                size < 1 -> "${(size * 1000).roundToInt()}M"
                else -> "${DecimalFormat("#.##").format(size)}GB"
            }
            val activity = b.getActivity(context)!!
            val title = context.getString(R.string.space_insufficient_title)
            // The size text is wrapped in a red font tag and parsed as HTML before it goes into
            // the dialog message.
            val message = Html.fromHtml(
                String.format(
                    context.getString(R.string.space_insufficient), "<font color='#E53935'>$sizeFormatStr</font>"
                )
            )
            val ok = context.getString(R.string.ok)
            NormalTipDialog(activity, title, message, NoOpDialogListener(), ok, null, true, false).show()
        }
        return canMove
    }

    /**
     * Restores each privacy path to PLAYit/Videos on its volume and reports (fraction, count,
     * success) per item. The private overload then clears the privacy copies and database rows; it
     * is launched, not awaited.
     */
    suspend fun removePrivacyFilesInternal(paths: List<String>, onProgress: ((Float, Int, Boolean) -> Unit)?) {
        c.logDebug(TAG, "start remove ${paths.size} files")

        val mediaStoreList = ArrayList<Pair<Uri, String>>()
        val fileList = ArrayList<Pair<String, String>>()

        var progress = 0f
        var current = 0L

        var totalSize = 0L
        paths.forEach { path ->
            c.logDebug("x_scoped", "XScopedStorageManager fileApi")
            val api: FasApi? = if (isContentUri(path)) {
                SAFFileAPI
            } else {
                val file = File(path)
                if (file.exists() && file.canRead()) FileAPI else null
            }
            totalSize += api?.getFileSize(path) ?: 0L
        }

        try {
            var succeededSize = 0
            for ((index, privacyPath) in paths.withIndex()) {
                var writeSize = 0L
                val isSuccess: Boolean
                c.logDebug("x_scoped", "XScopedStorageManager fileApi")
                val api: FasApi? = if (isContentUri(privacyPath)) {
                    SAFFileAPI
                } else {
                    val file = File(privacyPath)
                    if (file.exists() && file.canRead()) FileAPI else null
                }
                // The cached URL supplies the extension for MediaStore: "…/clip.mp4" gives "mp4".
                // When no API applies, the URL and the type are empty.
                val rawPath = api?.getCachedUrl(privacyPath) ?: ""

                if (needsAllFilesAccess()) {
                    c.logDebug("x_scoped", "XScopedStorageManager mediaStoreApi")
                    // With all-files access, the file is inserted into MediaStore under the
                    // restore directory. A null newUri means failure, and each success is recorded
                    // as (new URI, privacy path).
                    val oriPath = getPrivacyDirPath(privacyPath)
                    val type = rawPath.substringAfterLast(".")
                    val newUri = MediaStoreCompat.insert(
                        PublishType.VIDEO,
                        privacyPath,
                        oriPath,
                        type,
                        false
                    ) { written, _ ->
                        writeSize = written
                        progress = (current + written) / totalSize.toFloat()
                        onProgress?.invoke(progress, index, false)
                    }
                    isSuccess = newUri != null
                    if (newUri != null) {
                        mediaStoreList.add(newUri to privacyPath)
                    }
                } else {
                    // Without it, the file is moved with its last extension dropped, so
                    // "clip.mp4.playit" comes back as "clip.mp4". Success needs code 0 and a
                    // non-empty resultPath.
                    val file = File(privacyPath)
                    val newPath = getPrivacyDirPath(privacyPath)
                    val renameResult = moveFile(file, File(newPath, file.nameWithoutExtension))
                    isSuccess = renameResult.resultCode == 0 &&
                            !renameResult.resultPath.isNullOrEmpty()
                    if (isSuccess) {
                        fileList.add(renameResult.resultPath!! to privacyPath)
                    }
                }
                // writeSize stays 0 in move mode, so current and progress advance only in
                // MediaStore mode.
                current += writeSize
                if (isSuccess) {
                    succeededSize++
                    onProgress?.invoke(progress, index + 1, true)
                    c.logDebug(TAG, "remove suc $privacyPath")
                } else {
                    onProgress?.invoke(progress, index + 1, false)
                }
            }

            // The final report passes 1f and the full count even when some items failed.
            onProgress?.invoke(1f, paths.size, false)

            // Privacy-side clean-up runs on the main scope without waiting. On cancellation, the
            // same clean-up runs for whatever succeeded so far.
            MainScope().launch {
                removePrivacyFilesInternal(mediaStoreList, fileList)
            }
        } catch (e: CancellationException) {
            MainScope().launch {
                removePrivacyFilesInternal(mediaStoreList, fileList)
            }
        }
    }

    /**
     * Returns without calling callBack if there is no top activity or it cannot be turned into an
     * AppCompatActivity. The request runs on the main dispatcher because it shows dialogs.
     */
    suspend fun showPrivacyDialog(from: String, callBack: (Boolean) -> Unit) {
        val topActivity = ActivityStack.getInstance().getTopActivity() ?: return
        val tkActivity = b.getAppCompatActivity(topActivity) ?: return
        withContext(Dispatchers.Main) {
            requestPrivacyAuthorization(tkActivity, from, callBack)
        }
    }

    /**
     * 判断文件是否可写
     *
     * @param file 需要检查的文件
     * @return 有写入权返回true，否则返回false
     */
    fun isFileWritable(file: File?): Boolean {
        // For a directory, a ".dump" child is probed instead. Append mode creates a missing file
        // without truncating an existing one, and a FileNotFoundException means not writable.
        file ?: return false
        var file = file
        if (file.isDirectory) {
            file = File(file, ".dump")
        }
        val fileExist = file.exists()
        val output: FileOutputStream
        try {
            output = FileOutputStream(file, true)
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
            return false
        }
        try {
            output.close()
        } catch (e: IOException) {
            e.printStackTrace()
        }
        // canWrite is read after the probe. A file that did not exist before is deleted
        // afterwards, so the probe leaves nothing behind.
        val result = file.canWrite()
        // Ensure that file is not created during this process.
        if (!fileExist) {
            file.delete()
        }

        return result
    }

    /**
     * Gives callers a RenameResult instead of an exception; any throw gives code 11 with no path.
     */
    fun moveFile(file: File, newFile: File): RenameResult {
        val context = CommonEnv.getContext()
        c.logDebug(TAG, "${file.path} move to ${newFile.path}")
        return try {
            context.renameFile(file, newFile)
        } catch (e: Exception) {
            c.logError(TAG, "move fail", e)
            RenameResult(11)
        }
    }

    /**
     * Observes the value obtained under "authorize_result" with lifecycleOwner;
     * requestPrivacyAuthorization gets its result this way.
     */
    fun observeAuthorizeResult(lifecycleOwner: LifecycleOwner, observer: Observer<Any>) {
        com.google.android.material.internal.c.get("authorize_result").observe(lifecycleOwner, observer)
    }

    @RequiresApi(Build.VERSION_CODES.KITKAT)
    fun scanPrivacyFiles(from: String) {
        // Runs in GlobalScope, so the task outlives the caller.
        GlobalScope.launch {
            authorizeFolderTask(from)
        }
    }

    /**
     * 重命名文件
     *
     * @param file 需要重命名的文件
     * @param newFile 目标文件
     * @return 重命名结果
     */
    @SuppressLint("NewApi")
    @Throws(FileNotFoundException::class)
    fun Context.renameFile(file: File, newFile: File): RenameResult {
        // Tries File.renameTo first, then a DocumentFile rename in the same directory on Lollipop
        // and later, or a DocumentsContract move on N and later, then a byte copy plus source
        // delete. The first success returns code 0 with the target path. Other codes: 1 same path,
        // 2 directory, 3 target exists, 4 source document missing, 5 target document missing, 6
        // source parent missing, 7 rename failed, 8 copy failed, 10 source delete failed.
        val context = this
        // 目标文件路径一致不重命名
        if (file.path == newFile.path) {
            return RenameResult(1)
        }
        // 暂且不支持文件夹重命名
        if (file.isDirectory) {
            return RenameResult(2)
        }
        // An existing target gets a free numbered name. For a taken "clip.mp4.playit", name is
        // "clip" and suffix ".mp4", so the loop tries "clip.mp4.playit", then
        // "clip(1).mp4.playit". A target "clip.mp4" yields "clip.mp4.playit", then
        // "clip.mp4(1).playit".
        val realNewFile = if (newFile.exists()) {
            val suffix: String
            val name: String
            if (newFile.name.endsWith(".playit")) {
                val nameWithoutExtension = newFile.nameWithoutExtension
                // With no dot in the stripped name, dotIndex is its length, so suffix is empty and
                // name is the whole stem.
                val dotIndex = nameWithoutExtension.lastIndexOf(".").let { if (it < 0) nameWithoutExtension.length else it }
                suffix = nameWithoutExtension.substring(dotIndex)
                name = nameWithoutExtension.substring(0, dotIndex)
            } else {
                suffix = ""
                name = newFile.name
            }
            var index = 0
            var newRealFile = newFile
            var newName: String
            do {
                newName = buildString {
                    append(name)
                    if (index != 0) {
                        append('(')
                        append(index)
                        append(')')
                    }
                    append(suffix)
                }
                newRealFile = File(newRealFile.parentFile, "$newName.playit")
                index++
            } while (newRealFile.exists())
            newRealFile
        } else newFile
        // 新文件路径文件夹不存在创建文件夹
        if (!realNewFile.parentFile.exists()) {
            ExtFileHelper.instance.ensureDir(context, realNewFile.parentFile)
        }

        // 优先使用java的API
        if (file.renameTo(realNewFile) && realNewFile.exists() && !file.exists()) {
            return RenameResult(0, realNewFile.absolutePath)
        }

        // 尝试查找文件信息
        val sourceDocLazy = lazy {
            ExtFileHelper.instance.getDocumentDir(file.parentFile, context, true)
        }
        val targetDocLazy = lazy {
            ExtFileHelper.instance.getDocumentDir(realNewFile.parentFile, context, false)
        }

        // 两个文件在同一个目录下
        if (file.parent == realNewFile.parent && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // 尝试获取Document文件
            return if (sourceDocLazy.value == null) {
                RenameResult(4)
            } else if (targetDocLazy.value == null) {
                RenameResult(5)
            } else {
                // A source document missing from its tree reports 4, the same as a missing tree.
                val documentFile = sourceDocLazy.value!!.findFile(file.name) ?: return RenameResult(4)
                if (documentFile.renameTo(realNewFile.name)) {
                    RenameResult(0, realNewFile.absolutePath)
                } else {
                    RenameResult(7)
                }
            }
        }

        // 使用document重命名方法，尝试重命名
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // 首先判断是否可以获取document文件
            if (sourceDocLazy.value == null) {
                return RenameResult(4)
            } else if (targetDocLazy.value == null) {
                return RenameResult(5)
            }

            val documentFile = sourceDocLazy.value!!.findFile(file.name) ?: return RenameResult(4)
            val sourceParentFile = documentFile.parentFile
            if (sourceParentFile == null) {
                c.logError(TAG, "$file renameTo $newFile", RuntimeException("source Parent file is null"))
                return RenameResult(6)
            }
            // 目标目录已存在文件，重命名普提示
            if (targetDocLazy.value!!.findFile(realNewFile.name) != null) {
                c.logDebug(TAG, "renameTo fail dest exist")
                return RenameResult(3)
            }
            // 移动成功后会返回新的Uri
            val uri = DocumentsContract.moveDocument(
                contentResolver,
                documentFile.uri,
                sourceParentFile.uri,
                targetDocLazy.value!!.uri
            )
            var renameUri: Uri? = null
            // moveDocument keeps the source name, so a rename follows only when the names differ.
            // With equal names, a non-null move result counts as success.
            val result = if (uri != null && file.name != realNewFile.name) {
                try {
                    renameUri = DocumentsContract.renameDocument(
                        contentResolver,
                        uri,
                        realNewFile.name
                    )
                    if (renameUri != null) {
                        // 文件重命名成功后返回一个新Uri，离谱的是可能文件还未成功生成
                        val renameFile = DocumentFile.fromTreeUri(context, renameUri)
                        var count = 0
                        // 最多等待2秒
                        while (renameFile != null && !renameFile.exists() && count < 20) {
                            try {
                                Thread.sleep(100)
                            } catch (e: InterruptedException) {
                                // ignore
                            }
                            count++
                        }
                    }
                } catch (e: FileNotFoundException) {
                    val sourceDocFile = DocumentFile.fromSingleUri(context, uri)
                    c.logError(TAG, "$file renameTo $newFile fail, dest exit=${sourceDocFile?.exists()}", e)
                    return RenameResult(7)
                }
                renameUri != null
            } else uri != null
            if (result) {
                c.logDebug(TAG, "renameTo success")
                return RenameResult(0, realNewFile.absolutePath)
            }
        }

        // 上面的重命名都失败了，使用copy
        val targetDocument = targetDocLazy.value
        var input: FileInputStream? = null
        var output: OutputStream? = null
        var inputChannel: FileChannel? = null
        var outputChannel: WritableByteChannel? = null
        val success = try {
            val fileInput = FileInputStream(file)
            input = fileInput
            if (isFileWritable(realNewFile)) {
                val fileOutput = FileOutputStream(realNewFile)
                output = fileOutput
                val sourceChannel = fileInput.channel
                inputChannel = sourceChannel
                val destChannel = fileOutput.channel
                outputChannel = destChannel
                val copySize = sourceChannel.transferTo(0, sourceChannel.size(), destChannel)
                c.logDebug(TAG, "FileHelper#_copy#${copySize == sourceChannel.size()}")
                copySize == sourceChannel.size()
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                val outputDocument = targetDocument?.createFile(
                    MimeTypeUtils.getMimeType(file.path),
                    realNewFile.name
                )
                val documentOutput = outputDocument?.let { contentResolver.openOutputStream(it.uri) }
                output = documentOutput
                if (outputDocument == null || documentOutput == null) {
                    false
                } else {
                    val buffer = ByteArray(4 shl 10)
                    var read: Int
                    while (fileInput.read(buffer).also { read = it } != -1) {
                        documentOutput.write(buffer, 0, read)
                    }
                    // The provider may create the document under a different name, so the name is
                    // checked and renamed when it differs.
                    if (outputDocument.name == realNewFile.name) {
                        c.logDebug(TAG, "FileHelper#_copy#return true")
                        true
                    } else {
                        val renameSuccess = outputDocument.renameTo(realNewFile.name)
                        c.logDebug(TAG, "FileHelper#_copy#-$renameSuccess")
                        renameSuccess
                    }
                }
            } else {
                c.logDebug(TAG, "FileHelper#_copy#return false")
                false
            }
        } catch (e: Exception) {
            e.printStackTrace()
            c.logError(TAG, "FileHelper#_copy", e)
            false
        } finally {
            try {
                input?.close()
            } catch (e: IOException) {
                // ignore
            }
            try {
                output?.close()
            } catch (e: IOException) {
                // ignore
            }
            try {
                inputChannel?.close()
            } catch (e: IOException) {
                // ignore
            }
            try {
                outputChannel?.close()
            } catch (e: IOException) {
                // ignore
            }
        }
        // A failed copy removes any partial target and returns 8.
        if (!success) {
            deleteFile(realNewFile, targetDocLazy.value)
            c.logDebug(TAG, "renameTo copy fail")
            return RenameResult(8)
        }

        // 需要删除原文件
        val deleteSource = deleteFile(file, sourceDocLazy.value)
        if (!deleteSource) {
            deleteFile(realNewFile, targetDocLazy.value)
            c.logDebug(TAG, "renameTo del source fail")
            return RenameResult(10)
        }

        return RenameResult(0, realNewFile.absolutePath)
    }

    /**
     * Lets the chain produce the file first; when the task's extInfoMap has suffix ".playit",
     * appends it to the file name.
     */
    class PlayitSuffixInterceptor : FileResolver {
        override fun resolve(chain: FileTaskChain): File {
            val file = chain.proceed()
            val task = chain.taskInfo
            val suffix = task.extInfoMap?.get("suffix")
            if (suffix == ".playit") {
                val suffixFile = File(file.absolutePath + suffix)
                // fileName is set to the suffixed name before the rename, and the chain receives
                // the suffixed File.
                task.fileName = suffixFile.name
                file.renameTo(suffixFile)
                return suffixFile
            }
            return file
        }
    }
}
