/*
 * Carries out file operations on Storage Access Framework documents: copying a local file or
 * document into a granted folder, renaming, deleting, and checking whether a document exists and
 * how big it is. It also opens the system pickers to gain lasting access to a folder or file. Path
 * strings become DocumentFile objects through CommonUtils.stringToDocumentFile, and storage work
 * runs on Dispatchers.IO. permission and pickDocument each build an intent and hand it to
 * permissionDirForPath, which suspends until the picker returns and then takes a persistable
 * grant; permission also saves the granted folder URI under a key. Copy and rename share one
 * naming scheme that inserts "(n)" when a name is already taken.
 */
package com.galrifen.feature.xscoped.fas.api

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.os.storage.StorageManager
import android.provider.DocumentsContract
import androidx.documentfile.provider.DocumentFile
import androidx.fragment.app.FragmentActivity
import com.galrifen.bs.CommonEnv
import com.galrifen.base.sp.SharedPreferencesUtils
import com.galrifen.base.utils.CommonUtils
import com.galrifen.feature.xscoped.ActivityResultListener
import com.galrifen.feature.xscoped.fas.SAFPermissionSaver
import java.io.File
import java.net.URLConnection
import java.net.URLEncoder
import java.util.UUID
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext

/**
 * Holds no fields; each call resolves its path arguments again, so nothing is cached between
 * calls.
 */
object SAFFileAPI : FasApi {

    /**
     * 复制 [localPath] 文件到 [sourceUri] 文件夹下，并重命名为 [name]
     * @param localPath 源文件地址
     * @param sourceUri 目标文件夹地址
     * @param name 新文件名
     * @param progress 进度变化
     * */
    override suspend fun copyFileToDir(
        localPath: String,
        sourceUri: String,
        name: String?,
        progress: ((Long, Long) -> Unit)?
    ): String? = withContext(Dispatchers.IO) {
        val dest = CommonUtils.stringToDocumentFile(sourceUri) ?: return@withContext null
        var fromFile = File(localPath)
        var fromDoc: DocumentFile? = null
        // The destination folder must resolve and exist before anything is created; otherwise null
        // is returned with nothing changed.
        if (!dest.exists()) return@withContext null
        when {
            // An existing file on disk is read directly; any other localPath is treated as a
            // document or URI string and must resolve to an existing document.
            fromFile.exists() -> {
                // File
            }
            else -> { // May be express a doc or a uri
                fromDoc = CommonUtils.stringToDocumentFile(localPath)
                if (fromDoc == null || !fromDoc.exists()) return@withContext null
            }
        }

        // Name precedence: the explicit name, then the source document's name, then the local file
        // name.
        val newName = name ?: fromDoc?.name ?: fromFile.name
        // The MIME type is guessed from the extension and can be null for unknown extensions; it
        // is passed to createFile as is.
        val type = URLConnection.guessContentTypeFromName(newName)
        var count = 1
        var tmpName: String? = newName
        // Each candidate is built from newName rather than the previous candidate, so suffixes
        // never stack. For example, if "a.tar.gz" is taken the loop tries "a(1).tar.gz", then
        // "a(2).tar.gz". "notes" becomes "notes.(1)", and ".cfg" (dot at index 0) becomes
        // ".cfg.(1)".
        while (dest.findFile(tmpName!!) != null) {
            val dotIndex = newName.indexOf(".")
            tmpName = if (dotIndex > 0) {
                newName.substring(
                    0,
                    dotIndex
                ) + "(${count++})" + newName.substring(dotIndex)
            } else {
                "$newName.(${count++})"
            }
        }
        // createFile can return null, and the copy then gives up with null.
        val newDoc = dest.createFile(type, tmpName!!) ?: return@withContext null
        val outStream =
            CommonEnv.getContext().contentResolver.openOutputStream(newDoc.uri) ?: return@withContext null
        // The total comes from the document when the source is one, otherwise from the file; every
        // progress call gets this total, starting with (0, size).
        val size = if (fromDoc != null) fromDoc.length() else fromFile.length()
        progress?.invoke(0, size)
        // This coroutine scope is passed in so the copy is tied to whether the scope is still
        // active; the lambda forwards each reported count with the fixed total.
        CommonUtils.copyStreamWhileActive(
            this, CommonUtils.openInputStream2(fromFile, fromDoc), outStream, 1024
        ) {
            progress?.invoke(it, size)
        }
        // When cancelled, the partly written document is deleted, yet its URI string is still
        // returned below.
        if (!isActive) { // 此时是被取消掉的，删除当前文件
            newDoc.delete()
        }
        newDoc.uri.toString()
    }

