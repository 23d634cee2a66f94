/*
 * Runs mapper on a MediaScope.scope coroutine for each observed value and posts the result to
 * liveData, off the caller's thread.
 */
package com.galrifen.md.utils

import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.Observer
import com.galrifen.media.MediaScope
import kotlinx.coroutines.launch

class MapIoObserver<T, R>(
    val liveData: MediatorLiveData<R>,
    val mapper: (T) -> R
) : Observer<T> {
    override fun onChanged(value: T) {
        MediaScope.scope.launch {
            liveData.postValue(mapper(value))
        }
    }
}
