/*
 * Keeps the audio table of the media database in step with storage and answers the app's audio
 * queries. Folders are scanned either as directory trees through `AudioFileFilter` or as document
 * trees when `needsAllFilesAccess()` is true, and each scanned folder is turned into `AudioInfo`
 * rows under `audioLock` before insertion. Reads go through `audioInfoDaoWrapper` with the
 * duration, hidden-file and no-media settings from `MediaConfig`, then `filterIgnored` drops
 * entries matched by the lists that `updateIgnoreList` fills. `performMigration` moves history,
 * playlists and conversion records from a `MigrateSource` into the database once their audio rows
 * exist.
 */
package com.galrifen.md.repository

import android.net.Uri
import android.provider.DocumentsContract
import androidx.documentfile.provider.DocumentFile
import androidx.fragment.app.FragmentActivity
import com.galrifen.bs.AppGlobals
import com.galrifen.base.utils.JsonUtils
import com.galrifen.base.utils.isDocumentUri
import com.galrifen.base.utils.needsAllFilesAccess
import com.galrifen.base.utils.splitListCopy
import com.galrifen.feature.base.publish.PublishHostLocator
import com.galrifen.feature.xscoped.fas.FileCompatAPI
import com.galrifen.feature.xscoped.publish.PublishType
import com.galrifen.feature.xscoped.publish.ScopedStorageManager
import com.galrifen.media.MediaScope
import com.galrifen.md.config.IgnorePathRegistry
import com.galrifen.md.config.MediaConfig
import com.galrifen.md.constant.AudioQueryCondition
import com.galrifen.md.constant.MediaConfig as MediaFormats
import com.galrifen.md.constant.MediaType
import com.galrifen.md.database.AudioRepository.audioInfoDao
import com.galrifen.md.database.AudioRepository.audioInfoDaoWrapper
import com.galrifen.md.database.AudioRepository.audioLock
import com.galrifen.md.database.AudioRepository.collectFileAudios
import com.galrifen.md.database.AudioRepository.collectMediaFolderAudios
import com.galrifen.md.database.AudioRepository.historyDaoWrapper
import com.galrifen.md.database.AudioRepository.mp3ConvertDaoWrapper
import com.galrifen.md.database.AudioRepository.categoryIsExist
import com.galrifen.md.database.CollectionPlaylistCache
import com.galrifen.md.database.VideoRepository.videoProxy
import com.galrifen.md.database.entity.Playlist
import com.galrifen.md.database.entity.PlaylistCrossRef
import com.galrifen.md.database.entity.PathCountEntry
import com.galrifen.md.database.entity.audio.AlbumInfo
import com.galrifen.md.database.entity.audio.ArtistInfo
import com.galrifen.md.database.entity.audio.AudioFolderInfo
import com.galrifen.md.database.entity.audio.AudioInfo
import com.galrifen.md.database.entity.audio.Mp3ConvertInfo
import com.galrifen.md.mediasource.MediaFolderScanner
import com.galrifen.md.mediasource.MediaStoreAudioSource
import com.galrifen.md.migrate.MigrateSource
import com.galrifen.md.utils.MediaInfoFactory
import com.galrifen.md.utils.StoragePaths
import java.io.File
import java.io.FileFilter
import java.io.IOException
import java.util.Locale
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Audio repository that handles migration, duplicate cleanup and rename callbacks from `BaseRepo`,
 * plus scanning, querying and ignore filtering.
 */
class AudioRepo : BaseRepo<AudioInfo, MigrateSource>(), RepositoryCallback {

    /**
     * Marks this repository as the audio one for the shared base logic.
     */
    override fun getFileType(): MediaType {
        return MediaType.AUDIO
    }

