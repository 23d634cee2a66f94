/*
 * Reports the given audio records through notifyAudioInfoChanged, then removes their non-null
 * paths from the audio ignore-path config.
 */
package com.galrifen.md.datamanager.impl

import com.galrifen.md.config.IgnorePathRegistry
import com.galrifen.md.database.entity.audio.AudioInfo

fun AudioDataManager.saveAudioInfos(audioInfos: List<AudioInfo>) {
    notifyAudioInfoChanged(*audioInfos.toTypedArray())
    IgnorePathRegistry.audioFileConfig.deleteIgnorePaths(audioInfos.mapNotNull {
        it.path
    })
}
