/*
 * Wraps the Room DAOs for audio rows, play history and MP3 conversions in one singleton that
 * checks rows against storage before handing them out. Most audio list and single-item queries in
 * AudioInfoDaoWrapper pass their rows through filterValidAudios, which drops or deletes rows whose
 * file is gone, re-points rows the media store has moved, and attaches collection and history
 * data. The history wrapper reloads an in-memory cache of recent history after each insert or
 * delete, and that reload also trims the history table. The collect and convert helpers split
 * scanned files or media store rows against paths already stored, then build new AudioInfo objects
 * from them.
 */
package com.galrifen.md.database

import com.galrifen.bs.AppGlobals
import com.galrifen.base.utils.CommonUtils
import com.galrifen.extfile.ExtFileHelper
import com.galrifen.feature.xscoped.fas.FileCompatAPI
import com.galrifen.md.config.MediaConfig
import com.galrifen.md.database.dao.AudioDao
import com.galrifen.md.database.dao.AudioHistoryDao
import com.galrifen.md.database.dao.Mp3ConvertDao
import com.galrifen.md.database.entity.PathCountEntry
import com.galrifen.md.database.entity.audio.AlbumInfo
import com.galrifen.md.database.entity.audio.ArtistInfo
import com.galrifen.md.database.entity.audio.AudioFolderInfo
import com.galrifen.md.database.entity.audio.AudioHistoryInfo
import com.galrifen.md.database.entity.audio.AudioInfo
import com.galrifen.md.database.entity.audio.Mp3ConvertInfo
import com.galrifen.md.mediasource.MediaFolderScanner
import com.galrifen.md.mediasource.MediaStoreAudioSource
import com.galrifen.md.utils.MediaInfoFactory
import com.galrifen.md.utils.StoragePaths
import java.io.File
import java.util.Locale

object AudioRepository {
    /**
     * Callers use these wrapper instances; they read the raw DAOs declared further down only when
     * a method is called, so the later declaration order is not a problem.
     */
    val audioInfoDaoWrapper: AudioDao =
        AudioInfoDaoWrapper()
    val historyDaoWrapper: AudioHistoryDao =
        AudioHistoryDaoWrapper()
    val mp3ConvertDaoWrapper: Mp3ConvertDao =
        Mp3ConvertDaoWrapper()
    /**
     * Held while filterValidAudios asks the media store for a moved file and rewrites or deletes
     * rows, so two threads do not rewrite the same row at once.
     */
    val audioLock = Any()
    val historyLock = Any()
    /**
     * Null until the first reloadHistoryCache; after that it maps audioId to that audio's history
     * row, covering only the first 50 entries the history DAO returns.
     */
    var historyInfoCache: Map<String, AudioHistoryInfo>? = null

    /**
     * Invoked by filterValidAudios with the rows it just deleted as missing; rows dropped through
     * the media store branch are not passed to it.
     */
    var missingFilesCallback: ((List<AudioInfo>) -> Unit)? = null
    val mediaSourceResolver = MediaStoreAudioSource()

    class AudioInfoDaoWrapper : AudioDao {
        // Only ignoreFolder is lowercased here; whitelistFolder goes to the DAO unchanged.
        override fun getVisibleAudioFolders(
            minDuration: Long,
            isHidden: List<Int>,
            ignoreFolder: List<String>,
            noMedia: List<Int>,
            whitelistFolder: List<String>
        ): List<AudioFolderInfo> {
            // Lowercasing with Locale.ENGLISH keeps the result independent of the device locale,
            // for example in Turkish where "I" would otherwise lowercase to a dotless i.
            return audioInfoDao.getVisibleAudioFolders(
                minDuration, isHidden,
                ignoreFolder.asSequence()
                    .map { it.lowercase(Locale.ENGLISH) }
                    .toList(),
                noMedia, whitelistFolder
            )
        }

        override fun insertAudios(vararg audioInfo: AudioInfo?) {
            audioInfoDao.insertAudios(*audioInfo)
        }

