/*
 * Serves video rows to the UI and keeps them in step with storage. Scans write the videos they
 * find into the database under mediaLock. Queries read rows back, narrowed by the hidden and
 * .nomedia choices held in folderSource, by the ignore folders and by excludedPaths, and
 * filterIgnored then drops ignored files and folders. Deletes, folder syncs and refreshes clear
 * folderCache, so the next queryFolderList reads the database again. refresh reloads excludedPaths
 * and the ignore lists on the media scope, while onScanFilterChanged first copies the scan-filter
 * settings into folderSource. Duplicate cleanup, renaming and the one-time migration come from
 * BaseRepo and are completed by the overrides here.
 */
package com.galrifen.md.repository

import android.net.Uri
import android.os.FileObserver
import android.provider.DocumentsContract
import androidx.documentfile.provider.DocumentFile
import androidx.fragment.app.FragmentActivity
import com.didiglobal.booster.instrument.c
import com.galrifen.base.utils.JsonUtils
import com.galrifen.base.utils.isDocumentUri
import com.galrifen.base.utils.needsAllFilesAccess
import com.galrifen.base.utils.splitListCopy
import com.galrifen.bs.AppGlobals
import com.galrifen.feature.base.publish.PublishHostLocator
import com.galrifen.feature.xscoped.fas.FileCompatAPI
import com.galrifen.feature.xscoped.publish.PublishType
import com.galrifen.feature.xscoped.publish.ScopedStorageManager
import com.galrifen.md.config.IgnorePathConfig
import com.galrifen.md.config.IgnorePathRegistry
import com.galrifen.md.constant.MediaType
import com.galrifen.md.constant.QueryCondition
import com.galrifen.md.constant.SortType
import com.galrifen.md.database.CollectionPlaylistCache
import com.galrifen.md.database.VideoRepository as VideoDb
import com.galrifen.md.database.VideoRepository.historyProxy
import com.galrifen.md.database.VideoRepository.mediaLock
import com.galrifen.md.database.VideoRepository.videoProxy
import com.galrifen.md.database.entity.PathCountEntry
import com.galrifen.md.database.entity.PlaylistCrossRef
import com.galrifen.md.database.entity.video.VideoFolderInfo
import com.galrifen.md.database.entity.video.VideoInfo
import com.galrifen.md.mediasource.MediaFolderScanner
import com.galrifen.md.migrate.LegacyMigrateSource
import com.galrifen.md.utils.StoragePaths
import com.galrifen.md.utils.VideoInfoComparator
import com.galrifen.md.config.MediaConfig
import com.galrifen.md.constant.MediaConfig as FileFormats
import com.galrifen.md.datamanager.impl.RefreshHomeFolder
import com.galrifen.md.datamanager.impl.VideoDataManager
import com.galrifen.md.datamanager.impl.asyncRefreshHomeVideo
import com.galrifen.media.MediaScope
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import java.io.File
import java.io.FileFilter
import java.io.IOException
import java.util.Locale

class VideoRepository : BaseRepo<VideoInfo, LegacyMigrateSource>() {
    override fun getFileType(): MediaType {
        return MediaType.VIDEO
    }

    /**
     * Lowercase paths of ignored files that still exist; updateIgnoreList rebuilds this list and
     * filterIgnored reads it.
     */
    private var ignoredPaths: List<String> = listOf()
    /**
     * Lowercase ignored folder paths from the folder config plus the live data, with document URIs
     * turned into paths; filterIgnored compares each video's parent folder against them.
     */
    private var ignoredFolders: List<String> = listOf()
    /**
     * Set by refresh from the whitelist folder config and also by IgnorePathObserver, so the later
     * write wins; every list and folder query receives it unchanged.
     */
    var excludedPaths: List<String> = listOf()
    /**
     * The last folder list read; null makes the next queryFolderList go to the database.
     */
    private var folderCache: List<VideoFolderInfo>? = null
    val folderSource = FolderSource()
    val mediaStoreSource = VideoDb.mediaSource

