/*
 * Each time it becomes active, it launches a global coroutine that calls checkConfigured and loads
 * completed download tasks on IO, using an empty list if none come back. It then hands them to a
 * RecentlyDownloadedObserver bound to this live data.
 */
package com.galrifen.player.music.data

import androidx.lifecycle.MediatorLiveData
import com.galrifen.download.loadCompleteTaskCoroutine
import com.galrifen.dl.publish.DownloadManager
import com.galrifen.player.music.data.entity.UIAudioInfo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class RecentlyDownloadedLiveData : MediatorLiveData<List<UIAudioInfo>>() {

    override fun onActive() {
        super.onActive()

        // The coroutine is not tied to any lifecycle, so it runs to the end even after every
        // observer leaves.
        GlobalScope.launch {
            DownloadManager.checkConfigured()
            val l = withContext(Dispatchers.IO) { loadCompleteTaskCoroutine() } ?: ArrayList()
            withContext(Dispatchers.IO) {
                RecentlyDownloadedObserver<Any>(this@RecentlyDownloadedLiveData).coroutine(l)
            }
        }
    }
}
