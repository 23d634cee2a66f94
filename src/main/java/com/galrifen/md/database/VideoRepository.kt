/*
 * Keeps the video table in step with what is really on storage and serves stored videos through
 * proxy DAOs that check each row before returning it. `resolveVideos` is the core path. It drops
 * rows whose file or document is gone, moves rows whose file turns up elsewhere under the same
 * media id, and attaches collection and history data to the rows that survive. The proxy DAOs wrap
 * the raw Room DAOs, lower-case path and folder arguments, and keep the collection cache and the
 * history cache in step with deletes. The history cache is loaded lazily under `historyLock`, and
 * relocation lookups are serialized under `mediaLock`.
 */
package com.galrifen.md.database

import android.net.Uri
import androidx.documentfile.provider.DocumentFile
import com.didiglobal.booster.instrument.c
import com.galrifen.bs.AppGlobals
import com.galrifen.base.utils.CommonUtils
import com.galrifen.feature.xscoped.fas.FileCompatAPI
import com.galrifen.md.config.MediaConfig
import com.galrifen.md.database.dao.VideoDao
import com.galrifen.md.database.dao.VideoHistoryDao
import com.galrifen.md.database.entity.PathCountEntry
import com.galrifen.md.database.entity.video.VideoFolderInfo
import com.galrifen.md.database.entity.video.VideoHistoryInfo
import com.galrifen.md.database.entity.video.VideoInfo
import com.galrifen.md.mediasource.MediaFolderScanner.MediaDocumentFileFolder
import com.galrifen.md.mediasource.MediaFolderScanner.MediaFileFolder
import com.galrifen.md.mediasource.MediaVideoSource
import com.galrifen.md.mediasource.MediaVideoSource.MediaVideoData
import com.galrifen.md.utils.MediaInfoFactory
import com.galrifen.md.utils.StoragePaths
import java.io.File
import java.util.Locale

object VideoRepository {
    /**
     * Serializes media-source lookups and the row rewrites that follow them in `resolveVideos`.
     * The lock is reentrant, so the nested `findByPaths` call, which resolves again, can take it
     * on the same thread.
     */
    val mediaLock = Any()
    /**
     * Guards every read and write of the `historyCache` map contents.
     */
    val historyLock = Any()
    /**
     * The raw DAOs are used inside the proxies. Calling the proxies from here instead would loop
     * back into `resolveVideos`.
     */
    val videoDao: VideoDao
    val videoProxy: VideoDao
    val historyDao: VideoHistoryDao
    val historyProxy: VideoHistoryDao
    /**
     * Holds enabled history rows keyed by video id. It stays null until `loadHistoryCache` runs,
     * and `HistoryDaoProxy.disableAll` replaces it with an empty map.
     */
    @Volatile
    var historyCache: MutableMap<String, VideoHistoryInfo>? = null
    val mediaSource = MediaVideoSource()
    /**
     * Receives the rows that `resolveVideos` found stale, after they have already been deleted.
     */
    var unmatchedVideosCallback: ((List<VideoInfo>) -> Unit)? = null

    init {
        val databaseInstance = MediaDatabase.databaseInstance
        videoDao = databaseInstance.videoInfoDao()
        historyDao = databaseInstance.historyVideoInfoDao()
        videoProxy = VideoDaoProxy()
        historyProxy = HistoryDaoProxy()
    }

    // Partitions the items by whether their path is already stored in the video table
    fun <T> List<T>.categoryIsExist(getPath: (T) -> String): Pair<List<T>, List<T>> {
        return CommonUtils.partitionByPath(this, getPath) { videoDao.findExistingPaths(it) }
    }

    /**
     * Uses double-checked locking on the volatile field, so concurrent first callers build the map
     * only once. Only rows with enable = true are loaded, in query order.
     */
    fun loadHistoryCache() {
        if (historyCache == null) {
            synchronized(historyLock) {
                if (historyCache == null) {
                    val cache = LinkedHashMap<String, VideoHistoryInfo>()
                    val historyList = historyDao.findByEnable(true)
                    for (historyInfo in historyList) {
                        cache[historyInfo.videoId] = historyInfo
                    }
                    historyCache = cache
                }
            }
        }
    }

