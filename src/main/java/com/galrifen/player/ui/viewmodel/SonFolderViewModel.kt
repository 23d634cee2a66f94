/*
 * Builds a folder-browser view of one virtual folder's videos: it finds a common root directory
 * for their paths, then lists the subfolders and videos directly under the current path. initData
 * must run first, because it loads the folder, creates the presenter and re-runs the rebuild
 * whenever the observed video list changes. The root is computed off the main thread.
 * updateCurPath then rebuilds curListData and publishes it under the binding key
 * "storage_list_data", together with an "update_path" event. All paths come from videoPath, so
 * document URIs and plain file paths are handled the same way.
 */
package com.galrifen.player.ui.viewmodel

import android.content.Context
import android.net.Uri
import androidx.fragment.app.Fragment
import androidx.lifecycle.viewModelScope
import com.lib.mvvm.vm.AndroidViewModel
import com.galrifen.base.utils.isDocumentUri
import com.galrifen.base.utils.safeAnyMatch
import com.galrifen.feature.xscoped.fas.FileCompatAPI
import com.galrifen.md.database.entity.video.VideoInfo
import com.galrifen.md.datamanager.impl.VideoDataManager
import com.galrifen.player.bean.ui.UIFolder
import com.galrifen.player.bean.ui.UiFileItem
import com.galrifen.player.bean.ui.UiSonFolder
import com.galrifen.player.mvp.presenter.VideoEditPresenter
import com.galrifen.player.repository.VirtualFolderRepository
import java.io.File
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SonFolderViewModel(context: Context) : AndroidViewModel(context) {

    val TAG = "SonFolderViewModel"

    /**
     * Set only in initData, so reading it before that call throws.
     */
    lateinit var videoEditPresenter: VideoEditPresenter

    var uiFolder: UIFolder? = null

    var rootPath = ""
    var curPath = ""

    /**
     * Entries shown for curPath, with subfolders first and then videos; removeUISonFolder edits
     * this list in place.
     */
    var curListData: MutableList<UiSonFolder>? = null

    /**
     * Holds the latest root computation, so a newer rebuild cancels an older one before it can
     * overwrite rootPath.
     */
    private var rebuildJob: Job? = null

    companion object {}

    // 初始化 list和观察数据 变化
    fun initData(folderName: String, isRecentPlay: Boolean, fragment: Fragment) {

        videoEditPresenter = VideoEditPresenter(null, fragment)

        uiFolder = VirtualFolderRepository.getOrLoadFolder(folderName, isRecentPlay)
        VirtualFolderRepository.getMultiVideoFolder(folderName, isRecentPlay)?.let {
            // Each change of the observed list rebuilds from the uiFolder loaded above; uiFolder
            // is not reloaded here.
            VideoDataManager.getFolderVideoList(it).observe(fragment) {
                viewModelScope.launch {
                    initSonFolderList()
                }
            }
        }

        initSonFolderList()
    }

    fun initSonFolderList() {
        // With no videos the list is cleared, and rootPath and curPath keep their previous values.
        if (uiFolder == null || uiFolder!!.videos.isNullOrEmpty()) {
            setBindingValue("storage_list_data", emptyList<UiSonFolder>())
            return
        }
        val folder = uiFolder
        rebuildJob?.cancel()
        rebuildJob = viewModelScope.launch(Dispatchers.IO) {
            // The search starts at the filesystem root, and the result is applied on Main because
            // updateCurPath publishes UI state.
            val root = rootPath(folder!!.videos, "/")
            withContext(Dispatchers.Main) {
                rootPath = root
                updateCurPath(root)
            }
        }
    }

    fun updateCurPath(newPath: String) {
        curPath = newPath
        curListData = buildFolderList(curPath)
        setBindingValue("storage_list_data", curListData)
        fireEvent("update_path", curPath)
    }

    fun removeUISonFolder(uiSonFolder: UiSonFolder) {
        curListData?.remove(uiSonFolder)
        // Only the binding is republished; the item counts of the other folder entries are not
        // recomputed.
        uiFolder?.apply { videos = videos.filter { it != uiSonFolder.uiVideoInfo } }
        setBindingValue("storage_list_data", curListData)
    }

    /**
     * Strips one trailing separator so root comparisons match both "/a" and "/a/".
     */
    private fun standardRootPath(): String {
        var stdRootPath = rootPath
        val sp = File.separator
        if (stdRootPath.endsWith(sp)) {
            stdRootPath = stdRootPath.substring(0, stdRootPath.length - sp.length)
        }
        return stdRootPath
    }

    /**
     * True when the list holds no folder entries, so every entry carries a video.
     */
    private fun allVideo(list: List<UiSonFolder>): Boolean {
        return !list.safeAnyMatch {
            it.uiVideoInfo == null
        }
    }

    private fun cutLastSparator(path: String): String {
        val sp = File.separator
        var nextPath = path
        if (nextPath.lastIndexOf(sp) == (nextPath.length - sp.length)) {
            nextPath = nextPath.substring(0, nextPath.length - sp.length)
        }
        return nextPath
    }

    /**
     * Descends from curPath one directory at a time while every video still lies below it.
     * Example: for /a/b/x.mp4 and /a/c/y.mp4 the walk goes "/" → "/a/" → "/a/b/". The second video
     * is outside "/a/b/", so the parent "/a" is returned. If both videos lived in /a/b/, the walk
     * would stop at "/a/b/" holding only videos, and the parent "/a" would also be returned.
     */
    fun rootPath(videos: List<VideoInfo>, curPath: String): String {
        if (videos.safeAnyMatch {
                val nextPath = videoPath(it)
                nextPath == null || !nextPath.startsWith(curPath)
            }) {
            return File(curPath).parentFile?.absolutePath ?: ""
        }
        if (videos.isEmpty()) {
            return curPath
        }
        //根据第一个元素，计算是否在多级路径下
        val nextPath = videoPath(videos[0])!!
        var nextCurPath = nextPath(curPath, nextPath)
        if (nextCurPath != null) {
            return rootPath(videos, nextCurPath)
        }
        //只有存在视频，前边都是路径
        nextCurPath = curPath
        // buildFolderList reads uiFolder's videos, not the videos argument.
        if (allVideo(buildFolderList(curPath))) {
            nextCurPath = cutLastSparator(curPath)
            nextCurPath =
                nextCurPath.substring(0, nextCurPath.lastIndexOf(File.separator))
        }
        return nextCurPath
    }

    /**
     * Requires childPath to start with curPath. Returns the immediate subdirectory of curPath on
     * the way to childPath, always ending in a separator, or null when childPath sits directly in
     * curPath. Example: ("/a/", "/a/b/x.mp4") gives "/a/b/", while ("/a/b/", "/a/b/x.mp4") gives
     * null.
     */
    private fun nextPath(curPath: String, childPath: String): String? {
        var nextPath = childPath.substring(curPath.length)
        val sp = File.separator
        if (nextPath.startsWith(sp)) {
            nextPath = nextPath.substring(sp.length)
        }
        val index = nextPath.indexOf(sp)
        val prefix = if (curPath.endsWith(sp)) curPath else curPath + sp
        return if (index >= 0) {
            prefix + nextPath.substring(0, nextPath.indexOf(sp)) + sp
        } else {
            null
        }
    }

    /**
     * Returns the videos of the current listing in display order, skipping folder entries.
     */
    fun curPlayerList(): List<VideoInfo> {
        val list = mutableListOf<VideoInfo>()
        curListData?.forEach {
            if (it.uiVideoInfo != null) {
                list.add(it.uiVideoInfo!!)
            }
        }
        return list
    }

    /**
     * Lists the direct children of path: the videos that sit in it, and one entry for each
     * first-level subdirectory that leads to a video.
     */
    private fun buildFolderList(path: String): MutableList<UiSonFolder> {
        val list = uiFolder?.videos?.toMutableList() ?: return mutableListOf()


        val videoList = mutableListOf<UiSonFolder>()
        val folderMap = mutableMapOf<String, UiSonFolder>()

        list.forEach {
            val videoPath = videoPath(it)
            if (videoPath != null && videoPath.startsWith(path)) {
                val nextPath = nextPath(path, videoPath)
                if (nextPath == null) {
                    videoList.add(UiSonFolder(uiVideoInfo = it))
                } else {
                    val tPath = cutLastSparator(nextPath)
                    val title =
                        tPath.substring(tPath.lastIndexOf(File.separator) + File.separator.length)

                    // Several videos can share a subfolder, so its entry is built once. Its
                    // itemCount is the number of direct entries, subfolders plus videos, found by
                    // a recursive listing.
                    if (!folderMap.containsKey(title)) {
                        val sonFolderList = buildFolderList(nextPath)
                        // lastModified is used only when the path exists on disk; otherwise
                        // modifiedTime is 0.
                        val folder = File(nextPath)
                        folderMap[title] =
                            UiSonFolder(
                                path = nextPath,
                                name = title,
                                itemCount = sonFolderList.size,
                                modifiedTime = if (folder.exists()) folder.lastModified() else 0
                            )
                    }
                }
            }
        }

        if (videoList.size > 1) {
            // Sorts only by the first lowercase letter of the title. sortBy is stable, so titles
            // sharing that letter keep their input order, and a missing title sorts first as null.
            videoList.sortBy {
                it.uiVideoInfo?.title?.lowercase(Locale.getDefault())?.firstOrNull()
            }
        }
        val disFolderList = mutableListOf<UiSonFolder>()
        disFolderList.addAll(folderMap.values)
        if (disFolderList.size > 1) {
            disFolderList.sortBy {
                it.name
            }
        }

        // Folders are placed ahead of videos.
        videoList.addAll(0, disFolderList)


        return videoList
    }

    /** The path bar walks up from the current folder only while the folder lies within the root. */
    fun filterName(path: String): Boolean = path.startsWith(standardRootPath())

    /**
     * The root item is labeled with the virtual folder's name instead of its directory name.
     */
    fun filterName(uiFileItem: UiFileItem): String {
        return if (uiFileItem.filePath == standardRootPath()) {
            uiFolder?.name ?: ""
        } else {
            uiFileItem.name
        }
    }

    /**
     * A null result means the video is skipped in listings and makes rootPath stop descending.
     */
    fun videoPath(info: VideoInfo): String? {
        // Document URIs are resolved to a file path first
        return if (info.path != null && isDocumentUri(info.path)) {
            com.didiglobal.booster.instrument.c.logDebug("x_scoped", "XScopedStorageManager fileApi")
            val videoUri = Uri.parse(info.path)
            FileCompatAPI.uriToPath(videoUri)
        } else {
            info.path
        }
    }
}
