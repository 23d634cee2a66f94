package com.galrifen.md.datamanager.impl

import android.content.Context
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import com.galrifen.base.utils.CDLog
import com.galrifen.extfile.ExtFileHelper
import com.galrifen.media.MediaScope
import com.galrifen.md.config.IgnorePathConfig
import com.galrifen.md.config.IgnorePathRegistry
import com.galrifen.md.config.MediaConfig
import com.galrifen.md.config.PathListCache
import com.galrifen.md.constant.AudioQueryCondition
import com.galrifen.md.constant.MediaConfig as AudioConstant
import com.galrifen.md.constant.MediaType
import com.galrifen.md.constant.OperationResult
import com.galrifen.md.constant.RefreshStatus
import com.galrifen.md.constant.ScanStatus
import com.galrifen.md.constant.SortType
import com.galrifen.md.database.AudioRepository
import com.galrifen.md.database.CollectionPlaylistCache
import com.galrifen.md.database.entity.Playlist
import com.galrifen.md.database.entity.PlaylistCrossRef
import com.galrifen.md.database.entity.audio.AlbumInfo
import com.galrifen.md.database.entity.audio.ArtistInfo
import com.galrifen.md.database.entity.audio.AudioFolderInfo
import com.galrifen.md.database.entity.audio.AudioInfo
import com.galrifen.md.database.entity.audio.Mp3ConvertInfo
import com.galrifen.md.database.entity.audio.MultiAudioFolder
import com.galrifen.md.database.entity.video.VideoInfo
import com.galrifen.md.datamanager.IAudioDataManager
import com.galrifen.md.migrate.MigrateSource
import com.galrifen.md.publish.XMediaConfig
import com.galrifen.md.repository.AudioRepo
import com.galrifen.md.utils.AudioCoverHelper
import com.galrifen.md.utils.AudioInfoComparator
import com.galrifen.md.utils.MapIoObserver
import com.galrifen.md.utils.MediaInfoFactory
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File
import java.util.Collections

object AudioDataManager : BaseDataManager<AudioInfo, MigrateSource>(), IAudioDataManager {

    override val repository = AudioRepo()
    const val collectionPlaylistId = "collection_audio_palylist_id"
    override val currentPlaylistId: String get() = collectionPlaylistId

    private var from = "home_audio"
    var enabled = true
    var reportJob: Job? = null
    var folderListJob: Job? = null
    var albumJob: Job? = null
    var artistJob: Job? = null
    var historyJob: Job? = null
    var searchAudioJob: Job? = null
    var historyAudioList: MutableList<AudioInfo>? = null

    @get:JvmName("allAudioLiveData")
    val allAudioLiveData by lazy { MutableLiveData<List<AudioInfo>>() }
    val historyList by lazy { MutableLiveData<List<AudioInfo>>() }
    val folderListLiveData by lazy { MutableLiveData<List<AudioFolderInfo>>() }
    val albumListLiveData by lazy { MutableLiveData<List<AlbumInfo>>() }
    val artistListLiveData by lazy { MutableLiveData<List<ArtistInfo>>() }
    @get:JvmName("playlistList")
    val playlistList get() = playlistListLiveData
    val playlistStateLiveData by lazy { MutableLiveData<ScanStatus>() }
    val folderEventSource = lazy { MutableLiveData<RefreshStatus>() }
    val mSearchAudioList by lazy { MutableLiveData<List<AudioInfo>>() }
    @get:JvmName("audioVideoLiveData")
    val audioVideoLiveData by lazy { MutableLiveData<List<Pair<AudioInfo, VideoInfo?>>>() }
    @get:JvmName("largestAudioList")
    val largestAudioList by lazy { LargestAudioListLiveData() }
    @get:JvmName("audioSpaceData")
    val audioSpaceData by lazy { AudioSpaceLiveData() }
    val albumAudioListMap by lazy { mutableMapOf<String, AlbumAudioLiveData>() }
    val albumStatusMap by lazy { mutableMapOf<String, MutableLiveData<RefreshStatus>>() }
    val artistAudioListMap by lazy { mutableMapOf<String, ArtistAudioLiveData>() }
    val artistStatusMap by lazy { mutableMapOf<String, MutableLiveData<RefreshStatus>>() }
    val folderAudioListMap by lazy { mutableMapOf<MultiAudioFolder, FolderAudioLiveData>() }
    val folderVideoStatusMap by lazy { mutableMapOf<MultiAudioFolder, MutableLiveData<RefreshStatus>>() }
    val keywordAudioListMap by lazy { mutableMapOf<String, MutableLiveData<List<AudioInfo>>>() }

