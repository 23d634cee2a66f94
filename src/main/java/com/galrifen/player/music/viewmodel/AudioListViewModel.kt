/*
 * Loads audio lists from several sources (all audio, an album, an artist, a folder, a playlist,
 * recent downloads and the largest files) as LiveData observed by a lifecycle owner, and turns
 * each emission into the list shown on screen. Each loader first detaches the previous source held
 * in lastLiveData. It then passes the data to load or delayShowAllFilesIfNeed, which insert ad
 * items at remotely configured positions, store the result in list and fire "list_data" no sooner
 * than 200 ms after the load began. Empty results fire "list_data_empty" instead. Renaming files
 * while keeping the extension, checking collection membership for the operation dialog and saving
 * a new sort order are handled here too.
 */
package com.galrifen.player.music.viewmodel

import android.annotation.SuppressLint
import android.content.Context
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.map
import androidx.lifecycle.viewModelScope
import com.didiglobal.booster.instrument.c
import com.veltetor.videoplaymd.R
import com.galrifen.extfile.ExtFileHelper
import com.galrifen.media.MediaScope
import com.galrifen.md.config.IgnorePathRegistry
import com.galrifen.md.config.MediaConfig
import com.galrifen.md.constant.MediaType
import com.galrifen.md.constant.OperationResult
import com.galrifen.md.database.AudioRepository
import com.galrifen.md.database.MediaDatabase
import com.galrifen.md.database.entity.audio.AudioFolderInfo
import com.galrifen.md.database.entity.audio.AudioInfo
import com.galrifen.md.database.entity.audio.MultiAudioFolder
import com.galrifen.md.datamanager.impl.AudioDataManager
import com.galrifen.pl.base.utils.ToastUtils
import com.galrifen.player.music.data.AudioInfoListMapper
import com.galrifen.player.music.data.AudioInfoMapList
import com.galrifen.player.music.data.AudioInfoMapper
import com.galrifen.player.music.data.AudioItemListMapper
import com.galrifen.player.music.data.UIAudioRepository
import com.galrifen.player.music.data.entity.UIAudioInfo
import com.galrifen.player.music.data.entity.UIPlaylist
import com.galrifen.player.utils.ext.toSortType
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

open class AudioListViewModel(context: Context) : AudioListEditViewModel(context) {

    /**
     * Start of the current load, which load() measures the 200 ms minimum delay from;
     * loadByArtist, loadRecentlyDownloaded and loadLargestFile keep a local start instead and
     * leave this untouched.
     */
    private var startTime = 0L

    /**
     * Both ad settings are read once per ViewModel, on first use, so later remote config changes
     * don't reach this instance.
     */
    private val firstShowLine by lazy {
        ConfigIntProvider.FIRST_SHOW_LINE()
    }

    private val adInterval by lazy {
        ConfigIntProvider.INTERVAL()
    }

    /**
     * Time of the last accepted emission in loadAllFiles; a new emission is processed only when
     * the clock has moved on by at least 1 ms.
     */
    var lastUpdateTime = 0L
    /**
     * Source currently feeding list; loaders remove its observers before attaching a new one, so
     * emissions from an earlier source stop reaching list.
     */
    var lastLiveData: LiveData<*>? = null

    /**
     * When true, the list is stored without ad items.
     */
    var isSelectAudio = false

    private var mPlaylistId = ""

    /**
     * Last list handed to the UI, ads included; addAdItem reads it to reuse ad items at the same
     * positions, so it must still hold the previous list while a new one is built.
     */
    var list: MutableList<UIAudioInfo> = arrayListOf()

