/*
 * Suspending shortcut that queues a bean relative to the last played audio, with no completion
 * callback.
 */
package com.galrifen.au.player.manager

import com.galrifen.au.player.entity.AudioInfoBean

suspend fun AudioPlayQueueManager.addPlayQueueCoroutine(
    audioInfoBean: AudioInfoBean,
    random: Boolean
) {
    addQueue(
        AudioPlayQueueManager.getLastPlayAudio(),
        audioInfoBean,
        random,
        null
    )
}