    /**
     * The scan settings the data manager hands over: hidden and .nomedia choices for the queries,
     * focus paths the scan follows past the depth limit, and the observers of watched folders.
     */
    class FolderSource {
        /**
         * Both flags are read once at construction, and onScanFilterChanged reads them again.
         */
        var hiddenFileFlag: Boolean = MediaConfig.isIgnoreHideFile(MediaType.VIDEO)
        var noMediaFlag: Boolean = MediaConfig.isIgnoreNoMedia(MediaType.VIDEO)
        /**
         * newScanner reads this on every call, so a newly assigned list applies from the next
         * scan.
         */
        var scanPaths: List<String> = emptyList()
        /**
         * registerObservers calls startWatching on every observer in this map.
         */
        val folderObservers = mutableMapOf<String, FileObserver>()

        /**
         * Each call builds a new scanner from the current depth and ignore-count settings, so
         * config changes reach the next scan.
         */
        fun newScanner(): MediaFolderScanner = MediaFolderScanner(
            MediaConfig.getMaxDepth(MediaType.VIDEO), MediaConfig.getIgnoreScanDirNum(MediaType.VIDEO), scanPaths
        )
    }

    /**
     * An exception anywhere in here stops the remaining steps and is caught, so the caller in
     * BaseRepo still sets the done flag.
     */
    override fun performMigration(migrator: LegacyMigrateSource) {
        c.logError("xmedia", "video onStartMigrate")
        try {
            val histories = migrator.fileMigrations
            val collections = migrator.backupMigrations
            // Paths are merged without exact duplicates; for example, histories "/a", "/b" and
            // collections "/b", "/c" give "/a", "/b", "/c". The merge is case-sensitive, so "/B"
            // and "/b" are both kept and fall together only in the lowercase lookup below.
            val paths = histories.map { it.path }.union(collections.map { it.path }).toList()
            // Paths missing from the table are read from disk and inserted first, so the id lookups
            // below find them.
            synchronized(mediaLock) {
                val newVideos = VideoDb.pathsToVideoInfos(paths)
                if (newVideos.isNotEmpty()) videoProxy.insert(*newVideos.toTypedArray())
            }
            val videosMap = mutableMapOf<String, VideoInfo>()
            // Lookups use the slices from splitListCopy(20) and are keyed by lowercase path, so
            // the matches below ignore case.
            paths.splitListCopy(20).forEach { slice ->
                VideoDb.videoDao.findByPathsLower(*slice.map { it.lowercase(Locale.ENGLISH) }.toTypedArray()).forEach {
                    // A later row with the same lowercase path overwrites an earlier one, so each
                    // path maps to one video.
                    videosMap[(it.path ?: throw NullPointerException()).lowercase(Locale.ENGLISH)] = it
                }
            }
            // A history whose path has no row is skipped; the others get that video's id before
            // being inserted.
            histories.forEach {
                videosMap[it.path.lowercase(Locale.ENGLISH)]?.let { video ->
                    it.historyInfo.videoId = video.id
                    historyProxy.insert(it.historyInfo)
                }
            }
            collections.forEach {
                videosMap[it.path.lowercase(Locale.ENGLISH)]?.let { video ->
                    CollectionPlaylistCache.cachedPlaylistDao.insertCrossRefs(
                        PlaylistCrossRef("collection_palylist_id", video.id, it.collection.collectionTime)
                    )
                }
            }
        } catch (e: Exception) {
            c.logError("xmedia", "migrate ", e)
        }
    }

    override fun filterPaths(paths: List<String>): List<String> {
        val list = ArrayList<String>()
        // Chunks of 20 ids: a chunk whose ids all exist is kept as given, otherwise only the found ids.
        for (slice in paths.splitListCopy(20)) {
            // For example, slice [a, b, c] with no row for b gives the found ids a and c, while
            // [a, a] with one row for a gives just a because the sizes differ.
            val subset = VideoDb.videoDao.findByIds(*slice.toTypedArray()).map { it.id }
                .takeIf { it.size != slice.size } ?: slice
            list.addAll(subset)
        }
        return list
    }

