/*
 * Builds AudioInfo and VideoInfo records from storage-framework DocumentFiles, plain Files, or
 * media-store rows, and fills audio metadata by reading the file itself. Each builder takes a
 * fresh id from MediaConfig.newUuid. It derives a display title from the document name or the last
 * path segment, and records parent folder, size, modification time and the hidden and external
 * flags. The DocumentFile builders depend on getFilePath and getParentFolderUri to turn a document
 * into path strings. loadAudioDetail is a separate, later step that fills artist, album, mime type
 * and duration on an AudioInfo that already exists. isHiddenPath reports whether a file or any of
 * its ancestors is hidden.
 */
package com.galrifen.md.utils

import android.media.MediaMetadataRetriever
import android.net.Uri
import androidx.documentfile.provider.DocumentFile
import com.didiglobal.booster.instrument.c
import com.galrifen.bs.CommonEnv
import com.galrifen.base.utils.CommonUtils
import com.galrifen.extfile.ExtFileHelper
import com.galrifen.feature.xscoped.fas.FileCompatAPI
import com.galrifen.md.config.MediaConfig
import com.galrifen.md.database.entity.audio.AudioInfo
import com.galrifen.md.database.entity.video.VideoInfo
import com.galrifen.md.mediasource.MediaVideoSource.MediaVideoData
import java.io.File
import java.lang.reflect.Field
import java.net.URLEncoder

/**
 * Audio/video info factory + detail loader.
 *
 * Functions:
 * - createAudioInfo(file, title)
 * - createVideoInfo(file, title)
 * - createAudioInfoFromFile(file, isHidden)
 * - createVideoInfoFromFile(file, isHidden)
 * - createVideoInfoFromMedia(data)
 * - loadAudioDetail(audioInfo, isSingle)
 * - getFilePath(file)
 * - getParentFolderUri(file)
 * - isHiddenPath(file)
 */
object MediaInfoFactory {

    // =========================================================================
    // 基础工厂
    // =========================================================================

    fun createAudioInfo(file: DocumentFile, title: String?): AudioInfo {
        val audioInfo = AudioInfo(MediaConfig.newUuid())
        // Title falls back from the explicit title, to the document name, to an empty string when
        // the provider reports no name.
        audioInfo.title = title ?: file.name ?: ""
        // Holds an absolute file path for file-backed documents, otherwise the content URI string.
        audioInfo.path = getFilePath(file)
        // May be null when no parent can be resolved.
        audioInfo.parentFolder = getParentFolderUri(file)
        return audioInfo
    }

    fun createVideoInfo(file: DocumentFile, title: String?): VideoInfo {
        val videoInfo = VideoInfo(MediaConfig.newUuid())
        videoInfo.title = title ?: file.name ?: ""
        videoInfo.path = getFilePath(file)
        // Unlike createAudioInfo, this also copies size and modification time from the document
        // and sets isNew to true.
        videoInfo.dateModify = file.lastModified()
        videoInfo.size = file.length()
        videoInfo.isNew = true
        videoInfo.parentFolder = getParentFolderUri(file)
        return videoInfo
    }

    fun createAudioInfoFromFile(file: File, isHiddenDir: Boolean): AudioInfo {
        var fileName = file.path
        // For a document URI the name is read from the resolved document rather than cut from the
        // string; if resolution yields null, the title becomes empty.
        if (CommonUtils.isDocumentUri(fileName)) {
            fileName = CommonUtils.stringToDocumentFile(fileName)?.name ?: ""
        } else {
            // Otherwise the title is the text after the last '/', e.g. "/sdcard/Music/a.mp3" gives
            // "a.mp3"; a path without '/' is used whole.
            fileName = if (fileName.isNotEmpty() && fileName.contains("/")) {
                fileName.substring(fileName.lastIndexOf("/") + 1)
            } else {
                fileName
            }
        }

        val audioInfo = AudioInfo(MediaConfig.newUuid())
        audioInfo.path = file.path
        audioInfo.size = file.length()
        audioInfo.title = fileName
        audioInfo.dateModify = file.lastModified()
        // Here parentFolder is an absolute filesystem path, whereas the DocumentFile builders
        // store the result of getParentFolderUri.
        audioInfo.parentFolder = file.parentFile.absolutePath
        audioInfo.isExternalSD = ExtFileHelper.isUnderExternalRoot(file, CommonEnv.getContext())
        // Stored as 1 or 0; it is set when the caller marks the directory hidden or when the file
        // itself is hidden.
        audioInfo.isHidden = if (isHiddenDir || file.isHidden) 1 else 0
        return audioInfo
    }

