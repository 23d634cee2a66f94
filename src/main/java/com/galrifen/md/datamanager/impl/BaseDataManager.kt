/*
 * Keeps one media type's playlists and files in LiveData, backed by the CollectionPlaylistCache
 * DAOs and a repository, and brings the in-memory views back in step after each database change.
 * Changes to files and playlists launch on MediaScope.scope, write to the DAO first, then rebuild
 * the affected video list and post it to playlistVideoListMap and playlistListLiveData. A
 * per-playlist video list loads lazily: its first active observer calls loadPlaylistVideoList,
 * which posts the cached videos. playlistJob and jobMap make a new load return early while an
 * earlier one is still active. Subclasses supply the query, cache and update hooks.
 */
package com.galrifen.md.datamanager.impl

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.galrifen.bs.AppGlobals
import com.galrifen.media.MediaScope
import com.galrifen.md.config.MediaConfig
import com.galrifen.md.constant.RefreshStatus
import com.galrifen.md.database.CollectionPlaylistCache
import com.galrifen.md.database.entity.FileInfo
import com.galrifen.md.database.entity.Playlist
import com.galrifen.md.database.entity.PlaylistCrossRef
import com.galrifen.md.datamanager.MediaDataManager
import com.galrifen.md.datamanager.PlaylistDataManager
import com.galrifen.md.migrate.MigrateLifecycle
import com.galrifen.md.publish.XMediaConfig
import com.galrifen.md.repository.BaseRepo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.concurrent.ConcurrentHashMap