    /**
     * 获取目标地址的名称
     * */
    override fun getCachedUrl(localPath: String): String {
        // Returns an empty string when the path does not resolve or the document has no name.
        val dir = CommonUtils.stringToDocumentFile(localPath)
        return dir?.name ?: ""
    }

    /**
     * 重命名
     * @param path 目标地址
     * @param newName 新名字
     * */
    override suspend fun rename(path: String, newName: String): String =
        withContext(Dispatchers.IO) {
            // An empty string means failure here: the source does not resolve, no parent is found,
            // the parent cannot be opened as a tree, or the rename is refused.
            val source = CommonUtils.stringToDocumentFile(path) ?: return@withContext ""
            CommonUtils.logScopedInfo("SAFFileAPI -> rename ${source.uri} newName = $newName")
            var tmpName = newName
            val parent = if (source.parentFile != null) source.parentFile?.uri
            else {
                run {
                    val root = source.uri.toString()
                    // URLEncoder.encode("/") is "%2F", so this finds the last encoded separator in
                    // the URI. For example, ".../document/primary%3ADownload%2Fa.txt" is cut to
                    // ".../document/primary%3ADownload". An index of 0 or less means there is no
                    // parent.
                    val lastChildIndex = root.lastIndexOf(URLEncoder.encode("/"))
                    if (lastChildIndex <= 0) return@run null
                    val parentPath = root.substring(0, lastChildIndex)
                    val parentUri = Uri.parse(parentPath)
                    // The cut URI is kept only if it is a document URI and resolves as a tree to
                    // an existing document.
                    if (!DocumentFile.isDocumentUri(CommonEnv.getContext(), parentUri)) return@run null
                    DocumentFile.fromTreeUri(CommonEnv.getContext(), parentUri)?.run {
                        if (exists()) uri else null
                    }
                }
            }
            var count = 1
            if (parent != null) {
                val dir = DocumentFile.fromTreeUri(CommonEnv.getContext(), parent)
                    ?: return@withContext ""
                // Uses the same "(n)" scheme as copyFileToDir against the parent's children, so
                // the final name can differ from newName.
                while (dir.findFile(tmpName) != null) {
                    val dotIndex = newName.indexOf(".")
                    tmpName = if (dotIndex > 0) {
                        newName.substring(
                            0, dotIndex
                        ) + "(${count++})" + newName.substring(dotIndex)
                    } else {
                        "$newName.(${count++})"
                    }
                }
                if (!source.renameTo(tmpName)) return@withContext ""
            } else return@withContext ""
            // Reached only after renameTo succeeded.
            source.uri.toString()
        }

    override suspend fun delete(path: String?): Boolean = withContext(Dispatchers.IO) {
        val dir = CommonUtils.stringToDocumentFile(path)
        // False when the path does not resolve; the result is logged either way.
        val res = dir?.delete() ?: false
        CommonUtils.logScopedInfo("SAFFileAPI -> delete $path result = $res")
        res
    }

    /**
     * 创建 DocumentId
     * */
    fun buildDocumentId(volumeId: String = "primary", path: String?): String {
        return StringBuilder().apply {
            append(volumeId)
            append(':')
            if (!path.isNullOrEmpty()) {
                // The path is made relative to external storage, keeping inner "/" separators. For
                // example, "/storage/emulated/0/Download" gives "primary:Download".
                append(File(path).relativeTo(Environment.getExternalStorageDirectory()).path)
            }
        }.toString()
    }

    /**
     * @param file 本地地址
     * */
    override fun isLocal(file: String): Boolean {
        // A path counts as local only if it resolves to a document that exists.
        return CommonUtils.stringToDocumentFile(file)?.exists() == true
    }

