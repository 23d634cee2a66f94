/*
 * Builds the local media library configuration and starts the audio, video and pen drive managers
 * with it when the task runs. run() reads folder lists and limits from the
 * "query_sd_files"/"xmedia" config group and sort choices from AudioPreferences. Folder templates
 * are expanded through collectFolderPaths, and sort indexes are mapped through toSortType. The
 * video and audio configs each carry a migration source that turns rows of older databases into
 * migration records, using toVideoInfo for old player rows, and clears those tables in finish().
 * After init, the focus list and report percent are stored in MediaConfig, and a background
 * coroutine puts storage totals into a report builder.
 */
package com.galrifen.player.common.init

import com.didiglobal.booster.instrument.c
import com.google.gson.reflect.TypeToken
import com.galrifen.au.player.room.manager.AudioDatabaseManager
import com.galrifen.bs.CommonEnv
import com.galrifen.extfile.ExtFileHelper
import com.galrifen.feature.base.publish.PublishHostLocator
import com.galrifen.md.config.MediaConfig
import com.galrifen.md.constant.SortType
import com.galrifen.md.database.entity.audio.AudioHistoryInfo
import com.galrifen.md.database.entity.video.VideoCollectionInfo
import com.galrifen.md.database.entity.video.VideoHistoryInfo
import com.galrifen.md.database.entity.video.VideoInfo
import com.galrifen.md.datamanager.impl.AudioDataManager
import com.galrifen.md.datamanager.impl.VideoDataManager
import com.galrifen.md.migrate.LegacyMigrateSource
import com.galrifen.md.migrate.MigrateAudioHistory
import com.galrifen.md.migrate.MigrateAudioPlaylist
import com.galrifen.md.migrate.MirgrateCrossRef as MigrateCrossRef
import com.galrifen.md.migrate.MirgrateMp3ConvertInfo as MigrateMp3ConvertInfo
import com.galrifen.md.migrate.MigrateSource
import com.galrifen.md.migrate.MigrateVideoCollection
import com.galrifen.md.migrate.MigrateVideoHistory
import com.galrifen.md.pendrive.impl.PenDriveManager
import com.galrifen.md.publish.XMediaConfig
import com.galrifen.md.utils.StoragePaths
import com.galrifen.pl.base.utils.AudioPreferences
import com.galrifen.pl.base.utils.FileUtils
import com.galrifen.pl.ui.PlayerVideoInfo
import com.galrifen.pl.ui.room.manager.RoomDatabaseManager as PlayerDatabaseManager
import com.galrifen.pl.ui.utils.setHeader
import com.galrifen.pl.ui.utils.setPageUrl
import com.galrifen.pl.ui.utils.setParseFid
import com.galrifen.pl.ui.utils.setReferrer
import com.galrifen.pl.ui.utils.setSiteInfo
import com.galrifen.player.common.alpha.BaseTask
import com.galrifen.player.helper.DownloadPathHelper
import com.galrifen.player.music.data.entity.Mp3ConvertInfo
import com.galrifen.player.room.manager.DatabaseManager
import com.galrifen.player.utils.PrivacyFileHelper
import com.galrifen.recg.publish.RecgFacade
import com.redefine.stringprog.ext.StringExt
import java.io.File
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.Dispatchers

class XMediaTask : BaseTask("MediaDataTask", true) {

    private val logTag = "XMediaTask"

    companion object {
        /**
         * Shared by the video and audio "no exist" listeners, so an event of either kind moves the
         * 30,000 ms window for both.
         */
        private var lastLogTime = 0L
    }

