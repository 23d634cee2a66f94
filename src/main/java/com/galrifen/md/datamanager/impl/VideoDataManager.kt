/*
 * Keeps the app-wide video state. A singleton holds LiveData lists for all videos, folders,
 * history, search, playlists and duplicates, fills them from VideoRepository and the VideoDb DAOs,
 * and launches most work on MediaScope.scope. init copies the host's video config into MediaConfig
 * and the constant holders, registers LiveData, file and content observers, and starts collectors
 * for the three request flows, so those flows and observers do nothing before it runs. Most loads
 * are guarded by a stored Job, and a new request is dropped while the previous job is still
 * active. After a rename or removal, refreshVideosAfterChange and refreshFoldersAfterChange pass a
 * filter to refreshLiveData, which rewrites every cached list through postFilteredValue and then
 * tells the repository that data changed.
 */
package com.galrifen.md.datamanager.impl

import android.content.Context
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.FileObserver
import android.os.Handler
import android.os.Looper
import androidx.annotation.WorkerThread
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.galrifen.bs.CommonEnv
import com.galrifen.base.utils.CDLog
import com.galrifen.base.utils.FileUtils
import com.galrifen.base.utils.StringUtils
import com.galrifen.base.utils.isScoped
import com.galrifen.base.utils.isUseMediaStore
import com.galrifen.base.utils.xContentToDocumentFile
import com.galrifen.extfile.ExtFileHelper
import com.galrifen.feature.xscoped.fas.FileCompatAPI
import com.galrifen.library.encrypt.EncryptIndex
import com.galrifen.library.encrypt.EncryptIndexHelper
import com.galrifen.media.MediaScope
import com.galrifen.md.config.IgnorePathConfig
import com.galrifen.md.config.IgnorePathRegistry
import com.galrifen.md.config.MediaConfig
import com.galrifen.md.config.PathListCache
import com.galrifen.md.constant.MediaType
import com.galrifen.md.constant.OperationResult
import com.galrifen.md.constant.QueryCondition
import com.galrifen.md.constant.RefreshStatus
import com.galrifen.md.constant.SortType
import com.galrifen.md.constant.MediaConfig as VideoConstant
import com.galrifen.md.database.AudioRepository
import com.galrifen.md.database.MediaDatabase
import com.galrifen.md.database.VideoRepository as VideoDb
import com.galrifen.md.database.entity.Playlist
import com.galrifen.md.database.entity.video.MultiVideoFolder
import com.galrifen.md.database.entity.video.VideoFolderInfo
import com.galrifen.md.database.entity.video.VideoHistoryInfo
import com.galrifen.md.database.entity.video.VideoInfo
import com.galrifen.md.datamanager.IVideoDataManager
import com.galrifen.md.mediasource.FolderObserver
import com.galrifen.md.mediasource.MediaVideoSource
import com.galrifen.md.mediasource.RegisterObserverRunnable
import com.galrifen.md.migrate.LegacyMigrateSource as OnMigrateListener
import com.galrifen.md.publish.XMediaConfig
import com.galrifen.feature.base.publish.PublishHostLocator
import com.galrifen.md.repository.VideoRepository
import com.galrifen.md.utils.MediaInfoFactory
import com.galrifen.md.utils.StoragePaths
import com.galrifen.md.utils.VideoInfoComparator
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File
import java.util.Collections
import java.util.concurrent.ConcurrentHashMap

/**
 * Singleton, so every field below is shared process-wide and is read and written both on the
 * caller's thread and from coroutines launched on MediaScope.scope.
 */
object VideoDataManager : BaseDataManager<VideoInfo, OnMigrateListener>(), IVideoDataManager {

    /**
     * Set by startLoad and cleared when its coroutine finishes; while it is active, further
     * startLoad calls return at once.
     */
    var loadVideoJob: Job? = null
    /**
     * Same single-run guard, used by updateAllCache.
     */
    var updateCacheJob: Job? = null
    /**
     * Last history list read by reloadAllVideos or rewritten by refreshLiveData; refreshLiveData
     * filters this field rather than the LiveData's current value.
     */
    var historyVideoList: List<VideoInfo>? = null
    /**
     * Backing list for collectionVideoLiveData, kept in step by refreshLiveData the same way as
     * historyVideoList.
     */
    var collectionVideoList: List<VideoInfo>? = null
    /**
     * Only one history reload is kept: getHistoryVideoList cancels this job before launching
     * another.
     */
    var historyVideoJob: Job? = null
    /**
     * Set to true when a rename, delete or path deletion starts; in this file only renameCoroutine
     * sets it back, in its finally block.
     */
    var refreshing = false
    var folderListJob: Job? = null
    var searchVideoJob: Job? = null
    override var repository = VideoRepository()
    val videoInfoCache = ConcurrentHashMap<String, VideoInfo>()
    val videoJobMap = ConcurrentHashMap<String, Job>()