    /**
     * Lowercased file paths that `filterIgnored` drops, replaced as a whole by `updateIgnoreList`.
     */
    private var ignoredPaths: List<String> = listOf()
    /**
     * Lowercased parent-folder paths that `filterIgnored` drops; document URIs in the source lists
     * are converted to paths first.
     */
    private var ignoredFolders: List<String> = listOf()
    /**
     * Paths passed as the exclusion argument to the folder and the MEDIA/FOLDER/MIX queries; the
     * ALL, ALBUM and ARTIST queries pass an empty list instead.
     */
    var excludedPaths: List<String> = listOf()
    /**
     * Directory and document scanner shared by both branches of `loadFolderAudio`, limited by the
     * audio depth and skip settings.
     */
    private val mediaSource = MediaFolderScanner(
        MediaConfig.getMaxDepth(MediaType.AUDIO),
        MediaConfig.getIgnoreScanDirNum(MediaType.AUDIO),
        emptyList()
    )
    private val mediaFolderSource: MediaStoreAudioSource = MediaStoreAudioSource()

    /**
     * Runs three stages in order: insert any audio rows still missing, map every path to its row,
     * then write histories, playlists with their cross refs, and mp3 conversion records. An
     * exception at any point is logged and ends the remaining stages, but rows already inserted
     * stay.
     */
    override fun performMigration(onMigrateListener: MigrateSource) {
        com.didiglobal.booster.instrument.c.logError("xmedia", "audio onStartMigrate")
        val audioMigrations = onMigrateListener.audioMigrations
        val playlistMigrations = onMigrateListener.playlistMigrations
        val videoMigrations = onMigrateListener.videoMigrations

        try {
            // Collects every path the migration refers to, from history entries, playlist entries
            // and video conversions, so that one set covers all three stages.
            val paths = audioMigrations.map { it.path }.toSet()
                .union(playlistMigrations.mapNotNull { it.audioList?.mapNotNull { it1 -> it1.path } }
                    .flatten()).union(
                    videoMigrations.map { it.audioPath }
                )

            // Checking and inserting under `audioLock` keeps a concurrent folder scan from
            // inserting the same paths between the check and the insert.
            synchronized(audioLock) {
                // paths that still have to be read from disk and inserted
                val groupBy = paths.toList().categoryIsExist { it }.first

                for (mPath in groupBy) {
                    val file = File(mPath)
                    // Paths that are no longer regular files are skipped, so anything that points
                    // at them is dropped later when `audiosMap` has no entry.
                    if (StoragePaths.isRegularFile(file)) {
                        MediaInfoFactory.createAudioInfoFromFile(file, MediaInfoFactory.isHiddenPath(file)).let {
                            audioInfoDaoWrapper.insertAudios(it)
                        }
                    }
                }
            }

            val audiosMap = mutableMapOf<String, AudioInfo>()
            // Looks rows up in slices of 20 paths. A returned row whose path is null throws here,
            // which the outer catch turns into the end of the migration.
            paths.toList().splitListCopy(20).forEach {
                val audios = audioInfoDaoWrapper.getAudiosByPaths(*it.toTypedArray())
                audios.forEach { audioInfo ->
                    audiosMap[audioInfo.path ?: throw NullPointerException()] = audioInfo
                }
            }

            // A history is written only when its path resolved to a row; it is re-pointed to that
            // row's id before insertion.
            audioMigrations.forEach {
                audiosMap[it.path]?.let { value ->
                    it.historyInfo.audioId = value.id
                    historyDaoWrapper.insertHistories(it.historyInfo)
                }
            }

            // Every migrated playlist is inserted as a new `Playlist` and keeps the source's order
            // and sort settings. A collection gets the fixed id below instead of a generated one.
            playlistMigrations.forEach {
                val playlist = Playlist()
                playlist.name = it.name
                playlist.cover = it.cover
                playlist.dateAdd = it.dateAdd
                playlist.sortType = it.sortType
                playlist.isDesc = it.isDesc
                playlist.lastPlayVideoId = it.lastPlayVideoId
                playlist.description = it.description
                playlist.fileType = 1
                if (it.isCollection) {
                    playlist.id = "collection_audio_palylist_id"
                }
                CollectionPlaylistCache.cachedPlaylistDao.insertPlaylist(playlist)

                // Cross refs keep the original add date and play order; entries whose audio could
                // not be resolved are dropped.
                it.audioList.forEach {
                    audiosMap[it.path]?.let { audio ->
                        CollectionPlaylistCache.cachedPlaylistDao.insertCrossRefs(
                            PlaylistCrossRef(
                                playlist.id,
                                audio.id,
                                it.addDate,
                                it.playOrder
                            )
                        )
                    }
                }
            }

            // A conversion record is written only when the audio path has a row. A missing video
            // still produces a record, with the fallback id shown.
            videoMigrations.forEach {
                audioInfoDaoWrapper.getAudioByPath(it.audioPath)?.let { audio ->
                    val video = videoProxy.findByPath(it.videoPath)
                    mp3ConvertDaoWrapper.insert(
                        Mp3ConvertInfo(
                            video?.id ?: "",
                            audio.id, it.addDate
                        )
                    )
                }
            }
        } catch (e: Exception) {
            com.didiglobal.booster.instrument.c.logError(
                "xmedia", "migrate ", e
            )
        }
    }

