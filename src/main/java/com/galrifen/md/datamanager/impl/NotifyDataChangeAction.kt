/*
 * Runs AudioDataManager.notifyLiveDataCoroutine on the IO dispatcher and suspends the caller until
 * it completes.
 */
package com.galrifen.md.datamanager.impl

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun notifyDataChangeAction() {
    withContext(Dispatchers.IO) {
        AudioDataManager.notifyLiveDataCoroutine()
    }
}