    /**
     * Returns null both for a null input and when the single video is judged stale and deleted.
     */
    fun findFirstVideo(video: VideoInfo?): VideoInfo? {
        if (video == null) {
            return null
        }
        val videos = resolveVideos(listOf(video))
        return if (videos.isNotEmpty()) videos[0] else null
    }

    /**
     * Checks every video against storage and returns the ones that still exist, with
     * `collectionInfo` and `historyInfo` filled in. Videos with a null path are skipped silently:
     * they are neither returned nor deleted. The stale ones are deleted in one batch at the end,
     * which also clears their collection cache and history rows, and are then passed to
     * `unmatchedVideosCallback`. It may write to the database, so it should not run on the main
     * thread.
     */
    fun resolveVideos(videos: List<VideoInfo>): List<VideoInfo> {
        val resolved = ArrayList<VideoInfo>()
        val unmatched = ArrayList<VideoInfo>()
        CollectionPlaylistCache.initVideoCollection()
        loadHistoryCache()
        for (video in videos) {
            val path = video.path ?: continue
            // Document URIs only need an existence check. They are never relocated through the
            // media source.
            if (CommonUtils.isDocumentUri(path)) {
                val docFile = CommonUtils.stringToDocumentFile(path)
                if (docFile == null || !docFile.exists()) {
                    unmatched.add(video)
                    continue
                }
            } else {
                val file = File(path)
                // Content URIs and http URLs are trusted as they stand. Only a plain path with no
                // regular file behind it goes on to relocation.
                if (!StoragePaths.isContentUri(video.path) && !StoragePaths.isHttpUrl(video.path) && !CommonUtils.isRegularFile(file)) {
                    val mediaId = video.mediaId
                    if (mediaId == null || mediaId.isEmpty()) {
                        unmatched.add(video)
                        continue
                    }
                    // The file is gone from its stored path; look it up again in the media source by its media id
                    val relocated = synchronized(mediaLock) {
                        val mediaData = mediaSource.getVideoById(mediaId, video.path ?: "")
                        // A miss, or a hit at the same path, means the file cannot be found
                        // elsewhere, so the row counts as stale.
                        if (mediaData == null || mediaData.path == video.path) {
                            unmatched.add(video)
                            false
                        } else {
                            // Rows already stored at the new path are fetched before this row is
                            // moved onto that path. They are queued for deletion so that only the
                            // moved row remains for that file.
                            val mediaList = videoProxy.findByPaths(mediaData.path)
                            video.path = mediaData.path
                            val parentFile = File(mediaData.path).parentFile
                            video.parentFolder = parentFile.absolutePath
                            // The title is the last path segment. For example,
                            // "/sdcard/Movies/a.mp4" gives "a.mp4", while a document URI uses the
                            // document's display name, or "" when it cannot be opened.
                            var title = mediaData.path
                            if (CommonUtils.isDocumentUri(title)) {
                                val docFile = CommonUtils.stringToDocumentFile(title)
                                title = docFile?.name ?: ""
                            } else if (title.isNotEmpty() && title.contains("/")) {
                                val lastIndex = title.lastIndexOf("/")
                                title = title.substring(lastIndex + 1)
                            }
                            video.title = title
                            videoProxy.update(video)
                            if (mediaList.isNotEmpty()) {
                                unmatched.addAll(mediaList)
                            }
                            true
                        }
                    }
                    // Relocated rows fall through and are resolved like any found row. Failed ones
                    // have already been queued as unmatched.
                    if (!relocated) {
                        continue
                    }
                }
            }

            val videoId = video.id
            video.collectionInfo = CollectionPlaylistCache.collectionVideoCache?.get(videoId)
            video.historyInfo = synchronized(historyLock) { historyCache!![videoId] }
            resolved.add(video)
        }

        if (unmatched.isNotEmpty()) {
            // Goes through the proxy so the collection cache and history rows of the deleted
            // videos are cleared too.
            videoProxy.delete(*unmatched.toTypedArray<VideoInfo>())
            unmatchedVideosCallback?.invoke(unmatched)
        }

        return resolved
    }