        override fun countAudios(): Int {
            return audioInfoDao.countAudios()
        }

        override fun audioDataSource() = audioInfoDao.audioDataSource()

        override fun getSortedAudiosDesc(
            minDuration: Long,
            album: String,
            artist: String,
            isHidden: List<Int>,
            sortKey: String,
            size: Int,
            ignoreFolder: List<String>,
            noMedia: List<Int>
        ): List<AudioInfo> {
            // Rows are validated after the query, so the list can be shorter than size when files
            // have vanished. Missing rows are also deleted as a side effect.
            return filterValidAudios(
                audioInfoDao.getSortedAudiosDesc(
                    minDuration,
                    album,
                    artist,
                    isHidden,
                    sortKey,
                    size,
                    ignoreFolder.asSequence()
                        .map { it.lowercase(Locale.ENGLISH) }
                        .toList(),
                    noMedia
                )
            )
        }

        override fun updateMediaId(mediaId: String, path: String) {
            audioInfoDao.updateMediaId(mediaId, path)
        }

        override fun getAudioById(id: String): AudioInfo? {
            // Goes through resolveAudioInfo, so a row whose file is gone comes back as null and
            // may be deleted from the table.
            return resolveAudioInfo(audioInfoDao.getAudioById(id))
        }

        override fun getAudioByFolderAndTitle(parentFolderPath: String, title: String): AudioInfo? {
            // Only the folder path is lowercased; the title is matched as given.
            return audioInfoDao.getAudioByFolderAndTitle(
                parentFolderPath.lowercase(
                    Locale.ENGLISH
                ), title
            )
        }

        override fun getWhitelistFolders(): List<AudioFolderInfo> {
            return audioInfoDao.getWhitelistFolders()
        }

        override fun getAudiosByIds(vararg id: String?): List<AudioInfo> {
            return filterValidAudios(audioInfoDao.getAudiosByIds(*id))
        }

        override fun getExistingPaths(paths: List<String>): List<String> {
            return audioInfoDao.getExistingPaths(paths)
        }

        override fun getAudioByPath(path: String): AudioInfo? {
            // The lookup path is lowercased before the query and the result is validated, so a
            // stale row yields null.
            return resolveAudioInfo(audioInfoDao.getAudioByPath(path.lowercase(Locale.ENGLISH)))
        }

        override fun updateNoMedia(noMedia: Int): Int {
            return audioInfoDao.updateNoMedia(noMedia)
        }

        override fun getPathCounts(): List<PathCountEntry> {
            return audioInfoDao.getPathCounts()
        }

        override fun getAudiosByPaths(vararg paths: String?): List<AudioInfo> {
            // Each path is force-unwrapped, so a null element throws a NullPointerException before
            // any query runs.
            return filterValidAudios(audioInfoDao.getAudiosByPaths(*paths.asSequence()
                .map { it!!.lowercase(Locale.ENGLISH) }
                .toList().toTypedArray()))
        }

        override fun updateNoMediaByFolders(noMedia: Int, parentPaths: List<String>): Int {
            return audioInfoDao.updateNoMediaByFolders(
                noMedia,
                parentPaths.asSequence()
                    .map { it.lowercase(Locale.ENGLISH) }
                    .toList())
        }

        override fun searchAudiosByTitle(keyword: String, size: Int): List<AudioInfo> {
            return filterValidAudios(audioInfoDao.searchAudiosByTitle(keyword, size))
        }

        override fun getSortedAudiosAsc(
            minDuration: Long,
            album: String,
            artist: String,
            isHidden: List<Int>,
            sortKey: String,
            size: Int,
            ignoreFolder: List<String>,
            noMedia: List<Int>
        ): List<AudioInfo> {
            return filterValidAudios(
                audioInfoDao.getSortedAudiosAsc(
                    minDuration, album, artist, isHidden, sortKey, size, ignoreFolder.asSequence()
                        .map { it.lowercase(Locale.ENGLISH) }
                        .toList(), noMedia
                )
            )
        }