    // hidden folders and hidden files, re-read on IO whenever their ignore list changes
    val dataSource: LiveData<List<AudioFolderInfo>> by lazy {
        MediatorLiveData<List<AudioFolderInfo>>().apply {
            addSource(settings.getLiveData(), MapIoObserver(this) { list ->
                list.map { AudioFolderInfo(path = it.path) }.also { loadFoldersAudio(it) }
            })
        }
    }
    @get:JvmName("mediaStoreSource")
    val mediaStoreSource: LiveData<List<AudioInfo>> by lazy {
        MediatorLiveData<List<AudioInfo>>().apply {
            addSource(audioStorageConfig.getLiveData(), MapIoObserver(this) { list ->
                list.mapNotNull { it.path?.let { path -> repository.getAudioByPath(path) } }
            })
        }
    }
    val audioStorageConfig: IgnorePathConfig get() = IgnorePathRegistry.audioFileConfig

    val audioSortType: SortType get() = getSortType()
    fun getSortType() = MediaConfig.getSortType(MediaType.AUDIO)
    fun getSortOrder() = MediaConfig.isDesc(MediaType.AUDIO)
    fun isAudioEnabled() = getSortOrder()
    fun isAudioSupported() = MediaConfig.isIgnoreHideFile(MediaType.AUDIO)
    fun isAudioLocked() = MediaConfig.isIgnoreNoMedia(MediaType.AUDIO)
    fun getScanIntervalSeconds() = MediaConfig.getIgnoreDuration() / 1000

    override fun getConfig(): PathListCache = IgnorePathRegistry.defaultAudioIgnorePaths
    override fun getSettings(): IgnorePathConfig = IgnorePathRegistry.audioFolderConfig
    override fun publish(xMediaConfig: XMediaConfig): XMediaConfig.BaseConfig = xMediaConfig.audioConfig

    override fun findByPaths(list: List<String>): List<AudioInfo> =
        list.mapNotNull { repository.getAudioById(it) ?: repository.getAudioByPath(it) }

    override suspend fun getPlaylistByName(name: String): Playlist? =
        (queryPlaylistById(name) ?: queryPlaylistByName(name))?.also { it.audioList = it.audioList ?: queryVideoList(it) }

    override fun addToPlaylist(playlist: Playlist, list: List<AudioInfo>): List<AudioInfo> {
        // Playlist sort codes as for videos: 1 size, 2 name, 3 length, anything else playlist time.
        val sortType = when (playlist.sortType) {
            1 -> SortType.SIZE
            2 -> SortType.NAME
            3 -> SortType.LENGTH
            else -> SortType.PLAYLIST_TIME
        }
        val sorted = list.toMutableList()
        Collections.sort(sorted, AudioInfoComparator(sortType, playlist.isDesc))
        return sorted
    }

    override fun queryVideoList(playlist: Playlist): List<AudioInfo> = addToPlaylist(
        playlist, repository.queryAudioInfoList(
            AudioQueryCondition(
                AudioQueryCondition.AudioQueryType.PLAYLIST, audioSortType, isAudioEnabled(), playlistId = playlist.id
            ), true
        )
    )

