/*
 * Holds the in-memory playlist state for the music UI and builds LiveData for the UI from
 * AudioDataManager sources. The lazily created mediator attaches the playlist, recent and
 * all-audio sources. buildPlaylists merges the playlists, recentAudios and allAudios fields into
 * uiPlaylists, putting the two synthetic playlists first. Per-playlist LiveData rely on
 * PlaylistObserver, which reads back uiPlaylists through findCachePlaylistById. The history
 * helpers delete or reinsert play records on IO and then reload history.
 */
package com.galrifen.player.music.data

import android.provider.MediaStore
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import com.veltetor.videoplaymd.R
import com.galrifen.bs.CommonEnv
import com.galrifen.dl.publish.DownloadManager
import com.galrifen.media.MediaScope
import android.app.Activity
import com.galrifen.md.database.AudioRepository
import com.galrifen.md.database.entity.Playlist
import com.galrifen.md.database.entity.audio.AudioHistoryInfo
import com.galrifen.md.database.entity.audio.AudioInfo
import com.galrifen.md.datamanager.impl.AudioDataManager
import com.galrifen.player.music.data.entity.UIAudioInfo
import com.galrifen.player.music.data.entity.UIPlaylist
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import unnamed.SongListObserver

object UIAudioRepository {
    @JvmField val instance = this

    /**
     * Returns the matching entry of the last built uiPlaylists without a thread switch. Otherwise
     * it passes the id to getPlaylistByName on IO and converts the result, giving null when
     * nothing is found.
     */
    suspend fun findCachePlaylistById(playlistId: String): UIPlaylist? {
        uiPlaylists.find {
            it.playlist?.id == playlistId
        }?.apply {
            return this
        }
        return withContext(Dispatchers.IO) {
            AudioDataManager.getPlaylistByName(playlistId).toUIPlaylist()
        }
    }

    /**
     * buildPlaylists must contain all of these ids before it publishes. It creates the first two
     * itself; the third has to come from the stored playlists.
     */
    private val specialPlaylistIds =
        listOf("all_playlist_id", "recent_playlist_id", "collection_audio_palylist_id")

    /**
     * Projection of MediaStore.Audio.Media columns; a cursor built from it returns the columns in
     * this order.
     */
    val audioProjection = arrayOf(
        MediaStore.Audio.Media._ID,
        MediaStore.Audio.Media.DISPLAY_NAME,
        MediaStore.Audio.Media.DATA,
        MediaStore.Audio.Media.SIZE,
        MediaStore.Audio.Media.DURATION,
        MediaStore.Audio.Media.DATE_ADDED,
        MediaStore.Audio.Media.DATE_MODIFIED,
        MediaStore.Audio.Media.ARTIST_ID,
        MediaStore.Audio.Media.ARTIST,
        MediaStore.Audio.Media.ALBUM,
        MediaStore.Audio.Media.ALBUM_ID,
        MediaStore.Audio.Media.MIME_TYPE
    )

    /**
     * Sources attach on the first getLivePlaylistList() call. Playlist-list changes are kept and the
     * playlists rebuilt (AudioListCacheObserver); each playlist's audio list is then written back
     * through updateAudioList on MediaScope.
     */
    private val livePlaylistListData: MediatorLiveData<List<UIPlaylist>> by lazy {
        MediatorLiveData<List<UIPlaylist>>().apply {
            addSource(AudioDataManager.getPlaylistList()) {
                // The raw list reaches the cache observer synchronously, before any database write
                // is launched.
                AudioListCacheObserver.INSTANCE.onChanged(it)
                // The writes are moved into a coroutine so the main-thread LiveData callback does
                // not wait on them. There is one update per playlist.
                MediaScope.getScope().launch {
                    it.forEach { playlist ->
                        AudioDataManager.updateAudioList(playlist.id, playlist.audioList)
                    }
                }
            }
            //observe recent song list
            addSource(AudioDataManager.observeAudioList(), SongListObserver.RECENT_AUDIOS)
            //observe all song list
            addSource(AudioDataManager.getAllAudioLiveData(), SongListObserver.ALL_AUDIOS)
        }
    }

    /**
     * buildPlaylists replaces this as a whole rather than mutating it.
     */
    var uiPlaylists = listOf<UIPlaylist>()
    @JvmField var playlists = listOf<Playlist>()
    @JvmField var recentAudios = listOf<AudioInfo>()
    @JvmField var allAudios = listOf<AudioInfo>()
    /**
     * Filled in when buildPlaylists or toUIPlaylist meets the collection playlist. It stays null
     * until then.
     */
    var collectionAudioList: List<AudioInfo>? = null

