package com.galrifen.md.datamanager.impl

import com.galrifen.md.config.IgnorePathRegistry
import com.galrifen.md.config.MediaConfig
import com.galrifen.md.constant.MediaType

/**
 * Stores the audio "ignore hidden files" setting and rescans the audio folder
 * configurations, matching folders that are hidden.
 */
suspend fun applyAudioIgnoreHideFile(enable: Boolean) {
    // The setting is stored before either rescan starts, so both scans run after the change is
    // saved.
    MediaConfig.setIgnoreHideFile(enable, MediaType.AUDIO)
    AudioDataManager.logAction("ignore_hide_file")
    AudioDataManager.scanFolders(IgnorePathRegistry.audioFolderConfig) { it.isHidden }
    AudioDataManager.scanFolders(IgnorePathRegistry.whitelistAudioFolderConfig) { it.isHidden }
}