    /**
     * Returns the ids from `idLists` that exist in the audio table, checked 20 at a time. When
     * every id in a slice is found, the slice itself is kept; otherwise only the found ids are.
     * For example, a slice of 20 with 18 found adds those 18.
     */
    override fun filterPaths(idLists: List<String>): List<String> {
        val list = ArrayList<String>()
        for (slice in idLists.splitListCopy(20)) {
            val subset =
                audioInfoDao.getAudiosByIds(*slice.toTypedArray()).map { it.id }
                    .takeIf { it.size != slice.size } ?: slice
            list.addAll(subset)
        }
        return list
    }

    /**
     * For each path with several rows, keeps one row and deletes the rest. Weight is 1 if the row
     * has a history plus its playlist membership count. The strict `>` means the first row wins
     * ties, and index 0 is kept when all weights are 0. For example, weights [0, 2, 2] keep index
     * 1 and delete indexes 0 and 2.
     */
    override fun deletePathEntries(pathCountEntryList: List<PathCountEntry>) {
        pathCountEntryList.forEach { entry ->
            val matching = audioInfoDaoWrapper.getAudiosByPaths(entry.path)
            if (matching.isNotEmpty()) {
                var bestIndex = 0
                var maxWeight = 0
                matching.forEachIndexed { idx, audio ->
                    val record =
                        if (historyDaoWrapper.getHistoryByAudioId(audio.id) != null) 1 else 0
                    val weight =
                        record + CollectionPlaylistCache.cachedPlaylistDao.countByVideoId(
                            audio.id
                        )
                    if (weight > maxWeight) {
                        maxWeight = weight
                        bestIndex = idx
                    }
                }
                val toRemove = matching.filterIndexed { index, _ -> index != bestIndex }
                toRemove.forEach { audio ->
                    audioInfoDaoWrapper.deleteAudios(audio)
                }
            }
        }
    }

    override fun getPathCounts(): List<PathCountEntry> {
        return audioInfoDaoWrapper.getPathCounts()
    }

    /**
     * Moves the row to the new path and title; the parent passed is derived from the original
     * path.
     */
    override fun notifyRenamed(path: String, newPath: String, newTitle: String) {
        audioInfoDaoWrapper.updatePathInfo(
            path,
            newPath,
            newTitle,
            StoragePaths.getParentPath(path)
        )
    }


    /**
     * Database rows are removed only after the storage delete reports success, so a refused or
     * failed delete leaves the table untouched. Entries with a null path are not sent to storage,
     * but they are still deleted from the table on success.
     */
    suspend fun delete(context: FragmentActivity, idList: Array<AudioInfo>): Boolean {
        if (ScopedStorageManager.delete(context, PublishType.AUDIO, idList.mapNotNull { it.path })) {
            audioInfoDaoWrapper.deleteAudios(*idList)
            return true
        }
        return false
    }