    /**
     * Each document file is kept only if its URI string is not stored and its converted file path
     * is not stored either. A row with the same parent folder and title must also be missing. For
     * a file found under both a URI and a path, the two checks prevent a second row.
     */
    fun toVideoInfosFromFolders(folders: List<MediaDocumentFileFolder>): List<VideoInfo> {
        val videos = ArrayList<VideoInfo>()
        for (folder in folders) {
            val paths = folder.mediaFiles
            val pathsPaths = paths.categoryIsExist(DocumentPathMapper.uriMapper)
            val pathsScopedStorage = pathsPaths.first.categoryIsExist(DocumentPathMapper.scopedPathMapper)
            val models = pathsScopedStorage.first.map { MediaInfoFactory.createVideoInfo(it, null) }
            // Null folder or title are compared as "", and the proxy lower-cases both before the
            // query.
            val filtered = models.filter { videoInfo -> videoProxy.findByFolderAndTitle(videoInfo.parentFolder ?: "", videoInfo.title ?: "") == null }
            videos.addAll(filtered)
        }
        return videos
    }

    fun convertFolderFiles(folders: List<MediaFileFolder>): List<VideoInfo> {
        val videos = ArrayList<VideoInfo>()
        for (folder in folders) {
            // The cast is unchecked, so any non-`File` element fails only when it is used.
            val paths = folder.mediaFiles as List<File>
            val pathsPaths = paths.categoryIsExist(FileToPathMapper)
            val models = pathsPaths.first.map { MediaInfoFactory.createVideoInfoFromFile(it, folder.isHidden) }
            videos.addAll(models)
        }
        return videos
    }

    /**
     * Splits scanned media into new rows to insert (`insertList`), items whose path is already
     * stored (`updateList`), and new-path items that match a stored row by parent folder and file
     * name (`documentFileToMediaList`).
     */
    fun classifyVideoData(videoDatas: List<MediaVideoData>): MediaClassifyModel {
        val pathsPaths = videoDatas.categoryIsExist(MediaDataPathMapper)
        val insertList = ArrayList<VideoInfo>()
        val documentFileToMediaList = ArrayList<MediaVideoData>()
        for (videoData in pathsPaths.first) {
            val file = File(videoData.path)
            // A path with no parent skips the folder-and-title match and is always inserted as
            // new.
            if (file.parent != null && videoProxy.findByFolderAndTitle(file.parent, file.name) != null) {
                documentFileToMediaList.add(videoData)
            } else {
                val videoInfo = MediaInfoFactory.createVideoInfoFromMedia(videoData)
                insertList.add(videoInfo)
            }
        }
        return MediaClassifyModel(insertList, pathsPaths.second, documentFileToMediaList)
    }

    /**
     * Keeps the paths that are regular files and not yet stored, and builds non-hidden `VideoInfo`
     * objects for them in input order.
     */
    fun pathsToVideoInfos(paths: List<String>): List<VideoInfo> {
        val files = paths.filterTo(ArrayList()) { path ->
            val file = File(path)
            CommonUtils.isRegularFile(file)
        }
        val pathsPaths = files.categoryIsExist(StringIdentityMapper)
        return pathsPaths.first.map { path -> MediaInfoFactory.createVideoInfoFromFile(File(path), false) }
    }

    fun removeHistoryCache(videoId: String) {
        synchronized(historyLock) {
            historyCache?.remove(videoId)
        }
    }

    /**
     * Takes the document branch when the string parses to a document URI, but then opens it as a
     * tree URI. A null from `fromTreeUri` throws here. Any other string gets a fresh id with only
     * `path` set.
     */
    fun createVideoInfoFromPath(path: String): VideoInfo {
        return if (DocumentFile.isDocumentUri(AppGlobals.context, Uri.parse(path))) {
            val documentFile = DocumentFile.fromTreeUri(AppGlobals.context, Uri.parse(path))!!
            MediaInfoFactory.createVideoInfo(documentFile, documentFile.name)
        } else {
            VideoInfo(MediaConfig.newUuid()).apply {
                this.path = path
            }
        }
    }

