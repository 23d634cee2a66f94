/*
 * Supplies a storage picker and folder browser: it builds one entry for the main storage and one
 * per external root, each with free and total space and a remembered current path, then lists
 * folders and matching files for a chosen directory. A file is listed when the hex of its first
 * four bytes is in fileHeadSelectList or its suffix is in suffixSelectList, while folders are
 * always listed. Folder reads run on the IO dispatcher, and results go out on the main thread
 * through setBindingValue and fireEvent. storeList, curPath, dirList and scrollMap are shared
 * state, and requestStorageList should run before requestDir because isCanSelect looks paths up in
 * storeList.
 */
package com.galrifen.player.ui.viewmodel

import android.content.Context
import com.lib.mvvm.vm.AndroidViewModel
import com.veltetor.videoplaymd.R
import com.galrifen.extfile.ExtFileHelper
import com.galrifen.pl.base.utils.FileUtils
import com.galrifen.pl.base.utils.PreferenceUtils
import com.galrifen.pl.base.utils.ToastUtils
import com.galrifen.player.bean.ui.Storage
import com.galrifen.player.bean.ui.UiFileItem
import com.galrifen.player.common.DevModeUtils
import com.galrifen.player.helper.DownloadPathHelper
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.LinkedHashMap

class StorageViewModel(context: Context) : AndroidViewModel(context) {

    companion object {
    }

    var fileHeadSelectList: List<String> = listOf()

    /**
     * Starts as the same list object as fileHeadSelectList, but reassigning either property later
     * does not change the other.
     */
    var suffixSelectList: List<String> = fileHeadSelectList

    val storeList: MutableList<Storage> = ArrayList()
    val parentPath: MutableList<UiFileItem> = ArrayList()
    val dirList: MutableList<UiFileItem> = ArrayList()

    @JvmField
    var scrollMap: MutableMap<String, IntArray> = LinkedHashMap()
    var isSelectDir: Boolean = true
    var curPath = ""

    /**
     * Divides by 1024 twice, so 2097152 gives 2.0.
     */
    fun bToGB(i: Int): Float {
        return i / 1024f / 1024f
    }

    /**
     * Reads up to four bytes and returns them as uppercase hex, or null on any exception, such as
     * a missing path or a directory. A file shorter than four bytes leaves the unread bytes at
     * zero, so they appear as "00".
     */
    fun getFileHeader(filePath: String?): String? {
        var fileInputStream: FileInputStream? = null
        try {
            fileInputStream = FileInputStream(filePath)
            val bytes = ByteArray(4)
            fileInputStream.read(bytes, 0, bytes.size)
            return bytesToHexString(bytes)
        } catch (e: Exception) {
        } finally {
            try {
                fileInputStream?.close()
            } catch (ignored: IOException) {
            }
        }
        return null
    }

    private fun bytesToHexString(bytes: ByteArray?): String? {
        val stringBuilder = StringBuilder()
        if (bytes == null || bytes.isEmpty()) {
            return null
        }
        for (i in bytes.indices) {
            // Masking with 0xFF removes sign extension, so byte -1 becomes 255, which gives "FF"
            // rather than a negative value.
            val v: Int = bytes[i].toInt() and 0xFF
            val hexString = Integer.toHexString(v)
            val hexString2 = hexString.uppercase(Locale.getDefault())
            // Pads single-digit values, so byte 10 gives "A" and then "0A", which keeps each byte
            // at two characters.
            if (hexString2.length < 2) {
                stringBuilder.append(0)
            }
            stringBuilder.append(hexString2)
        }
        return stringBuilder.toString()
    }

    fun requestStorageList() {
        initStorageListData()
        setBindingValue("storage_list_data", storeList)
    }