        override fun getAlbums(minDuration: Long, noMedia: List<Int>): List<AlbumInfo> {
            return audioInfoDao.getAlbums(minDuration, noMedia)
                .onEach {
                    // The placeholder is written into the returned entity itself; the database row
                    // keeps its empty name.
                    if (it.name.isNullOrEmpty()) it.name = "<unknow>"
                }
        }

        override fun getAudioFolder(
            path: String,
            minDuration: Long,
            isHidden: List<Int>,
            ignoreFolder: List<String>,
            noMedia: List<Int>
        ): AudioFolderInfo? {
            return audioInfoDao.getAudioFolder(
                path, minDuration, isHidden,
                ignoreFolder.asSequence()
                    .map { it.lowercase(Locale.ENGLISH) }
                    .toList(), noMedia
            )
        }

        // Before the audio rows are removed, their ids are taken out of the collection cache and
        // their history rows are deleted in batches of 20. The null-asserting map throws on a null
        // element before anything is deleted.
        override fun deleteAudios(vararg audioInfo: AudioInfo?) {
            audioInfo.asSequence()
                .map { it!!.id }
                .toList()
                .chunked(20)
                .forEach {
                    it.toTypedArray().apply {
                        forEach {
                            CollectionPlaylistCache.collectionAudioCache?.remove(it)
                        }
                        // Uses the raw history DAO rather than the wrapper, so the history cache
                        // is not reloaded here and can still hold entries for deleted audios until
                        // the next reload.
                        historyAudioInfoDao.deleteHistoryByAudioIds(*this)
                    }
                }
            audioInfoDao.deleteAudios(*audioInfo)
        }

        override fun getArtists(minDuration: Long, noMedia: List<Int>): List<ArtistInfo> {
            return audioInfoDao.getArtists(minDuration, noMedia)
                .onEach {
                    if (it.name.isNullOrEmpty()) it.name = "<unknow>"
                }
        }

        // The page size passed to the DAO is always 500. With more than 500 rows in the table,
        // size and page are ignored and every batch is fetched and merged.
        override fun getPagedAudiosDesc(
            minDuration: Long,
            isHidden: List<Int>,
            sortKey: String,
            size: Int,
            page: Int,
            ignoreFolder: List<String>,
            noMedia: List<Int>
        ): List<AudioInfo> {
            // countAudios counts the whole table, not rows that match the filters, so it only
            // decides which branch runs.
            return audioInfoDao.countAudios().let {
                // Example: 1200 rows give offsets 0, 500 and 1000, so there are three queries of
                // up to 500 rows each. Their results are joined in order and then validated as one
                // list.
                return@let if (it > 500) {
                    (0 until it step 500)
                        .asSequence()
                        .flatMap { offset ->
                            audioInfoDao.getPagedAudiosDesc(
                                minDuration,
                                isHidden,
                                sortKey,
                                500,
                                offset,
                                ignoreFolder.asSequence()
                                    .map { it.lowercase(Locale.ENGLISH) }
                                    .toList(),
                                noMedia
                            ).asSequence()
                        }
                        .toList().let {
                            return@let filterValidAudios(it)
                        }
                } else {
                    // With 500 rows or fewer, one query runs with limit 500, and page is passed as
                    // the offset.
                    filterValidAudios(
                        audioInfoDao.getPagedAudiosDesc(
                            minDuration,
                            isHidden,
                            sortKey,
                            500,
                            page,
                            ignoreFolder.asSequence()
                                .map { it.lowercase(Locale.ENGLISH) }
                                .toList(),
                            noMedia
                        )
                    )
                }
            }
        }

        override fun getWhitelistAudios(): List<AudioInfo> {
            return audioInfoDao.getWhitelistAudios()
        }

        override fun updateAudios(vararg audioInfo: AudioInfo?): Int {
            return audioInfoDao.updateAudios(*audioInfo)
        }

