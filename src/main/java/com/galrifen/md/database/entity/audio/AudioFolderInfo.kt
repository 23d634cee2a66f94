/*
 * Describes one folder of audio files by id, file count and path. The hidden, no-media and
 * pen-drive flags, the device and the file list are marked @Ignore, so Room does not store them.
 */
package com.galrifen.md.database.entity.audio

import androidx.room.Ignore
import com.galrifen.md.pendrive.PendriveManager

data class AudioFolderInfo(
    var id: String = "",
    var audioCount: Int = 0,
    var path: String? = null,
) {
    @Ignore
    var isHidden: Boolean = false

    @Ignore
    var isNoMedia: Boolean = false

    @Ignore
    var isPenDriveFolder: Boolean = false

    @Ignore
    var penDriveDevice: PendriveManager? = null

    @Ignore
    var audioInfoList: MutableList<AudioInfo>? = null

    /**
     * Folders match on path alone, ignoring id and count; any other type is compared by identity.
     */
    override fun equals(other: Any?): Boolean {
        if (other is AudioFolderInfo) {
            return other.path == this.path
        }
        return super.equals(other)
    }

    override fun hashCode(): Int {
        // Agrees with equals by hashing the path; without a path it uses the identity hash.
        return path?.hashCode() ?: super.hashCode()
    }

    override fun toString(): String {
        return "AudioFolderInfo(id=$id, audioCount=$audioCount, path=$path)"
    }
}