    override fun getCachedVideoList(playlist: Playlist): List<AudioInfo>? = playlist.audioList

    override fun updatePlaylistVideos(playlist: Playlist, videos: List<AudioInfo>) {
        playlist.audioList = videos.toMutableList()
    }

    override fun updateCurrentVideoList(videos: List<AudioInfo>) {
        notifyAudioInfoChanged(*videos.toTypedArray())
    }

    override fun init(context: Context, config: XMediaConfig) {
        super.init(context, config)
        val audioConfig = config.audioConfig
        AudioConstant.audioExtensions = audioConfig.fileSuffixList.toTypedArray()
        MediaConfig.defaultAudioSortType = audioConfig.defaultSortType
        MediaConfig.defaultIsDescAudio = audioConfig.defaultIsDesc
        MediaConfig.defaultIgnoreHideFileAudio = audioConfig.defaultIsIgnoreHide
        MediaConfig.defaultIgnoreNoMediaAudio = audioConfig.defaultIgnoreNoMedia
        MediaConfig.defaultMaxDepthAudio = audioConfig.defaultMaxDepth
        MediaConfig.defaultIgnoreScanDirNumAudio = audioConfig.defaultIgnoreScanDirNum
        MediaConfig.defaultIgnoreDuration = audioConfig.defaultIgnoreSecondDuration * 1000
        audioConfig.onAudioMigrateListener?.let { repository.migrator = MigrateDelegate(it) }
        AudioRepository.missingFilesCallback = AudioListCallback(audioConfig)
        ExtFileHelper.addChangeCallback(AudioRefreshSupplier)
        IgnorePathRegistry.audioFolderConfig.getLiveData().observeForever(AudioListObserver.ZERO)
        IgnorePathRegistry.audioFileConfig.getLiveData().observeForever(AudioListObserver.ONE)
        IgnorePathRegistry.whitelistAudioFolderConfig.getLiveData().observeForever(AudioListObserver.TWO)
        // After the migration the history and favourites caches are set up (the favourites playlist is
        // created on a first start), before the Music tab reads the stored playlists.
        MediaScope.scope.launch {
            repository.migrateIfNeeded()
            ReInitHistoryOrCollectionCoroutine().run()
        }
    }

    fun getInstance() = this

    fun setFrom(from: String) {
        this.from = from
    }

    fun logAction(act: String) {
        CDLog.i("xmedia", "audio action $act")
    }

    fun notifyConfigChanged(act: String) {
        logAction(act)
        refreshData(act)
    }

    /** Rescans media and folders into the database, then reloads every observed list. */
    fun refreshData(act: String) {
        if (reportJob?.isActive == true) return
        asyncRefreshAllAudio(System.currentTimeMillis(), act)
    }

    fun refreshAudio(act: String) = refreshData(act)

    fun refreshByTag(tag: String) = refreshData(tag)

    fun loadData() = refreshData(from)

    fun load() = loadPlaylists()

    fun reloadAudio() {
        MediaScope.scope.launch { loadAllAudio() }
        loadPlaylists()
    }

    fun reloadAlbums() = MediaScope.scope.launch { loadMp3ConvertAudioInfos() }

    fun getAudioVideoLiveData(): LiveData<List<Pair<AudioInfo, VideoInfo?>>> = audioVideoLiveData

    fun getAllAudioLiveData(): LiveData<List<AudioInfo>> {
        if (allAudioLiveData.value == null) MediaScope.scope.launch { loadAllAudio() }
        return allAudioLiveData
    }

    /** Queries every audio off the calling thread (the screens call it on the main thread) and posts it. */
    fun loadAllAudio(act: String) {
        from = act
        MediaScope.scope.launch { loadAllAudio() }
    }

    /** Queries every audio on the calling thread and posts it. */
    fun loadAllAudio(): List<AudioInfo> {
        val list = repository.queryAudioInfoList(
            AudioQueryCondition(AudioQueryCondition.AudioQueryType.ALL, audioSortType, isAudioEnabled()), true
        )
        allAudioLiveData.postValue(list)
        return list
    }