    override fun deletePathEntries(entries: List<PathCountEntry>) {
        // Of the rows sharing one path, the one with a history record and the most playlist
        // references is kept; on a tie the earliest.
        entries.forEach { entry ->
            val matching = videoProxy.findByPathsLower(entry.path)
            if (matching.isNotEmpty()) {
                // Starting at index 0 with weight 0 and moving only on a strictly larger weight
                // keeps the first row on a tie; weights [0, 2, 2] keep row 1 and delete rows 0 and
                // 2, and all zeros keep row 0.
                var bestIndex = 0
                var maxWeight = 0
                matching.forEachIndexed { idx, video ->
                    val record = if (historyProxy.findByVideoId(video.id) != null) 1 else 0
                    val weight = record + CollectionPlaylistCache.cachedPlaylistDao.countByVideoId(video.id)
                    if (weight > maxWeight) {
                        maxWeight = weight
                        bestIndex = idx
                    }
                }
                val toRemove = matching.filterIndexed { index, _ -> index != bestIndex }
                if (toRemove.isNotEmpty()) videoProxy.delete(*toRemove.toTypedArray())
            }
        }
    }

    override fun getPathCounts(): List<PathCountEntry> {
        return videoProxy.getPathCounts()
    }

    /**
     * BaseRepo.rename calls this after a storage rename succeeds; the rows at oldPath take the new
     * path, the new name and the parent computed from newPath, with newPath passed first and
     * oldPath last.
     */
    override fun notifyRenamed(oldPath: String, newPath: String, newName: String) {
        videoProxy.replacePathByOldPath(newPath, newName, StoragePaths.getParentPath(newPath), oldPath)
    }

    fun findById(videoId: String): VideoInfo? {
        return videoProxy.findById(videoId)
    }

    fun queryByIds(ids: List<String>): List<VideoInfo> {
        // Ids are looked up in slices from splitListCopy(20) and the results are joined in slice
        // order; ids without a row simply give nothing.
        return ids.splitListCopy(20).flatMap { videoProxy.findByIds(*it.toTypedArray()) }
    }

    /**
     * A video with a null path is not sent to storage, but its row is still deleted when the
     * storage call succeeds; on failure, rows and folderCache are left as they are.
     */
    suspend fun deleteVideos(activity: FragmentActivity, vararg videos: VideoInfo): Boolean {
        // Rows are removed only after the storage delete reports success.
        if (ScopedStorageManager.delete(activity, PublishType.VIDEO, videos.mapNotNull { it.path })) {
            videoProxy.delete(*videos)
            folderCache = null
            return true
        }
        return false
    }

    /**
     * Touches only the database, never storage; ids without a row are ignored, and folderCache is
     * cleared even when nothing was found.
     */
    fun removeVideos(vararg videoIds: String) {
        val videos = videoIds.toList().splitListCopy(20).flatMap { VideoDb.videoDao.findByIds(*it.toTypedArray()) }
        if (videos.isNotEmpty()) videoProxy.delete(*videos.toTypedArray())
        folderCache = null
    }

    fun deleteByPaths(paths: List<String>) {
        // Paths are lowercased before the delete query.
        videoProxy.deleteByPaths(*paths.map { it.lowercase(Locale.ENGLISH) }.toTypedArray())
        folderCache = null
    }

    fun updateVideoExt(videoId: String, ext: Map<String, String>) {
        // The ext map is stored as one JSON string.
        videoProxy.updateExt(JsonUtils.toJson(ext), videoId)
    }

    fun queryPlayHistoryList() = historyProxy.findByEnable(true)

    fun queryHistoryVideos(): List<VideoInfo> {
        // A history whose video row is gone drops out, since queryByIds returns only rows it
        // finds.
        val ids = queryPlayHistoryList().map { it.videoId }
        // resolveVideos attaches each video's history, which the sort reads.
        return queryByIds(ids).sortedWith(VideoInfoComparator(SortType.HISTORY_TIME, true))
    }

    fun queryAllVideos(): List<VideoInfo> {
        // The sort field and direction come from the user's video settings, and ignored entries
        // are filtered out.
        return queryVideoList(QueryCondition(QueryCondition.QueryType.ALL, MediaConfig.getSortType(MediaType.VIDEO), MediaConfig.isDesc(MediaType.VIDEO)))
    }

