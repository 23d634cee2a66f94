/*
 * Resolves removable storage volumes from the app's external media directories and performs file
 * operations that fall back to the Storage Access Framework when plain java.io calls are refused.
 * getExternalRoots derives volume root paths, caches them, and clears the cache on mount or eject
 * broadcasts once initMediaMountedReceiver has run. Write access to a root is granted by a
 * user-picked tree URI that saveTreeUri stores in default shared preferences, keyed by the root
 * path. getDocumentDir later reads that URI back and walks it segment by segment, so the delete,
 * mkdir, copy and rename helpers can reach paths that direct file calls cannot. ensureWritable is
 * the entry point that checks access and, when needed, starts the request flow through a fragment
 * and reports through ActionListener.
 */
package com.galrifen.extfile

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.os.storage.StorageManager
import android.os.storage.StorageVolume
import android.preference.PreferenceManager
import android.provider.DocumentsContract
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.annotation.RequiresApi
import androidx.documentfile.provider.DocumentFile
import androidx.fragment.app.FragmentActivity
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream
import java.math.BigInteger
import java.security.MessageDigest

object ExtFileHelper {

    /**
     * Returns the object itself, giving callers an instance-style accessor.
     */
    val instance: ExtFileHelper get() = this

    private var extraPaths: List<String>? = null

    /**
     * Callbacks run by the media receiver after it clears the cached roots; addChangeCallback
     * fills it only after the receiver is registered.
     */
    private val changeCallbacks: MutableList<() -> Unit> by lazy { ArrayList() }

    /**
     * Set once by initMediaMountedReceiver; guards against a second registration and gates
     * addChangeCallback.
     */
    private var isReceiverRegistered = false

    /**
     * Drives the permission flow: onAction hands the caller an open and a cancel lambda to show
     * its own prompt, and onResult reports the final writable state.
     */
    interface ActionListener {
        fun onResult(boolean: Boolean)
        fun onAction(openAction: () -> Unit, cancelAction: () -> Unit)
    }

    /**
     * Probes writability: a writable directory passes at once, otherwise it opens the file (or a
     * "____temp" child of a directory) for append and then asks canWrite.
     */
    private fun canWriteTo(file: File?): Boolean {
        if (file == null) return false
        if (file.isDirectory && file.canWrite()) return true

        // Appending rather than truncating leaves the contents of an existing file intact during
        // the probe.
        val target = if (file.isDirectory) File(file, "____temp") else file
        val isExist = target.exists()

        try {
            val fos = FileOutputStream(target, true)
            try {
                fos.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
            return false
        }

        val result = target.canWrite()
        // Only a file that the probe itself created is deleted, so existing files survive.
        if (!isExist) {
            target.delete()
        }

        return result
    }

    /**
     * Returns the first cached root that prefixes the file's canonical path, or null when none
     * does or the path cannot be resolved.
     */
    fun getRootPathFor(file: File, context: Context): String? {
        val roots = getExternalRoots(context)
        try {
            for (i in roots.indices) {
                val filePath = file.canonicalPath
                if (filePath.startsWith(roots[i])) {
                    return roots[i]
                }
            }
        } catch (e: IOException) {
        }

        return null
    }

    /**
     * Cache of volume roots; null means the next getExternalRoots call rebuilds it, and the media
     * receiver resets it on mount or eject.
     */
    var cachedPaths: ArrayList<String>? = null

    /**
     * Cuts each app media directory at its "/Android/media" (or "/Android/data" on KitKat) segment
     * to get the volume root, e.g. "/storage/ABCD-1234/Android/media/pkg" gives
     * "/storage/ABCD-1234".
     */
    fun getExternalRoots(context: Context): List<String> {
        cachedPaths?.let {
            // A copy is returned so callers cannot alter the cached list.
            return it.toList()
        }
        val externalRoots = ArrayList<String>()
        val externalDirs = getExternalDirs(context)
        for (dir in externalDirs) {
            val volume = File(dir)
            var sIndex = -1
            val tmpPath = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                volume.absolutePath.also { sIndex = it.indexOf("/Android/media") }
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                volume.absolutePath.also { sIndex = it.indexOf("/Android/data") }
            } else {
                continue
            }
            // A directory without the expected segment has no derivable root, so it is logged and
            // skipped.
            if (sIndex < 0) {
                LogDispatcher.delegate?.warn(
                    "ExtFileHelper",
                    "Unexpected external file dir: " + volume.absolutePath
                )
                continue
            }

            // The canonical form is preferred so comparisons in getRootPathFor match canonical
            // file paths; on IOException the raw prefix is kept.
            val externalPath = try {
                tmpPath.substring(0, sIndex).let { File(it).canonicalPath }
            } catch (e: IOException) {
                tmpPath.substring(0, sIndex).also {
                    LogDispatcher.delegate?.error(
                        "ExtFileHelper",
                        "canonicalPath error: " + volume.absolutePath, e
                    )
                }
            }
            externalRoots.add(externalPath)
        }
        cachedPaths = externalRoots
        return externalRoots.toList()
    }

