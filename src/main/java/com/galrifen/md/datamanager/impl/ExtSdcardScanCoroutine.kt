/*
 * Waits 500 ms, then refreshes audio data under the "audio_ext_sdcard" tag.
 */
package com.galrifen.md.datamanager.impl

import kotlinx.coroutines.delay

suspend fun AudioDataManager.extSdcardScanCoroutine() {
    delay(500L)
    refreshData("audio_ext_sdcard")
}