    fun queryRecentVideos(): List<VideoInfo> {
        // Newest files first, whatever sort the user picked.
        return queryVideoList(QueryCondition(QueryCondition.QueryType.ALL, SortType.CREATE_TIME, true))
    }

    fun queryVideoList(condition: QueryCondition, filter: Boolean = true): List<VideoInfo> {
        val start = System.currentTimeMillis()
        // A one-value list narrows the query while [0, 1] admits both values, so turning
        // hiddenFileFlag on leaves only 0.
        val fileTypes = if (folderSource.hiddenFileFlag) listOf(0) else listOf(0, 1)
        // With filter false both values pass whatever noMediaFlag says, just as filterIgnored is
        // skipped at the end.
        val noMedia = if (!filter) listOf(1, 0) else if (folderSource.noMediaFlag) listOf(0) else listOf(0, 1)
        val ignoreFolders = IgnorePathRegistry.videoFolderConfig.getPaths().map { it.lowercase(Locale.ENGLISH) }
        // Callers pass 0 for no cap (syncFolder's full list), as Int.MAX_VALUE does.
        val limit = if (condition.limit == 0) Int.MAX_VALUE else condition.limit
        val datas: List<VideoInfo> = when (condition.type) {
            // FOLDER sends -1 so only the listed folders match, MEDIA and MIX send 1.
            QueryCondition.QueryType.MEDIA, QueryCondition.QueryType.FOLDER, QueryCondition.QueryType.MIX -> {
                val mediaMode = if (condition.type == QueryCondition.QueryType.FOLDER) -1 else 1
                // MEDIA sends no folders; FOLDER and MIX send condition.folderPaths lowercased, or
                // an empty list when it is null.
                val folders = if (condition.type != QueryCondition.QueryType.MEDIA) condition.folderPaths?.map { it.lowercase(Locale.ENGLISH) } ?: listOf() else listOf()
                if (condition.isDesc) {
                    videoProxy.findFilteredVideosDesc(fileTypes, limit, excludedPaths, condition.sortType.key, mediaMode, folders, noMedia, ignoreFolders)
                } else {
                    videoProxy.findFilteredVideosAsc(fileTypes, limit, excludedPaths, condition.sortType.key, mediaMode, folders, noMedia, ignoreFolders)
                }
            }
            QueryCondition.QueryType.ALL -> if (condition.isDesc) {
                videoProxy.findVisibleVideosDesc(fileTypes, condition.sortType.key, limit, excludedPaths, noMedia, ignoreFolders)
            } else {
                videoProxy.findVisibleVideosAsc(fileTypes, condition.sortType.key, limit, excludedPaths, noMedia, ignoreFolders)
            }
            // The keyword is wrapped on both sides, so "cat" becomes "%cat%".
            QueryCondition.QueryType.KEYWORD -> videoProxy.searchByTitleKeyword("%${condition.keyword}%", limit)
            // Playlist rows bypass the hidden, .nomedia and exclusion arguments; each video gets
            // its playlist cross ref attached before filterIgnored runs.
            QueryCondition.QueryType.PLAYLIST -> CollectionPlaylistCache.cachedPlaylistDao.getVideosInPlaylist(condition.playlistId ?: "")
                .map { it.videoInfo.apply { playlistCrossRef = it.playlistVideoCrossRef } }
        }
        // ALL, KEYWORD and PLAYLIST all fall into the else branch, so each is reported with act
        // "keyword"; used_time and count are measured from start.
        PublishHostLocator.getHostBuilder("xmedia_query_db")
            .put("act", when (condition.type) {
                QueryCondition.QueryType.MEDIA -> "media"
                QueryCondition.QueryType.FOLDER -> "folder"
                QueryCondition.QueryType.MIX -> "mix"
                else -> "keyword"
            })
            .put("used_time", (System.currentTimeMillis() - start).toString())
            .put("count", datas.size.toString()).put("type", "video")
            .put("object", JsonUtils.toJson(condition)).setMode(MediaConfig.getReportPercent())
        c.logDebug("xmedia", "queryVideoList condition = $condition  datas.size = ${datas.size} time = ${System.currentTimeMillis() - start} ")
        return if (filter) filterIgnored(datas) else datas
    }