        override fun getPathByAlbum(album: String): String? {
            return audioInfoDao.getPathByAlbum(album)
        }

        // Only whitelistFolder is lowercased; parentFolder is passed unchanged in both branches.
        override fun getPagedMediaDesc(
            isHidden: List<Int>,
            folderMode: Int,
            parentFolder: List<String>,
            sortKey: String,
            size: Int,
            page: Int,
            minDuration: Long,
            noMedia: List<Int>,
            whitelistFolder: List<String>
        ): List<AudioInfo> {
            return audioInfoDao.countAudios().let {
                return@let if (it > 500) {
                    (0 until it step 500)
                        .asSequence()
                        .flatMap { offset ->
                            audioInfoDao.getPagedMediaDesc(
                                isHidden, folderMode, parentFolder,
                                sortKey, 500, offset, minDuration, noMedia,
                                whitelistFolder.asSequence()
                                    .map { it.lowercase(Locale.ENGLISH) }
                                    .toList()
                            ).asSequence()
                        }
                        .toList().let {
                            return@let filterValidAudios(it)
                        }
                } else {
                    // With 500 rows or fewer, one query runs with limit size and offset 0; page is
                    // not used.
                    filterValidAudios(
                        audioInfoDao.getPagedMediaDesc(
                            isHidden, folderMode, parentFolder,
                            sortKey, size, 0, minDuration, noMedia,
                            whitelistFolder.asSequence()
                                .map { it.lowercase(Locale.ENGLISH) }
                                .toList()
                        )
                    )
                }
            }
        }

        override fun updatePathInfo(oldPath: String, newPath: String, title: String, parentFolder: String): Int {
            // The DAO takes oldPath last, after the new values, so the arguments are reordered
            // here.
            return audioInfoDao.updatePathInfo(newPath, title, parentFolder, oldPath)
        }

        override fun getPagedMediaAsc(
            isHidden: List<Int>,
            folderMode: Int,
            parentFolder: List<String>,
            sortKey: String,
            size: Int,
            page: Int,
            minDuration: Long,
            noMedia: List<Int>,
            whitelistFolder: List<String>
        ): List<AudioInfo> {
            // This branches like getPagedMediaDesc: it fetches in batches of 500 above 500 rows,
            // otherwise it runs one query with limit size and offset 0.
            return audioInfoDao.countAudios().let {
                return@let if (it > 500) {
                    (0 until it step 500)
                        .asSequence()
                        .flatMap { offset ->
                            audioInfoDao.getPagedMediaAsc(
                                isHidden, folderMode, parentFolder, sortKey, 500, offset, minDuration, noMedia,
                                whitelistFolder.asSequence()
                                    .map { it.lowercase(Locale.ENGLISH) }
                                    .toList()
                            ).asSequence()
                        }
                        .toList().let {
                            return@let filterValidAudios(it)
                        }
                } else {
                    filterValidAudios(
                        audioInfoDao.getPagedMediaAsc(
                            isHidden, folderMode, parentFolder, sortKey, size, 0, minDuration,
                            noMedia,
                            whitelistFolder.asSequence()
                                .map { it.lowercase(Locale.ENGLISH) }
                                .toList()
                        )
                    )
                }
            }
        }

        override fun getPagedAudiosAsc(
            minDuration: Long,
            isHidden: List<Int>,
            sortKey: String,
            size: Int,
            page: Int,
            ignoreFolder: List<String>,
            noMedia: List<Int>
        ): List<AudioInfo> {
            return audioInfoDao.countAudios().let {
                // This branches like getPagedAudiosDesc: above 500 rows it merges 500-row batches;
                // otherwise it runs one query with limit 500 and page as the offset.
                return@let if (it > 500) {
                    (0 until it step 500)
                        .asSequence()
                        .flatMap { offset ->
                            audioInfoDao.getPagedAudiosAsc(
                                minDuration,
                                isHidden,
                                sortKey,
                                500,
                                offset,
                                ignoreFolder.asSequence()
                                    .map { it.lowercase(Locale.ENGLISH) }
                                    .toList(),
                                noMedia
                            ).asSequence()
                        }
                        .toList().let {
                            return@let filterValidAudios(it)
                        }
                } else {
                    filterValidAudios(
                        audioInfoDao.getPagedAudiosAsc(
                            minDuration, isHidden, sortKey, 500,
                            page,
                            ignoreFolder.asSequence()
                                .map { it.lowercase(Locale.ENGLISH) }
                                .toList(),
                            noMedia
                        )
                    )
                }
            }
        }
    }