    fun getAudioListLiveData(): MutableLiveData<List<AudioInfo>> = historyList

    fun observeAudioList(): LiveData<List<AudioInfo>> {
        if (historyList.value == null) loadHistoryAudioList()
        return historyList
    }

    fun loadHistoryAudioList() {
        historyJob?.cancel()
        historyJob = MediaScope.scope.launch { refreshHistory() }
    }

    fun loadCollectionAudioList() = loadPlaylistVideoList(collectionPlaylistId)

    fun loadPlaylistAudio(playlistId: String) = loadPlaylistVideoList(playlistId)

    suspend fun refreshHistory() {
        val list = AudioRepository.historyDaoWrapper.getHistoryPage(9999, 0).mapNotNull { history ->
            repository.getAudioById(history.audioId)?.also { it.historyInfo = history }
        }
        historyAudioList = list.toMutableList()
        historyList.postValue(list)
    }

    fun startHistoryLoad() = launchHistoryLoad()

    fun launchHistoryLoad() {
        if (artistJob?.isActive == true) return
        artistJob = MediaScope.scope.launch {
            queryAndNotifyArtistList()
            artistJob = null
        }
    }

    fun startScan() {
        if (albumJob?.isActive == true) return
        albumJob = MediaScope.scope.launch {
            queryAndNotifyAlbumList()
            albumJob = null
        }
    }

    fun launchTimedUpdate() {
        if (folderListJob?.isActive == true) return
        val startTime = System.currentTimeMillis()
        folderListJob = MediaScope.scope.launch {
            updateFolderList(startTime)
            folderListJob = null
        }
    }

    fun refreshFolderCache() = launchTimedUpdate()

    suspend fun loadAudioFolders(ignorePrivate: Boolean) = syncAllFolderList(ignorePrivate)

    fun queryFolderAudio(folder: AudioFolderInfo): MutableList<AudioInfo> = repository.queryAudioInfoList(
        AudioQueryCondition(
            AudioQueryCondition.AudioQueryType.FOLDER, audioSortType, isAudioEnabled(), folderPaths = listOfNotNull(folder.path)
        ), true
    ).toMutableList()

    /** Reads each folder from disk into the database and fills in its audio. */
    fun loadFoldersAudio(folders: List<AudioFolderInfo>) {
        folders.forEach { folder ->
            folder.path?.let { repository.loadFolderAudio(it, false, null) }
            folder.audioInfoList = queryFolderAudio(folder)
        }
    }

    suspend fun scanFolders(config: IgnorePathConfig, filter: (AudioFolderInfo) -> Boolean) = clearIgnorePath(config, filter)

    fun getFolderVideoStatus(folder: MultiAudioFolder) = folderVideoStatusMap.getOrPut(folder) { FolderAudioStatusLiveData(folder) }

    fun getAlbumAudioStatus(album: String) = albumStatusMap.getOrPut(album) { AlbumAudioStatusLiveData(album) }

    fun getArtistAudioStatus(artist: String) = artistStatusMap.getOrPut(artist) { ArtistAudioStatusLiveData(artist) }

    fun getFolderVideoList(folder: MultiAudioFolder): LiveData<List<AudioInfo>> =
        folderAudioListMap.getOrPut(folder) { FolderAudioLiveData(folder) }

    fun getAlbumAudioList(album: String): LiveData<List<AudioInfo>> =
        albumAudioListMap.getOrPut(album) { AlbumAudioLiveData(album) }

    fun getArtistAudioList(artist: String): LiveData<List<AudioInfo>> =
        artistAudioListMap.getOrPut(artist) { ArtistAudioLiveData(artist) }