    /**
     * `updateList` carries scan items whose path already exists in the table, not `VideoInfo`
     * rows.
     */
    data class MediaClassifyModel(val insertList: List<VideoInfo>, val updateList: List<MediaVideoData>, val documentFileToMediaList: List<MediaVideoData>)

    object StringIdentityMapper : (String) -> String {
        override fun invoke(p1: String): String = p1
    }

    object FileToPathMapper : (File) -> String {
        override fun invoke(p1: File): String {
            return p1.absolutePath
        }
    }

    object MediaDataPathMapper : (MediaVideoData) -> String {
        override fun invoke(p1: MediaVideoData): String {
            return p1.path
        }
    }

    /**
     * Type 0 gives the URI string. Any other type converts the URI to a file path, or "" when no
     * conversion is possible. The constructor is private, so only the two instances below exist.
     */
    class DocumentPathMapper private constructor(private val type: Int) : (DocumentFile) -> String {
        override fun invoke(file: DocumentFile): String {
            when (type) {
                0 -> return file.uri.toString()
                else -> {
                    c.logDebug("x_scoped", "XScopedStorageManager fileApi")
                    return FileCompatAPI.uriToPath(file.uri) ?: ""
                }
            }
        }

        companion object {
            val uriMapper = DocumentPathMapper(0)
            val scopedPathMapper = DocumentPathMapper(1)
        }
    }

    /**
     * Read methods that return `VideoInfo` lists pass them through `resolveVideos`, so callers get
     * only rows that still exist, and stale rows are deleted as a side effect. Path, folder and
     * title arguments are lower-cased with `Locale.ENGLISH` before the query, which matches a
     * table that stores them in lower case.
     */
    class VideoDaoProxy : VideoDao {
        override fun getAll(): List<VideoInfo> {
            return resolveVideos(videoDao!!.getAll())
        }

        override fun getVideoFolders(): List<VideoFolderInfo> {
            return videoDao!!.getVideoFolders()
        }

        override fun findById(videoId: String): VideoInfo? {
            return findFirstVideo(videoDao!!.findById(videoId))
        }

        override fun findByIds(vararg videoIds: String): List<VideoInfo> {
            return resolveVideos(videoDao!!.findByIds(*videoIds))
        }

        override fun findExistingPaths(filePaths: List<String>): List<String> {
            return videoDao!!.findExistingPaths(filePaths)
        }

        override fun findByPath(path: String): VideoInfo? {
            return findFirstVideo(videoDao!!.findByPath(path.lowercase(Locale.ENGLISH)))
        }

        /**
         * Unlike `findByPaths`, this skips `resolveVideos` and returns rows as stored. That avoids
         * relocation or deletion.
         */
        override fun findByPathsLower(vararg paths: String): List<VideoInfo> {
            val args = paths.map { it.lowercase(Locale.ENGLISH) }.toTypedArray()
            return videoDao!!.findByPaths(*args)
        }

        override fun findByPaths(vararg args: String): List<VideoInfo> {
            val paths = args.map { it.lowercase(Locale.ENGLISH) }.toTypedArray()
            return resolveVideos(videoDao!!.findByPaths(*paths))
        }

        /**
         * Clears the cache and history for every stored video at these paths in chunks of 20
         * paths, then deletes all rows in one call. The paths are not lower-cased here, unlike the
         * lookups above.
         */
        override fun deleteByPaths(vararg paths: String): Int {
            CommonUtils.splitListCopy(paths.toList(), 20).forEach { sublist ->
                val filteredPaths = sublist.toTypedArray()
                videoDao!!.findByPaths(*filteredPaths).forEach { videoInfo ->
                    CollectionPlaylistCache.evictFromCache(videoInfo.id)
                    historyProxy!!.deleteByVideoIds(videoInfo.id)
                }
            }
            return videoDao!!.deleteByPaths(*paths)
        }

        override fun getPathCounts(): List<PathCountEntry> {
            return videoDao!!.getPathCounts()
        }

