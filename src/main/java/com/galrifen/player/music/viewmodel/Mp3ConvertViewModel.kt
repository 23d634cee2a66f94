/*
 * Turns the audio-and-video pairs published by AudioDataManager into UIAudioInfo items and hands
 * them to the screen through events. requestAll attaches an observer for the given lifecycle owner
 * and only then asks AudioDataManager to reload albums, so the refreshed data reaches that
 * observer. Each emission rebuilds the whole list, stores it in the inherited list field and fires
 * "list_data", or fires "list_data_empty" when nothing came back. mHaveInit marks that loading
 * produced a result.
 */
package com.galrifen.player.music.viewmodel

import android.content.Context
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.viewModelScope
import com.galrifen.md.database.entity.audio.AudioInfo
import com.galrifen.md.database.entity.video.VideoInfo
import com.galrifen.md.datamanager.impl.AudioDataManager
import com.galrifen.player.music.data.UIAudioRepository
import com.galrifen.player.music.data.entity.UIAudioInfo
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class Mp3ConvertViewModel(context: Context) : AudioListViewModel(context) {

    private var mStartLoadTime: Long = 0

    var mHaveInit = false

    companion object {

    }

    fun asyncData() {
        AudioDataManager.reloadAlbums()
    }

    fun requestAll(lifecycleOwner: LifecycleOwner) {
        AudioDataManager.getAudioVideoLiveData().observe(
            lifecycleOwner,
            { list: List<Pair<AudioInfo, VideoInfo?>>? ->
                val data: MutableList<UIAudioInfo> = mutableListOf()
                list?.map {
                    run {
                        // Each pair becomes one item whose videoPath comes from the optional
                        // VideoInfo, so it stays null when no video is paired.
                        val uiAudioInfo = it.let { UIAudioRepository.instance.toUIAudioInfo(it.first) }
                        uiAudioInfo.videoPath = it.second?.path
                        data.add(uiAudioInfo)
                    }
                }
                // A null emission also lands here, since the list then stays empty.
                if(data.isEmpty()) {
                    mHaveInit = true
                    fireEvent("list_data_empty")
                } else {
                    this.list = data
                    fireEvent("list_data", this.list)
                }
            })
        // Runs after observe so that no reload result is missed.
        asyncData()
    }

    // Keeps the list hidden for at least minTime ms after loading started.
    private fun delayShowAllFilesIfNeed(startTime: Long, data: MutableList<UIAudioInfo>) {
        val cost = System.currentTimeMillis() - startTime
        val minTime = 200
        list = data
        if (cost < minTime) {
            viewModelScope.launch {
                delay(minTime - cost)
                fireEvent("list_data", list)
                mHaveInit = true
            }
        } else {
            fireEvent("list_data", list)
            mHaveInit = true
        }
    }
}
