/*
 * Answers a request for a set of pipe-separated keys by collecting one value per key into a JSON
 * object and passing its text to callback on the main thread. Known keys read local counts
 * directly, and every other key is looked up in StatScopes on its own dispatcher.
 */
package com.galrifen.player.mvp.presenter

import com.github.lzyzsd.jsbridge.d
import com.galrifen.localstat.LocalStatistics
import com.galrifen.localstat.StatScopes
import com.galrifen.player.manager.VideoDataControllerManager
import com.galrifen.player.music.data.UIAudioRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

internal class WebViewJsInitJob(
    private val pipeSeparatedKeys: String,
    private val callback: d
) {

    suspend fun invokeSuspend() {
        val jsonObject = JSONObject()
        // Each key is trimmed and blank keys are skipped, so "local_music_num | |x" yields two
        // entries.
        val keys = pipeSeparatedKeys.split("|")
        keys.forEach { key ->
            key.trim().let {
                if (it.isNotEmpty()) {
                    val value = when (it) {
                        "local_music_num" -> {
                            // Counts the audios currently held in UIAudioRepository.allAudios.
                            UIAudioRepository.allAudios.size
                        }
                        "local_video_num" -> {
                            VideoDataControllerManager.getInstance()
                                .run { mutableListOf<Any>().size }
                        }
                        "local_video_folder_num" -> {
                            VideoDataControllerManager.getInstance()
                                .run { mutableListOf<Any>().size }
                        }
                        else -> {
                            LocalStatistics.instance.run {
                                withContext(StatScopes.dispatcher) {
                                    StatScopes.queryValue(it)
                                }
                            }
                        }
                    }

                    // A repeated key overwrites its earlier value in the JSON object.
                    jsonObject.put(it, value)
                }
            }
        }

        withContext(Dispatchers.Main) {
            callback.a(jsonObject.toString())
        }
    }
}
