package com.galrifen.md.datamanager.impl

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import com.galrifen.md.repository.AudioFolderManager

/**
 * Created lazily once and exposed as read-only LiveData.
 */
val audioSpaceLiveData: LiveData<AudioFolderManager.AudioFolderSpaceData> by lazy {
    object : MediatorLiveData<AudioFolderManager.AudioFolderSpaceData>() {}
}