    val folderStatusLiveData by lazy { MutableLiveData<RefreshStatus>() }
    val videoListLiveData by lazy { MutableLiveData<List<VideoInfo>>() }
    val videoListStatusLiveData by lazy { MutableLiveData<RefreshStatus>() }
    /**
     * Posted by refreshFolderList, notifyFolderListChange and getVideoFolderList; the last one
     * only loads when this is null or empty.
     */
    val folderInfoLiveData by lazy { MutableLiveData<List<VideoFolderInfo>>() }
    private val extraStatusLiveData by lazy { MutableLiveData<RefreshStatus>() }
    private val recentVideoLiveData by lazy { MutableLiveData<List<VideoInfo>>() }
    private val hiddenVideoLiveData by lazy { MutableLiveData<List<VideoInfo>>() }
    private val newVideoLiveData by lazy { MutableLiveData<List<VideoInfo>>() }
    val largestVideoList: MutableLiveData<List<VideoInfo>> by lazy { LargestVideoListLiveData() }
    val allVideoList: MutableLiveData<List<VideoInfo>> by lazy { AllVideoListSupplier() }
    val videoSpaceLiveData: MutableLiveData<Long> by lazy { VideoSpaceLiveData() }
    val watchedVideoList: MutableLiveData<List<VideoInfo>> by lazy { WatchedVideoListLiveData() }
    val notWatchedVideoList: MutableLiveData<List<VideoInfo>> by lazy { NotWatchedVideoListFactory() }
    val searchVideoList: MutableLiveData<List<VideoInfo>> by lazy { SearchVideoListFactory() }
    private val videoCountLiveData by lazy { MutableLiveData<Int>() }
    /**
     * One list per folder, created by getFolderVideoList together with its file observers; folders
     * missing here are skipped by getVideoListLiveDataInternal and refreshLiveData.
     */
    val folderVideoMap by lazy { mutableMapOf<MultiVideoFolder, MutableLiveData<List<VideoInfo>>>() }
    val folderStatusMap by lazy { mutableMapOf<MultiVideoFolder, MutableLiveData<RefreshStatus>>() }
    /**
     * Last sync job per folder; syncFolder refuses to start while the stored job is active, and
     * finished jobs stay here until replaced.
     */
    val folderJobMap by lazy { mutableMapOf<MultiVideoFolder, Job>() }
    val historyVideoLiveData by lazy { MutableLiveData<List<VideoInfo>>() }
    /**
     * Not a stored field: each read looks up playlistVideoListMap under currentPlaylistId and
     * creates the entry on first read, so it is the same LiveData that the playlist loop in
     * refreshLiveData also visits.
     */
    val collectionVideoLiveData get() = playlistVideoListMap.getOrPut(currentPlaylistId) { MutableLiveData() }
    /**
     * Posted REFRESHING and then DONE around each reloadAllVideos.
     */
    val refreshStatusLiveData by lazy { MutableLiveData<RefreshStatus>() }
    val duplicateVideoListLiveData by lazy { MutableLiveData<List<VideoInfo>>() }
    val duplicateVideoFolderLists by lazy { mutableMapOf<MultiVideoFolder, MutableLiveData<List<VideoInfo>>>() }
    // Requests (Unit) to re-register the observers and reload, and to refresh every cache.
    val initObserverFlow = MutableStateFlow<Unit?>(null)
    /**
     * A non-null value requests updateAllCache once init has started its collector.
     */
    val initDelayFlow = MutableStateFlow<Unit?>(null)
    // Videos found gone from storage, handled in turn.
    val initPathsFlow = MutableSharedFlow<List<VideoInfo>>()

    /**
     * Reads the global sort settings and scan paths, keeps each stored video folder that falls
     * under a scan path, queries the mixed list over those folders, then posts it and also returns
     * it; the DAO call runs on the caller's thread.
     */
    fun loadVideoList(): List<VideoInfo> {
        val sortType = getVideoSortType()
        val desc = isVideoSortDesc()
        val pathList = MediaConfig.getFocusKeys()
        val storageRoots = ArrayList<String>()
        storageRoots.add(ExtFileHelper.externalStoragePath())
        storageRoots.addAll(ExtFileHelper.getExternalRoots(CommonEnv.getContext()))
        val folderPaths = ArrayList<String>()
        val folders = VideoDb.videoDao.getVideoFolderInfosFiltered(listOf(0, 1), emptyList(), listOf(0, 1), emptyList())
        for (folder in folders) {
            val path = folder.path ?: continue
            // a storage root only matches itself, any other scan path also matches its subfolders
            val matched = pathList.any {
                // Example: with scan paths "/a" (a storage root) and "/a/Movies/", folder
                // "/a/DCIM" matches neither and "/a/Movies/clips" matches the second.
                // "/a/MoviesOld" does not match, since the trailing separator is trimmed and
                // exactly one is added back before the prefix test.
                if (storageRoots.contains(it)) path == it
                else path == it || path.startsWith(it.trimEnd(File.separatorChar) + File.separator)
            }
            if (matched) {
                folderPaths.add(path)
            }
        }
        val list = repository.queryVideoList(
            QueryCondition(QueryCondition.QueryType.MIX, sortType, desc, null, folderPaths)
        )
        // postValue hands the list to the main thread later, so observers may see it after this
        // method returns, and they get only the last of several quick posts.
        videoListLiveData.postValue(list)
        return list
    }

    /**
     * Only folders already registered by getVideoFolderList's sibling getFolderVideoList are
     * queried; for any other folder this returns an empty list and posts nothing.
     */
    fun getVideoListLiveDataInternal(folder: MultiVideoFolder, refresh: Boolean): List<VideoInfo> {
        val mediatorLiveData = folderVideoMap[folder] ?: return emptyList()
        val list = queryFolderVideos(folder, refresh)
        mediatorLiveData.postValue(list)
        return list
    }

    /**
     * The repository query uses the global video sort, then addToPlaylist re-sorts by the
     * playlist's own sortType, so the final order is the playlist's.
     */
    override fun queryVideoList(playlist: Playlist): List<VideoInfo> {
        val condition = QueryCondition(
            QueryCondition.QueryType.PLAYLIST,
            getVideoSortType(),
            isVideoSortDesc(),
            null,
            null,
            playlistId = playlist.id
        )
        return addToPlaylist(playlist, repository.queryVideoList(condition, false).toMutableList())
    }

    suspend fun updateFolderInfoList(list: List<VideoFolderInfo>) {
        withContext(Dispatchers.IO) {
            // All videos of all given folders go to the DAO in one update call; folders whose
            // videoInfoList is null add nothing.
            VideoDb.videoDao.update(*list.flatMap { it.videoInfoList.orEmpty() }.toTypedArray())
        }
    }

    suspend fun queryAllVideos(): List<VideoInfo> = withContext(Dispatchers.IO) {
        repository.queryAllVideos()
    }

    fun renameVideo(
        componentActivity: FragmentActivity,
        videoInfo: VideoInfo,
        newName: String,
        callback: ((OperationResult, VideoInfo) -> Unit)?
    ) {
        // Set before the coroutine starts so other code can see that a rename is under way;
        // renameCoroutine clears it on the main thread after the callback.
        refreshing = true
        val startTime = System.currentTimeMillis()
        // A failed rename, or a row gone after it, reports the old object.
        MediaScope.scope.launch {
            renameCoroutine(componentActivity, videoInfo, newName, { result, info -> callback?.invoke(result, info ?: videoInfo) }, startTime)
        }
    }