    override fun getFileSize(file: String): Long {
        // Returns 0 when the path does not resolve.
        return CommonUtils.stringToDocumentFile(file)?.length() ?: 0
    }

    /** 弹起外部管理策略 **/
    suspend fun permission(
        activity: FragmentActivity,
        permissionKey: String?,
        openDir: String?
    ): DocumentFile? {
        CommonUtils.logScopedInfo(
            "FASCompatApi -> permission key = $permissionKey openDir = $openDir"
        )
        // Without a key a random UUID is used, so the grant is saved under a key that is never
        // handed back.
        val permissionKey = permissionKey ?: UUID.randomUUID().toString()
        val sm =
            CommonEnv.getContext().getSystemService(Context.STORAGE_SERVICE) as StorageManager
        // From Q the intent comes from the primary storage volume; from Lollipop to P it is a
        // plain ACTION_OPEN_DOCUMENT_TREE with the write flag; below Lollipop null is returned
        // without any UI.
        val intent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            sm.primaryStorageVolume.createOpenDocumentTreeIntent()
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Intent(Intent.ACTION_OPEN_DOCUMENT_TREE).apply {
                flags = Intent.FLAG_GRANT_WRITE_URI_PERMISSION
            }
        } else {
            return null
        }

        return permissionDirForPath(openDir, intent, activity)?.also { dir ->
            val uri = dir.uri
            // Saved only when the user picked a folder, under permissionKey in the
            // SAFPermissionSaver preferences.
            SAFPermissionSaver.sp().edit().putString(permissionKey, uri.toString()).apply()
        }
    }

    /** 请求指定地址文件的权限 */
    suspend fun pickDocument(
        activity: FragmentActivity,
        mimeType: Array<String>,
        openDir: String,
    ): DocumentFile? {
        CommonUtils.logScopedInfo(
            "FASCompatApi -> permissionFile " + " openDir = $openDir mimeType = ${mimeType.contentToString()}"
        )
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val intent = Intent(Intent.ACTION_OPEN_DOCUMENT).apply {
                if (mimeType.isNotEmpty()) {
                    addCategory(Intent.CATEGORY_OPENABLE)
                    type = StringBuilder().apply {
                        mimeType.onEachIndexed { index, s ->
                            this.append(s)
                            if (index != mimeType.size - 1) {
                                this.append("|")
                            }
                        }
                    }.toString()
                    putExtra(Intent.EXTRA_MIME_TYPES, mimeType)
                } else {
                    type = "*/*"
                }
            }

            permissionDirForPath(openDir, intent, activity)
        } else {
            null
        }
    }

    /**
     * Runs on the main thread because it launches an activity through a fragment.
     */
    private suspend fun permissionDirForPath(
        openDir: String?,
        intent: Intent,
        activity: FragmentActivity
    ): DocumentFile? = withContext(Dispatchers.Main) {
        CommonUtils.logScopedInfo("FASCompatApi -> permissionDirForPath openDir = $openDir")
        // EXTRA_INITIAL_URI exists only from O and is only a hint to the picker; on older versions
        // the picker opens at its default place.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val initialUri = DocumentsContract.buildDocumentUri(
                "com.android.externalstorage.documents",
                buildDocumentId(path = openDir)
            )
            intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, initialUri)
        }
        // Suspends until the listener resumes the continuation; only the Intent is used and the
        // Boolean is ignored, so a result without data ends in null.
        val data = suspendCoroutine<Pair<Boolean, Intent?>> { continuation ->
            val fragment = CommonUtils.getOrCreateFragment(activity)
            fragment.startActivityForResult(intent, ActivityResultListener(continuation))
        }.second
        val resultUri = data?.data
        CommonUtils.logScopedInfo("FASCompatApi -> permissionDirForPath result uri = $resultUri")
        resultUri.let { uri ->
            if (uri == null) {
                return@withContext null
            } else {
                val resolver = CommonEnv.getContext().contentResolver
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    // The persistable read and write grant is taken for any returned URI,
                    // including single documents picked through pickDocument.
                    resolver.takePersistableUriPermission(
                        uri,
                        Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                    )
                }
            }
            CommonUtils.toDocumentFile(uri)
        }
    }
}
