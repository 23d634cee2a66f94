/*
 * Gives the audio paging layer its data source factory: a function object that takes a list and
 * returns the audio data source from the repository's DAO wrapper.
 */
package com.galrifen.md.datamanager.impl

import androidx.paging.DataSource
import com.galrifen.md.database.AudioRepository
import com.galrifen.md.database.entity.audio.AudioInfo

object AudioDataSourceProvider : (List<Any>) -> DataSource.Factory<Int, AudioInfo> {
    /**
     * The list argument is ignored, so every call returns the same audioDataSource() result.
     */
    override fun invoke(list: List<Any>): DataSource.Factory<Int, AudioInfo> {
        return AudioRepository.audioInfoDaoWrapper.audioDataSource()
    }
}