        override fun updateNoMedia(type: Int): Int {
            return videoDao!!.updateNoMedia(type)
        }

        override fun updateNoMediaByParentFolders(type: Int, index: List<String>): Int {
            return videoDao!!.updateNoMediaByParentFolders(type, index)
        }

        override fun getIgnoredVideos(): List<VideoInfo> {
            return resolveVideos(videoDao!!.getIgnoredVideos())
        }

        override fun findByFolderAndTitle(folder: String, title: String): VideoInfo? {
            return videoDao!!.findByFolderAndTitle(folder.lowercase(Locale.ENGLISH), title.lowercase(Locale.ENGLISH))
        }

        override fun updatePathTitleFolderByMediaId(mediaId: String, path: String, title: String, folder: String): Int {
            return videoDao!!.updatePathTitleFolderByMediaId(mediaId, path, title, folder)
        }

        override fun updateMediaIdByPath(mediaId: String, path: String): Int {
            return videoDao!!.updateMediaIdByPath(mediaId, path)
        }

        override fun findFilteredVideosDesc(isHidden: List<Int>, folderMode: Int, parentFolder: List<String>, sortKey: String, sortOrder: Int, ignoreFolder: List<String>, noMedia: List<Int>, whitelistFolder: List<String>): List<VideoInfo> {
            // If the query with the folder filter throws, the error is logged and the query is
            // repeated with an empty `parentFolder` list. Only folder-mode filtering changes. A
            // second failure propagates.
            try {
                return resolveVideos(videoDao!!.findFilteredVideosDesc(isHidden, folderMode, parentFolder.map { it.lowercase(Locale.ENGLISH) }, sortKey, sortOrder, ignoreFolder, noMedia, whitelistFolder))
            } catch (error: Exception) {
                c.logError("xmedia", "? too long", error)
                return resolveVideos(videoDao!!.findFilteredVideosDesc(isHidden, folderMode, emptyList(), sortKey, sortOrder, ignoreFolder, noMedia, whitelistFolder))
            }
        }

        override fun findFilteredVideosAsc(isHidden: List<Int>, folderMode: Int, parentFolder: List<String>, sortKey: String, sortOrder: Int, ignoreFolder: List<String>, noMedia: List<Int>, whitelistFolder: List<String>): List<VideoInfo> {
            // Has the same fallback as the descending query: on an exception it retries once with
            // no parent-folder list.
            try {
                return resolveVideos(videoDao!!.findFilteredVideosAsc(isHidden, folderMode, parentFolder.map { it.lowercase(Locale.ENGLISH) }, sortKey, sortOrder, ignoreFolder, noMedia, whitelistFolder))
            } catch (error: Exception) {
                c.logError("xmedia", "? too long", error)
                return resolveVideos(videoDao!!.findFilteredVideosAsc(isHidden, folderMode, emptyList(), sortKey, sortOrder, ignoreFolder, noMedia, whitelistFolder))
            }
        }

        override fun findVisibleVideosDesc(isHidden: List<Int>, sortKey: String, sortOrder: Int, ignoreFolder: List<String>, noMedia: List<Int>, whitelistFolder: List<String>): List<VideoInfo> {
            return resolveVideos(videoDao!!.findVisibleVideosDesc(isHidden, sortKey, sortOrder, ignoreFolder, noMedia, whitelistFolder))
        }

        override fun findVisibleVideosAsc(isHidden: List<Int>, sortKey: String, sortOrder: Int, ignoreFolder: List<String>, noMedia: List<Int>, whitelistFolder: List<String>): List<VideoInfo> {
            return resolveVideos(videoDao!!.findVisibleVideosAsc(isHidden, sortKey, sortOrder, ignoreFolder, noMedia, whitelistFolder))
        }

        override fun getVideoFolderInfosFiltered(isHidden: List<Int>, ignoreFolder: List<String>, noMedia: List<Int>, whitelistFolder: List<String>): List<VideoFolderInfo> {
            return videoDao!!.getVideoFolderInfosFiltered(isHidden, ignoreFolder, noMedia, whitelistFolder)
        }