    /**
     * Scans a folder, inserts what it finds and returns one `AudioFolderInfo` per scanned folder.
     * Either branch returns an empty list when its precondition fails.
     */
    fun loadFolderAudio(
        folderPath: String, recursive: Boolean, callback: ((File) -> Unit)?
    ): List<AudioFolderInfo> {
        // In this mode folderPath is read as a tree URI. A value that is neither a document nor a
        // tree URI, or a null DocumentFile, gives an empty list.
        if (needsAllFilesAccess()) {
            if (DocumentFile.isDocumentUri(AppGlobals.context, Uri.parse(folderPath)) || DocumentsContract.isTreeUri(Uri.parse(folderPath))) {
                val documentFile = DocumentFile.fromTreeUri(AppGlobals.context, Uri.parse(folderPath))
                if (documentFile != null) {
                    // Each found document folder is turned into rows and inserted under
                    // `audioLock`. The resulting `AudioFolderInfo` has an empty id and no path
                    // set, unlike those built by `toAudioFolderInfo`.
                    val scanDocumentFolders = mediaSource.findDocumentFolders(
                        documentFile, MediaFormats.audioExtensions
                    )

                    return scanDocumentFolders.map { mediaFile ->
                        synchronized(audioLock) {
                            val videoInfoList = collectMediaFolderAudios(listOf(mediaFile))
                            if (videoInfoList.isNotEmpty()) {
                                audioInfoDaoWrapper.insertAudios(*videoInfoList.toTypedArray())
                            }

                            val audioFolderInfo = AudioFolderInfo("", videoInfoList.size)
                            audioFolderInfo.audioInfoList = videoInfoList.toMutableList()
                            audioFolderInfo
                        }
                    }
                }
            }
            return emptyList()
        }else{
                // Missing folders and folders on the audio ignore list are never scanned.
                if (File(folderPath).exists() && !IgnorePathRegistry.audioFolderConfig.isIgnored(
                        folderPath
                    )
                ) {
                    try {
                        com.didiglobal.booster.instrument.c.logInfo(
                            "xmedia", "loadFolderAudioToDb folderPath = $folderPath  recursive = $recursive"
                        )
                        val audioFolderList = ArrayList<AudioFolderInfo>()
                        val ignoreHideFile = MediaConfig.isIgnoreHideFile(MediaType.AUDIO)
                        val start = System.currentTimeMillis()
                        // Recursive mode uses filter mode 0, which also accepts non-ignored
                        // subdirectories so the scanner descends into them. Every folder it
                        // reports is inserted as it arrives.
                        if (recursive) {
                            mediaSource.scanFolders(
                                folderFile = File(folderPath),
                                mediaFileFilter = AudioFileFilter(
                                    0, callback, ignoreHideFile =  ignoreHideFile
                                )
                            ) {
                                audioFolderList.add(toAudioFolderInfo(it))
                            }
                        } else {
                            // Non-recursive mode uses filter mode 1, which accepts only files, so
                            // exactly one folder entry is returned.
                            val scanFileFolders = mediaSource.scanFolder(
                                folderFile = File(folderPath),
                                mediaFileFilter = AudioFileFilter(
                                    1, callback, ignoreHideFile = ignoreHideFile
                                )
                            )
                            audioFolderList.add(toAudioFolderInfo(scanFileFolders))
                        }

                        // The reported count is the total number of `AudioInfo` rows built, summed
                        // across folders.
                        val files =
                            audioFolderList.fold(0) { acc, scannedFolder ->
                                acc + (scannedFolder.audioInfoList?.size ?: 0)
                            }
                        PublishHostLocator.getHostBuilder("xmedia_data_to_db")
                            .put("act", "folder")
                            .put("source_path", folderPath)
                            .put("used_time", (System.currentTimeMillis() - start).toString())
                            .put("type", "audio")
                            .put("count", files.toString()).setMode(MediaConfig.getReportPercent())

                        return audioFolderList
                    } catch (e: IOException) {
                        com.didiglobal.booster.instrument.c.logError("xmedia", "audio loadFolderAudioToDb error ", e)

                    }
                }
                return emptyList()
            }
    }

    /**
     * Builds rows for one scanned folder and inserts them under `audioLock`. The count given to
     * the constructor is the scanner's file count, while the list holds the rows actually built.
     */
    fun toAudioFolderInfo(mediaFolder: MediaFolderScanner.MediaFileFolder): AudioFolderInfo {
        synchronized(audioLock) {
            val audioInfoList = collectFileAudios(listOf(mediaFolder))
            if (audioInfoList.isNotEmpty()) {
                audioInfoDaoWrapper.insertAudios(*audioInfoList.toTypedArray())
            }

            return AudioFolderInfo(MediaConfig.newUuid(), mediaFolder.mediaFiles.size).apply {
                path = mediaFolder.folderFile.absolutePath
                this.audioInfoList = audioInfoList.toMutableList()
            }
        }
    }

