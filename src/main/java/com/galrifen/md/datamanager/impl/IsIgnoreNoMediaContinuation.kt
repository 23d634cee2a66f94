package com.galrifen.md.datamanager.impl

import com.galrifen.md.config.IgnorePathRegistry
import com.galrifen.md.config.MediaConfig
import com.galrifen.md.constant.MediaType

/**
 * Stores the audio "ignore .nomedia" setting and rescans the audio folder
 * configurations for .nomedia folders.
 */
suspend fun applyAudioIgnoreNoMedia(enable: Boolean) {
    // Unlike the video variant, no reload follows here. Only the two audio configurations are
    // rescanned.
    MediaConfig.setIgnoreNoMedia(enable, MediaType.AUDIO)
    AudioDataManager.logAction("ignore_nomedia")
    AudioDataManager.scanFolders(IgnorePathRegistry.audioFolderConfig) { it.isNoMedia }
    AudioDataManager.scanFolders(IgnorePathRegistry.whitelistAudioFolderConfig) { it.isNoMedia }
}
