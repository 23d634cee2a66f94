/*
 * Supplies the audio list's paging factory: a function object that returns the audio data source
 * from the repository's DAO wrapper.
 */
package com.galrifen.md.datamanager.impl

import androidx.paging.DataSource
import com.galrifen.md.database.AudioRepository
import com.galrifen.md.database.entity.audio.AudioInfo

object AudioPagingSourceProvider : (List<Any>) -> DataSource.Factory<Int, AudioInfo> {
    /**
     * The list argument is never read, so callers may pass any list, including an empty one.
     */
    override fun invoke(list: List<Any>): DataSource.Factory<Int, AudioInfo> {
        return AudioRepository.audioInfoDaoWrapper.audioDataSource()
    }
}