    /**
     * Keeps only type 0 items, numbers them 1..n, and inserts an ad after each audio item that
     * brings finalIndex to a multiple of adInterval, never after the last audio item.
     */
    private fun addAdItem(list: List<UIAudioInfo>): List<UIAudioInfo> {
        val audioOrderList =
            list.filter { it.type == 0 }.toList()
        // Too few audio items, or ads turned off: every input item, of any type, is numbered in
        // place and the input comes back without ads.
        if (audioOrderList.size < firstShowLine || adInterval <= 0) {
            var index = 0
            list.forEach {
                index++
                it.order = "$index"
            }
            return list
        }

        // Offset so the first ad follows item firstShowLine - 1: with the defaults 10 and 5 it
        // starts at 6 and reaches 10 after the 4th item, so ads follow items 4, 14, 24 and so on.
        var finalIndex = adInterval - firstShowLine + 1
        val finalList = ArrayList<UIAudioInfo>()
        var tempCd: UIAudioInfo? = null
        var adIndex = 0
        audioOrderList.forEachIndexed { index, audioInfo ->
            if (audioInfo.type == 0) {
                audioInfo.order = "${index + 1}"
                finalList.add(audioInfo)
                finalIndex++
                // 得到下一个order
                val nextAudioOrder = audioOrderList.getOrNull(index + 1)
                // 获得这条广告的前一个video 的order + 1 = 广告的order
                // 广告在finalList的index + 1 等于 索引为finalIndex的audioInfo的order
                if (finalIndex % adInterval == 0 && nextAudioOrder != null) {
                    adIndex++
                    // Reuse the ad item at the same position of the previously shown list
                    val beUsedCd = this.list.getOrNull(index + adIndex).let {
                        if (it?.type == 1) {
                            it
                        } else {
                            c.logInfo("AudioListViewModel", "cal ad index wrong")
                            null
                        }
                    } ?: tempCd ?: UIAudioInfo.getAdItem()
                    // A pending refresh request is ORed in, so a freshAd already set on a reused
                    // item is never cleared here.
                    beUsedCd.freshAd = beUsedCd.freshAd or refreshAd
                    finalList.add(beUsedCd)
                }
            } else {
                tempCd = audioInfo
            }
        }
        // The refresh request covers one rebuild only; the short-list path above leaves it set.
        refreshAd = false
        return finalList
    }

    private fun delayShowAllFilesIfNeed(start: Long, list: List<UIAudioInfo>) {
        val timeCost = System.currentTimeMillis() - start

        if (isSelectAudio) {
            this.list = list.toMutableList()
        } else {
            // addAdItem runs before list is replaced because it reads the previous list to reuse
            // ads.
            val newList = addAdItem(list)
            this.list = newList.toMutableList()
        }

        // Holds the event until at least 200 ms after start: data that arrives after 50 ms waits
        // another 150 ms, and data at 200 ms or later fires at once.
        if (timeCost < 200L) {
            viewModelScope.launch {
                delay(200L - timeCost)
                fireEvent("list_data")
            }
        } else {
            fireEvent("list_data")
        }
    }

    /**
     * Returns true when no ad is expected, that is for an empty list or one with at most
     * firstShowLine items. Otherwise it looks at indices 0 through firstShowLine for the first ad
     * item and returns whether its adObject is set, giving false when that range holds no ad.
     */
    fun hasAdShown(): Boolean {
        if (list.isEmpty()) {
            return true
        }
        if (list.size < firstShowLine + 1) {
            return true
        }
        var ad: UIAudioInfo? = null
        for ((index, uiPhotoInfo) in list.withIndex()) {
            if (uiPhotoInfo.type == 1) {
                ad = uiPhotoInfo
                break
            }
            // safe optimize:
            // make sure loop exit
            if (index == firstShowLine) {
                break
            }
        }
        return ad?.adObject != null
    }

    /**
     * Marks ads for refresh on the next rebuild; addAdItem copies it into each placed ad and then
     * clears it.
     */
    var refreshAd = false

    @SuppressLint("CheckResult")
    fun load(list: List<UIAudioInfo>) {
        if (list.isEmpty()) {
            fireEvent("list_data_empty")
        } else {
            delayShowAllFilesIfNeed(startTime, list)
        }
    }