    fun queryFolderList(refresh: Boolean): List<VideoFolderInfo> {
        // The cached list is returned unless refresh is set; otherwise the query uses the same
        // hidden, exclusion, .nomedia and ignore-folder arguments as queryVideoList with filter
        // on, and the result replaces the cache.
        folderCache?.takeIf { !refresh }?.let { return it }
        val folders = videoProxy.getVideoFolderInfosFiltered(
            if (folderSource.hiddenFileFlag) listOf(0) else listOf(0, 1),
            excludedPaths,
            if (folderSource.noMediaFlag) listOf(0) else listOf(0, 1),
            IgnorePathRegistry.videoFolderConfig.getPaths().map { it.lowercase(Locale.ENGLISH) }
        )
        folderCache = folders
        return folders
    }

    fun calculateSpace(path: String?, refresh: Boolean): Long {
        // With a path the sum covers the visible videos under it, in any subfolder (that folder
        // rescanned first on refresh), otherwise every visible video.
        if (path != null && refresh) syncFolder(path)
        // File.startsWith compares whole path segments, so "/sdcard/Movies" covers
        // "/sdcard/Movies/a/b.mp4" but not "/sdcard/Movies2/c.mp4"; videos with a null path are
        // left out whenever a path is given.
        return queryVideoList(QueryCondition(QueryCondition.QueryType.ALL, SortType.SIZE, true))
            .filter { path == null || it.path?.let { p -> File(p).startsWith(path) } == true }.sumOf { it.size }
    }

    fun syncFolder(folderPath: String) {
        // A non-recursive scan of that folder alone, after which folderCache is cleared.
        scanFolder(folderPath, false, null)
        folderCache = null
    }

    fun updateFolders(folderDirs: Set<String>) {
        folderDirs.forEach { syncFolder(it) }
    }

    fun scanFolder(folderPath: String, recursive: Boolean, callback: ((File) -> Unit)?): List<VideoFolderInfo> {
        // In this mode folderPath is read as a tree URI.
        if (needsAllFilesAccess()) {
            // Only strings that parse as a document or tree URI are scanned here, so a plain file
            // path gives an empty list in this mode.
            if (DocumentFile.isDocumentUri(AppGlobals.context, Uri.parse(folderPath)) || DocumentsContract.isTreeUri(Uri.parse(folderPath))) {
                val documentFile = DocumentFile.fromTreeUri(AppGlobals.context, Uri.parse(folderPath))
                if (documentFile != null) {
                    // Each document folder is converted and inserted under mediaLock, and its
                    // count is the number of converted videos.
                    return folderSource.newScanner().findDocumentFolders(documentFile, FileFormats.videoExtensions).map { folder ->
                        synchronized(mediaLock) {
                            val videos = VideoDb.toVideoInfosFromFolders(listOf(folder))
                            if (videos.isNotEmpty()) videoProxy.insert(*videos.toTypedArray())
                            VideoFolderInfo("", videos.size).apply { videoInfoList = videos }
                        }
                    }
                }
            }
            return emptyList()
        }
        // A missing path or an ignored folder returns an empty list before any scanning starts.
        if (!File(folderPath).exists() || IgnorePathRegistry.videoFolderConfig.isIgnored(folderPath)) return emptyList()
        try {
            c.logInfo("xmedia", "loadFolderVideoToDb folderPath = $folderPath  recursive = $recursive")
            val start = System.currentTimeMillis()
            val folders = ArrayList<VideoFolderInfo>()
            val scanner = folderSource.newScanner()
            if (recursive) {
                // A recursive scan uses mode 0, which also accepts directories, and writes each
                // folder through toVideoFolderInfo as it arrives.
                scanner.scanFolders(File(folderPath), MediaFileFilter(0, callback)) { folders.add(toVideoFolderInfo(it)) }
            } else {
                // A single-folder scan uses mode 1, which accepts files only.
                folders.add(toVideoFolderInfo(scanner.scanFolder(File(folderPath), MediaFileFilter(1, callback))))
            }
            PublishHostLocator.getHostBuilder("xmedia_data_to_db")
                .put("act", "folder").put("source_path", folderPath)
                .put("used_time", (System.currentTimeMillis() - start).toString()).put("type", "video")
                .put("count", folders.sumOf { it.videoInfoList?.size ?: 0 }.toString()).setMode(MediaConfig.getReportPercent())
            return folders
        } catch (e: IOException) {
            c.logError("xmedia", "video loadFolderVideoToDb error ", e)
        }
        return emptyList()
    }

