/*
 * Passes the given strings as ids to getAudiosByIds and returns whatever that lookup yields.
 */
package com.galrifen.md.repository

import com.galrifen.md.database.AudioRepository

class PathListDeleter : Function1<List<String>, Any> {
    override fun invoke(paths: List<String>): Any {
        return AudioRepository.audioInfoDaoWrapper.getAudiosByIds(*paths.toTypedArray())
    }

    companion object {
        val INSTANCE = PathListDeleter()
    }
}