    /**
     * Builds into a local list and swaps it into storeList only at the end, so storeList is never
     * seen half-filled. The main entry's remembered path is read from preferences keyed by its
     * root, and isDefPath is true only when it equals the download path.
     */
    fun initStorageListData() {
        val list: MutableList<Storage> = ArrayList<Storage>()
        val storagePaths =
            ExtFileHelper.getExternalRoots(context)
        val defPath = DownloadPathHelper.getDownloadPath(context)
        PreferenceUtils.getStringOrDefault(
            ExtFileHelper.externalStoragePath(),
            DownloadPathHelper.getOrCreateDirPath(context)
        ).let { curPath ->
            addStorage(
                ExtFileHelper.externalStoragePath(),
                curPath,
                list,
                defPath == curPath,
                "Storage",
                R.drawable.xn
            )
        }
        for (sd in storagePaths) {
            // Each external root's preference is keyed by the root path itself, and it falls back
            // to the folder that findExternalRootFor gives for that root.
            var curPath: String = PreferenceUtils.getStringOrDefault(sd, ExtFileHelper.findExternalRootFor(context, sd))
            val storage = File(curPath)
            if (ExtFileHelper.isUnderExternalRoot(storage, context)) {
                for (path in ExtFileHelper.getExternalRoots(context)) {
                    if (curPath.startsWith(path)) {
                        val path2 = ExtFileHelper.findExternalRootFor(context, path)
                        // A saved path that lies under an external root but outside that root's
                        // findExternalRootFor folder is replaced by that folder, or by the
                        // download directory if there is none. Only the first matching root is
                        // used.
                        if (path2 == null || !curPath.startsWith(path2)) {
                            curPath = ExtFileHelper.findExternalRootFor(context, path).let {
                                if (it == null) {
                                    DownloadPathHelper.getOrCreateDirPath(
                                        context
                                    )
                                } else {
                                    it
                                }
                            }
                            break
                        }
                    }
                }
            }
            addStorage(
                sd,
                curPath,
                list,
                defPath == curPath,
                "SDCard",
                R.drawable.xo
            )
        }
        storeList.clear()
        storeList.addAll(list)
    }

    private fun addStorage(
        rootPath: String,
        path: String,
        list: MutableList<Storage>,
        isDefPath: Boolean,
        name: String,
        resId: Int
    ) {
        val storageRoot = File(rootPath)
        // Space figures come from the storage root, not from the remembered current path.
        val gbFreeStorage = FileUtils.getFreeStorageGb(storageRoot)
        val gbTotalStorage = FileUtils.getTotalStorageGb(storageRoot)
        list.add(
            Storage(
                resId, gbFreeStorage, gbTotalStorage, path, rootPath, name, isDefPath
            )
        )
    }

    fun requestDir(newPath: String, scroll: IntArray? = null) {
        val dir = File(newPath)
        // Bad targets are rejected before the coroutine starts, so a failed request leaves curPath
        // and dirList unchanged.
        if (!dir.exists() || !dir.isDirectory || !isCanSelect(dir)) {
            openDirFail()
            return
        }
        GlobalScope.launch(Dispatchers.Main) {
            val list = readDirList(dir)
            if (list == null) {
                openDirFail()
                return@launch
            }
            if (scroll != null) {
                // This must run before curPath is updated below, so that the scroll position is
                // stored under the folder being left.
                scrollMap[curPath] = scroll
            }
            // Removing the saved position means it is restored only once, on the next visit to
            // newPath.
            scrollMap.remove(newPath)?.let {
                fireEvent("dir_scroll_histor", it)
            }
            curPath = newPath
            dirList.clear()
            dirList.addAll(list)
            setBindingValue("dir_list_data", dirList)
            fireEvent(
                if (dirList.isEmpty()) "data_empty"
                else "no_empty"
            )
            fireEvent("UPDATE_PATH", curPath)
        }
    }


    fun openDirFail() {
        ToastUtils.showResToast(R.string.qa)
        // Sends "no_empty" so an empty-state view is not left showing after a failed open.
        fireEvent("no_empty")
    }

    suspend fun readDirList(dir: File): List<UiFileItem>? {
        return withContext(Dispatchers.IO) {
            val resultList: MutableList<UiFileItem> = ArrayList()
            try {
                var dotNum = 0
                // An unreadable folder makes listFiles return null and throw here. The exception
                // is logged and null is returned.
                for (file in dir.listFiles()!!) {
                    // Folders are added whatever the filters hold, and only the files inside them
                    // are filtered.
                    if (file.isDirectory) {
                        addFolder(resultList, file.absolutePath)
                        if (file.name.startsWith(".")) {
                            dotNum++
                        }
                    } else {
                        // An unreadable header becomes "", which matches only if the header list
                        // contains an empty string.
                        val fileHeader: String = getFileHeader(file.path)?:""
                        var suffix = file.name
                        // The suffix runs from the last dot in the file name, so "/m/clip.mp4"
                        // gives ".mp4".
                        if ("" != suffix && suffix.contains(".")) {
                            val start = suffix.lastIndexOf(".")
                            if (start < 0 || start >= suffix.length) suffix = ""
                            else suffix = suffix.substring(start)
                        }
                        if (fileHeadSelectList.contains(fileHeader)
                            || suffixSelectList.contains(suffix)){
                            addFile(resultList, file.absolutePath)
                        }
                    }
                }
                if (resultList.size > 1) {
                    // The comparator looks only at the first character, and the sort keeps the
                    // order of equal items, so names sharing a first letter stay in listing order.
                    resultList.sortWith(FileNameComparator())
                }
                // move the hidden folders to the end of the list
                for (i in 0 until dotNum) {
                    // Takes the first hidden folder not yet moved, wherever the sort placed it.
                    val idx = resultList.indexOfFirst {
                        it.name.startsWith(".") && File(it.filePath).isDirectory
                    }
                    if (idx >= 0) resultList.add(resultList.removeAt(idx))
                }
            } catch (e: Exception) {
                // Any other failure inside the loop also returns null, which requestDir treats as
                // a failed open.
                e.printStackTrace()
                return@withContext null
            }
            resultList
        }
    }