    @WorkerThread
    fun queryVideoInfoByPath(path: String): VideoInfo? = queryAndDetailVideoInfoByPath(path)

    @WorkerThread
    fun queryAndDetailVideoInfoByPath(path: String): VideoInfo? {
        val videoDao = VideoDb.videoDao
        var info = VideoDb.videoProxy.findByPath(path)
        CDLog.d("queryAndDetailVideoInfoByPath", "path = $path dbVideo = $info")
        CDLog.d("x_scoped", "XScopedStorageManager fileApi")
        val realPath = FileCompatAPI.resolvePath(path)
        // Fallback lookup: when no row has this exact path but the path resolves to a real file, a
        // row stored under that file's folder and name is used.
        if (info == null && realPath != null) {
            val file = File(realPath)
            info = videoDao.findByFolderAndTitle(file.parent ?: "", file.name)
        }
        if (info == null) {
            return null
        }
        // Early return: only rows whose path uses the MediaStore or is scoped get their details
        // loaded here, and only such rows reach the audio lookup below.
        if (!File(path).isUseMediaStore() && !isScoped(path)) {
            return info
        }
        val loadDetail = info.isLoadDetail
        // isLoadDetail makes the metadata read happen once per row; the flag is saved with the row
        // a few lines below.
        if (!loadDetail) {
            // An encrypted file's index carries its own dimensions, mime type, rotation and
            // duration, so the retriever is not used for it.
            val index: EncryptIndex? = EncryptIndexHelper.getEncryptIndex(info.path, false, CommonEnv.getContext())
            if (index != null) {
                val videoWidth = index.videoWidth
                val videoHeight = index.videoHeight
                info.width = videoWidth
                info.height = videoHeight
                info.mimeType = index.videoMimeType
                info.rotationDegrees = index.videoDegree
                // For example, a width of 1920 and a height of 1080 give "1920x1080".
                info.resolution = "${videoWidth}x$videoHeight"
                info.durationTime = index.videoDuration.toLong()
            } else {
                // A row without a path returns null here, before anything is saved.
                val videoPath = info.path ?: return null
                var retriever: MediaMetadataRetriever? = null
                try {
                    retriever = MediaMetadataRetriever()
                    // MediaStore-backed files are read through a file Uri; any other path, such as
                    // a content URI, is parsed as it stands.
                    retriever.setDataSource(
                        CommonEnv.getContext(),
                        if (File(videoPath).isUseMediaStore()) Uri.fromFile(File(videoPath)) else Uri.parse(videoPath)
                    )
                    retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)?.let {
                        info.durationTime = it.toLong()
                    }
                    // Missing width or height metadata becomes 0, so the resolution can read
                    // "0x0"; a non-numeric value throws and lands in the catch.
                    val width = (retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH) ?: "0").toInt()
                    info.width = width
                    val height = (retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT) ?: "0").toInt()
                    info.height = height
                    info.resolution = "${width}x$height"
                    val rotation = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION) ?: ""
                    // Rotation is only overwritten when the metadata has one, so the previous
                    // value stays otherwise.
                    if (!StringUtils.isEmpty(rotation)) {
                        info.rotationDegrees = rotation.toInt()
                    }
                } catch (ignore: Exception) {
                } finally {
                    // Released in finally so the retriever is freed even when setDataSource or a
                    // number parse fails.
                    retriever?.release()
                }
            }
            info.isEncrpypted = index != null
            // Marked as loaded even when extraction failed in the catch above, so a later call
            // will not try the retriever again for this row.
            info.isLoadDetail = true
            VideoDb.videoDao.update(info)
        }
        // Read again on each call that gets this far, not only on the first, so the attached audio
        // reflects the current audio table.
        info.videoToAudio = AudioRepository.mp3ConvertDaoWrapper.findAudioByVideoId(info.id).firstOrNull()
        CDLog.i("xmedia", "queryVideoInfoByPath isLoadDetail = $loadDetail isEncrpypted = ${info.isEncrpypted}")
        return info
    }

    /**
     * Looks the path up first. Only when that finds nothing is a row created through
     * selectVideoInfoByPath, and then the lookup runs again so the returned object has its details
     * loaded. Creating a row also starts a folder update and a preload through
     * selectVideoInfosByPaths.
     */
    fun selectOrAddVideoInfoByPath(path: String, title: String?): VideoInfo? {
        val startTime = System.currentTimeMillis()
        var vi: VideoInfo? = queryAndDetailVideoInfoByPath(path)
        if (null == vi) {
            vi = selectVideoInfoByPath(path, false, title)
            if (null != vi) {
                vi = queryAndDetailVideoInfoByPath(path)
            }
        }
        CDLog.i("xmedia", "selelctOrAddVideoInfoByPath usetime  = ${System.currentTimeMillis() - startTime}")
        return vi
    }

    override fun updatePlaylistVideos(playlist: Playlist, fileInfoList: List<VideoInfo>) {
        playlist.videoList = fileInfoList.toMutableList()
    }

    suspend fun queryFolders(refresh: Boolean): List<VideoFolderInfo> = withContext(Dispatchers.IO) {
        repository.queryFolderList(refresh)
    }

    /**
     * Syncs the videos of every path of [folder] from the file system unless [force] is set,
     * then queries the folder's video list.
     */
    suspend fun syncFolderVideoList(
        folder: MultiVideoFolder,
        force: Boolean,
        sortLevel: Int
    ): List<VideoInfo> {
        // When force is false, each folder path is synced in its own async job and all of them are
        // awaited before the query; awaitAll fails with the first failing job's exception. With
        // force true nothing is synced. Paths go through unchanged here, unlike queryFolderVideos,
        // which converts scoped paths first.
        if (!force) {
            val jobs = ArrayList<Deferred<Unit>>()
            for (folderPath in folder.folderPaths) {
                jobs.add(MediaScope.scope.async { repository.syncFolder(folderPath) })
            }
            if (jobs.isNotEmpty()) {
                awaitAll(*jobs.toTypedArray())
            }
        }
        return repository.queryVideoList(
            QueryCondition(
                QueryCondition.QueryType.FOLDER,
                getVideoSortType(),
                isVideoSortDesc(),
                null,
                folder.folderPaths,
                sortLevel
            )
        )
    }

    /**
     * Scoped folder paths are converted to file paths first, and any that cannot be converted are
     * dropped. For example, a folder with one plain path and one unresolvable scoped path is
     * queried with just the plain path.
     */
    fun queryFolderVideos(multiVideoFolder: MultiVideoFolder, refresh: Boolean): List<VideoInfo> {
        val sortType = getVideoSortType()
        val desc = isVideoSortDesc()
        val folderPaths = ArrayList<String>()
        for (folderPath in multiVideoFolder.folderPaths) {
            var path: String? = folderPath
            if (isScoped(folderPath)) {
                CDLog.d("x_scoped", "XScopedStorageManager fileApi")
                path = FileCompatAPI.uriToPath(Uri.parse(folderPath))
            }
            if (path != null) {
                folderPaths.add(path)
            }
        }
        return repository.queryVideoList(
            QueryCondition(QueryCondition.QueryType.FOLDER, sortType, desc, null, folderPaths),
            refresh
        )
    }

    fun refreshFolderList() {
        MediaScope.scope.launch {
            folderInfoLiveData.postValue(repository.queryFolderList(true))
        }
    }

    fun saveVideoHistory(videoHistoryInfo: VideoHistoryInfo) {
        MediaScope.scope.launch { addOrUpdateHistory(videoHistoryInfo) }
    }

    fun updateFolderDirs(folderDirs: Set<String>) {
        MediaScope.scope.launch {
            repository.updateFolders(folderDirs)
        }
    }

    /**
     * Starts at most one sync per folder at a time: while the stored job is active this returns
     * null, otherwise it launches a new job and replaces the map entry.
     */
    fun syncFolder(multiVideoFolder: MultiVideoFolder): Job? {
        val startTime = System.currentTimeMillis()
        if (folderJobMap[multiVideoFolder]?.isActive == true) {
            return null
        }
        val job = MediaScope.scope.launch { AsyncFolderVideoListJob(this, multiVideoFolder, startTime).run() }
        folderJobMap[multiVideoFolder] = job
        return job
    }

    fun updateVideoExt(videoId: String, ext: Map<String, String>) {
        // Copied before the launch, so later changes to the caller's map do not reach the update.
        val extMap = ext.toMap()
        MediaScope.scope.launch {
            repository.updateVideoExt(videoId, extMap)
        }
    }

    fun updateAllCache() {
        val startTime = System.currentTimeMillis()
        // Requests made while an update is running are dropped, not queued.
        if (updateCacheJob?.isActive == true) return
        // Order matters: the repository cache is updated first, then history is reloaded, then the
        // remaining caches are rebuilt by UpdateAllCacheCoroutine.
        updateCacheJob = MediaScope.scope.launch {
            repository.updateCache()
            reloadAllVideos()
            UpdateAllCacheCoroutine().run()
            // Only reached when all three steps finish; after a failure or cancel the field keeps
            // the finished job, which the isActive check above treats as idle.
            updateCacheJob = null
            CDLog.i("xmedia", "updateAllCache usetime = ${System.currentTimeMillis() - startTime}")
        }
    }

    /** Re-reads the hidden-file setting and rescans the folders under it. */
    suspend fun filterHideFile() {
        repository.onScanFilterChanged()
        setIgnoreHideFileJob()
    }

    /** Posts the folder list read afresh. */
    suspend fun notifyFolderListChange() = folderInfoLiveData.postValue(queryFolders(true))

    /** Posts the video list and the history read afresh. */
    fun notifyVideoListChange() {
        // Both steps run on the caller's thread: loadVideoList queries and posts the main list,
        // and reloadAllVideos does the same for history.
        loadVideoList()
        reloadAllVideos()
    }

    fun preloadVideosWithFlag(force: Boolean) {
        // A forced load is reported with type "home_video_preload" and a normal one with
        // "home_video"; both go through the same single-job guard in startLoad.
        startLoad(force, if (force) "home_video_preload" else "home_video")
    }

    fun startLoad(force: Boolean, type: String) {
        val startTime = System.currentTimeMillis()
        // A second call while a load runs is ignored, even if its force flag or type differs.
        if (loadVideoJob?.isActive == true) return
        loadVideoJob = MediaScope.scope.launch {
            repository.loadVideos(force, type)
            reloadAllVideos()
            loadVideoJob = null
            CDLog.i("xmedia", "startLoad $type usetime = ${System.currentTimeMillis() - startTime}")
        }
    }

    suspend fun scanFolders(config: IgnorePathConfig, filter: ((VideoFolderInfo) -> Boolean)?) {
        withContext(Dispatchers.IO) {
            repository.scanFolders(config, filter)
        }
    }

    suspend fun calculateVideoSpace(path: String?, refresh: Boolean): Long = withContext(Dispatchers.IO) {
        repository.calculateSpace(path, refresh)
    }

    fun deleteVideos(
        componentActivity: FragmentActivity,
        callback: ((Boolean) -> Unit)?,
        vararg videoInfo: VideoInfo
    ) {
        // Flags the manager as busy before DeleteVideosCoroutine runs with the activity, the
        // videos and the callback.
        refreshing = true
        val startTime = System.currentTimeMillis()
        MediaScope.scope.launch { DeleteVideosCoroutine(componentActivity, videoInfo, callback, startTime).run() }
    }

    fun removeVideos(vararg videoIds: String) {
        MediaScope.scope.launch {
            repository.removeVideos(*videoIds)
        }
    }

    fun getFolderVideoStatus(folder: MultiVideoFolder): MutableLiveData<RefreshStatus> {
        // Created once per folder and then reused, so every caller observes the same LiveData.
        return folderStatusMap.getOrPut(folder) {
            object : MutableLiveData<RefreshStatus>() {}
        }
    }

    suspend fun queryPlaylistDetailById(playlistId: String): Playlist? {
        // The playlist's videoList is replaced by the sorted query result; an unknown id gives
        // null.
        val playlist = queryPlaylistById(playlistId)
        if (playlist != null) {
            playlist.videoList = queryVideoList(playlist)
            return playlist
        }
        return null
    }

    override fun publish(config: XMediaConfig): XMediaConfig.BaseConfig {
        return config.videoConfig
    }

    override fun findByPaths(ids: List<String>): List<VideoInfo> {
        return repository.queryByIds(ids)
    }

    override fun getConfig(): PathListCache {
        return IgnorePathRegistry.defaultVideoIgnorePaths
    }

    override fun getSettings(): IgnorePathConfig {
        return IgnorePathRegistry.videoFolderConfig
    }

    fun getVideoSortType(): SortType {
        return MediaConfig.getSortType(MediaType.VIDEO)
    }

    override fun addToPlaylist(playlist: Playlist, videoList: MutableList<VideoInfo>): MutableList<VideoInfo> {
        // Maps the playlist's numeric sortType to a comparator: 1 is size, 2 is name, 3 is length,
        // and 5 or any other value is PLAYLIST_TIME; playlist.isDesc sets the direction. For
        // example, sortType 4 falls back to PLAYLIST_TIME.
        val comparator = when (playlist.sortType) {
            5 -> VideoInfoComparator(SortType.PLAYLIST_TIME, playlist.isDesc)
            1 -> VideoInfoComparator(SortType.SIZE, playlist.isDesc)
            2 -> VideoInfoComparator(SortType.NAME, playlist.isDesc)
            3 -> VideoInfoComparator(SortType.LENGTH, playlist.isDesc)
            else -> VideoInfoComparator(SortType.PLAYLIST_TIME, playlist.isDesc)
        }
        // Sorts the given list in place and returns that same instance.
        Collections.sort(videoList, comparator)
        return videoList
    }

    /**
     * Keeps every non-null path that is not a content URI. A content URI stays only when its
     * document exists, it belongs to the external storage documents provider, and it contains
     * "primary" or the last segment of a storage volume path.
     */
    fun List<VideoInfo>.filterVisibleVideos(): List<VideoInfo> {
        return filter {
            val path = it.path
            when {
                null == path -> false
                path.startsWith("content://") -> {
                    // Volume paths are read again for each content URI in the list.
                    val storagePaths = StoragePaths.getStorageVolumePaths(CommonEnv.getContext(), 4)
                    val internalPaths = storagePaths.mapNotNull { storagePath ->
                        val index = storagePath.lastIndexOf(File.separator)
                        if (index >= 0) storagePath.substring(index) else null
                    } + "primary"
                    val documentFile = path.xContentToDocumentFile()
                    CDLog.i("xmedia", "historyPaths.any { path.contains(it) }  = ${internalPaths.any { path.contains(it) }}")
                    CDLog.i("xmedia", "internalPaths = $internalPaths   path = $path")
                    documentFile != null && documentFile.exists() &&
                            path.contains("com.android.externalstorage.documents") &&
                            internalPaths.any { internalPath -> path.contains(internalPath) }
                }
                else -> true
            }
        }.toMutableList()
    }

    fun getFileConfig(): IgnorePathConfig {
        return IgnorePathRegistry.videoFileConfig
    }

    fun isVideoSortDesc(): Boolean {
        return MediaConfig.isDesc(MediaType.VIDEO)
    }

    fun isVideoShowHidden(): Boolean {
        return MediaConfig.isIgnoreHideFile(MediaType.VIDEO)
    }

    fun isVideoGrouped(): Boolean {
        return MediaConfig.isIgnoreNoMedia(MediaType.VIDEO)
    }

    /**
     * Creates the folder's LiveData once; on that first call, a FolderObserver is started for each
     * folder path that no folder has observed yet. The observer map in folderSource is keyed by
     * path alone, so a path shared by two folders keeps the observer bound to the first folder's
     * callback. The LiveData stays empty until something posts to it.
     */
    fun getFolderVideoList(multiVideoFolder: MultiVideoFolder): LiveData<List<VideoInfo>> {
        return folderVideoMap.getOrPut(multiVideoFolder) {
            val callback = VideoFolderPathCallback(multiVideoFolder)
            for (folderPath in multiVideoFolder.folderPaths) {
                val folderSource = repository.folderSource
                if (folderSource.folderObservers[folderPath] == null) {
                    // 896 watches MOVED_TO, CREATE and DELETE events
                    val observer: FileObserver = FolderObserver(folderPath, callback, folderPath, 896)
                    observer.startWatching()
                    folderSource.folderObservers[folderPath] = observer
                }
            }
            object : MutableLiveData<List<VideoInfo>>() {}
        }
    }

    /**
     * Fixed id under which the collection playlist is stored in playlistVideoListMap.
     */
    override val currentPlaylistId: String get() = "collection_palylist_id"
    /**
     * An id match wins; the name is only tried when no playlist has that id.
     */
    override suspend fun getPlaylistByName(name: String): Playlist? = queryPlaylistById(name) ?: queryPlaylistByName(name)

    fun getFolderVideoStatus2(multiVideoFolder: MultiVideoFolder): LiveData<RefreshStatus> {
        return getFolderVideoStatus(multiVideoFolder)
    }

    fun getHistoryVideoList(): LiveData<List<VideoInfo>> {
        // Loads only while the LiveData has never had a value; a pending load is cancelled first,
        // so at most one runs.
        if (historyVideoLiveData.value == null) {
            historyVideoJob?.cancel()
            historyVideoJob = MediaScope.scope.launch {
                reloadAllVideos()
            }
        }
        return historyVideoLiveData
    }

    fun getVideoFolderList(): LiveData<List<VideoFolderInfo>> {
        // An empty folder list counts as not loaded, so every call made while it is empty starts
        // another query.
        if (folderInfoLiveData.value.isNullOrEmpty()) {
            MediaScope.scope.launch {
                folderInfoLiveData.postValue(queryFolders(false))
            }
        }
        return folderInfoLiveData
    }

    /**
     * Runs the filter over every cached list that may hold the changed videos and posts the
     * results. That covers the main list when refreshAllVideos is set, each given folder that has
     * a LiveData, the search results if any, history, every playlist and the collection. The
     * notify runs on GlobalScope, outside MediaScope.scope.
     */
    private fun refreshLiveData(
        refreshAllVideos: Boolean,
        folders: Set<MultiVideoFolder>,
        filter: (List<VideoInfo>) -> Pair<Boolean, List<VideoInfo>>
    ) {
        if (refreshAllVideos) {
            postFilteredValue(videoListLiveData, videoListLiveData.value?.toMutableList(), filter)
        }
        if (folders.isNotEmpty()) {
            for (folder in folders) {
                val liveData = folderVideoMap[folder]
                if (liveData != null) {
                    postFilteredValue(liveData, liveData.value?.toMutableList(), filter)
                }
            }
        }
        if (!searchVideoList.value.isNullOrEmpty()) {
            postFilteredValue(searchVideoList, searchVideoList.value?.toMutableList(), filter)
        }
        // History is skipped only when both the LiveData and historyVideoList are empty; otherwise
        // the filtered historyVideoList is posted and stored back.
        if (historyVideoLiveData.value.isNullOrEmpty()) {
            if (!historyVideoList.isNullOrEmpty()) {
                historyVideoList = postFilteredValue(historyVideoLiveData, historyVideoList, filter)
            }
        } else {
            historyVideoList = postFilteredValue(historyVideoLiveData, historyVideoList, filter)
        }
        for (entry in playlistVideoListMap.entries) {
            // The transform only copies the filtered list, so playlist entries keep the filter's
            // order.
            postFilteredValue(entry.value, entry.value.value?.toMutableList(), filter) { list, _ ->
                list.toMutableList()
            }
        }
        // Same rule as for history, with collectionVideoList as the source.
        if (collectionVideoLiveData.value.isNullOrEmpty()) {
            if (!collectionVideoList.isNullOrEmpty()) {
                collectionVideoList = postFilteredValue(collectionVideoLiveData, collectionVideoList, filter)
            }
        } else {
            collectionVideoList = postFilteredValue(collectionVideoLiveData, collectionVideoList, filter)
        }
        GlobalScope.launch {
            repository.notifyDataChanged()
        }
    }

    override fun getCachedVideoList(playlist: Playlist): List<VideoInfo> {
        return playlist.videoList ?: ArrayList()
    }

    fun deleteByPaths(pathList: List<String>, callback: (() -> Unit)?) {
        refreshing = true
        MediaScope.scope.launch { notifyFileDelete(pathList, callback) }
    }

    /**
     * Queries history on the caller's thread, drops the entries that filterVisibleVideos rejects,
     * and posts a copy. Because postValue keeps only the latest pending value, an observer may see
     * DONE without ever seeing REFRESHING.
     */
    fun reloadAllVideos() {
        refreshStatusLiveData.postValue(RefreshStatus.REFRESHING)
        historyVideoList = repository.queryHistoryVideos().filterVisibleVideos()
        historyVideoLiveData.postValue(historyVideoList?.toMutableList())
        refreshStatusLiveData.postValue(RefreshStatus.DONE)
    }

    /**
     * Posts the result of [filter] when it reports a change, otherwise posts [list] if its size
     * differs from the current value.
     */
    fun postFilteredValue(
        data: MutableLiveData<List<VideoInfo>>,
        list: List<VideoInfo>?,
        filter: (List<VideoInfo>) -> Pair<Boolean, List<VideoInfo>>,
        transform: ((List<VideoInfo>, MutableLiveData<List<VideoInfo>>) -> List<VideoInfo>)? = null
    ): List<VideoInfo> {
        // Example: for a list of 3 where the filter removes one, the 2 left are posted and
        // returned. If the filter reports no change, the list is posted only when its size differs
        // from the current value, for example when the LiveData has no value yet. A null list with
        // no current value posts nothing and returns an empty list.
        if (!list.isNullOrEmpty()) {
            val result = filter(list)
            if (result.first) {
                val newList = transform?.invoke(result.second, data) ?: result.second
                data.postValue(newList)
                return newList.toMutableList()
            }
        }
        if (data.value?.size != list?.size) {
            data.postValue(list?.toMutableList() ?: ArrayList())
        }
        // The return is always a new mutable list, which refreshLiveData stores back into
        // historyVideoList or collectionVideoList.
        return list?.toMutableList() ?: ArrayList()
    }

    /**
     * observeForever and the direct value assignment below must be called on the main thread, so
     * init has to run there. Each of the three config LiveData gets two observers: the one calling
     * the repository hook is registered first, and the one triggering a reload is registered near
     * the end.
     */
    override fun init(context: Context, config: XMediaConfig) {
        super.init(context, config)
        val videoConfig = config.videoConfig
        VideoConstant.listener = videoConfig
        VideoConstant.videoExtensions = videoConfig.fileSuffixList.toTypedArray()
        VideoConstant.filter = videoConfig.videoGlideFilter
        MediaConfig.defaultVideoSortType = videoConfig.defaultSortType
        MediaConfig.defaultIsDescVideo = videoConfig.defaultIsDesc
        MediaConfig.defaultIgnoreHideFileVideo = videoConfig.defaultIsIgnoreHide
        MediaConfig.defaultIgnoreNoMediaVideo = videoConfig.defaultIgnoreNoMedia
        MediaConfig.defaultMaxDepthVideo = videoConfig.defaultMaxDepth
        MediaConfig.defaultIgnoreScanDirNumVideo = videoConfig.defaultIgnoreScanDirNum
        // drop the cached scan paths before replacing them
        MediaConfig.focusKeys = null
        MediaConfig.defaultFocusKeys = videoConfig.defaultFocusFolderPath
        val scanFilterLiveData = IgnorePathRegistry.videoPathsLiveData
        // The scan-filter observer added further down receives this value as soon as it registers,
        // so onScanFilterChanged runs once during init.
        scanFilterLiveData.value = videoConfig.defaultIgnoreHideFolder

        val folderSource = repository.folderSource
        // The folder source gets its hidden-file, no-media and scan-path settings before
        // loadCache, which comes right after.
        folderSource.hiddenFileFlag = MediaConfig.isIgnoreHideFile(MediaType.VIDEO)
        repository.folderSource.noMediaFlag = MediaConfig.isIgnoreNoMedia(MediaType.VIDEO)
        repository.folderSource.scanPaths = MediaConfig.getFocusKeys()
        repository.loadCache()
        IgnorePathRegistry.videoFileConfig.getLiveData().observeForever(Observer<Any?> { repository.onFileConfigChanged() })
        IgnorePathRegistry.videoFolderConfig.getLiveData().observeForever(Observer<Any?> { repository.onFolderConfigChanged() })
        IgnorePathRegistry.whitelistVideoFolderConfig.getLiveData().observeForever(Observer<Any?> { repository.onPathConfigChanged() })
        scanFilterLiveData.observeForever(Observer<Any?> { repository.onScanFilterChanged() })

        val onMigrateListener = videoConfig.onMigrateListener
        if (onMigrateListener != null) {
            repository.migrator = onMigrateListener
        }
        ExtFileHelper.addChangeCallback(ScheduleRefreshAction)

        // A null change Uri is passed on as Uri.EMPTY, so UriChangeHandler never gets null.
        val mediaChangeCallback: (Uri?) -> Unit = { UriChangeHandler(it ?: Uri.EMPTY) }
        val mediaStoreSource = repository.mediaStoreSource
        // Existing content observers are unregistered and cleared first, so calling init again
        // does not leave duplicate registrations.
        if (mediaStoreSource.contentObservers.isNotEmpty()) {
            for (observer in mediaStoreSource.contentObservers) {
                CommonEnv.getContext().contentResolver.unregisterContentObserver(observer)
            }
            mediaStoreSource.contentObservers.clear()
        }
        val changeCallback = MediaVideoSource.RefreshRunnable(mediaChangeCallback)
        // Registration is posted to the main looper, so when init runs on the main thread it
        // happens after init returns.
        Handler(Looper.getMainLooper()).post(RegisterObserverRunnable(mediaStoreSource, changeCallback))

        videoListStatusLiveData.observeForever(object : Observer<RefreshStatus> {
            override fun onChanged(status: RefreshStatus) {
            }
        })
        MediaDatabase.videoConfigProvider = { videoConfig }
        VideoDb.unmatchedVideosCallback = VideoListResultCallback(videoConfig)
        // The collector handles one list of vanished videos at a time; a list emitted before this
        // collector starts is not delivered, since the shared flow has no replay.
        MediaScope.scope.launch { initPathsFlow.collect { initPathsJob(it) } }
        // onRequest clears the value before running the job. Requests that arrive while the job
        // runs collapse into one further run, because a StateFlow keeps only its latest value.
        initObserverFlow.onRequest { initObserverJob() }
        initDelayFlow.onRequest { updateAllCache() }
        IgnorePathRegistry.videoFileConfig.getLiveData().observeForever(Observer<Any?> { refreshFolderList() })
        IgnorePathRegistry.videoFolderConfig.getLiveData().observeForever(Observer<Any?> { preloadVideosWithFlag(false) })
        IgnorePathRegistry.whitelistVideoFolderConfig.getLiveData().observeForever(Observer<Any?> { updateAllCache() })
    }

    fun selectVideoInfoByPath(path: String, scanMedia: Boolean, title: String?): VideoInfo? {
        val list = selectVideoInfosByPaths(listOf(path), scanMedia, title)
        return if (list.isEmpty()) null else list[0]
    }

    /**
     * For each path, looks up or creates its row while holding VideoDb.mediaLock, optionally asks
     * the media store to scan it, and collects the results. Afterwards the distinct parent folders
     * are updated and a non-forced preload is started.
     */
    fun selectVideoInfosByPaths(pathList: List<String>, scanMedia: Boolean, title: String?): List<VideoInfo> {
        val list = ArrayList<VideoInfo>()
        for (path in pathList) {
            var videoInfo: VideoInfo? = null
            // Lookup and insert share VideoDb.mediaLock, so two calls for the same path cannot
            // both miss and then both insert.
            val info: VideoInfo? = synchronized(VideoDb.mediaLock) {
                val videoDao = VideoDb.videoDao
                videoInfo = VideoDb.videoProxy.findByPath(path)
                // Only missing rows are created: a MediaStore file is created and marked new when
                // no row has its folder and name, a scoped path is built from its document, and an
                // http or stream path is built from the path itself. A path that fits none of the
                // branches yields no row and is left out of the result.
                if (videoInfo == null) {
                    val file = File(path)
                    if (file.isUseMediaStore() &&
                        videoDao.findByFolderAndTitle(file.parent ?: "", file.name ?: "") == null
                    ) {
                        val created = MediaInfoFactory.createVideoInfoFromFile(file, MediaInfoFactory.isHiddenPath(file))
                        videoInfo = created
                        created.isNew = true
                    } else if (isScoped(path)) {
                        val created = MediaInfoFactory.createVideoInfo(path.xContentToDocumentFile()!!, null)
                        videoInfo = created
                        // the document may already be stored under its folder and title
                        val stored = videoDao.findByFolderAndTitle(created.parentFolder ?: "", videoInfo?.title ?: "")
                        // A scoped document already stored under its folder and title is returned
                        // as it is, without an insert and without the media scan below.
                        if (videoInfo != null && stored != null) {
                            return@synchronized stored
                        }
                    } else if (StoragePaths.isHttpUrl(path) || StoragePaths.isStreamPath(path)) {
                        videoInfo = VideoDb.createVideoInfoFromPath(path)
                    }
                    val newInfo = videoInfo
                    if (newInfo != null) {
                        // A non-empty title replaces the one taken from the file before the
                        // insert.
                        if (!title.isNullOrEmpty()) {
                            newInfo.title = title
                        }
                        videoDao.insert(newInfo)
                    }
                }
                // The scan callback updates the row captured here, which may be the object
                // inserted above or the one found by path.
                if (scanMedia && FileUtils.isLocalPath(path)) {
                    repository.mediaStoreSource.scanMediaFile(path) {
                        videoInfo?.let { VideoDb.videoDao.update(it) }
                    }
                }
                videoInfo
            }
            if (info != null) {
                list.add(info)
            }
        }
        // The LinkedHashSet keeps first-seen order and drops duplicate and empty parent folders.
        val parentFolders = LinkedHashSet<String>()
        for (info in list) {
            val parentFolder = info.parentFolder
            if (!parentFolder.isNullOrEmpty()) {
                parentFolders.add(parentFolder)
            }
        }
        updateFolderDirs(parentFolders.toSet())
        preloadVideosWithFlag(false)
        return list
    }

    fun refreshVideosAfterChange(vararg videos: VideoInfo) {
        // The main list is refreshed when any video has a mediaId or sits directly in a scan path;
        // folders are matched by their exact, unresolved folder paths.
        var refreshAllVideos = videos.any { !it.mediaId.isNullOrEmpty() }
        if (!refreshAllVideos) {
            refreshAllVideos = videos.any { MediaConfig.getFocusKeys().contains(it.parentFolder) }
        }
        val folders = LinkedHashSet<MultiVideoFolder>()
        for (video in videos) {
            for (folder in folderVideoMap.keys) {
                if (folder.folderPaths.contains(video.parentFolder)) {
                    folders.add(folder)
                }
            }
        }
        // Replaces entries by id: [A, B] with a changed B' becomes [A, B'] and counts as changed,
        // while a list without any matching id is left as it is.
        refreshLiveData(refreshAllVideos, folders) { list ->
            var changed = false
            val result = list.map { old ->
                videos.find { it.id == old.id }?.also { changed = true } ?: old
            }
            Pair(changed, result)
        }
    }

    fun refreshFoldersAfterChange(vararg videos: VideoInfo) {
        var refreshAllVideos = videos.any { !it.mediaId.isNullOrEmpty() }
        if (!refreshAllVideos) {
            refreshAllVideos = videos.any { MediaConfig.getFocusKeys().contains(it.parentFolder) }
        }
        val folders = LinkedHashSet<MultiVideoFolder>()
        for (video in videos) {
            for (folder in folderVideoMap.keys) {
                val realPaths = ArrayList<String>()
                for (folderPath in folder.folderPaths) {
                    CDLog.d("x_scoped", "XScopedStorageManager fileApi")
                    // Unlike refreshVideosAfterChange, folder paths are resolved to real paths
                    // before they are compared with the video's parent folder; unresolvable paths
                    // are skipped.
                    val realPath = FileCompatAPI.resolvePath(folderPath)
                    if (realPath != null) {
                        realPaths.add(realPath)
                    }
                }
                if (realPaths.contains(video.parentFolder)) {
                    folders.add(folder)
                }
            }
        }
        // Removes the entries whose id is among the videos: 5 entries with 2 matches leave 3 and
        // report a change.
        refreshLiveData(refreshAllVideos, folders) { list ->
            val result = list.filterNot { old -> videos.any { it.id == old.id } }
            Pair(result.size != list.size, result)
        }
        // Playlists are loaded again after the cached lists are posted.
        loadPlaylists()
    }

    override fun updateCurrentVideoList(fileInfoList: List<VideoInfo>) {
        // Goes through the replace-by-id path, so only entries already present in a cached list
        // are updated.
        refreshVideosAfterChange(*fileInfoList.toTypedArray())
    }

    suspend fun queryRecentVideos(): List<VideoInfo> = withContext(Dispatchers.IO) {
        repository.queryRecentVideos()
    }

    suspend fun queryWatchedVideos(): List<VideoInfo> = withContext(Dispatchers.IO) { WatchedVideoListCoroutine()() }

    // Every visible video, newest first, whatever sort the user picked.
    suspend fun queryAllVideoList(): List<VideoInfo> = withContext(Dispatchers.IO) { QueryAllVideoList(this).run() }

    fun preloadVideos() = preloadVideosWithFlag(true)

    fun saveFolderInfos(folders: List<VideoFolderInfo>) = repository.saveFolderInfos(folders)

    private val folderListHolder by lazy(FolderListSourceFactory)

    // The folders hidden from the list, with their video counts, re-read whenever that list changes.
    @Suppress("UNCHECKED_CAST")
    fun getFolderListHolder() = folderListHolder as LiveData<List<VideoFolderInfo>>

    private val mixVideoList by lazy(VideoListSourceFactory)

    // The videos hidden from the lists, re-read whenever that list changes.
    @Suppress("UNCHECKED_CAST")
    fun getMixVideoList() = mixVideoList as LiveData<List<VideoInfo>>

    // Videos sharing their size and duration with another video of the list, group after group.
    private fun List<VideoInfo>.duplicates() = groupBy { it.size to it.durationTime }.values.filter { it.size > 1 }.flatten()

    /**
     * Runs the full query on the caller's thread. Example: with size and duration A(10, 60), B(10,
     * 60) and C(10, 61), the result is [A, B].
     */
    fun loadDuplicateVideoList() = duplicateVideoListLiveData.postValue(repository.queryAllVideos().duplicates())

    /**
     * Nothing happens for a folder without an entry in duplicateVideoFolderLists; the safe call
     * skips the query too.
     */
    fun loadDuplicateVideoFolderList(folder: MultiVideoFolder) =
        duplicateVideoFolderLists[folder]?.postValue(queryFolderVideos(folder, false).duplicates())

    // A request runs the job; the value is cleared first, so a later request runs it again.
    private fun MutableStateFlow<Unit?>.onRequest(job: suspend () -> Unit) =
        MediaScope.scope.launch { filterNotNull().collect { value = null; job() } }
}