    /**
     * Album and artist lists apply the same duration and no-media settings as the audio queries.
     */
    fun getAlbums(): List<AlbumInfo> {
        return audioInfoDaoWrapper.getAlbums(MediaConfig.getIgnoreDuration(),
            MediaConfig.getIgnoreNoMediaChoices(MediaType.AUDIO))
    }

    fun getArtists(): List<ArtistInfo> {
        return audioInfoDaoWrapper.getArtists(MediaConfig.getIgnoreDuration(),
            MediaConfig.getIgnoreNoMediaChoices(MediaType.AUDIO))
    }

    fun getAudioById(audioId: String): AudioInfo? {
        return audioInfoDaoWrapper.getAudioById(audioId)
    }

    fun getAudioByPath(path: String): AudioInfo? {
        return audioInfoDaoWrapper.getAudioByPath(path)
    }

    /**
     * When hidden files are ignored only file type 0 is requested, otherwise 0 and 1. Folders on
     * the audio folder ignore list and `excludedPaths` are passed to the query.
     */
    fun getAllFolders(): List<AudioFolderInfo> {
        val start = System.currentTimeMillis()

        val fileTypes = if (MediaConfig.isIgnoreHideFile(MediaType.AUDIO)) {
            listOf(0)
        } else {
            listOf(0, 1)
        }

        val allFolder = audioInfoDaoWrapper.getVisibleAudioFolders(
            MediaConfig.getIgnoreDuration(),
            fileTypes,
            IgnorePathRegistry.audioFolderConfig.getPaths(),
            MediaConfig.getIgnoreNoMediaChoices(MediaType.AUDIO),
            excludedPaths,
        )

        // 刷新是否是U盘目录
        allFolder.forEach {
            // A folder is flagged when its path starts with any known storage path, so the match
            // is a plain string prefix.
            it.isPenDriveFolder = StoragePaths.storagePaths.any { path -> it.path?.startsWith(path) == true }
        }
        com.didiglobal.booster.instrument.c.logInfo(
            "xmedia", "audio queryAllFolderList    allFolder.size = ${allFolder.size}" + " userTime = ${System.currentTimeMillis() - start}"
        )
        return allFolder
    }

