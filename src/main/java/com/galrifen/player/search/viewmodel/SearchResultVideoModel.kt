/*
 * Runs searches for the search screen and reports every outcome as a named event through
 * fireEvent. requestSearch routes each query by type to a remote YouTube call in viewModelScope or
 * to a local video or audio scan. The remote path keeps its paging token in mToken for later
 * load-more requests. The local scans run as jobs stored on the data managers, and observeVideo
 * and observeAudio turn the managers' LiveData lists into event payloads. An edit presenter
 * created by initEditPresenter serves the operation dialog and activity results and is destroyed
 * in onCleared.
 */
package com.galrifen.player.search.viewmodel

import android.content.Context
import android.content.Intent
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.viewModelScope
import com.galrifen.media.MediaScope
import com.galrifen.md.database.entity.video.VideoInfo
import com.galrifen.md.datamanager.impl.AudioDataManager
import com.galrifen.md.datamanager.impl.audioSearchCoroutine
import com.galrifen.md.datamanager.impl.asyncSearchVideo
import com.galrifen.md.datamanager.impl.VideoDataManager
import com.galrifen.nw.publish.RetrofitClient
import com.galrifen.player.bean.ui.VideoListItem
import com.galrifen.player.music.data.UIAudioRepository
import com.galrifen.player.music.viewmodel.AudioListViewModel
import com.galrifen.player.mvp.presenter.VideoEditPresenter
import com.galrifen.player.search.data.SearchService
import kotlinx.coroutines.launch
import java.net.URLEncoder

open class SearchResultVideoModel(context: Context) : AudioListViewModel(context) {

    companion object

    private var editPresenter: VideoEditPresenter? = null
    /**
     * This holds the next-page token from the last successful remote response. It stays empty
     * until the first search returns and is left unchanged when a request fails.
     */
    var mToken: String = ""

    private fun searchYouTube(searchKey: String) {
        viewModelScope.launch {
            try {
                val service = RetrofitClient("http://api.search.example")
                    .create(SearchService::class.java)
                // The key is URL-encoded here, while requestYoutubeLoadMore passes its key exactly
                // as given.
                val result = service.getYouTubeSearchResult(URLEncoder.encode(searchKey))
                mToken = result.data.next_token
                fireEvent("search_youtube_result", result)
            } catch (e: Exception) {
                fireEvent("search_youtube_error")
            }
        }
    }

    private fun searchLocalVideo(searchKey: String) {
        val searchTimeStamp = System.currentTimeMillis()
        // Cancel the previous search before starting a new one
        VideoDataManager.searchVideoJob?.cancel()
        // Storing the job on the shared VideoDataManager lets the next call cancel it. For
        // example, searching "ab" and then "abc" cancels the "ab" job before "abc" starts.
        VideoDataManager.searchVideoJob = MediaScope.scope
            .launch { asyncSearchVideo(searchKey, searchTimeStamp) }
    }

    private fun searchLocalAudio(searchKey: String) {
        val searchTimeStamp = System.currentTimeMillis()
        // Cancel the previous search before starting a new one
        AudioDataManager.searchAudioJob?.cancel()
        // The same cancel-then-replace order as the video search applies, using the audio
        // manager's job slot.
        AudioDataManager.searchAudioJob = MediaScope.scope
            .launch { AudioDataManager.audioSearchCoroutine(searchKey, searchTimeStamp) }
    }

    fun initEditPresenter(fragment: Fragment) {
        // This must run before showOperationDialog or onActivityResult. Until it does, both calls
        // do nothing because editPresenter is null.
        editPresenter = VideoEditPresenter(null, fragment)
    }

    fun observeAudio(owner: LifecycleOwner) {
        AudioDataManager.mSearchAudioList.observe(owner) { list ->
            list?.let {
                val infos = arrayListOf<Any>()
                for (item in it) {
                    infos.add(UIAudioRepository.toUIAudioInfo(item))
                }
                fireEvent("search_local_audio_result", infos)
            }
        }
    }

    fun observeVideo(owner: LifecycleOwner) {
        VideoDataManager.searchVideoList.observe(owner) { list ->
            list?.let {
                val infos = arrayListOf<Any>()
                for ((index, it) in it.withIndex()) {
                    // Each item records its position in the result list; for example, the third
                    // video gets index 2 along with its own modification date.
                    infos.add(VideoListItem(1, "", it, true, false, index, it.dateModify))
                }
                fireEvent("search_local_video_result", infos)
            }
        }
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        editPresenter?.onActivityResult(requestCode, resultCode, data)
    }

    fun requestSearch(searchKey: String, type: Int) {
        // Type 0 searches remotely, 1 scans local video and 2 scans local audio. Any other value
        // is ignored without an event.
        when (type) {
            0 -> {
                searchYouTube(searchKey)
            }

            1 -> {
                searchLocalVideo(searchKey)
            }

            2 -> {
                searchLocalAudio(searchKey)
            }
        }
    }

    fun requestYoutubeLoadMore(searchKey: String) {
        viewModelScope.launch {
            try {
                val service = RetrofitClient("http://api.search.example")
                    .create(SearchService::class.java)
                // This sends the token from the previous response and then overwrites it.
                // Load-more calls should therefore run one after another, since two overlapping
                // calls would send the same token.
                val result = service.getYouTubeSearchResult(searchKey, mToken)
                mToken = result.data.next_token
                fireEvent("youtube_load_more", result)
            } catch (e: Exception) {
                fireEvent("search_youtube_error")
            }
        }
    }

    fun showOperationDialog(
        lifecycleScope: LifecycleCoroutineScope,
        videoInfo: VideoInfo,
        page: String,
        isShowPlayBg: Boolean,
        renameCallBack: (Boolean) -> Unit,
        deleteCallBack: (Boolean) -> Unit,
        collectionCallBack: (Boolean) -> Unit,
        mutePlayCallBack: () -> Unit,
        notDisplayCallBack: (Boolean) -> Unit
    ) {
        // Wrapping lets the presenter receive a function that returns false after the collection
        // flag is forwarded.
        val callback = CollectionCallbackWrapper(collectionCallBack)
        editPresenter?.showOperationDialog(
            lifecycleScope,
            videoInfo,
            page,
            isShowPlayBg,
            renameCallBack,
            deleteCallBack,
            callback,
            mutePlayCallBack,
            notDisplayCallBack = notDisplayCallBack
        )
    }

    override fun onCleared() {
        super.onCleared()
        // The null check covers the case where initEditPresenter never ran.
        editPresenter?.onDestroy()
    }
}