    /**
     * These are read from the shared database instance when the object is first initialized.
     */
    val audioInfoDao =
        MediaDatabase.databaseInstance.audioInfoDao()
    val historyAudioInfoDao =
        MediaDatabase.databaseInstance.historyAudioInfoDao()
    val mp3ConvertInfoDao =
        MediaDatabase.databaseInstance.mp3ConvertInfoDao()

    /**
     * Delegates to reloadHistoryCache.
     */
    fun refreshHistoryCache() {
        reloadHistoryCache()
    }

    /**
     * Rebuilds the cache from the first 50 history rows, then deletes every row from offset 50
     * onward. This keeps the history table at no more than 50 entries in the DAO's order.
     */
    fun reloadHistoryCache() {
        synchronized(historyLock) {
            // associateByTo keeps the last row for each audioId, so duplicate ids collapse to one
            // entry.
            historyInfoCache = historyAudioInfoDao.getHistoryPage(50, 0)
                .associateByTo(mutableMapOf()) { it.audioId }
        }
        // The trimming delete runs outside historyLock; only the cache assignment is guarded.
        historyAudioInfoDao.getHistoryPage(Int.MAX_VALUE, 50)
            .toTypedArray().apply {
                historyAudioInfoDao.deleteHistories(*this)
            }
    }

    /**
     * Splits the list in two by checking each item's path against the paths stored in the database.
     */
    fun <T> List<T>.categoryIsExist(
        getPath: (T) -> String
    ): Pair<List<T>, List<T>> {
        // The existence check queries the audio table's stored paths through getExistingPaths.
        return CommonUtils.partitionByPath(
            this, getPath, audioInfoDao::getExistingPaths
        )
    }

    class Mp3ConvertDaoWrapper : Mp3ConvertDao {

        override fun insert(mp3ConvertInfo: Mp3ConvertInfo) {
            mp3ConvertInfoDao.insert(mp3ConvertInfo)
        }

        override fun findAudioByVideoId(videoId: String): MutableList<AudioInfo> {
            return mp3ConvertInfoDao.findAudioByVideoId(videoId)
        }

        override fun findAll(): MutableList<Mp3ConvertInfo> {
            return mp3ConvertInfoDao.findAll()
        }
    }

    class AudioHistoryDaoWrapper : AudioHistoryDao {

        /**
         * Every history write reloads the cache, which also trims the table back to 50 rows.
         */
        override fun deleteHistoryByAudioIds(vararg audioIds: String): Int {
            val deleted = historyAudioInfoDao.deleteHistoryByAudioIds(*audioIds)
            reloadHistoryCache()
            return deleted
        }

        override fun getHistoryByAudioId(videoId: String): AudioHistoryInfo? {
            return historyAudioInfoDao.getHistoryByAudioId(videoId)
        }

        override fun deleteHistories(vararg historyVideo: AudioHistoryInfo?) {
            historyAudioInfoDao.deleteHistories(*historyVideo)
            refreshHistoryCache()
        }

        override fun getHistoryPage(limit: Int, offset: Int): List<AudioHistoryInfo> {
            return historyAudioInfoDao.getHistoryPage(limit, offset)
        }

        override fun insertHistories(vararg historyVideo: AudioHistoryInfo?) {
            historyAudioInfoDao.insertHistories(*historyVideo)
            reloadHistoryCache()
        }
    }