    /**
     * Converts an old player record into a VideoInfo whose history carries the playback position,
     * play time, subtitle settings, decoder and track choices. A null videoId becomes "", and the
     * history uses that same id.
     */
    fun toVideoInfo(info: PlayerVideoInfo): VideoInfo {
        val videoInfo = VideoInfo("")
        videoInfo.id = info.videoId ?: ""
        // The result has no file or audio path. getFileMigrations pairs the history with a path it
        // resolves separately.
        videoInfo.audioPath = null
        videoInfo.durationTime = info.durationTime
        videoInfo.historyInfo = VideoHistoryInfo(
            videoId = videoInfo.id,
            currentPos = info.currentPosition,
            playTime = info.playTime,
            subbtitlePath = info.subtitlePath,
            subbtitleOffset = info.subtitleOffset,
            subbtitleTextSize = info.subtitleTextSize,
            subttitleColor = info.subtitleColor,
            subtitleBackgroundColor = info.subtitleBackgroundColor,
            subtitleTextAlign = info.subtitleTextAlignment,
            subtitleTextPosition = info.subtitleTextPosition,
            subtitleBottomFactor = info.subtitleBottomFactor,
            videoMode = info.videoMode,
            decoderType = info.decoderType,
            selectSubtitleIdOrPath = info.selectedSubtitleIdOrPath,
            audioTrackId = info.audioTrackId,
            positionKeyValue = null,
            commonExt = info.commonExt
        )
        videoInfo.path = null
        videoInfo.setSiteInfo(info.siteInfo)
        videoInfo.setReferrer(info.referrer)
        videoInfo.setPageUrl(info.pageUrl)
        videoInfo.setParseFid(info.parseFid)
        videoInfo.setHeader(info.header)
        // Play speed is always reset to "1.0" rather than taken from the old record.
        videoInfo.getExtMapInfo()["key_ext_play_speed"] = 1.0f.toString()
        return videoInfo
    }

    // Expands the {#Root} placeholder of each folder against every storage root
    fun collectFolderPaths(folderList: List<String>): MutableSet<String> {
        // A set, so a folder reached from two roots that resolve to the same path is kept once.
        val folders = mutableSetOf<String>()
        // The primary external storage path comes first, followed by every root reported for the
        // context. Each template is tried against each of them.
        val mountPaths = mutableListOf<String>().apply {
            add(ExtFileHelper.externalStoragePath())
            addAll(ExtFileHelper.getExternalRoots(CommonEnv.getContext()))
        }
        // Entries without the {#Root} placeholder are dropped entirely, so the video default
        // listOf("") yields an empty set.
        mountPaths.forEach { path ->
            folderList.forEach { ignoreFolder ->
                if (ignoreFolder.contains("{#Root}")) {
                    // E.g. "{#Root}/Music/" with root "/storage/emulated/0" gives
                    // "/storage/emulated/0/Music/", and the trailing separator is trimmed below.
                    var item = ignoreFolder.replace("{#Root}", path)
                    val separator = File.separator
                    if (item.endsWith(separator)) {
                        item = item.substring(0, item.length - separator.length)
                    }
                    folders.add(item)
                }
            }
        }
        return folders
    }

    // Maps the stored sort index to a sort type
    fun toSortType(sortType: Int): SortType = when (sortType) {
        // Only 0, 1 and 2 have their own case. Any other value, such as 3 or -1, falls to LENGTH.
        0 -> SortType.CREATE_TIME
        1 -> SortType.NAME
        2 -> SortType.SIZE
        else -> SortType.LENGTH
    }