    /**
     * Dispatches on the query type to one DAO call, always starting at offset 0, so at most
     * `condition.limit` rows of the first page are returned. With `filter` set, the configured
     * no-media choices and `filterIgnored` apply; without it, both no-media values 1 and 0 are
     * passed and nothing is dropped afterwards.
     */
    fun queryAudioInfoList(
        condition: AudioQueryCondition, filter: Boolean
    ): List<AudioInfo> {
        val start = System.currentTimeMillis()
        val datas: List<AudioInfo>

        com.didiglobal.booster.instrument.c.logInfo(
            "xmedia", "queryAudioInfoList start...    "
        )
        val fileTypes = if (MediaConfig.isIgnoreHideFile(MediaType.AUDIO)) {
            listOf(0)
        } else {
            listOf(0, 1)
        }

        val ignoredNoMediaValues = if (filter) {
            MediaConfig.getIgnoreNoMediaChoices(MediaType.AUDIO)
        } else listOf(1, 0)

        // MEDIA, FOLDER and MIX share one query. FOLDER passes -1 and the others pass 1, and MEDIA
        // ignores `folderPaths`. Folder paths are lowercased with `Locale.ENGLISH` so they compare
        // the same way as the lowercased paths elsewhere in this class.
        when (condition.type) {
            AudioQueryCondition.AudioQueryType.MEDIA,
            AudioQueryCondition.AudioQueryType.FOLDER,
            AudioQueryCondition.AudioQueryType.MIX -> {
                datas = if (condition.isDesc) {
                    audioInfoDaoWrapper.getPagedMediaDesc(
                        fileTypes,
                        if (condition.type == AudioQueryCondition.AudioQueryType.FOLDER) -1 else 1,
                        if (condition.type != AudioQueryCondition.AudioQueryType.MEDIA) condition.folderPaths?.map { it.lowercase(Locale.ENGLISH) } ?: listOf() else listOf(),
                        condition.sortType.key,
                        condition.limit,
                        0,
                        MediaConfig.getIgnoreDuration(),
                        ignoredNoMediaValues,
                        excludedPaths,
                    )
                } else {
                    audioInfoDaoWrapper.getPagedMediaAsc(
                        fileTypes,
                        if (condition.type == AudioQueryCondition.AudioQueryType.FOLDER) -1 else 1,
                        if (condition.type != AudioQueryCondition.AudioQueryType.MEDIA) condition.folderPaths?.map { it.lowercase(Locale.ENGLISH) } ?: listOf() else listOf(),
                        condition.sortType.key,
                        condition.limit,
                        0,
                        MediaConfig.getIgnoreDuration(),
                        ignoredNoMediaValues,
                        excludedPaths,
                    )
                }
            }

            // ALL, ALBUM and ARTIST use the configured no-media choices even when `filter` is
            // false.
            AudioQueryCondition.AudioQueryType.ALL -> {
                datas = if (condition.isDesc) {
                    audioInfoDaoWrapper.getPagedAudiosDesc(
                        MediaConfig.getIgnoreDuration(),
                        fileTypes,
                        condition.sortType.key,
                        condition.limit,
                        0,
                        emptyList(),
                        MediaConfig.getIgnoreNoMediaChoices(MediaType.AUDIO)
                    )
                } else {
                    audioInfoDaoWrapper.getPagedAudiosAsc(
                        MediaConfig.getIgnoreDuration(),
                        fileTypes,
                        condition.sortType.key,
                        condition.limit,
                        0,
                        emptyList(),
                        MediaConfig.getIgnoreNoMediaChoices(MediaType.AUDIO)
                    )
                }
            }

            AudioQueryCondition.AudioQueryType.KEYWORD -> {
                // The keyword is wrapped in `%` so the SQL LIKE matches it anywhere in the title;
                // `%` or `_` inside the keyword act as wildcards too.
                datas = audioInfoDaoWrapper.searchAudiosByTitle(
                    "%${condition.keyword}%", condition.limit
                )

            }

            // Album and artist queries share one DAO call; a null album or artist is replaced with
            // the fallback shown.
            AudioQueryCondition.AudioQueryType.ALBUM, AudioQueryCondition.AudioQueryType.ARTIST -> {
                datas = if (condition.isDesc) {
                    audioInfoDaoWrapper.getSortedAudiosDesc(
                        MediaConfig.getIgnoreDuration(),
                        condition.album ?: "",
                        condition.artist ?: "",
                        fileTypes,
                        condition.sortType.key,
                        condition.limit,
                        emptyList(),
                        MediaConfig.getIgnoreNoMediaChoices(MediaType.AUDIO)
                    )
                } else {
                    audioInfoDaoWrapper.getSortedAudiosAsc(
                        MediaConfig.getIgnoreDuration(),
                        condition.album ?: "",
                        condition.artist ?: "",
                        fileTypes,
                        condition.sortType.key,
                        condition.limit,
                        emptyList(),
                        MediaConfig.getIgnoreNoMediaChoices(MediaType.AUDIO)
                    )
                }
            }

            AudioQueryCondition.AudioQueryType.PLAYLIST -> {
                // Each returned audio carries its playlist cross ref, which gives its add date and
                // play order within that playlist.
                datas = CollectionPlaylistCache.cachedPlaylistDao.getAudioInPlaylist(
                    condition.playlistId ?: ""
                ).map { audioInfo ->
                    audioInfo.audioInfo.apply {
                        this.playlistCrossRef = audioInfo.playlistAudioCrossRef
                    }
                }

            }

            else -> {
                // Any other query type returns an empty list.
                datas = emptyList()
            }
        }
        // Only MEDIA, FOLDER and MIX get their own "act" label; every other type, ALL and PLAYLIST
        // included, is reported as "keyword".
        val extras = PublishHostLocator.getHostBuilder("xmedia_query_db")
        extras.put(
            "act", when {
                condition.type == AudioQueryCondition.AudioQueryType.MEDIA -> "media"
                condition.type == AudioQueryCondition.AudioQueryType.FOLDER -> "folder"
                condition.type == AudioQueryCondition.AudioQueryType.MIX -> "mix"
                else -> "keyword"
            }
        ).put("used_time", (System.currentTimeMillis() - start).toString())
            .put("count", datas.size.toString()).put("type", "audio")
            .put("object", JsonUtils.toJson(condition)).setMode(MediaConfig.getReportPercent())
        com.didiglobal.booster.instrument.c.logDebug(
            "xmedia", "queryAudioInfoList condition = $condition  datas.size = ${datas.size} time = ${System.currentTimeMillis() - start} "
        )
        return if (filter) filterIgnored(datas) else datas
    }

