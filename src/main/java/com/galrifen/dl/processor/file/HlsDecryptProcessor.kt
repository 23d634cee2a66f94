/*
 * Runs after the rest of the chain has produced a file and, for HLS playlist downloads, decrypts
 * the downloaded segment files in place with AES-CBC using keys from the task's extra info. It
 * then hands the segment lists and output file to the configured report callback and deletes the
 * segments. Video and audio segments are picked out of the attachment list by type and decrypted
 * separately, each with its own key and IV. Other tasks pass through unchanged.
 */
package com.galrifen.dl.processor.file

import android.text.TextUtils
import com.didiglobal.booster.instrument.c
import com.galrifen.dl.hls.HlsTags
import com.galrifen.dl.model.DownloadConfig
import com.galrifen.dl.publish.FileResolver
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.util.Locale
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

class HlsDecryptProcessor : FileResolver {
    override fun resolve(chain: FileTaskChain): File {
        var resolvedFile = chain.proceed()
        val task = chain.taskInfo
        val fileName = task.fileName
        val mimeType = task.mimeType

        // A task counts as a playlist when its name ends in .m3u8 or its MIME type contains any
        // known playlist MIME type, compared case-insensitively.
        if (fileName.endsWith(".m3u8") ||
            HlsTags.playlistMimeTypes.any {
                mimeType.lowercase(Locale.getDefault())
                    .contains(it.lowercase(Locale.getDefault()))
            }
        ) {

            // The chain's file is removed first, so the existence check further down only sees a
            // file recreated after this point.
            if (resolvedFile.exists()) {
                resolvedFile.delete()
            }

            task.state = "merge"

            // segment type 2 holds video parts, type 3 audio parts
            val tsFiles = task.url.attachmentUrls
                ?.filter { it.getType() == 2 }
                ?.map { "${task.filePath}${File.separator}${it.filename!!}" }

            // The audio list defaults to empty so the callback and deletion loop can use it
            // directly; the video list stays null without attachments, which decryptFiles
            // tolerates.
            val aacFiles = task.url.attachmentUrls
                ?.filter { it.getType() == 3 }
                ?.map { "${task.filePath}${File.separator}${it.filename!!}" } ?: emptyList()

            val videoKey = task.extInfoMap?.get("download_ext_video_key")
            val videoIv = task.extInfoMap?.get("download_ext_video_key_iv")
            val audioKey = task.extInfoMap?.get("download_ext_audio_key")
            val audioIv = task.extInfoMap?.get("download_ext_audio_key_iv")

            // Decryption must finish before publishing, because the callback receives these paths
            // and the files are deleted right after. With no key, segments stay as downloaded.
            decryptFiles(videoKey, videoIv, tsFiles)
            decryptFiles(audioKey, audioIv, aacFiles)

            // Segments are published and removed only when at least one video segment exists;
            // otherwise decrypted audio segments remain on disk.
            if (tsFiles?.isNotEmpty() == true) {
                DownloadConfig.reportCallback?.onPublished(tsFiles, aacFiles, resolvedFile)

                tsFiles.forEach {
                    File(it).delete()
                }

                aacFiles.forEach {
                    File(it).delete()
                }
                if (resolvedFile.exists()){
                    task.contentLength = resolvedFile.length()
                }
            }
        }
        return resolvedFile
    }

    /**
     * For each path, reads the whole file into memory, decrypts it with AES/CBC/PKCS5Padding and
     * overwrites it with the plaintext. Returns at once for a null or empty key and does nothing
     * for a null list. The key string's bytes are the AES key, so they must be 16, 24 or 32 long,
     * and the IV bytes 16 long, or init throws. Any exception propagates and stops the remaining
     * files.
     */
    fun decryptFiles(key: String?, iv: String?, files: List<String>?) {
        if (key.isNullOrEmpty()) return

        val startTime = System.currentTimeMillis()
        files?.forEach {fileName ->
            val `in` = FileInputStream(File(fileName))
            var out: ByteArrayOutputStream? = null
            var printWriter: FileOutputStream? = null
            try {
                val buffer = ByteArray(4096)
                var n = 0
                out = ByteArrayOutputStream()
                while (`in`.read(buffer, 0, buffer.size).also { n = it } != -1) {
                    out.write(buffer, 0, n)
                }
                val encrypting = out.toByteArray()
                val keySpec = SecretKeySpec(key.toByteArray(), "AES")
                // An absent or empty IV falls back to a fixed 16-character default.
                val ivSpec = IvParameterSpec(
                    (if (TextUtils.isEmpty(iv)) "0000000000000000" else iv!!).toByteArray()
                )
                val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
                cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec)
                val doFinal = cipher.doFinal(encrypting)
                val file = File(fileName)
                // The file is replaced only after doFinal succeeds, so a failed file keeps its
                // encrypted content.
                file.delete()
                file.createNewFile()
                printWriter = FileOutputStream(file)
                printWriter.write(doFinal)
            } finally {
                // Each stream closes in its own try so one close failure does not skip the others;
                // close errors are swallowed, while errors from the try body still propagate.
                try {
                    out?.close()
                } catch (e: IOException) {
                }
                try {
                    `in`.close()
                } catch (e: IOException) {

                }
                try {
                    printWriter?.close()
                } catch (e: IOException) {

                }
            }
        }
        c.logDebug("M3U8", "m3u8 aesDecry useTime = ${System.currentTimeMillis() - startTime}")
    }

}
