package com.galrifen.md.datamanager.impl

import android.net.Uri
import com.galrifen.media.MediaScope
import kotlinx.coroutines.launch

internal object UriChangeHandler: (Uri) -> Unit {
    /**
     * Otherwise every URI change requests a reinit through initObserverFlow; the uri itself is
     * ignored.
     */
    override fun invoke(uri: Uri) {
        // Skip while a refresh is running and storage permission is granted
        if (VideoDataManager.refreshing && VideoDataManager.hasStoragePermission()) {
            return
        }

        MediaScope.scope.launch { VideoDataManager.initObserverFlow.value = Unit }
    }
}
