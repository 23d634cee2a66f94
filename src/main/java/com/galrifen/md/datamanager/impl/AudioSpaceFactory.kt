/*
 * Lazily creates one shared MediatorLiveData of Long, exposed read-only as LiveData.
 */
package com.galrifen.md.datamanager.impl

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData

val audioSpaceLiveData: LiveData<Long> by lazy {
    object : MediatorLiveData<Long>() {}
}