    /**
     * Every setting is read with a default, and the value is also replaced by that default when
     * the read returns null.
     */
    override fun run() {
        val focusConfig = RecgFacade.getConfig("query_sd_files", "xmedia")
        // The single default focus entry is produced by StringExt.decode at runtime.
        val focusDefault = listOf(StringExt.decode("|\$Sppu~0WjeNbuf"))
        val focusFolder = focusConfig.getObjectOfType<List<String>>(
            "focus_folder", object : TypeToken<List<String>>() {}.type, focusDefault
        ) ?: focusDefault

        val ignoreVideoConfig = RecgFacade.getConfig("query_sd_files", "xmedia")
        // This default has no placeholder, so it expands to no ignored video folders at all.
        val ignoreVideoDefault = listOf("")
        val ignoreVideoFolder = ignoreVideoConfig.getObjectOfType<List<String>>(
            "ignore_video_folder", object : TypeToken<List<String>>() {}.type, ignoreVideoDefault
        ) ?: ignoreVideoDefault

        val ignoreAudioConfig = RecgFacade.getConfig("query_sd_files", "xmedia")
        val ignoreAudioDefault =
            listOf("{#Root}/WhatsApp/Media/WhatsApp Voice Notes")
        val ignoreAudioFolder = ignoreAudioConfig.getObjectOfType<List<String>>(
            "ignore_audio_folder", object : TypeToken<List<String>>() {}.type, ignoreAudioDefault
        ) ?: ignoreAudioDefault

        // File system types passed to PenDriveManager.init. Config can replace the whole list.
        val fsDefault = listOf(
            "ext", "ext2", "ext3", "ext4", "fat", "fat12", "fat16", "fat32", "vfat", "ffs",
            "hfs", "hpfs", "jfs", "ltfs", "lustre", "lustre", "ocfs", "ocfs2", "pramfs"
        )
        val fsConfig = RecgFacade.getConfig("query_sd_files", "xmedia")
        val fileSystem = fsConfig.getObjectOfType<List<String>>(
            "file_system", object : TypeToken<List<String>>() {}.type, fsDefault
        ) ?: fsDefault

        val ignoreVideoFolders = collectFolderPaths(ignoreVideoFolder)
        val ignoreAudioFolders = collectFolderPaths(ignoreAudioFolder)

        // 焦点文件夹
        val focusFolders = collectFolderPaths(focusFolder)
        // The focus list holds the expanded templates, the download path and an app-named folder
        // under external storage.
        val context = CommonEnv.getContext()
        focusFolders.add(DownloadPathHelper.getDownloadPath(context))

        val basePath = ExtFileHelper.externalStoragePath()
        val appName = context.applicationInfo.loadLabel(context.packageManager).toString()
        // The folder is created when missing. The result of mkdirs is not checked, so its path is
        // added either way.
        val newDownloadDirectory = File(basePath, appName).also {
            if (!it.exists()) {
                it.mkdirs()
            }
        }
        focusFolders.add(newDownloadDirectory.absolutePath)
        // Passed as defaultIgnoreHideFolder. A fixed document-tree URI is used only when the
        // privacy helper has no folder paths.
        val visibleVideoFolderUris = mutableListOf<String>().apply {
            addAll(PrivacyFileHelper.privacyVideoFolder.folderPaths)
            if (this.isEmpty()) {
                add("content://com.android.externalstorage.documents/tree/primary%3ADocuments%2FPLAYit/document/primary%3ADocuments%2FPLAYit%2Fp%2Fr%2Fi%2Fv%2Fa%2Fc%2Fy")
            }
        }

        val reportConfig = RecgFacade.getConfig("query_sd_files", "xmedia")
        // Defaults to 1. It is copied into MediaConfig and passed to setMode of the storage report
        // builder.
        val reportPercent = reportConfig.getInt("report_percent", 1)

        // With no stored preference, the index 0 gives CREATE_TIME, and descending order is used.
        val xVideoSortOptions = toSortType(AudioPreferences.getInt("video_sort_type", 0))
        val xVideoSortOrder = AudioPreferences.getBoolean("video_sort_desc", true)
        val xConfig2 = RecgFacade.getConfig("query_sd_files", "xmedia")
        // Defaults of 6 for max_folder_level and 100 for max_filter, passed as the depth and the
        // ignore-scan-dir number.
        val xVideoMaxDepth = xConfig2.getInt("max_folder_level", 6)
        val xConfig3 = RecgFacade.getConfig("query_sd_files", "xmedia")
        val xVideoMaxCount = xConfig3.getInt("max_filter", 100)

        // Hidden folders are ignored for video, but .nomedia folders are not, unlike the audio
        // config.
        val xVideoConfig = XMediaConfig.VideoConfig(
            defaultSortType = xVideoSortOptions,
            defaultIsDesc = xVideoSortOrder,
            defaultMaxDepth = xVideoMaxDepth,
            defaultIgnoreScanDirNum = xVideoMaxCount,
            defaultIsIgnoreHide = true,
            defaultIgnoreNoMedia = false,
            defaultFocusFolderPath = focusFolders.toList(),
            defaultIgnoreHideFolder = visibleVideoFolderUris,
            onVideoNoExistListener = {
                c.logDebug(logTag, "video no exist-------->")
                if (System.currentTimeMillis() - lastLogTime > 30_000) {
                    // Moved forward only when more than 30,000 ms have passed. Calls within that
                    // window take the other branch and leave it unchanged.
                    lastLogTime = System.currentTimeMillis()
                } else {
                    c.logDebug(logTag, "video log block-------->")
                }
            },
            onMigrateListener = object : LegacyMigrateSource {
                // Reads every old player row and resolves a path for each, keeping only rows with
                // a non-empty path.
                override fun getFileMigrations(): List<MigrateVideoHistory> {
                        val list = mutableListOf<MigrateVideoHistory>()
                        try {
                            val historyDao = PlayerDatabaseManager.getInstance().localVideoDao
                                ?: return emptyList()
                            historyDao.all.forEach { v ->
                                val videoId = v?.videoId?.toLongOrNull()
                                // A numeric id such as "42" is looked up with findByVideoId(42). A
                                // non-numeric id is treated as the path itself.
                                val path = if (videoId != null) {
                                    DatabaseManager.getInstance().localVideoDao.findByVideoId(videoId)?.path
                                } else {
                                    v.videoId
                                }
                                if (!path.isNullOrEmpty()) {
                                    // toVideoInfo always sets historyInfo, so the empty fallback
                                    // only guards the nullable type.
                                    val historyInfo = toVideoInfo(v).historyInfo
                                        ?: VideoHistoryInfo("")
                                    list.add(
                                        MigrateVideoHistory(
                                            path,
                                            historyInfo
                                        )
                                    )
                                }
                            }
                        } catch (e: Error) {
                            // Only Error is caught here, and it discards every row gathered so
                            // far.
                            c.logError(logTag, "migrateHistoryList exception", e)
                            return emptyList()
                        }
                        return list
                    }

                override fun start() {
                }

                // Deletes the collection rows and old player rows that both migration getters
                // read, so data not yet read by then is lost.
                override fun finish() {
                    try {
                        DatabaseManager.getInstance().videoCollectionDao?.deleteAll()
                        PlayerDatabaseManager.getInstance().localVideoDao?.deleteAll()
                    } catch (e: Error) {
                        c.logError(logTag, "onMigrateFinish exception", e)
                    }
                }

                override fun getBackupMigrations(): List<MigrateVideoCollection> {
                    return try {
                        // A row with a null path becomes "", and a missing collection time becomes
                        // the current time. A missing DAO gives an empty list.
                        DatabaseManager.getInstance().videoCollectionDao?.all?.map {
                            MigrateVideoCollection(
                                it?.path ?: "",
                                VideoCollectionInfo(
                                    "",
                                    it?.collectionTime ?: System.currentTimeMillis()
                                )
                            )
                        }
                            ?: emptyList()
                    } catch (e: Error) {
                        c.logError(logTag, "migrateCollectionList exception", e)
                        emptyList()
                    }
                }
            },
            defaultIgnoreVideoFolderList = ignoreVideoFolders.toList()
        )

        // Same defaults as video: index 0 maps to CREATE_TIME, and descending is true.
        val xAudioSortOptions = toSortType(AudioPreferences.getInt("audio_sort_type", 0))
        val xAudioSortOrder = AudioPreferences.getBoolean("audio_sort_desc", true)
        // audio_max_folder_level, default 6, is the maximum depth.
        val xAudioDepth = RecgFacade.getConfig("query_sd_files", "xmedia")
            .getInt("audio_max_folder_level", 6)
        // audio_max_filter, default 100, is passed as defaultIgnoreScanDirNum, not as a depth.
        val xAudioMaxDepth =
            RecgFacade.getConfig("query_sd_files", "xmedia").getInt(
                "audio_max_filter",
                100
            )

        // audio_druation, default 30, becomes defaultIgnoreSecondDuration.
        val xAudioDuration =
            RecgFacade.getConfig("query_sd_files", "xmedia").getLong(
                "audio_druation",
                30
            )
        // Both hidden and .nomedia folders are ignored for audio, and no hidden folder is
        // exempted.
        val xAudioConfig = XMediaConfig.AudioConfig(
            defaultSortType = xAudioSortOptions,
            defaultIsDesc = xAudioSortOrder,
            defaultMaxDepth = xAudioDepth,
            defaultIgnoreScanDirNum = xAudioMaxDepth,
            defaultIsIgnoreHide = true,
            defaultIgnoreNoMedia = true,
            defaultIgnoreSecondDuration = xAudioDuration,
            defaultIgnoreHideFolder = listOf(),
            onAudioNoExistListener = {
                c.logDebug(logTag, "audio no exist-------->")
                if (System.currentTimeMillis() - lastLogTime > 30_000) {
                    lastLogTime = System.currentTimeMillis()
                } else {
                    c.logDebug(logTag, "video log block-------->")
                }
            },
            defaultIgnoreAudioFolderList = ignoreAudioFolders.toList(),
            onAudioMigrateListener = object : MigrateSource {
                // Keeps history rows with a non-empty path and their start time. On an Exception,
                // it returns the rows collected before the failure.
                override fun getAudioMigrations(): List<MigrateAudioHistory> {
                        val list = mutableListOf<MigrateAudioHistory>()
                        try {
                            AudioDatabaseManager.getInstance().historyDao.allHistory.forEach {
                                if (!it.path.isNullOrEmpty()) {
                                    list.add(MigrateAudioHistory(it.path!!, AudioHistoryInfo("", it.startTime)))
                                }
                            }
                        } catch (e: Exception) {
                            c.logError(
                                logTag,
                                "migrateHistoryList error, e:" + e
                            )
                        }
                        return list
                    }

                override fun getVideoMigrations(): List<MigrateMp3ConvertInfo> {
                        // A failing read yields an empty list, so nothing is migrated.
                        val list = try {
                            DatabaseManager.getInstance().mp3ConvertInfoDao.all
                        } catch (e: Exception) {
                            c.logError(logTag, "migrateMp3ConverList error, e:" + e)
                            emptyList<Mp3ConvertInfo>()
                        }
                        return list.map {
                            // The audio row must exist and have a path, or the entry is dropped
                            // via the null that mapNotNull removes.
                            val path = DatabaseManager.getInstance().audioInfoDao.findById(it.audioId)
                                ?: return@map null
                            // A non-numeric videoId looks up id 0L. A missing video row leaves the
                            // entry in place with "" as the video path.
                            val videoPath = DatabaseManager.getInstance().localVideoDao.findByVideoId(
                                it.videoId.toLongOrNull() ?: 0L
                            )?.path ?: ""
                            MigrateMp3ConvertInfo(videoPath, path.path ?: return@map null, it.addDate)
                        }.mapNotNull { it }
                    }
                // Playlist ids 1 and 2 are skipped, and id 3 becomes the collection. Every other
                // playlist migrates with sortType 5 and descending order.
                override fun getPlaylistMigrations(): List<MigrateAudioPlaylist> {
                        val list = mutableListOf<MigrateAudioPlaylist>()
                        try {
                            DatabaseManager.getInstance().playlistDao.all.forEach {
                                if (it.id != 1L && it.id != 2L) {
                                    val crossRefs = mutableListOf<MigrateCrossRef>()
                                    val item = MigrateAudioPlaylist(
                                        name = it.name,
                                        cover = it.cover,
                                        dateAdd = it.dateAdd,
                                        sortType = 5,
                                        isDesc = true,
                                        lastPlayVideoId = null,
                                        description = it.description,
                                        audioList = crossRefs
                                    )
                                    if (it.id == 3L) {
                                        item.isCollection = true
                                    }

                                    // Join rows whose audio row is missing, or has a null path,
                                    // are skipped through return@let. Others keep their add date
                                    // and play order.
                                    DatabaseManager.getInstance().playlistAudioJoinDao
                                        .getByPlaylistId(it.id).forEach { j ->
                                            DatabaseManager.getInstance().audioInfoDao.findById(j.audioId)
                                                ?.let { a ->
                                                    crossRefs.add(
                                                        MigrateCrossRef(
                                                            a.path ?: return@let,
                                                            j.addDate,
                                                            j.playOrder
                                                        )
                                                    )
                                                }
                                        }

                                    // The item holds crossRefs by reference, so the entries added
                                    // above go with it.
                                    list.add(item)
                                }
                            }
                        } catch (e: Exception) {
                            c.logError(logTag, "migratePlaylist error, e:" + e)
                        }
                        return list
                    }

                // Runs asynchronously on GlobalScope. It maps the stored playing playlist id
                // before deleting the old playlists, because the name lookup still needs the old
                // row.
                override fun finish() {
                    GlobalScope.launch {
                        try {
                            val oldId = AudioPreferences.getLong("playing_playlist_id")
                            // 0L is treated as no stored playlist, and the preference is left
                            // untouched.
                            if (oldId != 0L) {
                                val newId = when (oldId) {
                                    1L -> "all_playlist_id"
                                    2L -> "recent_playlist_id"
                                    3L -> "collection_audio_palylist_id"
                                    else -> {
                                        val oldPlaylist = DatabaseManager.getInstance().playlistDao
                                            .getById(oldId)
                                        if (oldPlaylist != null) {
                                            AudioDataManager.getInstance()
                                                .queryPlaylistByName(oldPlaylist.name)?.id ?: ""
                                        } else {
                                            ""
                                        }
                                    }
                                }
                                AudioPreferences.putString("playing_playlist_id", newId)
                            }
                            // Old audio history and playlists are cleared only after the id is
                            // remapped. Any Exception skips the remaining steps.
                            AudioDatabaseManager.getInstance().historyDao.deleteAllHistory()
                            DatabaseManager.getInstance().playlistDao.deleteAll()
                        } catch (e: Exception) {
                            c.logError(logTag, "onMigrateFinish error, e:" + e)
                        }
                    }
                }

                override fun start() {
                }
            }
        )

        val mediaDataConfig = XMediaConfig(
            reportPercent = reportPercent,
            videoConfig = xVideoConfig,
            audioConfig = xAudioConfig
        )
        // 保存配置，方便其他模块获取读取聚合本地媒体库的配置
        MediaConfig.reportPercent = mediaDataConfig.reportPercent
        // The report percent is stored both in memory and in MediaConfig's preference editor.
        MediaConfig.getEditor().apply {
            putInt("key_report_percent", mediaDataConfig.reportPercent)
            apply()
        }

        // Both data managers receive the same combined config, built before either is started.
        AudioDataManager.getInstance().init(context, mediaDataConfig)

        VideoDataManager.init(context, mediaDataConfig)
        val penDriveManager = PenDriveManager
        penDriveManager.init(context, fileSystem)

        // The focus list is saved both as a stored string list and as an in-memory copy after the
        // managers are initialised.
        val focus = focusFolders.toList()
        MediaConfig.saveStringList("key_focus", focus)
        MediaConfig.focusKeys = ArrayList(focus)

        // Runs on the IO dispatcher without waiting, so run() returns before the storage figures
        // are gathered.
        GlobalScope.launch(Dispatchers.IO) {
            val storagePath = File(ExtFileHelper.externalStoragePath())
            val sdCards: List<String> = ArrayList(StoragePaths.getStorageVolumePaths(CommonEnv.getContext(), 4))

            val internalStorage = FileUtils.getTotalStorageGb(storagePath)

            val hostBuilder = PublishHostLocator.getHostBuilder("storage_use").apply {
                put("internal_storage", internalStorage.toString())
                // Used space is total minus free, in the same units FileUtils returns.
                put("internal_used", (internalStorage - FileUtils.getFreeStorageGb(storagePath)).toString())
                // Only the first storage volume path is reported. With none, the sd keys are not
                // added.
                if (sdCards.isNotEmpty()) {
                    val file = File(sdCards[0])
                    val sdStorage = FileUtils.getTotalStorageGb(file)
                    put("sd_storage", sdStorage.toString())
                    put("sd_used", (sdStorage - FileUtils.getFreeStorageGb(file)).toString())
                }
            }
            hostBuilder.setMode(reportPercent)
        }
    }
}