    /**
     * Returns the rows whose source still exists, in input order. Rows with a null path are
     * dropped without being deleted or reported.
     */
    fun filterValidAudios(list: List<AudioInfo>): MutableList<AudioInfo> {
        val validList = mutableListOf<AudioInfo>()
        val missingList = mutableListOf<AudioInfo>()

        // The collection and history caches are loaded on demand here, so callers need no setup
        // before the first query.
        if (CollectionPlaylistCache.collectionAudioCache == null) {
            CollectionPlaylistCache.initAudioCollection()
        }

        if (historyInfoCache == null) {
            reloadHistoryCache()
        }

        list.forEach { audioInfo ->
            val filePath = audioInfo.path ?: return@forEach

            // For a document URI, a row counts as missing only when the DocumentFile resolves and
            // reports that it does not exist. A null DocumentFile keeps the row.
            if (CommonUtils.isDocumentUri(filePath)) {
                val documentFile = CommonUtils.stringToDocumentFile(filePath)
                if (documentFile != null && !documentFile.exists()) {
                    missingList.add(audioInfo)
                    return@forEach
                }
            } else {
                val file = File(filePath)
                // Content URIs and http URLs are kept without a file check. Only a plain path that
                // is not a regular file goes on to the media store lookup.
                if (!StoragePaths.isContentUri(filePath)
                    && !StoragePaths.isHttpUrl(filePath)
                    && !StoragePaths.isRegularFile(file)
                ) {
                    val mediaId = audioInfo.mediaId
                    // Without a media id the row cannot be re-resolved, so it is collected as
                    // missing, deleted in bulk and reported to the callback.
                    if (mediaId.isNullOrEmpty()) {
                        missingList.add(audioInfo)
                        return@forEach
                    }
                    synchronized(audioLock) {
                        val mediaData = mediaSourceResolver.findById(mediaId, filePath)
                        // If the media store has no entry, or still reports the same path, the
                        // file is treated as gone. The row is deleted at once and is not passed to
                        // missingFilesCallback.
                        if (mediaData == null || mediaData.path == filePath) {
                            audioInfoDao.deleteAudios(audioInfo)
                            return@forEach
                        }
                        // This looks up any row that already holds the new path before this row is
                        // moved onto it.
                        val isExist = audioInfoDao.getAudioByPath(mediaData.path)
                        audioInfo.apply {
                            path = mediaData.path
                            parentFolder = File(mediaData.path).parentFile.absolutePath
                            // Example: "/storage/music/a.mp3" gives the title "a.mp3"; a path
                            // without "/" is used whole as the title.
                            title = if (CommonUtils.isDocumentUri(mediaData.path)) {
                                CommonUtils.stringToDocumentFile(mediaData.path)?.name ?: ""
                            } else
                                mediaData.path.takeIf { it.isNotEmpty() && it.contains("/") }?.substring(
                                    mediaData.path.lastIndexOf("/") + 1
                                ) ?: mediaData.path
                        }
                        audioInfoDao.updateAudios(audioInfo)

                        // After the move two rows would share the path, so the older row that held
                        // it is deleted.
                        if (isExist != null) {
                            audioInfoDao.deleteAudios(isExist)
                        }
                    }
                }
            }

            // A re-pointed row falls through to here and is returned with its updated path.
            audioInfo.apply {
                collectionInfo = CollectionPlaylistCache.collectionAudioCache?.get(id)
                // The cache is non-null here because it was loaded at the start of this call if it
                // was null; audios without history get null.
                historyInfo = historyInfoCache!![id]
            }
            validList.add(audioInfo)
        }

        if (missingList.isNotEmpty()) {
            // All plain missing rows are deleted in one DAO call and then reported to the listener
            // together.
            audioInfoDao.deleteAudios(*missingList.toTypedArray())
            missingFilesCallback?.invoke(missingList)
        }

        return validList
    }

    fun resolveAudioInfo(audioInfo: AudioInfo?): AudioInfo? {
        // Returns null both for a null input and for a row that validation dropped.
        return audioInfo?.let { filterValidAudios(listOf(it)).firstOrNull() }
    }

