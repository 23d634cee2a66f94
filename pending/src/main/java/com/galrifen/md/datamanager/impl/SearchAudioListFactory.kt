package com.galrifen.md.datamanager.impl

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.galrifen.md.database.entity.SearchType

/**
 * Created lazily once and exposed as read-only LiveData.
 */
val searchAudioList: LiveData<List<SearchType.AudioSearchType<*>>> by lazy {
    object : MutableLiveData<List<SearchType.AudioSearchType<*>>>() {}
}
