/*
 * Recomputes the largest-audio list and the audio space figures, skipping each one whose LiveData
 * has no observers.
 */
package com.galrifen.md.datamanager.impl

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun AudioDataManager.notifyLiveDataCoroutine() {
    if (largestAudioList.hasObservers()) {
        // The query runs on the IO dispatcher, and postValue hands the result back to the main
        // thread.
        largestAudioList.postValue(withContext(Dispatchers.IO) {
            queryLargestAudioList()
        })
    }
    if (audioSpaceData.hasObservers()) {
        audioSpaceData.postValue(countAudioSpace(null, null))
    }
}
