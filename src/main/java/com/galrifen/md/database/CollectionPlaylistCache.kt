/*
 * Keeps in-memory maps, keyed by videoId, of the cross refs in the video and audio favourites
 * playlists, alongside a PlaylistDao wrapper that writes through to the Room DAO.
 * CachedPlaylistDao updates the matching map before each cross-ref insert or delete for the two
 * favourites ids, and filters or repairs rows on reads. initVideoCollection and
 * initAudioCollection create the favourites playlists if they are absent and fill the maps. Until
 * those calls run, the maps are null and the cache updates are skipped. Reads that return
 * playlists go through clearInvalidLastPlayed, which clears and saves last-played ids that no
 * longer match a cross ref.
 */
package com.galrifen.md.database

import com.galrifen.md.config.MediaConfig
import com.galrifen.md.database.dao.PlaylistDao
import com.galrifen.md.database.dao.VideoCollectionDao
import com.galrifen.md.database.entity.Playlist
import com.galrifen.md.database.entity.PlaylistCrossRef
import com.galrifen.md.database.entity.audio.AudioInfoAndPlayListCrossRef
import com.galrifen.md.database.entity.video.VideoInfoAndPlayListCrossRef
import java.util.concurrent.ConcurrentHashMap

/**
 * Process-wide singleton whose DAO fields are taken from MediaDatabase.databaseInstance when the
 * object is first used.
 */
internal object CollectionPlaylistCache {

    @Volatile
    var collectionVideoCache: MutableMap<String, PlaylistCrossRef>? = null

    /**
     * Plays the same role for the audio favourites playlist and is replaced on every
     * initAudioCollection call.
     */
    @Volatile
    var collectionAudioCache: MutableMap<String, PlaylistCrossRef>? = null

    /**
     * Raw Room DAO: calls made directly on it leave both maps untouched, so favourites writes go
     * through cachedPlaylistDao to keep the maps in step.
     */
    val playlistDao = MediaDatabase.databaseInstance.videoPlaylistDao()

    private val collectionVideoInfoDao = MediaDatabase.databaseInstance.collectionVideoInfoDao()

    val cachedPlaylistDao = CachedPlaylistDao()

    class CachedPlaylistDao : PlaylistDao {

        override fun insertPlaylist(videoPlaylist: Playlist) {
            playlistDao.insertPlaylist(videoPlaylist)
        }

        override fun updatePlaylist(videoPlaylist: Playlist) {
            playlistDao.updatePlaylist(videoPlaylist)
        }

        override fun getPlaylistsByFileType(fileType: Int): List<Playlist> {
            // Playlists whose lastPlayVideoId has no matching cross ref are cleared in place and
            // saved before the list is returned.
            return playlistDao.getPlaylistsByFileType(fileType).also {
                it.clearInvalidLastPlayed()
            }
        }

        override fun updatePlaylists(vararg videoPlaylist: Playlist) {
            playlistDao.updatePlaylists(*videoPlaylist)
        }

        override fun insertCrossRefs(vararg crossRefs: PlaylistCrossRef) {
            // Each ref is routed to the map for its playlistId; refs for other playlists, or for a
            // map that is still null, skip the cache, and a repeated videoId replaces the earlier
            // entry.
            crossRefs.forEach {
                when (it.playlistId) {
                    "collection_palylist_id" -> collectionVideoCache
                    "collection_audio_palylist_id" -> {
                        collectionAudioCache
                    }
                    else -> null
                }?.put(it.videoId, it)
            }
            // The database insert runs after the map update, so if it throws, the map already
            // holds the new refs.
            playlistDao.insertCrossRefs(*crossRefs)
        }

        override fun updatePlayOrder(playlistId: String, videoId: String, playOrder: Int) {
            playlistDao.updatePlayOrder(playlistId, videoId, playOrder)
        }

        override fun getVideosInPlaylist(playlistId: String): List<VideoInfoAndPlayListCrossRef> {
            // Drops rows whose videoInfo VideoRepository.findFirstVideo cannot resolve, so the
            // result can be shorter than the stored cross refs.
            return playlistDao.getVideosInPlaylist(playlistId).filter {
                VideoRepository.findFirstVideo(it.videoInfo) != null
            }
        }

        override fun getAudioInPlaylist(playlistId: String): List<AudioInfoAndPlayListCrossRef> {
            // Same filtering for audio rows, using AudioRepository.resolveAudioInfo.
            return playlistDao.getAudioInPlaylist(playlistId).filter {
                AudioRepository.resolveAudioInfo(it.audioInfo) != null
            }
        }

        override fun findPlaylistById(playlistId: String): Playlist? {
            return refreshPlaylist(playlistDao.findPlaylistById(playlistId))
        }

        override fun findPlaylistByNameAndType(playlistName: String, fileType: Int): Playlist? {
            return refreshPlaylist(playlistDao.findPlaylistByNameAndType(playlistName, fileType))
        }

        override fun getCrossRef(playlistId: String, videoId: String): PlaylistCrossRef? {
            return playlistDao.getCrossRef(playlistId, videoId)
        }

        override fun countByVideoId(fileId: String): Int {
            return playlistDao.countByVideoId(fileId)
        }

        override fun getCrossRefsByPlaylistId(playlistId: String): List<PlaylistCrossRef> {
            return playlistDao.getCrossRefsByPlaylistId(playlistId)
        }