    /** Whether the app may read and write shared storage: all-files access from Android 11, the storage permission before. */
    fun hasStorageAccess(context: Context): Boolean = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
        Environment.isExternalStorageManager()
    } else {
        context.checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == android.content.pm.PackageManager.PERMISSION_GRANTED
    }

    /**
     * Same check as hasStorageAccess, under a second name.
     */
    fun hasFileAccess(context: Context): Boolean = hasStorageAccess(context)

    /** The app's media folder on the external root (an SD card), null when the root has none. */
    fun getSdCardAppPath(context: Context, root: String): String? = getExternalDirs(context).firstOrNull { it.startsWith(root) }

    fun externalStoragePath(): String {
        return Environment.getExternalStorageDirectory().absolutePath
    }

    /**
     * Lists the app's external media (or files) directories that do not lie on primary storage, so
     * only secondary volumes yield roots.
     */
    private fun getExternalDirs(context: Context): List<String> {
        val dirList = ArrayList<String>()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            context.externalMediaDirs.forEach {
                if (it != null && !it.absolutePath.startsWith(externalStoragePath())) {
                    dirList.add(it.absolutePath)
                }
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            val dirs = context.getExternalFilesDirs(null)
            for (dir in dirs) {
                if (dir == null) {
                    continue
                }
                // On KitKat the primary volume's directory is the one returned by
                // getExternalFilesDir, so it is dropped here.
                if (dir == context.getExternalFilesDir(null)) {
                    continue
                }
                dirList.add(dir.absolutePath)
            }
        }
        return dirList
    }

    /**
     * Must be called exactly once before addChangeCallback; a second call throws.
     */
    fun initMediaMountedReceiver(context: Context) {
        if (isReceiverRegistered) {
            throw RuntimeException("Please do not repeat call the init method")
        }
        isReceiverRegistered = true
        val filter = IntentFilter()
        filter.addAction(Intent.ACTION_MEDIA_EJECT)
        filter.addAction(Intent.ACTION_MEDIA_MOUNTED)
        // Media mount and eject broadcasts carry a file: data URI, so without this scheme the
        // filter would not match them.
        filter.addDataScheme("file")
        val receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                when (intent?.action) {
                    Intent.ACTION_MEDIA_EJECT, Intent.ACTION_MEDIA_MOUNTED -> {
                        // Dropping the cache before running the callbacks means any callback that
                        // asks for roots sees the new volume set.
                        cachedPaths = null
                        changeCallbacks.forEach { it() }
                    }
                }
            }
        }
        context.registerReceiver(receiver, filter)
    }

    fun hasExternalRoots(context: Context): Boolean {
        return getExternalRoots(context).isNotEmpty()
    }

    fun isUnderExternalRoot(file: File, context: Context): Boolean {
        return getRootPathFor(file, context) != null
    }

    fun isUnderPrimaryStorage(file: File): Boolean {
        return file.path.startsWith(Environment.getExternalStorageDirectory().path)
    }

    /**
     * Reports true when the file is already gone; after a failed plain delete it locates the entry
     * through the stored document tree and deletes it there.
     */
    fun deleteFileOrDoc(context: Context, file: File): Boolean {
        if (!file.exists()) {
            return true
        }
        if (file.delete()) {
            if (!file.exists()) {
                return true
            }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            val fd = getDocumentDir(file, context, false)
            if (fd != null) {
                return fd.delete()
            }
        }
        return false
    }

    /**
     * Like deleteFileOrDoc, but the caller supplies the parent directory's document; a missing
     * child in that document counts as already deleted.
     */
    fun deleteFile(file: File, fileDoc: DocumentFile?): Boolean {
        if (!file.exists()) {
            return true
        }
        if (file.delete()) {
            if (!file.exists()) {
                return true
            }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            fileDoc?.let {
                val fd = it.findFile(file.name) ?: return true
                return fd.delete()
            }
        }
        return false
    }

    /**
     * An existing path succeeds only if it is a directory; otherwise mkdirs is tried and then
     * document-tree creation, which makes each missing directory along the path.
     */
    fun ensureDir(context: Context, dir: File): Boolean {
        if (dir.exists()) {
            return dir.isDirectory
        }
        val suc = dir.mkdirs()
        if (suc) {
            return true
        }

        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (isUnderExternalRoot(dir, context)) {
                val tempRoot = getDocumentDir(dir, context, true)
                return tempRoot?.canWrite() == true
            }
            false
        } else {
            false
        }
    }

    /**
     * Returns the app's external media directory that lies on the given root, or null.
     */
    fun findExternalRootFor(context: Context, extRootPath: String): String? {
        for (extDir in getExternalDirs(context)) {
            if (extDir.startsWith(extRootPath)) {
                return extDir
            }
        }
        return null
    }

    /**
     * Requires initMediaMountedReceiver first; a callback already in the list is not added again.
     */
    fun addChangeCallback(changeCallback: () -> Unit) {
        if (!isReceiverRegistered) {
            throw IllegalStateException("please call initMediaMountedReceiver first!!!")
        }
        if (changeCallbacks.contains(changeCallback)) {
            return
        }
        changeCallbacks.add(changeCallback)
    }

    /**
     * Maps a file path to a DocumentFile under the tree URI saved for its root, returning null
     * when the file has no root or no grant was stored.
     */
    fun getDocumentDir(file: File, context: Context, isDirFile: Boolean): DocumentFile? {
        val time = System.currentTimeMillis()
        // At KitKat and below no tree lookup happens; the file is wrapped directly.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            return DocumentFile.fromFile(file)
        }

        val externalRootPath = getRootPathFor(file, context) ?: return null

        val path = PreferenceManager.getDefaultSharedPreferences(context)
            .getString(externalRootPath, null) ?: return null

        val treeUri = Uri.parse(path)
        val filePath = file.canonicalPath
        var childDir: DocumentFile = DocumentFile.fromTreeUri(context, treeUri) ?: return null
        if (filePath == externalRootPath) {
            return childDir
        }

        // The path is made relative to the root and split, e.g. root "/storage/ABCD-1234" and file
        // "/storage/ABCD-1234/Music/a.mp3" give ["Music", "a.mp3"].
        val splitChild = filePath.substring(externalRootPath.length + 1)
        val pathArr = splitChild.split("/").dropLastWhile { it.isEmpty() }.toTypedArray()
        for (index in pathArr.indices) {
            // Each segment is looked up and created when absent: middle segments as directories,
            // the last as a directory when isDirFile is set, else as a file with an empty MIME
            // type; a failed creation returns null.
            childDir = childDir.findFile(pathArr[index])
                ?: if (isDirFile) {
                    if (index < pathArr.size - 1) {
                        childDir.createDirectory(pathArr[index])
                    } else {
                        childDir.createDirectory(pathArr[index])
                    }
                } else {
                    if (index < pathArr.size - 1) {
                        childDir.createDirectory(pathArr[index])
                    } else {
                        childDir.createFile("", pathArr[index])
                    }
                }
                    ?: return null
        }

        LogDispatcher.delegate?.debug(
            "ExtFileHelper",
            "getDocumentDir time=" + (System.currentTimeMillis() - time)
        )
        return childDir
    }

    /**
     * Returns the lowercase hex MD5 of the file's head, or null for non-files or read errors;
     * BigInteger formatting drops leading zero digits.
     */
    fun fileMd5(file: File, maxLengthSize: Long = 1024 * 1024): String? {
        if (!file.isFile) return null
        var digest: MessageDigest?
        var `in`: FileInputStream? = null
        val buffer = ByteArray(1024)
        var len: Int
        try {
            digest = MessageDigest.getInstance("MD5")
            `in` = FileInputStream(file)
            var i: Long = 0
            while (`in`.read(buffer, 0, 1024).also { len = it } != -1) {
                digest.update(buffer, 0, len)
                // At most maxLengthSize/1024 + 1 reads of up to 1024 bytes are hashed; the default
                // allows 1025 reads, and Long.MAX_VALUE effectively reads the whole file.
                if (++i > maxLengthSize / 1024) break
            }
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        } finally {
            try {
                `in`?.close()
            } catch (e: IOException) {
                //  ignore
            }
        }
        val bi = BigInteger(1, digest!!.digest())
        return bi.toString(16)
    }

    /**
     * Tries a direct write probe first, then on Lollipop and above for paths under a granted root
     * checks the matching document's canWrite.
     */
    fun canWriteFile(context: Context, file: File): Boolean {
        var availableFile: Boolean = canWriteTo(file)
        if (!availableFile) {
            if (isUnderExternalRoot(file, context) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                val parent = file.parentFile
                if (parent != null) {
                    if (file.isDirectory) {
                        val doc = getDocumentDir(file, context, true)
                        return doc?.canWrite() ?: false
                    } else {
                        // Looking up the parent with isDirFile set creates any missing parent
                        // directories in the tree as a side effect.
                        val doc = getDocumentDir(file.parentFile!!, context, true)
                        val fd = doc?.findFile(file.name)
                        return fd?.canWrite() ?: false
                    }
                }
            }
            availableFile = false
        }
        return availableFile
    }

    /**
     * Moves src to dest, trying in order a plain rename, a document rename or move, then copy and
     * delete; directories and identical paths are refused.
     */
    fun renameFile(context: Context, src: File, dest: File): Boolean {
        if (src.path == dest.path) {
            return false
        }
        if (src.isDirectory) {
            //directory rename not support!!!
            return false
        }
        if (dest.exists()) {
            // Equality is judged by length plus fileMd5, which here hashes the whole file. On
            // a match the source is dropped and the rename counts as done.
            if (src.length() == dest.length()) {
                val fd1 = fileMd5(src, Long.MAX_VALUE)
                val fd2 = fileMd5(dest, Long.MAX_VALUE)
                if (fd1 == fd2) {
                    //file exists and same delete current
                    src.delete()
                    return true
                }
            }
            return false
        }
        //file not exist
        val destParent = dest.parentFile
        if (destParent != null && !destParent.exists()) {
            ensureDir(context, destParent)
        }
        // Success is confirmed by checking both ends, since renameTo alone can report true without
        // the move having taken effect.
        if (src.renameTo(dest) && dest.exists() && !src.exists()) {
            return true
        }

        // Lazy so the document-tree walk, which may create directories, only happens when a
        // fallback needs it.
        val srcDoc by lazy {
            getDocumentDir(
                src.parentFile!!, context, true
            )
        }
        val destDoc by lazy {
            getDocumentDir(
                dest.parentFile!!, context, true
            )
        }

        // Within one directory a document rename suffices.
        if (src.parent == dest.parent) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (srcDoc == null || destDoc == null) {
                    return false
                }
                val srcDocFile = srcDoc!!.findFile(src.name) ?: return false
                return srcDocFile.renameTo(dest.name)
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (srcDoc == null || destDoc == null) {
                return false
            }
            val sourceDocumentFile = srcDoc!!.findFile(src.name) ?: return false
            val parentFile = sourceDocumentFile.parentFile
            if (parentFile == null) {
                val err = RuntimeException("source Parent file is null")
                LogDispatcher.delegate?.error("ExtFileHelper", "$src renameTo $dest", err)
                return false
            }
            val targetParentFile = destDoc!!
            // An existing target entry aborts instead of being overwritten.
            val targetDocFile = targetParentFile.findFile(dest.name)
            if (targetDocFile == null) {
                val moveUri = DocumentsContract.moveDocument(
                    context.contentResolver,
                    sourceDocumentFile.uri,
                    parentFile.uri,
                    targetParentFile.uri
                )
                val isMoveSuc = if (moveUri != null) {
                    // The move keeps the source name, so a rename is needed only when the names
                    // differ.
                    if (src.name == dest.name) {
                        true
                    } else {
                        try {
                            DocumentsContract.renameDocument(
                                context.contentResolver,
                                moveUri,
                                dest.name
                            ) != null
                        } catch (e: FileNotFoundException) {
                            val dstEx = DocumentFile.fromSingleUri(context, moveUri)?.exists()
                            LogDispatcher.delegate?.error(
                                "ExtFileHelper",
                                "$src renameTo $dest fail, dest exit=${
                                    dstEx
                                }",
                                e
                            )
                            false
                        }
                    }
                } else false
                if (isMoveSuc) {
                    LogDispatcher.delegate?.info(
                        "ExtFileHelper",
                        "renameTo success"
                    )
                    return true
                }
            } else {
                LogDispatcher.delegate?.info(
                    "ExtFileHelper",
                    "renameTo fail dest exist"
                )
                return false
            }
        }
        // A failed copy has its partial target removed so no truncated file is left behind.
        if (!copyFile(context, src, dest, destDoc)) {
            deleteFile(dest, destDoc)
            LogDispatcher.delegate?.info(
                "ExtFileHelper",
                "renameTo copy fail"
            )
            return false
        }
        // If the source cannot be removed the copy is removed too, leaving a single file.
        if (!deleteFile(src, srcDoc)) {
            deleteFile(dest, destDoc)
            LogDispatcher.delegate?.info(
                "ExtFileHelper",
                "renameTo del source fail"
            )
            return false
        }
        return true
    }

    /**
     * Writes directly through file channels when the target is writable, else creates the target
     * through the directory document and streams 4096-byte blocks.
     */
    private fun copyFile(
        context: Context,
        source: File,
        targetFile: File,
        targetDirDoc: DocumentFile?
    ): Boolean {
        var actualSize: Long = 0
        var inputStream: FileInputStream? = null
        var outputStream: OutputStream? = null
        try {
            inputStream = FileInputStream(source)
            if (canWriteTo(targetFile)) {
                outputStream = FileOutputStream(targetFile)
                val inputChannel = inputStream.channel
                // One transferTo call is made; a short transfer returns false rather than
                // continuing.
                actualSize = inputChannel.transferTo(0, inputChannel.size(), outputStream.channel)
                return actualSize == inputChannel.size()
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && targetDirDoc != null) {
                // The provider may pick a different display name for the new entry, so the name is
                // corrected afterwards.
                val targetDocFile = targetDirDoc.createFile("", targetFile.name) ?: return false
                outputStream =
                    context.contentResolver.openOutputStream(targetDocFile.uri) ?: return false
                val buffer = ByteArray(4096)
                var read: Int
                var isSuccess = true
                while (inputStream.read(buffer).also { read = it } != -1) {
                    outputStream.write(buffer, 0, read)
                }
                if (targetDocFile.name != targetFile.name) {
                    isSuccess = targetDocFile.renameTo(targetFile.name)
                }
                return isSuccess
            }
            return false
        } catch (e: Exception) {
            LogDispatcher.delegate?.warn(
                "ExtFileHelper",
                "copy file error sourceFile = $source  targetFile = $targetFile -- $e"
            )
            return false
        } finally {
            if (inputStream != null) try {
                inputStream.close()
            } catch (e: IOException) {
            }
            if (outputStream != null) try {
                outputStream.close()
            } catch (e: IOException) {
            }
        }
    }

    /**
     * Prefers the volume-access intent on API 24+ unless isGetVolume is set; otherwise lets the
     * listener decide via onAction whether to open the tree picker.
     */
    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    fun requestPermission(
        activity: FragmentActivity,
        path: String,
        filePath: String,
        actionListener: ActionListener?,
        isGetVolume: Boolean = false
    ) {
        val intent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && !isGetVolume) {
            val volume: StorageVolume? = activity.getSystemService(StorageManager::class.java)
                .getStorageVolume(File(path))
            volume?.createAccessIntent(null)
        } else {
            null
        }
        // With no intent and no listener nothing is started and no result is reported.
        if (intent == null) {
            if (actionListener != null) {
                actionListener.onAction({
                    startRequestPermission(
                        activity,
                        path,
                        actionListener,
                        filePath,
                        Intent(Intent.ACTION_OPEN_DOCUMENT_TREE),
                        isGetVolume
                    )
                }) {
                    actionListener.onResult(false)
                }
            }

        } else {
            startRequestPermission(activity, path, actionListener, filePath, intent, isGetVolume)
        }
    }

    /**
     * save rootPath + treeUri to sp.
     */
    private fun saveTreeUri(context: Context, rootPath: String, treeUri: Uri): Boolean {
        // A root without a slash is refused, and so is a tree on primary storage, since that grant
        // would not cover the secondary volume.
        if (!rootPath.contains("/")) {
            return false
        }
        if (treeUri.toString().contains("/tree/primary")) {
            return false
        }

        val df = DocumentFile.fromTreeUri(context, treeUri)
        if (df == null || !df.canWrite()) {
            LogDispatcher.delegate?.warn("ExtFileHelper", "no write permission: $rootPath")
            return false
        }

        // The grant is also made persistable so the stored URI remains usable in later sessions.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(rootPath, treeUri.toString()).apply()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            context.contentResolver.takePersistableUriPermission(
                treeUri,
                Intent.FLAG_GRANT_WRITE_URI_PERMISSION or
                        Intent.FLAG_GRANT_READ_URI_PERMISSION
            )
        }
        return true
    }

    /**
     * Routes all log output from this helper to the given logger.
     */
    fun setLogger(logCallback: ExtFileLogger) {
        LogDispatcher.delegate = logCallback
    }


    /**
     * Hosts a fragment that launches the intent and receives its result; isJumpFileManager marks
     * the tree-picker attempt, after which no further retry occurs.
     */
    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    private fun startRequestPermission(
        context: FragmentActivity,
        rootPath: String,
        actionListener: ActionListener?,
        filePath: String,
        intent: Intent?,
        isJumpFileManager: Boolean
    ) {
        try {
            // Declared before assignment so the callback can reference the fragment and remove it.
            var permissionRequestFragment: PermissionRequestFragment? = null
            permissionRequestFragment = PermissionRequestFragment(
                intent ?: throw NullPointerException(),
                object : ActivityResultCallback<ActivityResult> {
                    override fun onActivityResult(result: ActivityResult?) {
                        permissionRequestFragment?.let {
                            context.supportFragmentManager
                                .beginTransaction()
                                .remove(it)
                                .commitAllowingStateLoss()
                        }
                        // No result reports false; an OK result whose URI is stored reports the
                        // real writability of filePath; a failed first attempt retries with the
                        // tree picker.
                        if (result == null) {
                            actionListener?.onResult(false)
                        } else if (result.resultCode == Activity.RESULT_OK
                            && result.data?.data != null && saveTreeUri(
                                context,
                                rootPath,
                                result.data!!.data!!
                            )
                        ) {
                            //permission ok
                            actionListener?.onResult(canWriteFile(context, File(filePath)))
                        } else if (!isJumpFileManager) {
                            requestPermission(context, rootPath, filePath, actionListener, true)
                        } else {
                            actionListener?.onResult(false)
                        }
                    }
                })

            context.supportFragmentManager.beginTransaction()
                .add(permissionRequestFragment, "permission_request")
                .commitAllowingStateLoss()
        } catch (e: Exception) {
            LogDispatcher.delegate?.warn("ExtFileHelper", "startRequestPermission error $e")
        }
    }

    /**
     * [actionListener] if path has no write permission will callback [ActionListener.onAction] and [ActionListener.onResult], else will return  [ActionListener.onResult].
     */
    fun ensureWritable(
        activity: FragmentActivity,
        filePath: String?,
        actionListener: ActionListener
    ) {
        // A null path reports false, a writable file reports true, and otherwise a grant is
        // requested for the file's root.
        if (filePath == null) {
            actionListener.onResult(false)
            return
        }
        val file = File(filePath)
        if (canWriteFile(activity, file)) {
            actionListener.onResult(true)
            return
        }
        val path = getRootPathFor(file, activity)
        // Paths outside any secondary root, or devices below Lollipop, report true without
        // requesting a grant.
        if (path.isNullOrEmpty() || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            actionListener.onResult(true)
        } else {
            requestPermission(activity, path, filePath, actionListener)
        }
    }
}