abstract class BaseDataManager<T : FileInfo, M : MigrateLifecycle> :
    PlaylistDataManager<T>, MediaDataManager<T> {
    val ownerLiveData by lazy { MutableLiveData<Any>() }
    /**
     * Keyed by playlist id; entries are created only by getPlaylistVideoList.
     */
    val playlistVideoListMap by lazy { mutableMapOf<String, MutableLiveData<List<T>>>() }
    /**
     * Keyed by playlist id; each entry is created by loadPlaylistVideoList and starts another load
     * when it gains an active observer.
     */
    val videoStatusMap by lazy<MutableMap<String, MutableLiveData<RefreshStatus>>> { ConcurrentHashMap() }
    val refreshStatus by lazy { MutableLiveData<RefreshStatus>() }
    val playlistListLiveData by lazy { MutableLiveData<List<Playlist>>() }
    /**
     * Holds the running per-playlist load; the job removes its own entry when it finishes.
     */
    val jobMap by lazy<MutableMap<String, Job>> { ConcurrentHashMap() }
    abstract val repository: BaseRepo<T, M>
    /**
     * Holds the list from the last saveAll call.
     */
    private var fileList = mutableListOf<T>()
    val fileListLiveData by lazy { MutableLiveData<List<T>>() }
    abstract val currentPlaylistId: String
    /**
     * Set by loadPlaylists; the job clears it when it finishes.
     */
    var playlistJob: Job? = null

    abstract fun queryVideoList(playlist: Playlist): List<T>
    /**
     * Returns an empty list when the id matches no playlist in memory or in the cache.
     */
    open suspend fun queryVideoListById(playlistId: String): List<T> {
        return queryPlaylistById(playlistId)?.let {
            queryVideoList(it)
        } ?: emptyList()
    }

    abstract fun getCachedVideoList(playlist: Playlist): List<T>?

    open suspend fun queryPlaylistById(playlistId: String): Playlist? {
        // Reads the loaded playlist list first and asks the DAO only when the list is unloaded or
        // has no such id.
        return withContext(Dispatchers.IO) {
            playlistListLiveData.value?.firstOrNull {
                it.id == playlistId
            } ?: CollectionPlaylistCache.cachedPlaylistDao.findPlaylistById(playlistId)
        }
    }

    open suspend fun queryPlaylistByName(name: String): Playlist? {
        return withContext(Dispatchers.IO) {
            CollectionPlaylistCache.refreshPlaylist(
                CollectionPlaylistCache.playlistDao.findPlaylistByNameAndType(
                    name,
                    repository.getFileType().code
                )
            )
        }
    }

    open fun removeFiles(vararg fileIds: String) {
        removeFileForPlaylist(currentPlaylistId, *fileIds)
    }

    /**
     * The video list comes from the in-memory LiveData value, then the subclass cache, then a full
     * query. Cross refs are deleted before the list is rebuilt. For example, [a, b, c] with
     * videoIds ["b"] leaves [a, c]. The last step reloads all playlists.
     */
    open fun removeFileForPlaylist(playlistId: String, vararg videoIds: String) = MediaScope.scope.launch {
        val playlist = queryPlaylistById(playlistId) ?: return@launch
        CollectionPlaylistCache.cachedPlaylistDao.deleteVideoCrossRefs(playlistId, *videoIds)
        val list = playlistVideoListMap[playlistId]?.value ?: getCachedVideoList(playlist)
        ?: queryVideoList(playlist)
        val remainingList = list.toMutableSet().filterNot { videoIds.contains(it.realId) }
        queryPlaylistById(playlistId)?.let {
            val videoList = addToPlaylist(it, remainingList)
            withContext(Dispatchers.Main) {
                // LiveData.value may only be set on the main thread, so this switches to
                // Dispatchers.Main.
                playlistVideoListMap[playlistId]?.value = videoList
            }
        }
        refreshPlaylistVideos(playlistId, remainingList)
        // Passes the records of the removed files, not the remaining list.
        if (playlistId == currentPlaylistId) updateCurrentVideoList(findByPaths(videoIds.toList()))
        loadPlaylists()
    }

    open fun scanPaths(paths: List<String>) {
        settings.deleteIgnorePaths(paths)
    }

    open fun importPaths(paths: List<String>) = settings.addIgnorePaths(paths)

    /**
     * Goes to the DAO when the loaded list is null and also when it is empty.
     */
    open val playlists: List<Playlist>
        get() = if (playlistListLiveData.value.isNullOrEmpty())
            CollectionPlaylistCache.cachedPlaylistDao.getPlaylistsByFileType(
                repository.getFileType().code
            ) else playlistListLiveData.value!!

    /**
     * Saves the playlist, re-reads it from the DAO, refreshes its videos and replaces it by id in
     * the posted list. If the id is not in the list, the list is posted unchanged.
     */
    open fun updatePlaylist(playlist: Playlist) = MediaScope.scope.launch {
        repository.savePlaylist(playlist)
        if (playlistListLiveData.value == null) {
            loadPlaylists()
            // When loadPlaylists returned early because a load was running, this waits for that
            // same job.
            playlistJob?.join()
        }
        val list = playlistListLiveData.value?.toMutableList() ?: return@launch
        val p = CollectionPlaylistCache.cachedPlaylistDao.findPlaylistById(playlist.id)
            ?: return@launch
        updatePlaylistVideos(p, queryVideoList(playlist))
        val index = list.indexOfFirst { it.id == playlist.id }
        if (index >= 0) list[index] = p
        playlistVideoListMap[p.id]?.postValue(getCachedVideoList(p))
        playlistListLiveData.postValue(list)
    }

    abstract fun updateCurrentVideoList(videos: List<T>)

    abstract fun updatePlaylistVideos(playlist: Playlist, videos: List<T>)

    override fun saveAll(fileList: List<T>) {
        // Stores one copy and posts another, so observers never hold the list this class keeps.
        this.fileList = fileList.toMutableList()
        fileListLiveData.postValue(this.fileList.toMutableList())
    }

    open fun addFiles(vararg fileIds: String) {
        addFileToPlaylist(currentPlaylistId, *fileIds)
    }

    /**
     * Returns null without launching when no ids are given; otherwise returns the launched Job.
     */
    open fun addFileToPlaylist(playlistId: String, vararg fileIds: String) = if (fileIds.isNotEmpty())
        MediaScope.scope.launch {
            val playlist = queryPlaylistById(playlistId) ?: return@launch
            val list = repository.filterPaths(fileIds.toList())
            val entities = mutableListOf<PlaylistCrossRef>()
            var time = System.currentTimeMillis()
            list.forEach {
                // Cross refs are built from the filtered paths, so ids dropped by filterPaths get
                // no cross ref.
                entities.add(PlaylistCrossRef(playlistId, it, time))
                // Each entry gets a distinct time, one millisecond apart, in fileIds order. Three
                // files added at t get t, t+1 and t+2.
                time++
            }
            CollectionPlaylistCache.cachedPlaylistDao.insertCrossRefs(*entities.toTypedArray())
            val videos = findByPaths(fileIds.toList()).onEach {
                it.playlistCrossRef = repository.getPlaylistCrossRef(playlistId, it.realId)
            }
            // Merging through a set relies on the equality of T, so a video already in the list is
            // not added twice.
            val set = (playlistVideoListMap[playlistId]?.value
                ?: getCachedVideoList(playlist)
                ?: queryVideoList(playlist)).toMutableSet()
            if (videos.isNotEmpty()) {
                set.addAll(videos)
                val videoList = addToPlaylist(playlist, set.toMutableList())
                playlistVideoListMap[playlistId]?.postValue(videoList)
                refreshPlaylistVideos(playlistId, videoList)
            }
            if (playlistId == currentPlaylistId && videos.isNotEmpty()) updateCurrentVideoList(
                videos
            )
        }
    else null

    open fun addPlaylist(playlist: Playlist) = MediaScope.scope.launch {
        // Assigns a new id only when the id is missing or empty.
        if (playlist.id.isNullOrEmpty()) playlist.id = MediaConfig.newUuid()
        playlist.fileType = repository.getFileType().code
        CollectionPlaylistCache.cachedPlaylistDao.insertPlaylist(playlist)
        // If playlists are not loaded yet, the insert is not added in memory here.
        val list = playlistListLiveData.value?.toMutableList() ?: return@launch
        val newPlaylist = queryPlaylistById(playlist.id)
        if (newPlaylist != null) {
            // indexOf compares with equals, so an equal entry is replaced; otherwise the re-read
            // playlist is appended.
            val index = list.indexOf(playlist)
            if (index < 0 || index >= list.size) list.add(newPlaylist) else list[index] =
                newPlaylist
            playlistListLiveData.postValue(list)
        }
    }

    fun getPlaylistList(): LiveData<List<Playlist>> {
        // Starts a load on the first call while nothing is loaded; callers get the LiveData at
        // once and it fills later.
        if (playlistListLiveData.value == null) loadPlaylists()
        return playlistListLiveData
    }

    open fun loadPlaylists() {
        if (playlistJob?.isActive == true) return
        playlistJob = MediaScope.scope.launch {
            // Observers of refreshStatus see REFRESHING before any DAO work and DONE only after
            // the new list is posted.
            refreshStatus.postValue(RefreshStatus.REFRESHING)
            val playlists = CollectionPlaylistCache.cachedPlaylistDao.getPlaylistsByFileType(repository.getFileType().code)
            playlists.forEach {
                // Each playlist's videos are pushed through updatePlaylistVideos before the list
                // is published.
                updatePlaylistVideos(it, queryVideoList(it))
            }
            playlistListLiveData.postValue(playlists)
            refreshStatus.postValue(RefreshStatus.DONE)
            playlistJob = null
        }
    }

    open fun loadPlaylistVideoList(playlistId: String) {
        // The status LiveData calls back here from onActive; this guard keeps that call from
        // starting a second job while this one runs.
        if (jobMap[playlistId]?.isActive == true) return
        jobMap[playlistId] = MediaScope.scope.launch {
            val status = videoStatusMap.getOrPut(playlistId) {
                object : MutableLiveData<RefreshStatus>() {
                    override fun onActive() {
                        super.onActive()
                        loadPlaylistVideoList(playlistId)
                    }
                }
            }
            status.postValue(RefreshStatus.REFRESHING)
            // Does nothing unless getPlaylistVideoList has registered a LiveData for this id.
            notifyPlaylistVideoListIfNeed(playlistId)
            status.postValue(RefreshStatus.DONE)
            jobMap.remove(playlistId)
        }
    }

    open fun deletePlaylist(playlistId: String) {
        // A call for the current playlist is ignored, so the current playlist cannot be deleted
        // here.
        if (playlistId == currentPlaylistId) return
        MediaScope.scope.launch {
            CollectionPlaylistCache.playlistDao.deletePlaylist(playlistId)
            CollectionPlaylistCache.playlistDao.deleteCrossRefsByPlaylistId(playlistId)
            // The in-memory list is filtered only when it has been loaded.
            playlistListLiveData.value?.filterNot { it.id == playlistId }?.let {
                playlistListLiveData.postValue(it)
            }
        }
    }

    // Creates the playlist's video list on first request; it loads its data once observed.
    open fun getPlaylistVideoList(playlistId: String): LiveData<List<T>> =
        playlistVideoListMap.getOrPut(playlistId) {
            object : MutableLiveData<List<T>>() {
                override fun onActive() {
                    super.onActive()
                    loadPlaylistVideoList(playlistId)
                }
            }
        }

    /**
     * Saves the default ignore folders from the published config, holding the config object's lock
     * so writers that lock the same object run one at a time.
     */
    open fun init(context: Context, config: XMediaConfig) {
        val baseConfig = publish(config)
        MediaScope.scope.launch {
            val pathConfig = this@BaseDataManager.config
            synchronized(pathConfig) {
                pathConfig.savePaths(baseConfig.defaultIgnoreFolderList)
            }
        }
    }

    /**
     * True only when neither storage permission is denied.
     */
    fun hasStoragePermission() = !storagePermissions.any {
        ContextCompat.checkSelfPermission(AppGlobals.context, it) == PackageManager.PERMISSION_DENIED
    }

    /**
     * Does nothing when the playlists are not loaded or the id is not among them. Clears
     * lastPlayVideoId on the shared Playlist object when that video no longer has a cross ref in
     * the playlist, and saves the change.
     */
    fun refreshPlaylistVideos(playlistId: String, newVideoList: List<T>) {
        val list = playlistListLiveData.value?.toMutableList()
        val playlist = list?.find { it.id == playlistId }
        playlist?.let {
            val lastPlayVideoId = it.lastPlayVideoId
            if (!lastPlayVideoId.isNullOrEmpty() && repository.getPlaylistCrossRef(
                    it.id,
                    lastPlayVideoId
                ) == null
            ) {
                it.lastPlayVideoId = null
                repository.savePlaylist(playlist)
            }
            updatePlaylistVideos(playlist, newVideoList)
            playlistListLiveData.postValue(list)
        }
    }

    suspend fun notifyPlaylistVideoListIfNeed(playlistId: String) { //播放列表数据
        // Returns without posting when no observer list has been created for the id.
        val liveData = playlistVideoListMap[playlistId] ?: return
        val playlist = queryPlaylistById(playlistId) ?: return
        liveData.postValue(getCachedVideoList(playlist))
    }

    companion object {
        /**
         * Both permissions must be granted for hasStoragePermission to return true.
         */
        private val storagePermissions = arrayOf(
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        )
    }
}