    /**
     * Builds AudioInfo objects for document files not yet known to the table. It filters in three
     * stages: by URI string, then by the file path derived from the URI, then by parent folder
     * plus title.
     */
    fun collectMediaFolderAudios(
        mediaFolderList: List<MediaFolderScanner.MediaDocumentFileFolder>
    ): List<AudioInfo> {
        return mediaFolderList.flatMap { folder ->
            val nonDupDocFiles = folder.mediaFiles.categoryIsExist {
                it.uri.toString()
            }.first
            val nonDupFiles = nonDupDocFiles.categoryIsExist {
                com.didiglobal.booster.instrument.c.logDebug("x_scoped", "XScopedStorageManager fileApi")
                // A URI that cannot be turned into a path is checked as an empty string.
                FileCompatAPI.uriToPath(it.uri) ?: ""
            }.first
            // The final check calls the raw DAO, so the folder path is not lowercased as it is in
            // the wrapper's getAudioByFolderAndTitle.
            nonDupFiles.map { documentFile ->
                MediaInfoFactory.createAudioInfo(documentFile, null)
            }.filter { newInfo ->
                audioInfoDao.getAudioByFolderAndTitle(
                    newInfo.parentFolder.orEmpty(),
                    newInfo.title.orEmpty()
                ) == null
            }
        }
    }

    /**
     * For plain files, a single check by absolute path decides which files get new AudioInfo
     * objects, and each one carries its folder's hidden flag.
     */
    fun collectFileAudios(mediaFolderList: List<MediaFolderScanner.MediaFileFolder>): List<AudioInfo> {
        return mediaFolderList.flatMap { folder ->
            val nonDupFiles = folder.mediaFiles.categoryIsExist {
                it.absolutePath
            }.first
            nonDupFiles.map {
                MediaInfoFactory.createAudioInfoFromFile(it, folder.isHidden)
            }
        }
    }

    /**
     * Returns new AudioInfo rows built from the first partition, paired with the media store
     * entries of the second partition left untouched.
     */
    fun convertVideoData(mediaVideoDataList: List<MediaStoreAudioSource.MediaAudioData>)
            : Pair<List<AudioInfo>, List<MediaStoreAudioSource.MediaAudioData>> {
        val (localExistList, newDataList) = mediaVideoDataList.categoryIsExist { it.path }
        val listAudioInfo = mutableListOf<AudioInfo>().apply {
            localExistList.forEach {
                // Each row gets a fresh id from MediaConfig.newUuid, so calling this twice on the
                // same input creates distinct ids.
                add(AudioInfo(MediaConfig.newUuid()).apply {
                    path = it.path
                    mediaId = it.mediaId
                    durationTime = it.duration
                    val file = File(it.path)
                    parentFolder = file.parentFile.absolutePath
                    dateModify = it.dateModify
                    size = it.size
                    mimeType = it.mimeType
                    // This is true when the file sits under an external storage root as judged by
                    // ExtFileHelper.
                    isExternalSD =
                        ExtFileHelper.isUnderExternalRoot(file, AppGlobals.context)
                    // The title is derived the same way as in filterValidAudios: the display name
                    // for document URIs, otherwise the text after the last "/".
                    title = if (CommonUtils.isDocumentUri(it.path)) {
                        CommonUtils.stringToDocumentFile(it.path)?.name ?: ""
                    } else
                        it.path.takeIf { it.isNotEmpty() && it.contains("/") }?.substring(
                            it.path.lastIndexOf("/") + 1
                        ) ?: it.path
                    artist = it.artist
                    artistId = it.artistId
                    album = it.album
                    albumId = it.albumId
                    // java.io.File.isHidden checks only the file's own name (a leading dot on
                    // Unix), not its parent folders.
                    isHidden = if (file.isHidden) 1 else 0
                })
            }
        }
        return Pair(listAudioInfo, newDataList)
    }
}