    /**
     * Example: with three stored playlists, one of them the collection playlist, combine holds
     * five entries: all, recent, then the three in stored order.
     */
    fun buildPlaylists() {
        val combine = mutableListOf<UIPlaylist>()
        combine.add(UIPlaylist(Playlist().apply {
            id = "all_playlist_id"
            name = CommonEnv.getContext().getString(R.string.am)
            description = CommonEnv.getContext().getString(R.string.uo)
            // A copy, so the playlist keeps this snapshot even if the list behind allAudios
            // changes later.
            audioList = allAudios.toList()
        }).apply { audioCount = allAudios.size })

        combine.add(UIPlaylist(Playlist().apply {
            id = "recent_playlist_id"
            name = CommonEnv.getContext().getString(R.string.vg)
            description = CommonEnv.getContext().getString(R.string.uq)
            audioList = recentAudios.toList()
        }).apply { audioCount = recentAudios.size })

        playlists.forEach {
            val uiPlaylist = UIPlaylist(it)
            uiPlaylist.audioCount = it.audioList?.size ?: 0
            // Localized strings overwrite the name and description on the Playlist object itself,
            // so its UIPlaylist shows them too.
            if (it.id == "collection_audio_palylist_id") {
                it.name = CommonEnv.getContext().getString(R.string.f6)
                it.description = CommonEnv.getContext().getString(R.string.up)
                collectionAudioList = it.audioList ?: mutableListOf()
            }

            combine.add(uiPlaylist)
        }

        uiPlaylists = combine.toList()

        // only publish once all special playlists are present
        if (combine.map { it.playlist!!.id }.containsAll(specialPlaylistIds)) {
            // postValue lets this run off the main thread. This call also creates the lazy
            // mediator and attaches its sources.
            getLivePlaylistList().postValue(combine)
        }
    }

    fun getLivePlaylistList(): MediatorLiveData<List<UIPlaylist>> {
        return livePlaylistListData
    }

    fun trimCustomCover(cover: String): String {
        // Cuts at the first occurrence of the marker. For example, "a/b/custom_cover1" becomes
        // "a/b/", and a string that starts with the marker becomes empty.
        return if (cover.contains("custom_cover")) {
            val endIndex = cover.indexOf("custom_cover")
            cover.substring(0, endIndex)
        } else {
            cover
        }
    }

    fun isSpecialPlaylist(playlistId: String): Boolean {
        return specialPlaylistIds.contains(playlistId)
    }

    fun getPlaylistLiveData(playlistId: String): LiveData<UIPlaylist?> {
        // The all and recent ids reuse the global sources. Any other id, including the collection
        // one, watches that playlist's own list.
        val source = when (playlistId) {
            "all_playlist_id" -> {
                AudioDataManager.getAllAudioLiveData()
            }
            "recent_playlist_id" -> {
                AudioDataManager.observeAudioList()
            }
            else -> {
                AudioDataManager.getPlaylistVideoList(playlistId)
            }
        }
        // Each call builds a new mediator with its own PlaylistObserver.
        val playlistListData = MediatorLiveData<UIPlaylist?>().apply {
            addSource(source, PlaylistObserver(playlistId, this))
        }
        return playlistListData
    }

    fun toUIAudioInfo(audioInfo: AudioInfo): UIAudioInfo {
        return UIAudioInfo().also { it.audioInfo = audioInfo }
    }

    fun toUIAudioInfoList(list: List<AudioInfo>): List<UIAudioInfo> {
        return list.map {
            UIAudioInfo().apply { audioInfo = it }
        }
    }

    /**
     * Declared inside the object, so callers outside it need with(UIAudioRepository), as in
     * PlaylistObserver. A null receiver gives null.
     */
    fun Playlist?.toUIPlaylist(): UIPlaylist? {
        val playlist = this ?: return null
        return UIPlaylist(playlist).apply {
            audioCount = playlist.audioList?.size ?: 0

            // Same collection handling as in buildPlaylists, including the refresh of
            // collectionAudioList.
            if (playlist.id == "collection_audio_palylist_id") {
                playlist.name = CommonEnv.getContext().getString(R.string.f6)
                playlist.description = CommonEnv.getContext().getString(R.string.up)
                collectionAudioList = playlist.audioList ?: mutableListOf()
            }
        }
    }

    /**
     * The play records (history rows) of one audio, so that they can be put back after a rename.
     */
    suspend fun findRecordAudioList(audioId: String): List<AudioHistoryInfo> = withContext(Dispatchers.IO) {
        // Holds at most one record; a null result from the DAO gives an empty list.
        listOfNotNull(AudioRepository.historyDaoWrapper.getHistoryByAudioId(audioId))
    }

    suspend fun removeRecordAudio(activity: Activity, records: List<AudioHistoryInfo>) = withContext(Dispatchers.IO) {
        // The spread turns the list into the DAO's vararg. History is reloaded afterwards so its
        // observers see the deletion.
        AudioRepository.historyDaoWrapper.deleteHistories(*records.toTypedArray())
        AudioDataManager.loadHistoryAudioList()
    }

    suspend fun recoveryRecordAudioList(records: List<AudioHistoryInfo>) = withContext(Dispatchers.IO) {
        // Reinserts the same rows, for example after a rename, then reloads history.
        AudioRepository.historyDaoWrapper.insertHistories(*records.toTypedArray())
        AudioDataManager.loadHistoryAudioList()
    }

    /**
     * Created on first access. Download tasks and the audio file list both feed the same LiveData,
     * through two separate observers.
     */
    val recentlyDownloaded by lazy {
        RecentlyDownloadedLiveData().also {
            it.addSource(DownloadManager.getTasksLiveData(), RecentlyDownloadedObserver<Any>(it))
            it.addSource(AudioDataManager.fileListLiveData, RecentlyDownloadedListObserver<Any>(it))
        }
    }
}
