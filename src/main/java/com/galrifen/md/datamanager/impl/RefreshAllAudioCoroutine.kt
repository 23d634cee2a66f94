/*
 * Starts a background job that rescans local audio into the database in two stages and reports the
 * results. The media stage loads media since the stored sync time, inserts and updates rows under
 * the audio lock, saves a new sync time and posts MEDIA_DONE. The folder stage scans storage roots
 * and SAF grants, saves the collected no-media paths, flags folders under them, applies ignore
 * paths and posts ALL_DONE. If enabled is set, the run also sends one batch of library statistics
 * and clears the flag.
 */
package com.galrifen.md.datamanager.impl

import com.didiglobal.booster.instrument.c
import com.galrifen.bs.CommonEnv
import com.galrifen.extfile.ExtFileHelper
import com.galrifen.feature.base.publish.PublishHostLocator
import com.galrifen.feature.xscoped.fas.SAFPermissionSaver
import com.galrifen.md.config.MediaConfig
import com.galrifen.md.config.IgnorePathRegistry as MediaPathConfigs
import com.galrifen.md.constant.MediaType
import com.galrifen.md.constant.ScanStatus
import com.galrifen.md.database.AudioRepository as AudioDbManager
import com.galrifen.md.database.MediaDatabase
import com.galrifen.md.database.CollectionPlaylistCache as PlaylistDbManager
import com.galrifen.md.database.entity.audio.AudioFolderInfo
import com.galrifen.md.repository.NomediaFolderCollector
import com.galrifen.md.utils.StoragePaths
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import java.io.IOException
import java.util.Locale

/**
 * 异步更新本地音频数据到数据库
 */