    /**
     * Valid ignore paths are kept and invalid ones are removed from the stored file ignore config.
     * Folder entries come from the folder config plus the current live data value, with document
     * URIs converted to paths and unconvertible ones dropped.
     */
    fun updateIgnoreList(): Job {
        // Runs asynchronously. Until the coroutine finishes, filterIgnored uses the previous
        // lists, which start empty; the returned Job lets callers wait for it.
        return MediaScope.scope.launch {
            val rawList = IgnorePathRegistry.audioFileConfig.getPaths()
            val valid = ArrayList<String>()
            val invalid = ArrayList<String>()
            rawList.forEach { if (StoragePaths.isPathValid(it)) valid.add(it) else invalid.add(it) }
            if (invalid.isNotEmpty()) {
                IgnorePathRegistry.audioFileConfig.deleteIgnorePaths(invalid)
            }
            // Both lists are replaced by new list objects rather than changed in place, so a
            // reader in `filterIgnored` always sees one complete list.
            ignoredPaths = valid.map { it.lowercase(Locale.ENGLISH) }
            ignoredFolders = (IgnorePathRegistry.audioFolderConfig.getPaths() + (IgnorePathRegistry.audioPathsLiveData.value
                ?: emptyList())).map { it.lowercase(Locale.ENGLISH) }.mapNotNull {
                if (isDocumentUri(it)) {
                    com.didiglobal.booster.instrument.c.logDebug(
                        "x_scoped", "XScopedStorageManager fileApi"
                    )
                    return@mapNotNull FileCompatAPI.uriToPath(Uri.parse(it))
                } else {
                    return@mapNotNull it
                }
            }
        }
    }

    /**
     * Matching is exact after lowercasing, not by prefix. A file inside a subfolder of an ignored
     * folder is kept: with "/a/b" ignored, a file whose parent folder is "/a/b/c" passes. A null
     * path or parent never matches.
     */
    fun filterIgnored(list: List<AudioInfo>): List<AudioInfo> {
        return list.filter {
            !ignoredPaths.contains(it.path?.lowercase(Locale.ENGLISH)) && !ignoredFolders.contains(it.parentFolder?.lowercase(Locale.ENGLISH))
        }
    }

    /**
     * `FileFilter` for the directory scanner: mode 0 accepts non-ignored directories and audio
     * files (recursive scans), mode 1 accepts audio files only.
     */
    class AudioFileFilter(
        private val mode: Int, private val onScanned: ((File) -> Unit)?, private val ignoreHideFile: Boolean
    ) : FileFilter {
        override fun accept(pathname: File): Boolean {
            when (mode) {
                0 -> {
                    // The callback sees every entry before any test, including entries that are
                    // rejected.
                    onScanned?.invoke(pathname)
                    // Hidden entries are rejected first when hidden files are ignored. Files must
                    // have an audio extension and must not count as small files under
                    // `MediaConfig.isSmallFile`.
                    return !(ignoreHideFile && pathname.isHidden) && (if (pathname.isDirectory) !IgnorePathRegistry.audioFolderConfig.isIgnored(
                        pathname.path
                    ) else (MediaConfig.hasSuffix(
                        pathname.absolutePath, MediaFormats.audioExtensions
                    ) && !MediaConfig.isSmallFile(
                        pathname
                    )))
                }

                1 ->{
                    onScanned?.invoke(pathname)
                    // Directories always fail here because of `isFile`, which keeps the scan to
                    // the single folder.
                    return !(ignoreHideFile && pathname.isHidden) && (pathname.isFile && MediaConfig.hasSuffix(
                        pathname.absolutePath, MediaFormats.audioExtensions
                    ) && !MediaConfig.isSmallFile(
                        pathname
                    ))
                }
            }
            throw NullPointerException()
        }
    }

}
