/*
 * Suspends while the repository's data-changed notification runs on the IO dispatcher.
 */
package com.galrifen.md.datamanager.impl

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun notifyDataChange() {
    withContext(Dispatchers.IO) {
        VideoDataManager.repository.notifyDataChanged()
    }
}