    fun loadFolderAudio(folder: MultiAudioFolder) {
        val list = repository.queryAudioInfoList(
            AudioQueryCondition(
                AudioQueryCondition.AudioQueryType.FOLDER, audioSortType, isAudioEnabled(), folderPaths = folder.folderPaths
            ), true
        )
        folderAudioListMap[folder]?.postValue(list)
    }

    fun loadMultiFolderAudio(folder: MultiAudioFolder) = MediaScope.scope.launch { AsyncFolderAudioListCoroutine(folder).run() }

    fun loadAlbumAudio(album: String) = MediaScope.scope.launch { loadAlbumAudioList(album) }

    fun loadArtistAudio(artist: String) = MediaScope.scope.launch { AsyncArtistAudioListCoroutine(artist).run() }

    fun loadKeywordAudio(keyword: String) = MediaScope.scope.launch { audioSearchCoroutine(keyword, System.currentTimeMillis()) }

    fun getLargestAudioList(): LiveData<List<AudioInfo>> = largestAudioList

    fun getAudioSpaceData(): LiveData<Long> = audioSpaceData

    fun getMediaStoreSource() = mediaStoreSource

    suspend fun updateSortType(sortType: SortType, isDesc: Boolean, callback: (() -> Unit)?) =
        setSortType(sortType, isDesc, callback)

    fun addToBlacklist(paths: List<String>) = scanPaths(paths)

    fun removeFromBlacklist(paths: List<String>) = importPaths(paths)

    fun largestAudioSource(paths: List<String>) = audioStorageConfig.deleteIgnorePaths(paths)

    suspend fun isIgnoreNoMediaCoroutine(enable: Boolean) = applyAudioIgnoreNoMedia(enable)

    suspend fun setIgnoreHideFileCoroutine(enable: Boolean) = applyAudioIgnoreHideFile(enable)

    fun getAudioInfoByPath(path: String?): AudioInfo? = path?.let { repository.getAudioByPath(it) }

    fun findAudioInfoByPath(path: String): AudioInfo? = queryOrAddAudioByPath(path)

    fun queryAudioByPath(path: String): AudioInfo? = repository.getAudioByPath(path)

    /** The stored audio for a path, or a new row read from the file when there is none. */
    fun queryOrAddAudioByPath(path: String): AudioInfo? {
        repository.getAudioByPath(path)?.let { return it }
        val file = File(path)
        if (!file.isFile) return null
        val info = synchronized(AudioRepository.audioLock) {
            repository.getAudioByPath(path) ?: MediaInfoFactory.createAudioInfoFromFile(file, MediaInfoFactory.isHiddenPath(file)).also {
                MediaInfoFactory.loadAudioDetail(it, false)
                AudioRepository.audioInfoDaoWrapper.insertAudios(it)
            }
        }
        notifyAudioInfoChanged(info)
        return info
    }

    fun insertMp3ConvertInfo(info: Mp3ConvertInfo) {
        AudioRepository.mp3ConvertDaoWrapper.insert(info)
        MediaScope.scope.launch { loadMp3ConvertAudioInfos() }
    }

    fun addCollection(audioId: String) = addFileToPlaylist(collectionPlaylistId, audioId)

    fun removeCollection(audioId: String) = removeFileForPlaylist(collectionPlaylistId, audioId)

    fun addFilesToPlaylist(playlistId: String, vararg audioIds: String) =
        MediaScope.scope.launch { addFileToPlaylistAction(playlistId, arrayOf(*audioIds)) }

    fun addVideosToPlaylist(playlistId: String, vararg audioIds: String) =
        MediaScope.scope.launch { RemoveFileForPlaylistCoroutine(playlistId, *audioIds).run() }

    fun removeFilesFromPlaylist(playlistId: String, vararg audioIds: String) = removeFileForPlaylist(playlistId, *audioIds)

    suspend fun updatePlaylistCover(playlistId: String) {
        val playlist = queryPlaylistById(playlistId) ?: return
        playlist.audioList = playlist.audioList ?: queryVideoList(playlist)
        AudioCoverHelper.updatePlaylistCoverIfNeed(playlist)
        repository.savePlaylist(playlist)
    }