fun AudioDataManager.asyncRefreshAllAudio(startTime: Long, act: String) {
    // The Job is kept in reportJob so other code can see a refresh is running. GlobalScope means
    // the job is not tied to any lifecycle.
    reportJob = GlobalScope.launch(Dispatchers.IO) {
        playlistStateLiveData.postValue(ScanStatus.REFRESHING)
        // Read before the new sync time is saved, so the final action report's status carries the
        // value from before this run.
        val syncTime = MediaConfig.getSyncTime(MediaType.AUDIO)

        // 更新修改和新增的数据
        val loadMediaStart = System.currentTimeMillis()
        c.logInfo("xmedia", "loadMediaVideoToDb...")
        try {
            repository.migrateIfNeeded()
            val lastSyncTime = MediaConfig.getSyncTime(MediaType.AUDIO)
            // Stored in seconds, not milliseconds, and taken before loading, so media changed
            // during the load is picked up again next time.
            val newSyncTime = System.currentTimeMillis() / 1000
            val mediaList = AudioDbManager.mediaSourceResolver.loadMediaData(lastSyncTime)
                .filter { !MediaPathConfigs.audioFolderConfig.isIgnored(it.path) }
            // The pair's first list is inserted here and reported as the count; its second list
            // has its media ids updated below. Converting and inserting under audioLock keeps them
            // from interleaving with other code that holds the same lock.
            val diff = synchronized(AudioDbManager.audioLock) {
                val result = AudioDbManager.convertVideoData(mediaList)
                if (result.first.isNotEmpty()) {
                    AudioDbManager.audioInfoDaoWrapper.insertAudios(*result.first.toTypedArray())
                }
                result
            }
            if (diff.second.isNotEmpty()) {
                MediaDatabase.databaseInstance.runInTransaction {
                    // A null mediaId is written as an empty string. The transaction applies all
                    // the updates as one unit.
                    diff.second.forEach { AudioDbManager.audioInfoDaoWrapper.updateMediaId(it.mediaId ?: "", it.path) }
                }
            }
            // remember this scan so the next one only queries newer media
            MediaConfig.getEditor()
                .putLong(MediaConfig.getSyncTimeKey(MediaType.AUDIO), newSyncTime)
                .apply()
            PublishHostLocator.getHostBuilder("xmedia_data_to_db")
                .put("act", "media")
                .put("used_time", (System.currentTimeMillis() - loadMediaStart).toString())
                .put("count", diff.first.size.toString())
                .put("type", "audio")
                .setMode(MediaConfig.getReportPercent())
        } catch (e: IOException) {
            c.logError("xmedia", "loadMediaVideoToDb error ", e)
        }
        // Runs even if the media stage failed, so MEDIA_DONE is posted and observers get media
        // before the slower folder scan finishes.
        loadAllAudio()
        c.logInfo("xmedia", "asyncRefreshAllAudio media usetime = ${System.currentTimeMillis() - startTime}")
        playlistStateLiveData.postValue(ScanStatus.MEDIA_DONE)

        // 更新文件夹数据
        val loadFolderStart = System.currentTimeMillis()
        c.logInfo("xmedia", "audio loadAllFolderToDb...")
        repository.migrateIfNeeded()
        val folders = ArrayList<AudioFolderInfo>()
        // Insertion-ordered sets, so a volume path equal to the external storage path is scanned
        // only once and roots are scanned in the order added.
        val noMediaPaths = LinkedHashSet<String>()
        val rootPaths = LinkedHashSet<String>()
        rootPaths.add(ExtFileHelper.externalStoragePath())
        if (CommonEnv.getContext() != null) {
            rootPaths.addAll(StoragePaths.getStorageVolumePaths(CommonEnv.getContext(), 4))
        }
        for (root in rootPaths) {
            // noMediaPaths reaches this code only through the collector, so whatever it gathers
            // during these root scans is what is saved and matched below.
            folders.addAll(repository.loadFolderAudio(root, true, NomediaFolderCollector(repository, mutableListOf(), noMediaPaths)))
        }
        c.logDebug("x_scoped", "XScopedStorageManager sAFPermissionQuery")
        for (entry in SAFPermissionSaver.getAllPermissions().entries) {
            // SAF-granted trees are scanned with no collector, so they never add entries to
            // noMediaPaths.
            folders.addAll(repository.loadFolderAudio(entry.value.toString(), true, null))
        }
        // Total audio across scanned folders for the folder report; a null list counts as zero.
        var folderAudioCount = 0
        for (info in folders) {
            folderAudioCount += info.audioInfoList?.size ?: 0
        }
        MediaConfig.saveStringList("key_no_media_path", noMediaPaths.toList())

        // 标记位于 .nomedia 目录下的文件夹
        AudioDbManager.audioInfoDaoWrapper.updateNoMedia(0)
        // All folders are reset to flag 0 first, so a folder whose no-media parent has disappeared
        // loses its mark.
        val noMediaFolders = ArrayList<String>()
        val allFolders = AudioDbManager.audioInfoDaoWrapper.getVisibleAudioFolders(0L, listOf(0, 1), emptyList(), listOf(0, 1), emptyList())
        for (info in allFolders) {
            val path = info.path
            if (path != null) {
                // Case-insensitive prefix match in the English locale, e.g. folder
                // "/Storage/Music/Live" matches no-media path "/storage/music".
                val noMediaPath = noMediaPaths.find {
                    path.lowercase(Locale.ENGLISH).startsWith(it.lowercase(Locale.ENGLISH))
                }
                if (noMediaPath != null) {
                    noMediaFolders.add(path)
                }
            }
        }
        // Updates go out in batches of at most 20 folder paths per call; 45 matches become calls
        // of 20, 20 and 5.
        for (chunk in noMediaFolders.toList().chunked(20)) {
            AudioDbManager.audioInfoDaoWrapper.updateNoMediaByFolders(1, chunk)
        }
        repository.updateIgnoreList()
        // Passes the paths of the folders fetched above, so ignore defaults are applied against
        // the folder list taken after the rescan.
        MediaPathConfigs.applyDefaultIgnorePaths(
            MediaPathConfigs.defaultAudioIgnorePaths,
            MediaPathConfigs.audioFolderConfig,
            allFolders.mapNotNull { it.path }
        )
        PublishHostLocator.getHostBuilder("xmedia_data_to_db")
            .put("act", "folder")
            .put("used_time", (System.currentTimeMillis() - loadFolderStart).toString())
            .put("count", folderAudioCount.toString())
            .put("type", "audio")
            .setMode(MediaConfig.getReportPercent())

        // Reloaded after the folder stage so its size, the count in the action report, reflects
        // the final database state.
        val audioList = loadAllAudio()
        launchTimedUpdate()
        // Album and artist loading only start when something observes those lists, avoiding work
        // nobody will display.
        if (albumListLiveData.hasObservers()) {
            startScan()
        }
        if (artistListLiveData.hasObservers()) {
            startHistoryLoad()
        }

        // ALL_DONE is posted before reportJob is cleared, so an observer reacting to it may still
        // see the job set.
        playlistStateLiveData.postValue(ScanStatus.ALL_DONE)
        reportJob = null

        c.logInfo("xmedia", "asyncRefreshAllAudio all finish  usetime = ${System.currentTimeMillis() - startTime}")

        PublishHostLocator.getHostBuilder("xmedia_data_action")
            .put("act", act)
            .put("used_time", (System.currentTimeMillis() - startTime).toString())
            .put("count", audioList.size.toString())
            .put("type", "audio")
            .put("status", syncTime.toString())
            .setMode(MediaConfig.getReportPercent())

        // enabled acts as a one-shot switch: it is cleared before reporting, so later refreshes
        // send no statistics until something sets it again.
        val isShouldReport = enabled
        if (isShouldReport) {
            enabled = false

            // 统计数据
            val duration = MediaConfig.getIgnoreDuration()
            // Bucket limits in milliseconds; the when below takes the first limit the duration
            // does not exceed, so 45_000 ms lands in s60 and exactly 10_000 ms in s10.
            val ad10 = 10 * 1000L
            val ad30 = 30 * 1000L
            val ad60 = 60 * 1000L
            val ad10M = 10 * 60 * 1000L
            val ad30M = 30 * 60 * 1000L
            val ad1H = 60 * 60 * 1000L
            val ad2H = 120 * 60 * 1000L

            // Uses the configured ignore duration as its filter and passes a limit of 9999, so the
            // buckets and total cover at most that many audios.
            val allAudios = AudioDbManager.audioInfoDaoWrapper.getPagedAudiosDesc(
                duration, listOf(0, 1), "date_modify", 9999, 0, ArrayList(), ArrayList()
            )

            var s10 = 0
            var s30 = 0
            var s60 = 0
            var s10M = 0
            var s30M = 0
            var s1H = 0
            var s2H = 0
            var bigger2H = 0
            allAudios.forEach { info ->
                when {
                    info.durationTime <= ad10 -> {
                        s10++
                    }
                    info.durationTime <= ad30 -> {
                        s30++
                    }
                    info.durationTime <= ad60 -> {
                        s60++
                    }
                    info.durationTime <= ad10M -> {
                        s10M++
                    }
                    info.durationTime <= ad30M -> {
                        s30M++
                    }
                    info.durationTime <= ad1H -> {
                        s1H++
                    }
                    info.durationTime <= ad2H -> {
                        s2H++
                    }
                    else -> {
                        bigger2H++
                    }
                }
            }

            // These three lists, with the playlists below, are fetched only for their sizes in the
            // statistics reports.
            val allFolderList = repository.getAllFolders()
            val albums = repository.getAlbums()
            val artists = repository.getArtists()

            val allPlaylists = PlaylistDbManager.playlistDao.getPlaylistsByFileType(1)

            PublishHostLocator.getHostBuilder("xmedia_statistics")
                .put("count", "${albums.size}")
                .put("type", "album")
                .setMode(MediaConfig.getReportPercent())

            PublishHostLocator.getHostBuilder("xmedia_statistics")
                .put("count", "${artists.size}")
                .put("type", "artist")
                .setMode(MediaConfig.getReportPercent())

            // Bucket keys map in order: c1 to c4 hold up to 10 s, 30 s, 60 s and 10 min, ext0 to
            // ext2 hold up to 30 min, 1 h and 2 h, and suffix holds anything longer.
            PublishHostLocator.getHostBuilder("xmedia_statistics")
                .put("count", "${allAudios.size}")
                .put("c1","$s10")
                .put("c2","$s30")
                .put("c3","$s60")
                .put("c4","$s10M")
                .put("ext0","$s30M")
                .put("ext1","$s1H")
                .put("ext2","$s2H")
                .put("suffix","$bigger2H")
                .put("type", "audio")
                .setMode(MediaConfig.getReportPercent())

            PublishHostLocator.getHostBuilder("xmedia_statistics")
                .put("count", "${allFolderList.size}")
                .put("type", "audio_folder")
                .setMode(MediaConfig.getReportPercent())
            PublishHostLocator.getHostBuilder("xmedia_statistics")
                .put("count", "${allPlaylists.size}")
                .put("type", "audio_playlist")
                .setMode(MediaConfig.getReportPercent())
        }
    }
}