    fun toVideoFolderInfo(mediaFolder: MediaFolderScanner.MediaFileFolder): VideoFolderInfo {
        // This takes the same mediaLock as the migration insert and the document scan.
        synchronized(mediaLock) {
            val videos = VideoDb.convertFolderFiles(listOf(mediaFolder))
            if (videos.isNotEmpty()) videoProxy.insert(*videos.toTypedArray())
            // Each call gets a fresh id from newUuid, and the count is the number of scanned media
            // files while videoInfoList holds the converted rows.
            return VideoFolderInfo(MediaConfig.newUuid(), mediaFolder.mediaFiles.size, mediaFolder.folderFile.absolutePath).apply {
                videoInfoList = videos
            }
        }
    }

    // The home video refresh; unless forced, the list is also posted early, before the folders refresh.
    suspend fun loadVideos(force: Boolean, type: String) = coroutineScope { asyncRefreshHomeVideo(!force, System.currentTimeMillis(), type) }

    // The last media store sync time (seconds, as the media store dates are); this scan's time is stored for the next one.
    fun lastScanTime(): Long {
        // Reading also overwrites the stored time: a stored 1000 is returned and replaced by the
        // current time in seconds, so a second call right after returns that new value, not 1000.
        val lastSyncTime = MediaConfig.getSyncTime(MediaType.VIDEO)
        MediaConfig.getEditor().putLong(MediaConfig.getSyncTimeKey(MediaType.VIDEO), System.currentTimeMillis() / 1000).apply()
        return lastSyncTime
    }

    // The folder pass runs as a job of its own, so the focus paths load first.
    fun refreshFolders() {
        // The job is stored in VideoDataManager.folderListJob so other code can reach it.
        VideoDataManager.folderListJob = MediaScope.scope.launch { RefreshHomeFolder(this, System.currentTimeMillis()).run() }
    }

    // Watched folders watch again, e.g. after the storage changed.
    fun registerObservers() = folderSource.folderObservers.values.forEach { it.startWatching() }

    suspend fun scanFolders(config: IgnorePathConfig, filter: ((VideoFolderInfo) -> Boolean)?) {
        // The config's folders get their hidden (self or an ancestor) and .nomedia state; those the
        // filter picks leave the config.
        val folders = config.getPaths().map { VideoFolderInfo(path = it) }.also { saveFolderInfos(it) }
        // With a null filter the config keeps all its paths.
        if (filter != null) config.deleteIgnorePaths(folders.filter(filter).mapNotNull { it.path })
        folderCache = null
    }

    // Sets each folder's hidden (self or an ancestor) and .nomedia state.
    fun saveFolderInfos(folders: List<VideoFolderInfo>) {
        // The stored .nomedia paths are lowercased once here and then matched against each folder.
        val noMediaPaths = MediaConfig.getStringList("key_no_media_path", null).map { it.lowercase(Locale.ENGLISH) }
        folders.forEach { folder ->
            val path = folder.path ?: return@forEach
            // The walk goes from the folder up through parentFile until that is null, so
            // "/sdcard/.x/y" counts as hidden because ".x" is.
            folder.isHidden = generateSequence(File(path)) { it.parentFile }.any { it.isHidden }
            // A folder matches when any stored path appears anywhere within its lowercase path, so
            // "/sdcard/dl" marks "/sdcard/dl/x".
            folder.isNoMedia = noMediaPaths.any { path.lowercase(Locale.ENGLISH).contains(it) }
        }
    }

    fun loadCache() {
        // Room refuses queries on the main thread, where init runs: the caches load on the media scope.
        MediaScope.scope.launch {
            VideoDb.loadHistoryCache()
            CollectionPlaylistCache.initVideoCollection()
        }
        // refresh starts right after the cache job is launched and does not wait for it.
        refresh()
    }

