/*
 * Removes the history of the given audio ids from the database and from the in-memory history
 * list, then tells observers which audio changed.
 */
package com.galrifen.md.datamanager.impl

import com.galrifen.md.database.entity.audio.AudioInfo
import com.galrifen.md.database.AudioRepository
import com.galrifen.base.utils.splitListCopy

class DeleteAudioHistoryCoroutine(val ids: Array<String>) {

    suspend operator fun invoke() {
        val repository = AudioDataManager.repository
        // The delete goes to the DAO in batches produced by splitListCopy(20), not as a single
        // call with every id.
        ids.toList().splitListCopy(20).forEach {
            AudioRepository.historyDaoWrapper.deleteHistoryByAudioIds(*it.toTypedArray())
        }

        val list = ArrayList<AudioInfo>()
        ids.forEach {
            repository.getAudioById(it)?.let { info ->
                list.add(info)
            }
        }
        // A null cached list is replaced by an empty mutable list rather than left null.
        AudioDataManager.historyAudioList = AudioDataManager.historyAudioList?.filter {
            !ids.contains(it.id)
        }?.toMutableList() ?: mutableListOf()

        // When no id resolves to a stored audio, observers hear nothing, even though the history
        // rows were already deleted.
        if (list.isNotEmpty()) {
            AudioDataManager.notifyAudioInfoChange(*list.toTypedArray())
            AudioDataManager.getAudioListLiveData().postValue(AudioDataManager.historyAudioList)
        }
    }
}