    /**
     * Records "all_playlist_id", observes all audio through the list mapper, then asks the data
     * manager to load it for "home_audio".
     */
    fun loadAllFiles(lifecycleOwner: LifecycleOwner, force: Boolean) {
        mPlaylistId = "all_playlist_id"
        startTime = System.currentTimeMillis()

        lastLiveData?.removeObservers(lifecycleOwner)

        val liveData = AudioDataManager.getAllAudioLiveData().map(AudioInfoListMapper.INSTANCE::apply)
        lastLiveData = liveData
        liveData.observe(lifecycleOwner) {
            val list = it as List<UIAudioInfo>?
            if (list.isNullOrEmpty()) {
                fireEvent("list_data_empty")
            } else {
                if (System.currentTimeMillis() - lastUpdateTime > 0L) {
                    c.logInfo("AudioListViewModel", "loadAllFiles")
                    lastUpdateTime = System.currentTimeMillis()
                    load(list.toList())
                }
            }
        }
        AudioDataManager.loadAllAudio("home_audio")
    }

    /**
     * Empty results also pass through load, which fires "list_data_empty".
     */
    fun loadByAlbumId(owner: LifecycleOwner, album: String) {
        fireEvent("show_loading")

        startTime = System.currentTimeMillis()

        lastLiveData?.removeObservers(owner)
        val liveData = AudioDataManager.getAlbumAudioList(album).map(AudioItemListMapper.INSTANCE::apply)
        lastLiveData = liveData
        liveData.observe(owner) {
            val list = it as List<UIAudioInfo>?
            if (list.isNullOrEmpty()) {
                load(arrayListOf())
            } else {
                load(list.toList())
            }
        }
        AudioDataManager.loadAlbumAudio(album)
    }

    fun loadByArtist(owner: LifecycleOwner, artist: String) {
        fireEvent("show_loading")

        val start = System.currentTimeMillis()

        lastLiveData?.removeObservers(owner)
        val liveData = AudioDataManager.getArtistAudioList(artist).map(AudioInfoMapList.INSTANCE::apply)
        lastLiveData = liveData
        liveData.observe(owner) {
            val list = it as List<UIAudioInfo>?
            if (list.isNullOrEmpty()) {
                fireEvent("list_data_empty")
            } else {
                delayShowAllFilesIfNeed(start, list.toList())
            }
        }
        AudioDataManager.loadArtistAudio(artist)
    }

    /**
     * The folder row is queried on the IO dispatcher, and the LiveData is attached and loading
     * started back in viewModelScope.
     */
    fun loadByAudioFolder(owner: LifecycleOwner, folderPath: String) {
        fireEvent("show_loading")

        startTime = System.currentTimeMillis()

        lastLiveData?.removeObservers(owner)
        viewModelScope.launch {
            var folder = withContext(Dispatchers.IO) {
                // When hidden audio is ignored, only is_hidden 0 rows are queried; otherwise
                // 0 and 1.
                val states = if (MediaConfig.isIgnoreHideFile(MediaType.AUDIO)) listOf(0) else listOf(0, 1)
                AudioRepository.audioInfoDaoWrapper.getAudioFolder(
                    folderPath,
                    MediaConfig.getIgnoreDuration(),
                    states,
                    IgnorePathRegistry.audioFolderConfig.getPaths(),
                    MediaConfig.getIgnoreNoMediaChoices(MediaType.AUDIO)
                )
            }
            // With no folder row, a bare folder carrying only the path is used so the observer and
            // load still go ahead.
            if (folder == null) {
                folder = AudioFolderInfo().apply {
                    path = folderPath
                }
            }
            val multi = MultiAudioFolder(listOf(folder))
            val liveData = AudioDataManager.getFolderVideoList(multi).map(AudioInfoMapper.INSTANCE::apply)
            lastLiveData = liveData
            liveData.observe(owner) {
                // A null emission becomes an empty list, which load reports as "list_data_empty".
                load((it as List<UIAudioInfo>?)?.toList() ?: arrayListOf())
            }
            AudioDataManager.loadMultiFolderAudio(multi)
        }
    }

