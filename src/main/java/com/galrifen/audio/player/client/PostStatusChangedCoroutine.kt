/*
 * Extension that adds the receiver track's path to the audio history.
 */
package com.galrifen.audio.player.client

import com.galrifen.au.player.entity.AudioInfoBean
import com.galrifen.au.player.manager.AudioHistoryManager

suspend fun AudioInfoBean.postStatusChangedCoroutine() {
    AudioHistoryManager.addAudioHistoryInfo(this.path)
}
