/*
 * Holds an AudioHistoryInfo record together with a path string.
 */
package com.galrifen.md.migrate

import com.galrifen.md.database.entity.audio.AudioHistoryInfo

data class MigrateAudioHistory(
            val path: String,
            val historyInfo: AudioHistoryInfo)