    /**
     * Any path is allowed in dev mode, outside directory-select mode, or outside the external
     * roots. Otherwise the path must lie inside a storeList root and inside that root's
     * findExternalRootFor folder. With an empty storeList, every path under an external root is
     * refused.
     */
    private fun isCanSelect(newPath: File): Boolean {
        if (DevModeUtils.isDevMode()) {
            return true
        }
        if (!isSelectDir) {
            return true
        }
        if (!ExtFileHelper.isUnderExternalRoot(newPath, context)) {
            return true
        }
        val curItem: Storage =
            storeList.firstOrNull {
                // File.startsWith compares whole path parts, so "/a/bc" is not taken to be under
                // "/a/b".
                newPath.absoluteFile.startsWith(File(it.rootPath))
            } ?: return false
        return newPath.absoluteFile.startsWith(
            File(
                ExtFileHelper.findExternalRootFor(
                    context,
                    curItem.rootPath
                ) ?: ""
            )
        )
    }

    fun addFolder(
        list: MutableList<UiFileItem>,
        folder: String
    ) {
        val f = File(folder)
        if (!f.exists() || !f.isDirectory) {
            return
        }
        // Counts children that are folders or pass the same header or suffix test as readDirList.
        // It gives 0 when the folder cannot be listed. Every child's header is read, folders
        // included, which costs a file open per child.
        val size = f.listFiles { pathname ->
            val fileHeader: String = getFileHeader(pathname.path)?:""
            var suffix = pathname.name
            if ("" != suffix && suffix.contains(".")) {
                val start = suffix.lastIndexOf(".")
                if (start < 0 || start >= suffix.length) suffix = ""
                else suffix = suffix.substring(start)
            }
            if (pathname.isDirectory) {
                return@listFiles true
            }
            if (fileHeadSelectList.contains(fileHeader)
                || suffixSelectList.contains(suffix)) {
                return@listFiles true
            }
            false
        }?.size ?: 0
        val name = f.getName()
        val dateModified = f.lastModified()
        val e: UiFileItem = UiFileItem(
            f.absolutePath, name, dateModified, size, 0
        )
        list.add(e)
    }

    fun addFile(
        list: MutableList<UiFileItem>,
        file: String
    ) {
        val f = File(file)
        // Paths that vanished between the listing and this call are skipped silently.
        if (!f.exists() || !f.isFile) {
            return
        }
        val name = f.getName()
        val dateModified = f.lastModified()
        val videoItem =
            UiFileItem(
                f.absolutePath, name, dateModified, 0, 1
                , f.length(), false
            )
        list.add(videoItem)
    }

    /**
     * Storage roots are shown by their storage name, and any other folder by its own name.
     */
    fun getPathName(uiFileItem: UiFileItem): String {
        for (storage in storeList) {
            if (storage.rootPath == uiFileItem.filePath) {
                return storage.storageName
            }
        }
        return uiFileItem.name
    }

    fun isRootPath(uiFileItem: UiFileItem): Boolean {
        var result = false
        for (storage in storeList) {
            // This is exact string equality, so a path that differs only by a trailing slash is
            // not treated as a root.
            if (storage.rootPath == uiFileItem.filePath) {
                result = true
                break
            }
        }
        return result
    }

    class FileNameComparator : Comparator<UiFileItem> {
        override fun compare(o1: UiFileItem, o2: UiFileItem): Int {
            var firstChar =
                if (o1.name.isNotEmpty()) o1.name.lowercase(Locale.getDefault())[0] else '#'
            var secondChar = '#'
            if (o2.name.isNotEmpty()) {
                secondChar = o2.name.lowercase(Locale.getDefault())[0]
            }
            // Returns the gap between lowercased first characters, so "apple" versus "Beta" gives
            // 'a' - 'b' = -1. Empty names count as '#', which sorts before digits and letters.
            return firstChar - secondChar
        }
    }
}