        override fun deleteCrossRefsByPlaylistId(playlistId: String) {
            playlistDao.deleteCrossRefsByPlaylistId(playlistId)
        }

        // The ids are evicted from the matching favourites map first and then deleted from the
        // database; other playlist ids touch only the database.
        override fun deleteVideoCrossRefs(playlist: String, vararg videoIds: String) {
            if (playlist == "collection_palylist_id") {
                videoIds.forEach {
                    collectionVideoCache?.remove(it)
                }
            }
            if (playlist == "collection_audio_palylist_id") {
                videoIds.forEach {
                    collectionAudioCache?.remove(it)
                }
            }
            playlistDao.deleteVideoCrossRefs(playlist, *videoIds)
        }

        override fun deletePlaylist(playlistId: String) {
            playlistDao.deletePlaylist(playlistId)
            playlistDao.deleteCrossRefsByPlaylistId(playlistId)
        }
    }

    /**
     * Guards initVideoCollection; audioCacheLock is separate, so the video and audio inits do not
     * block each other.
     */
    val cacheLock = Any()

    val audioCacheLock = Any()

    fun initVideoCollection() {
        // Double-checked: the unlocked test skips the lock once the map is ready, and the test
        // inside stops a thread that waited while another finished the init.
        if (collectionVideoCache != null) return
        synchronized(cacheLock) {
            if (collectionVideoCache != null) return
            val cache = ConcurrentHashMap<String, PlaylistCrossRef>()
            val playlist = playlistDao.findPlaylistById("collection_palylist_id")
            // Runs only when the favourites playlist row is missing; rows from the old collection
            // table are moved into cross refs, and then that table is emptied.
            if (playlist == null) {
                playlistDao.insertPlaylist(
                    Playlist(
                        id = "collection_palylist_id",
                        name = "My Favorite Videos",
                        cover = "",
                    )
                )
                val collections = arrayListOf<PlaylistCrossRef>()
                val oldDate = (collectionVideoInfoDao as VideoCollectionDao).getAll()
                oldDate.forEach {
                    // Keeps only entries whose video still exists: 3 old rows with 1 missing video
                    // insert 2 cross refs, yet all 3 old rows are deleted.
                    if (VideoRepository.videoProxy.findById(it.videoId) != null) {
                        collections.add(
                            PlaylistCrossRef(
                                playlistId = "collection_palylist_id",
                                videoId = it.videoId,
                                addDate = it.collectionTime
                            )
                        )
                    }
                }
                // Tests the old rows, not the kept ones, so the flag is set even when every video
                // was missing.
                if (oldDate.isNotEmpty()) {
                    MediaConfig.getPreferences().edit().putBoolean("key_has_old_collection", true).apply()
                }
                playlistDao.insertCrossRefs(*collections.toTypedArray())
                (collectionVideoInfoDao as VideoCollectionDao).deleteAll()
            }
            // Loads from the database in both branches, so refs migrated just above are included.
            playlistDao.getCrossRefsByPlaylistId("collection_palylist_id").forEach {
                cache.put(it.videoId, it)
            }
            // Assigned only after filling, so no reader sees a partly built map.
            collectionVideoCache = cache
        }
    }

    /**
     * Affects only the video map, not the database or the audio map; with a null map it does
     * nothing.
     */
    fun evictFromCache(vararg videoIds: String) {
        videoIds.forEach {
            collectionVideoCache?.remove(it)
        }
    }

    fun refreshPlaylist(playlist: Playlist?): Playlist? {
        // A null input returns null at once; otherwise the same instance comes back, possibly with
        // lastPlayVideoId cleared and saved.
        return listOf(playlist ?: return null).clearInvalidLastPlayed().firstOrNull()
    }

    private fun List<Playlist>.clearInvalidLastPlayed(): List<Playlist> {
        val noThisFileLastPlayPlaylist = arrayListOf<Playlist>()
        // Null or empty ids are skipped; an id with no cross ref in its own playlist is set to
        // null on the object itself.
        forEach { playlist ->
            playlist.lastPlayVideoId?.takeIf {
                it.isNotEmpty()
            }?.let {
                val playlistCross = cachedPlaylistDao.getCrossRef(playlist.id, it)
                if (playlistCross == null) {
                    playlist.lastPlayVideoId = null
                    noThisFileLastPlayPlaylist.add(playlist)
                }
            }
        }
        // All changed playlists are written in one batch, and the call is skipped when nothing
        // changed; the receiver list is returned unchanged in order.
        if (noThisFileLastPlayPlaylist.isNotEmpty()) {
            playlistDao.updatePlaylists(*noThisFileLastPlayPlaylist.toTypedArray())
        }
        return this
    }

    fun initAudioCollection() {
        // Unlike the video init there is no early return, so each call rebuilds the map from the
        // database and replaces the previous one.
        synchronized(audioCacheLock) {
            val cache = ConcurrentHashMap<String, PlaylistCrossRef>()
            val playlist = playlistDao.findPlaylistById("collection_audio_palylist_id")
            if (playlist == null) {
                // Created with fileType 1; no old data is migrated for audio.
                playlistDao.insertPlaylist(
                    Playlist(
                        id = "collection_audio_palylist_id",
                        name = "My Favorite Audios",
                        cover = "",
                        fileType = 1,
                    )
                )
            }
            playlistDao.getCrossRefsByPlaylistId("collection_audio_palylist_id").forEach {
                cache.put(it.videoId, it)
            }
            collectionAudioCache = cache
        }

    }
}