    /**
     * A null playlist or audio list leads to an empty list and so to "list_data_empty".
     */
    fun loadByPlaylistId(owner: LifecycleOwner, playlistId: String) {
        fireEvent("show_loading")

        mPlaylistId = playlistId
        startTime = System.currentTimeMillis()

        lastLiveData?.removeObservers(owner)
        val liveData = UIAudioRepository.getPlaylistLiveData(playlistId)
        lastLiveData = liveData
        liveData.observe(owner) {
            val playlist = it as UIPlaylist?
            val audioList = playlist?.playlist?.audioList?.map {
                UIAudioRepository.toUIAudioInfo(it)
            }
            load(list = audioList?.toList() ?: arrayListOf())
        }
        // Non-special playlists, and among special ones only the collection playlist, get an
        // explicit load request; other special ids rely on the LiveData alone.
        if (UIAudioRepository.isSpecialPlaylist(playlistId)) {
            if (playlistId == "collection_audio_palylist_id") {
                AudioDataManager.loadPlaylistAudio(playlistId)
            }
        } else {
            AudioDataManager.loadPlaylistAudio(playlistId)
        }
    }

    fun loadRecentlyDownloaded(owner: LifecycleOwner) {
        c.logDebug("AudioListViewModel", "bind Recently Downloaded")
        fireEvent("show_loading")

        val start = System.currentTimeMillis()

        lastLiveData?.removeObservers(owner)
        // No load request is made here; the list depends only on what this repository LiveData
        // emits.
        val liveData = UIAudioRepository.recentlyDownloaded
        lastLiveData = liveData
        liveData.observe(owner) {
            val list = it as List<UIAudioInfo>?
            c.logDebug(
                "AudioListViewModel",
                "loadRecentlyDownloaded livedata size = ${list?.size ?: 0}"
            )
            if (list.isNullOrEmpty()) {
                fireEvent("list_data_empty")
            } else {
                delayShowAllFilesIfNeed(start, list.toList())
            }
        }
    }

    fun loadLargestFile(owner: LifecycleOwner) {
        fireEvent("show_loading")

        val start = System.currentTimeMillis()

        lastLiveData?.removeObservers(owner)
        // As with recent downloads, nothing is requested here, and the items arrive as AudioInfo,
        // to be converted to UI items.
        val liveData = AudioDataManager.getLargestAudioList()
        lastLiveData = liveData
        liveData.observe(owner) {
            val list = it as List<AudioInfo>?
            if (list.isNullOrEmpty()) {
                fireEvent("list_data_empty")
            } else {
                val transList = UIAudioRepository.toUIAudioInfoList(list).toList()
                delayShowAllFilesIfNeed(start, transList)
            }
        }
    }

    /**
     * On success, copies title, path and parent folder from the renamed item, keeping each old
     * value when the result or its field is null. It then shows a toast and calls back with the
     * outcome, and the callback runs without waiting for the record refresh coroutine.
     */
    fun realRename(
        activity: FragmentActivity,
        audio: AudioInfo,
        newName: String,
        callback: (isOK: Boolean) -> Unit
    ) {
        AudioDataManager.renameAudio(
            activity,
            audio,
            newName
        ) { operationResult, newVideo ->
            val isOK = operationResult == OperationResult.SUCCESS
            val renameToastText = if (isOK) {
                audio.path?.let {
                    com.didiglobal.booster.instrument.sharedpreferences.io.b.renameDownloadTask(it, 1002, newName)
                }
                audio.title = newVideo?.title ?: audio.title
                audio.path = newVideo?.path ?: audio.path
                audio.parentFolder = newVideo?.parentFolder ?: audio.parentFolder

                // Records tied to this audio id are removed and then, after 200 ms, restored from
                // the same list.
                viewModelScope.launch {
                    val recodes = UIAudioRepository.findRecordAudioList(audio.id)
                    UIAudioRepository.removeRecordAudio(activity, recodes)
                    delay(200)
                    UIAudioRepository.recoveryRecordAudioList(recodes)
                }
                context.getString(R.string.rename_success)
            } else {
                context.getString(R.string.rename_fail)
            }
            ToastUtils.show(renameToastText)
            callback(isOK)
        }
    }

