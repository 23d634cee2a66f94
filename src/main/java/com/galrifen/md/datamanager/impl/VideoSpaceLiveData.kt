/*
 * Holds a Long space total that is recomputed through countVideoSpace on MediaScope each time an
 * observer becomes active.
 */
package com.galrifen.md.datamanager.impl

import androidx.lifecycle.MutableLiveData
import com.galrifen.media.MediaScope
import kotlinx.coroutines.launch

internal class VideoSpaceLiveData : MutableLiveData<Long>() {
    override fun onActive() {
        super.onActive()
        // The first activation posts the true-flag count, and the false-flag count then replaces
        // it. Later activations post only the false-flag count.
        if (value == null) {
            MediaScope.scope.launch {
                postValue(VideoDataManager.countVideoSpace(true, null))
                postValue(VideoDataManager.countVideoSpace(false, null))
            }
        } else {
            MediaScope.scope.launch {
                postValue(VideoDataManager.countVideoSpace(false, null))
            }
        }
    }
}