/**
 * Renames through the repository, then re-reads the row and refreshes every cached list only when
 * the rename succeeded and the row is still found. The callback and the report then run on the
 * main thread.
 */
suspend fun VideoDataManager.renameCoroutine(
    context: FragmentActivity,
    video: VideoInfo,
    newFileName: String,
    callback: ((OperationResult, VideoInfo?) -> Unit)?,
    startTime: Long
) {
    // 执行重命名
    val resultCode = repository.rename(context, video, newFileName)
    // 查询重命名后的视频信息
    var result: VideoInfo? = null
    // result stays null for a failed rename or for a row that cannot be found afterwards.
    if (resultCode == OperationResult.SUCCESS){
        val newVideo = repository.findById(video.id)
        if (newVideo != null){
            result = newVideo
            // 刷新 所有数据源
            refreshVideosAfterChange(newVideo)
        }
    }

    withContext(Dispatchers.Main) {
        try {
            callback?.invoke(resultCode, result)
            PublishHostLocator.createBuilder("xmedia_data_action")
                .put("act", "rename")
                .put("used_time", "${System.currentTimeMillis() - startTime}")
                .put("count", "1")
                .put("type", "video")
                .setMode(MediaConfig.getReportPercent())
        } finally {
            // Cleared in finally so the flag is reset even when the callback throws.
            refreshing = false
        }
    }
}