    fun createVideoInfoFromFile(file: File, isHiddenDir: Boolean): VideoInfo {
        var fileName = file.path
        if (CommonUtils.isDocumentUri(fileName)) {
            fileName = CommonUtils.stringToDocumentFile(fileName)?.name ?: ""
        } else {
            fileName = if (fileName.isNotEmpty() && fileName.contains("/")) {
                fileName.substring(fileName.lastIndexOf("/") + 1)
            } else {
                fileName
            }
        }
        // Unlike the audio builder, an empty derived name falls back to File.name, e.g. when
        // document resolution returned null.
        if (fileName.isEmpty()) fileName = file.name

        val videoInfo = VideoInfo(MediaConfig.newUuid())
        videoInfo.path = file.path
        videoInfo.size = file.length()
        videoInfo.title = fileName
        videoInfo.dateModify = file.lastModified()
        // Starts false; for audio, loadAudioDetail is what sets the matching flag to true.
        videoInfo.isLoadDetail = false
        videoInfo.parentFolder = file.parentFile.absolutePath
        videoInfo.isExternalSD = ExtFileHelper.isUnderExternalRoot(file, CommonEnv.getContext())
        videoInfo.isHidden = if (isHiddenDir || file.isHidden) 1 else 0
        return videoInfo
    }

    /**
     * Media-store values are copied as given; only the external, title, hidden and parent fields
     * are derived from the path.
     */
    fun createVideoInfoFromMedia(data: MediaVideoData): VideoInfo {
        val videoInfo = VideoInfo(MediaConfig.newUuid())
        videoInfo.path = data.path
        videoInfo.mediaId = data.mediaId
        videoInfo.resolution = data.resolution
        videoInfo.size = data.size
        videoInfo.durationTime = data.duration
        videoInfo.dateModify = data.dateModify
        videoInfo.mimeType = data.mimeType
        videoInfo.width = data.width - 0
        videoInfo.height = data.height

        // The path is wrapped as a File even when it is a document URI, so every later File call
        // treats that string as a filesystem path.
        val thisFile = File(data.path)
        videoInfo.isExternalSD = ExtFileHelper.isUnderExternalRoot(thisFile, CommonEnv.getContext())

        var fileName = data.path
        if (CommonUtils.isDocumentUri(fileName)) {
            fileName = CommonUtils.stringToDocumentFile(fileName)?.name ?: ""
        } else {
            fileName = if (fileName.isNotEmpty() && fileName.contains("/")) {
                fileName.substring(fileName.lastIndexOf("/") + 1)
            } else {
                fileName
            }
        }
        videoInfo.title = fileName
        if (videoInfo.title.isNullOrEmpty()) {
            videoInfo.title = thisFile.name
        }

        // Only the file's own hidden flag counts, because this variant takes no isHiddenDir
        // argument.
        videoInfo.isHidden = if (thisFile.isHidden) 1 else 0
        videoInfo.isLoadDetail = false
        videoInfo.parentFolder = thisFile.parentFile.absolutePath
        return videoInfo
    }

    // =========================================================================
    // 音频元数据加载
    // =========================================================================