    fun updateAudioList(playlistId: String, audioList: List<AudioInfo>?) {
        playlistVideoListMap[playlistId]?.postValue(audioList ?: emptyList())
    }

    fun updateAudioOrderInPlaylist(playlist: Playlist, crossRefs: List<PlaylistCrossRef>) =
        MediaScope.scope.launch { asynUpdatePlayListSort(this@AudioDataManager, crossRefs, playlist) }

    fun renameAudio(
        activity: FragmentActivity,
        audioInfo: AudioInfo,
        newName: String,
        callback: ((OperationResult?, AudioInfo?) -> Unit)? = null
    ) = MediaScope.scope.launch {
        RenameCoroutine(activity, audioInfo, newName, callback, kotlin.jvm.internal.Ref.LongRef().apply {
            element = System.currentTimeMillis()
        }).run()
    }

    fun deleteAudioFiles(activity: FragmentActivity, callback: ((Boolean) -> Unit)?, vararg infos: AudioInfo) =
        MediaScope.scope.launch { runDelete(activity, arrayOf(*infos), callback, System.currentTimeMillis()) }

    /** Reposts every loaded list with the given audio replaced, and drops audio that no longer exists. */
    fun notifyAudioInfoChanged(vararg infos: AudioInfo) {
        if (infos.isEmpty()) return
        val update: (List<AudioInfo>) -> List<AudioInfo> = { list ->
            list.mapNotNull { old ->
                val new = infos.find { it.id == old.id } ?: return@mapNotNull old
                if (repository.getAudioById(new.id) == null) null else new
            }
        }
        val lists = listOf<MutableLiveData<List<AudioInfo>>>(allAudioLiveData, historyList, mSearchAudioList) +
            playlistVideoListMap.values + folderAudioListMap.values + albumAudioListMap.values + artistAudioListMap.values
        lists.forEach { data -> data.value?.let { data.postValue(update(it)) } }
        historyAudioList = historyAudioList?.let { update(it).toMutableList() }
        MediaScope.scope.launch { notifyLiveDataCoroutine() }
    }

    fun notifyAudioInfoChange(vararg infos: AudioInfo) = notifyAudioInfoChanged(*infos)

    // Reloads every cached list that is still observed.
    fun updateAllCache() {
        if (allAudioLiveData.hasObservers()) {
            loadAllAudio()
        }
        if (folderListLiveData.hasObservers()) {
            launchTimedUpdate()
        }
        if (playlistList.hasObservers()) {
            loadPlaylists()
        }
        // Keyed maps reload every key they hold, with no observer check; a playlist key leaves its map
        // once its last observer is gone.
        playlistVideoListMap.forEach { (playlistId, _) ->
            loadPlaylistVideoList(playlistId)
        }
        if (albumListLiveData.hasObservers()) {
            startScan()
        }
        historyList.let {
            if (it.hasObservers()) {
                loadHistoryAudioList()
            }
        }
        folderAudioListMap.forEach {
            loadMultiFolderAudio(it.key)
        }
        albumAudioListMap.forEach {
            loadAlbumAudio(it.key)
        }
        artistAudioListMap.forEach {
            loadArtistAudio(it.key)
        }
    }

    /** Posts this folder list as the current one. */
    @JvmName("saveAllFolders")
    fun saveAll(folders: List<AudioFolderInfo>) = folderListLiveData.postValue(folders)

    fun updateFolderList(folderList: Set<String>?) {
        // A null or empty set leaves the folder LiveData unchanged.
        if (folderList.isNullOrEmpty()) return
        for (folder in folderList) {
            repository.loadFolderAudio(folder, false, null)
        }
        // Posted once, after every folder has been queried.
        folderListLiveData.postValue(repository.getAllFolders())
    }
}