        override fun searchByTitleKeyword(title: String, limit: Int): List<VideoInfo> {
            return resolveVideos(videoDao!!.searchByTitleKeyword(title, limit))
        }

        override fun updatePathAndMediaIdByTitleAndFolder(folder: String, title: String, path: String, mediaId: String) {
            videoDao!!.updatePathAndMediaIdByTitleAndFolder(folder.lowercase(Locale.ENGLISH), title.lowercase(Locale.ENGLISH), path, mediaId)
        }

        override fun updateDurationById(id: String, duration: Long): Int {
            return videoDao!!.updateDurationById(id, duration)
        }

        override fun insert(vararg videoInfo: VideoInfo) {
            videoDao!!.insert(*videoInfo)
        }

        /**
         * Ids are processed in chunks of 20 to evict collection cache entries and delete history
         * rows before the video rows themselves are deleted.
         */
        override fun delete(vararg videoInfo: VideoInfo) {
            val videoIds = videoInfo.map { it.id }
            CommonUtils.splitListCopy(videoIds, 20).forEach { sublist ->
                val ids = sublist.toTypedArray()
                CollectionPlaylistCache.evictFromCache(*ids)
                historyProxy!!.deleteByVideoIds(*ids)
            }
            videoDao!!.delete(*videoInfo)
        }

        override fun update(vararg videoInfo: VideoInfo): Int {
            return videoDao!!.update(*videoInfo)
        }

        override fun replacePathByOldPath(oldPath: String, newPath: String, newTitle: String, newFolder: String): Int {
            return videoDao!!.replacePathByOldPath(oldPath, newPath, newTitle, newFolder)
        }

        override fun updateExt(id: String, ext: String): Int {
            return videoDao!!.updateExt(id, ext)
        }
    }

    /**
     * Delegates to the raw history DAO and mirrors inserts, disables and deletes into
     * `historyCache`.
     */
    class HistoryDaoProxy : VideoHistoryDao {
        override fun getAll(): List<VideoHistoryInfo> {
            return historyDao!!.getAll()
        }

        override fun findByVideoId(videoId: String): VideoHistoryInfo? {
            return historyDao!!.findByVideoId(videoId)
        }

        override fun findByVideoIds(vararg videoIds: String): List<VideoHistoryInfo> {
            return historyDao!!.findByVideoIds(*videoIds)
        }

        override fun findByEnable(enable: Boolean): List<VideoHistoryInfo> {
            return historyDao!!.findByEnable(enable)
        }

        /**
         * Re-reads the inserted rows so the cache holds them as stored. If the cache has not been
         * loaded yet, nothing is added, and the next load reads them from the table.
         */
        override fun insert(vararg historyVideoInfo: VideoHistoryInfo) {
            historyDao!!.insert(*historyVideoInfo)
            // Each history entry is mapped to its `videoId` here. The lambda parameter is a
            // `VideoHistoryInfo`, not an id.
            val videoIds = historyVideoInfo.map { videoId -> videoId.videoId }.toTypedArray()
            val history = historyDao!!.findByVideoIds(*videoIds)
            for (item in history) {
                synchronized(historyLock) {
                    historyCache?.put(item.videoId, item)
                }
            }
        }

        override fun disableAll() {
            historyDao!!.disableAll()
            // Replaces rather than nulls the cache, so `resolveVideos` can still dereference it
            // and sees no history until new inserts arrive.
            historyCache = LinkedHashMap()
        }

        override fun deleteByVideoIds(vararg videoIds: String): Int {
            // The cache entries are removed before the rows are deleted.
            for (videoId in videoIds) {
                removeHistoryCache(videoId)
            }
            return historyDao!!.deleteByVideoIds(*videoIds)
        }

        override fun disableByVideoIds(vararg videoIds: String): Int {
            // Runs in the reverse order from delete: the rows are disabled first, then the cache
            // entries are removed, since the cache holds only enabled history.
            val index = historyDao!!.disableByVideoIds(*videoIds)
            for (videoId in videoIds) {
                removeHistoryCache(videoId)
            }
            return index
        }
    }
}
