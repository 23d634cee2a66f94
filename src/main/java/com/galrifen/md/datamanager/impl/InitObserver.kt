/*
 * Acts as a one-shot observer: when the refresh status reaches DONE, it starts the statistics
 * coroutine in MediaScope and then unregisters itself.
 */
package com.galrifen.md.datamanager.impl

import androidx.lifecycle.Observer
import com.galrifen.md.constant.RefreshStatus
import com.galrifen.media.MediaScope
import kotlinx.coroutines.launch

class InitObserver: Observer<RefreshStatus>  {
    override fun onChanged(t: RefreshStatus) {
        if (t == RefreshStatus.DONE) {
            MediaScope.scope.launch {
                VideoDataManager.statisticsCoroutine()
            }
            // Removing itself keeps a later DONE from starting statistics again through this
            // observer.
            VideoDataManager.refreshStatusLiveData.removeObserver(this)
        }
    }
}