    /**
     * 加载音频详细信息（artist、album、mimeType、duration）。
     * 通过 MediaMetadataRetriever 读取；album/artist 为空时记为 "<unknow>"。
     */
    fun loadAudioDetail(audioInfo: AudioInfo, isVersionGTLOLLIPOP: Boolean) {
        var mmr: MediaMetadataRetriever? = null
        try {
            mmr = MediaMetadataRetriever()
            // Set before anything is read, so the flag stays true even if the retriever fails
            // later.
            audioInfo.isLoadDetail = true
            val uri = Uri.parse(audioInfo.path)

            // When true, the path is opened as a tree URI and size, time, parent and storage flags
            // are refreshed from the document; a failure here is only logged, and metadata reading
            // continues.
            if (isVersionGTLOLLIPOP) {
                try {
                    val documentFile = DocumentFile.fromTreeUri(CommonEnv.getContext(), uri)
                    if (documentFile != null) {
                        audioInfo.size = documentFile.length()
                        audioInfo.dateModify = documentFile.lastModified()
                        audioInfo.parentFolder = documentFile.getParentFile()?.getUri()?.toString()
                        audioInfo.isExternalSD = false
                        audioInfo.isHidden = 0
                    }
                } catch (e: Exception) {
                    c.logError("xmedia", "cover helper audio load detail error ", e)
                }
            }
            mmr.setDataSource(CommonEnv.getContext(), uri)

            val extractedAlbum = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM)
            // A null or whitespace-only album becomes the placeholder; e.g. "  " trims to empty
            // and is replaced.
            val album = if (extractedAlbum?.trim()?.isNullOrEmpty() == true || extractedAlbum == null) {
                "<unknow>"
            } else {
                extractedAlbum
            }
            val extractedArtist = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST)
            val artist = if (extractedArtist?.trim()?.isNullOrEmpty() == true || extractedArtist == null) {
                "<unknow>"
            } else {
                extractedArtist
            }
            val mimeType = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE) ?: ""
            // Missing or non-numeric duration text ends up as 0 when converted below.
            val timeString = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION) ?: ""

            // The four fields are assigned only after every extraction has succeeded, so an
            // exception leaves their earlier values in place.
            audioInfo.album = album
            audioInfo.artist = artist
            audioInfo.mimeType = mimeType
            audioInfo.durationTime = timeString.toLongOrNull() ?: 0L
        } catch (e: Exception) {
            // 读取失败时保留已加载的字段
        } finally {
            // Runs on every path, including when setDataSource throws.
            mmr?.release()
        }
    }

    // =========================================================================
    // 路径辅助
    // =========================================================================

    fun getFilePath(file: DocumentFile): String {
        // For file-backed documents, the private mFile field is read by reflection to return a
        // real absolute path; any reflection failure is logged and falls through to the URI
        // string.
        if (file::class.java.name == "androidx.documentfile.provider.RawDocumentFile") {
            try {
                val nodeClass = Class.forName("androidx.documentfile.provider.RawDocumentFile")
                val field: Field = nodeClass.getDeclaredField("mFile")
                field.isAccessible = true
                val tempValue = field.get(file)
                if (tempValue is File) return tempValue.absolutePath
            } catch (e: Exception) {
                c.logError("xmedia", "getDocumentFile error", e)
            }
        }
        return file.getUri().toString()
    }

    fun getParentFolderUri(file: DocumentFile): String? {
        // Uses the document's own parent when one exists; otherwise it tries to cut the URI string
        // at the last encoded slash.
        val parentUri: Uri? = if (file.getParentFile() != null) {
            file.getParentFile()?.getUri()
        } else {
            val fileUri = file.getUri()
            val fileUriString = fileUri.toString()
            // URLEncoder.encode("/") is "%2F", so ".../document/primary%3AMusic%2Fa.mp3" is cut to
            // ".../document/primary%3AMusic".
            val endSymbolIndex = fileUriString.lastIndexOf(URLEncoder.encode("/"))
            // A result of -1 (not found) or 0 leaves no parent, so null.
            if (endSymbolIndex <= 0) {
                null
            } else {
                val parentUriString = fileUriString.substring(0, endSymbolIndex)
                // The cut string must still be a document URI and resolve to an existing document;
                // otherwise the result is null.
                if (!CommonUtils.isDocumentUri(parentUriString)) {
                    null
                } else {
                    val parentFile = CommonUtils.stringToDocumentFile(parentUriString)
                    if (parentFile != null && parentFile.exists()) {
                        parentFile.getUri()
                    } else {
                        null
                    }
                }
            }
        }

        // FileCompatAPI is called only when a parent URI was found; otherwise null is returned
        // directly.
        return if (parentUri != null) {
            c.logDebug("x_scoped", "XScopedStorageManager fileApi")
            FileCompatAPI.uriToPath(parentUri)
        } else {
            null
        }
    }

    fun isHiddenPath(file: File): Boolean {
        // Walks upward through each parent and returns true at the first hidden one, e.g.
        // "/sdcard/.x/a.mp4" is true because of ".x"; returns false after the root.
        var temp: File? = file
        while (temp != null) {
            if (temp.isHidden) return true
            temp = temp.parentFile
        }
        return false
    }
}