    fun requestRenameFile(
        fragment: Fragment,
        uiAudioInfo: UIAudioInfo,
        newName: String
    ) {
        val item = uiAudioInfo.audioInfo
        if (item != null) {
            val originName = item.title
            if (originName != null) {
                // Keeps the old extension: "song.mp3" renamed to "track" replaces range 0..3 and
                // gives "track.mp3", while a title without a dot takes the new name as is.
                val newNewName = if (originName.contains(".")) {
                    val index = originName.lastIndexOf(".")
                    originName.replaceRange(0..index - 1, newName).toString()
                } else {
                    newName
                }

                // 没有改名字，直接返回成功。
                if (originName == newNewName) {
                    fireEvent("rename")
                    return
                }

                // The returns inside this let leave requestRenameFile itself, so an existing
                // target file ends the rename with a toast and no "rename" event.
                item.path?.let { path ->
                    val parentPath = path.substring(0, path.lastIndexOf("/"))
                    val newFile = parentPath + File.separator + newNewName
                    if (File(newFile).exists()) {
                        val toastTxt = context.getString(R.string.tip_file_name_exist)
                        ToastUtils.show(toastTxt)
                        return
                    }

                    // Files under the external root need permission first, and a refusal shows the
                    // failure toast and fires no event.
                    val isExt = ExtFileHelper.isUnderExternalRoot(File(path), context)
                    if (isExt) {
                        requestExtPermission(fragment, path) {
                            if (it) {
                                // realRename receives the name with the kept extension. "rename"
                                // fires whether or not it succeeded.
                                realRename(
                                    fragment.requireActivity(),
                                    item,
                                    newNewName
                                ) { isSucc ->
                                    fireEvent("rename")
                                }
                            } else {
                                val toastTxt = context.getString(R.string.rename_fail)
                                ToastUtils.show(toastTxt)
                            }
                        }
                    } else {
                        realRename(
                            fragment.requireActivity(),
                            item,
                            newNewName
                        ) { isSucc ->
                            fireEvent("rename")
                        }
                    }
                }
            }
        }
    }

    /**
     * Always answers true for the collection playlist. Otherwise it answers whether the audio is
     * in the cached collection playlist, and it never calls back when that playlist or its audio
     * list is missing from the cache.
     */
    fun requestShowOperationDialog(
        audioId: String,
        playlistId: String,
        callback: (isShow: Boolean) -> Unit
    ) {
        if (playlistId == "collection_audio_palylist_id") {
            callback(true)
            return
        }
        viewModelScope.launch {
            val audioIdList = UIAudioRepository.findCachePlaylistById("collection_audio_palylist_id")
                ?.playlist
                ?.audioList
                ?.map { it.id }

            if (audioIdList != null) {
                callback(audioIdList.contains(audioId))
            }
        }
    }

    /**
     * Does nothing when both sort type and direction match the stored ones; otherwise it launches
     * the update in MediaScope's scope, passing the no-op EmptyUnitProvider as the callback.
     */
    fun updateSortRuler(sortRuler: Int, isDesc: Boolean) {
        val newType = sortRuler.toSortType()
        val oldType = MediaConfig.getSortType(MediaType.AUDIO)
        val oldIsDesc = MediaConfig.isDesc(MediaType.AUDIO)
        if (oldType == newType && oldIsDesc == isDesc) {
            return
        }
        c.logInfo(
            "xmedia",
            "audio setSortType update sortType = $newType  isDesc  = $isDesc"
        )
        MediaScope.getScope().launch {
            AudioDataManager.updateSortType(newType, isDesc, EmptyUnitProvider)
        }
    }

    companion object
}
