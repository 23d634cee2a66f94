package com.galrifen.player.utils

import android.text.TextUtils
import com.galrifen.base.utils.getExtension
import com.galrifen.md.constant.MediaConfig
import com.galrifen.md.database.entity.audio.AudioInfo
import com.galrifen.pl.base.utils.getMimeType
import com.galrifen.player.music.data.UIAudioRepository
import com.galrifen.player.music.data.entity.UIAudioInfo
import java.io.File
import java.util.Locale

// Media type codes: 0 video, 1 audio, 3 torrent, -1 unmatched, 2 fallback
object MediaTypeUtils {

    private val fileExtensions = MediaConfig.videoExtensions

    private val torrentExtensions = arrayOf("torrent")

    //Video
    private val videoMimeTypes = arrayOf(
        "application/sdp",
        "application/mp4",
        "application/mpeg",
        "application/ogg",
        "application/vnd.rn-realmedia",
        "application/3gpp",
        "application/vnd.3gp",
        "application/vnd.dvd",
        "application/vnd.dolby",
        "application/x-mpegurl",
        "application/vnd.apple.mpegurl",
        "application/x-quicktimeplayer",
        "application/x-shockwave-flash"
    )

    private val audioMimeTypes = arrayOf(
        "application/flac",
        "application/x-flac",
        "application/ape",
        "application/x-ape"
    )

    /**
     * Paths without a separator give null. Otherwise the title is the text after the last
     * separator, so /music/a.flac becomes a.flac, and the repository converts the entry.
     */
    fun findAudioInfo(path: String): UIAudioInfo? {
        if (!path.contains(File.separator)) {
            return null
        }
        val audioInfo = AudioInfo()
        audioInfo.path = path
        audioInfo.title = path.substring(path.lastIndexOf(File.separator) + 1)
        return UIAudioRepository.instance.toUIAudioInfo(audioInfo)
    }

    fun getMediaType(path: String?, type: String?): Int {

        if (path == null) {
            return 2
        }

        // A recognised MIME type wins over the path, so audio/mpeg returns 1 whatever the file
        // extension is.
        if (!TextUtils.isEmpty(type)) {
            val mediaType = classifyMimeType(type!!)
            if (mediaType != -1) {
                return mediaType
            }
        }

        if (path.startsWith("magnet:?xt=")) {
            return 3
        }

        // Extension sets are checked in the order video, audio, torrent, and anything else falls
        // back to the path's own MIME type.
        val mediaType: Int = when (path.lowercase(Locale.ENGLISH).getExtension()) {
            in fileExtensions -> 0
            in MediaConfig.audioExtensions -> 1
            in torrentExtensions -> 3
            else -> {
                classifyMimeType(path.getMimeType()!!)
            }
        }

        // Code -1 never leaves this method; an unmatched path reports 2.
        if (mediaType == -1) {
            return 2
        }

        return mediaType
    }

    private fun matchesAnyPattern(mimeType: String, typeList: Array<String>): Boolean {
        for (pattern in typeList) {
            // Substring matching also accepts parameterised types such as application/ogg;
            // codecs=opus.
            if (mimeType == pattern || mimeType.contains(pattern)) {
                return true
            }
        }
        return false
    }

    private fun classifyMimeType(mimeType: String): Int {
        // Audio rules come before video rules, so a type matching both lists is classified as 1.
        return when {
            mimeType.startsWith("audio/") -> 1
            matchesAnyPattern(mimeType, audioMimeTypes) -> 1

            mimeType.startsWith("video/") -> 0
            matchesAnyPattern(mimeType, videoMimeTypes) -> 0

            mimeType == "application/x-bittorrent" -> 3
            else -> -1
        }
    }
}