    // Rows stored twice under one path are dropped, then the ignore lists and the folder list are re-read.
    fun commitFolders() {
        cleanDuplicates()
        updateCache()
    }

    fun updateCache() {
        // Unlike refresh, this runs on the caller's thread and rebuilds folderCache instead of
        // clearing it.
        updateIgnoreList()
        queryFolderList(true)
    }

    fun notifyDataChanged() {
        // Only the folder cache is dropped, and the next queryFolderList reads it again.
        folderCache = null
    }

    // The ignore lists come from Room, which refuses the main thread that init and the config observers call this on.
    fun refresh() {
        MediaScope.scope.launch {
            // excludedPaths here comes from the whitelist folder config, lowercased.
            excludedPaths = IgnorePathRegistry.whitelistVideoFolderConfig.getPaths().map { it.lowercase(Locale.ENGLISH) }
            updateIgnoreList()
            folderCache = null
        }
    }

    /**
     * These four entry points all perform the same reload.
     */
    fun refreshVideos() = refresh()

    fun onFileConfigChanged() = refresh()

    fun onFolderConfigChanged() = refresh()

    fun onPathConfigChanged() = refresh()

    fun onScanFilterChanged() {
        // The flags are copied before refresh clears folderCache, so the next folder and video
        // queries use the new choices.
        folderSource.hiddenFileFlag = MediaConfig.isIgnoreHideFile(MediaType.VIDEO)
        folderSource.noMediaFlag = MediaConfig.isIgnoreNoMedia(MediaType.VIDEO)
        refresh()
    }

    fun updateIgnoreList() {
        val valid = ArrayList<String>()
        val invalid = ArrayList<String>()
        // Ignored files that are gone leave the stored config.
        IgnorePathRegistry.videoFileConfig.getPaths().forEach { if (StoragePaths.isPathValid(it)) valid.add(it) else invalid.add(it) }
        // Ignored files that no longer exist are removed from the config; only the files that
        // remain go into ignoredPaths.
        if (invalid.isNotEmpty()) IgnorePathRegistry.videoFileConfig.deleteIgnorePaths(invalid)
        ignoredPaths = valid.map { it.lowercase(Locale.ENGLISH) }
        // When the live data has no value, only the folder config is used.
        ignoredFolders = (IgnorePathRegistry.videoFolderConfig.getPaths() + (IgnorePathRegistry.videoPathsLiveData.value ?: emptyList()))
            .map { it.lowercase(Locale.ENGLISH) }
            .mapNotNull { if (isDocumentUri(it)) FileCompatAPI.uriToPath(Uri.parse(it)) else it }
    }

    fun filterIgnored(list: List<VideoInfo>): List<VideoInfo> {
        // Exact, case-insensitive match on the file path and on its direct parent folder.
        return list.filter {
            // A video with a null path or parent matches nothing in that test and is kept.
            !ignoredPaths.contains(it.path?.lowercase(Locale.ENGLISH)) && !ignoredFolders.contains(it.parentFolder?.lowercase(Locale.ENGLISH))
        }
    }

    // Mode 0 also accepts directories, mode 1 accepts matching files only.
    class MediaFileFilter(
        private val mode: Int,
        private val callback: ((File) -> Unit)?
    ) : FileFilter {
        override fun accept(pathname: File): Boolean {
            when (mode) {
                0 -> {
                    // In both modes the callback sees every entry passed in, before the accept
                    // test, including ones that are then rejected.
                    callback?.invoke(pathname)
                    // The extension check uses the absolute path, and files that isSmallFile
                    // reports as small are rejected.
                    return pathname.isDirectory || (MediaConfig.hasSuffix(pathname.absolutePath, FileFormats.videoExtensions) && !MediaConfig.isSmallFile(pathname))
                }
                1 -> {
                    callback?.invoke(pathname)
                    return pathname.isFile && (MediaConfig.hasSuffix(pathname.absolutePath, FileFormats.videoExtensions) && !MediaConfig.isSmallFile(pathname))
                }
                else -> {
                    throw NullPointerException()
                }
            }
        }
    }
}
