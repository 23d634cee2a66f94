/*
 * Extracts the audio track of a video into the result path held by a DetachProgressListener, and
 * execute picks one of three routes. When FFmpeg is available, a stored audio block goes to
 * CommonUtils.decryptAudio; otherwise an FFmpeg command copies the audio stream, or re-encodes it
 * with libshine for MP3. Without FFmpeg, on API 18 or later, an AudioDetacher reads through
 * MediaExtractor, or it copies the stored audio block byte for byte. The FFmpeg route shares its
 * state through DetachUtils fields, which it resets first and reads back for the "audio_detach"
 * event. The extractor route keeps its extractor and muxer on the detacher so that release can
 * stop them.
 */
package com.galrifen.pl.ui.ffmpeg

import android.media.MediaExtractor
import android.os.Build
import android.os.SystemClock
import android.text.TextUtils
import com.didiglobal.booster.instrument.c
import com.didiglobal.booster.instrument.sharedpreferences.io.b
import com.galrifen.bpl.common.ffmpeg.FFmpegChecker
import com.galrifen.bpl.metadata.MetadataRetriever
import com.galrifen.bpl.utils.MediaLog
import com.galrifen.base.utils.CommonUtils
import com.galrifen.base.utils.StringUtils
import com.galrifen.feature.base.publish.PublishHostLocator
import com.galrifen.library.encrypt.decryption.EncryptedMediaDataSource
import com.galrifen.pl.audio.detach.AudioDetacher
import com.galrifen.pl.audio.detach.DetachProgressListener
import com.galrifen.pl.audio.detach.DetachResult
import com.galrifen.pl.audio.detach.DetachUtils
import com.galrifen.pl.audio.detach.ProgressCallback
import com.galrifen.player.editor.EditResult
import com.galrifen.pl.publish.PublishConfig
import com.galrifen.player.server.LocalHttpServer
import com.galrifen.bs.AppGlobals
import com.galrifen.library.encrypt.EncryptIndexHelper
import com.google.android.exoplayer2.util.Util
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.RandomAccessFile

class Mp3ConvertOperator(videoPath: String) :
    BaseFFmpegOperator(videoPath), ProgressCallback {

    override fun getSuffix(): String {
        return ".mp3"
    }

    /**
     * Reports false regardless of any input or state.
     */
    override fun canRun(): Boolean {
        return false
    }

    /**
     * Set at the start of execute and read by release. While it is still null, release only
     * deletes the output file and clears the listener, leaving FFmpeg and DetachUtils untouched.
     */
    var audioDetach: DetachProgressListener? = null

    /**
     * Receives progress from the DetachProgressListener that execute builds with this operator as
     * its callback, and passes it unchanged to the listener until release sets it to null.
     */
    override fun onProgress(progress: Float, timeStamp: Long) {
        listener?.onProgress(progress, timeStamp)
    }

    /**
     * Can run while execute is still working. It stops whichever route is active, then deletes the
     * file at outputDir if one exists.
     */
    override fun release() {
        c.logDebug("Mp3ConvertOperator", "release")
        release(audioDetach)
        File(outputDir).takeIf {
            StringUtils.isFileExists(it.path)
        }?.delete()
        listener = null
    }

    /**
     * A detacher exists only on the extractor route, so its presence picks the branch. The
     * detacher is marked stopped, and its muxer and extractor are released, each in its own try so
     * that a failure in one does not skip the other. Both fields are then nulled, so a second call
     * finds nothing to free, and the return keeps this route away from DetachUtils and FFmpeg.
     */
    private fun release(detachProgressListener: DetachProgressListener?) {
        if (null == detachProgressListener) return
        detachProgressListener.detacher?.let {
            it.stopped = true
            it.muxer?.let { muxer ->
                try {
                    muxer.release()
                } catch (e: Throwable) {
                    e.printStackTrace()
                }
                it.muxer = null
            }
            it.extractor?.let { extractor ->
                try {
                    extractor.release()
                } catch (e: Throwable) {
                    e.printStackTrace()
                }
                it.extractor = null
            }
            return
        }

        // Reached on the FFmpeg route, or before a detacher exists. If this runs before the event
        // is built, ready set to true is what that event reports as is_release "1".
        DetachUtils.ready = true
        CommonUtils.releaseFFmpeg()
    }

    override fun execute(): EditResult {
        c.logDebug("Mp3ConvertOperator", "run")

        // Stored in audioDetach before any other work, so a release during execute can find it. It
        // is built from inputPath and outputDir, and the paths used below are read back from it.
        val progressListener = DetachProgressListener(inputPath, outputDir, this)
        this.audioDetach = progressListener
        val context = AppGlobals.context
        MediaLog.debug(
            "AudioDetach",
            "mVideoPath=${progressListener.videoPath}\nmResultPath=${progressListener.resultPath}"
        )

        // FFmpeg availability is checked first. The extractor route runs only when FFmpeg is
        // missing and the SDK is 18 or higher, and every other case ends at -6.
        val result: EditResult = if (FFmpegChecker.isAvailable()) {
            val videoPath = progressListener.videoPath
            val resultPath = progressListener.resultPath
            // A busy FFmpeg returns -7 at once, before DetachUtils is reset, and no event is sent
            // for this call.
            if (CommonUtils.isFfmpegRunning()) {
                MediaLog.error("FFmpegConvertMp3", "FFmpeg is running, try again later please...")
                DetachResult(-7, "FFmpeg is running, try again later please...", 0L)
            } else {
                // These static fields carry this run's state from the conversion block to the
                // event below. Clearing them first keeps values from an earlier run out of this
                // run's event.
                DetachUtils.ready = false
                DetachUtils.metadata = null
                DetachUtils.path = ""
                DetachUtils.encryptIndex = null
                DetachUtils.errorMessage = ""
                // The last argument, 2, matches the core_type this route sends in its event; the
                // extractor route passes 1 in both places.
                CommonUtils.reportAudioDetach(videoPath, resultPath, context, 2)

                // The labelled block lets a step leave early with its own DetachResult through
                // return@convert. Otherwise it ends in buildResult with the code and the elapsed
                // milliseconds since just before the encryption lookup.
                val convertResult: EditResult = run convert@{
                    if (c.isNullOrEmpty(videoPath) || c.isNullOrEmpty(resultPath)) {
                        return@convert DetachResult(
                            -1,
                            "File path empty! videoPath=$videoPath,resultPath=$resultPath",
                            0L
                        )
                    }
                    com.google.android.material.internal.c.deleteFile(resultPath)
                    val elapsedRealtime = SystemClock.elapsedRealtime()
                    // The encryption index is looked up only for files that test as encrypted, so
                    // plain files leave DetachUtils.encryptIndex null and go to the FFmpeg
                    // command.
                    val index = if (!b.isEncryptedVideo(videoPath, context)) null else b.getEncryptIndex(videoPath, context)
                    DetachUtils.encryptIndex = index
                    // The code is 0 after a successful decryption of the stored audio block and -5
                    // when it fails. Otherwise it is -9 for a refused codec, or whatever
                    // executeFFmpeg returns.
                    val code = if (index != null && index.getAudioAddLen() > 0) {
                        if (!CommonUtils.decryptAudio(
                                context,
                                DetachUtils.encryptIndex,
                                videoPath,
                                resultPath
                            )
                        ) -5 else 0
                    } else {
                        // FFmpeg writes a file whose extension fits the audio codec, then it is renamed to the result path
                        val pathWithoutSuffix = if (resultPath.contains(".")) {
                            // Only the last dot counts: "/x/clip.audio.mp3" becomes
                            // "/x/clip.audio", and a path without a dot is used whole.
                            resultPath.substring(0, resultPath.lastIndexOf("."))
                        } else {
                            resultPath
                        }
                        DetachUtils.metadata =
                            MetadataRetriever.retrieve(context, videoPath, DetachUtils.encryptIndex)
                        val mediaInfo = DetachUtils.metadata
                        // The -9 refusal needs metadata, PublishConfig.enabled set to false and an
                        // eac3 or truehd codec. Missing metadata skips this test and falls through
                        // to ".mp3".
                        if (mediaInfo != null && !PublishConfig.enabled
                            && ("eac3" == mediaInfo.audioCodec || "truehd" == mediaInfo.audioCodec)
                        ) {
                            -9
                        } else {
                            // The extension names the container FFmpeg writes: for example, an
                            // "aac" stream goes to ".m4a". Any unlisted codec, and the case with
                            // no metadata, gets ".mp3".
                            DetachUtils.path = when (mediaInfo?.audioCodec) {
                                "vorbis", "opus" -> ".ogg"
                                "aac" -> ".m4a"
                                "mp2", "wmav2", "wmav3", "adpcm_ima_wav" -> ".wma"
                                "pcm_s16le", "pcm_s24le", "pcm_s32le" -> ".wav"
                                else -> ".mp3"
                            }
                            val outputPath = pathWithoutSuffix + DetachUtils.path
                            // Nine slots hold the two extra "-movflags +faststart" arguments for
                            // ".m4a", and seven hold the rest; every slot is filled below. For aac
                            // the command is: ffmpeg -i <video> -acodec copy -vn -movflags
                            // +faststart <base>.m4a.
                            val command = arrayOfNulls<String>(
                                if (".m4a".equals(DetachUtils.path, ignoreCase = true)) 9 else 7
                            )
                            command[0] = "ffmpeg"
                            command[1] = "-i"
                            command[2] = videoPath
                            command[3] = "-acodec"
                            // Only ".mp3" re-encodes with libshine. Every other extension keeps
                            // the source audio stream unchanged with "copy", and -vn leaves out
                            // the video.
                            command[4] =
                                if (".mp3".equals(DetachUtils.path, ignoreCase = true)) "libshine" else "copy"
                            command[5] = "-vn"
                            if (".m4a".equals(DetachUtils.path, ignoreCase = true)) {
                                command[6] = "-movflags"
                                command[7] = "+faststart"
                                command[8] = outputPath
                            } else {
                                command[6] = outputPath
                            }
                            // An exception from the FFmpeg run returns -4 with its stack trace and
                            // skips the rename below.
                            val ret = try {
                                CommonUtils.executeFFmpeg(context, progressListener, command, 0L)
                            } catch (e: Exception) {
                                val msg = MediaLog.stackTraceToString(e)
                                return@convert DetachResult(-4, msg, 0L)
                            }
                            // A rename is needed only when the extension differs from
                            // resultPath's. With resultPath "/x/a.mp3" and aac audio, FFmpeg
                            // writes "/x/a.m4a", which is then renamed to "/x/a.mp3". A failed
                            // rename is only logged, and ret is still returned.
                            if (outputPath != resultPath && !File(outputPath).renameTo(File(resultPath))) {
                                MediaLog.error(
                                    "FFmpegConvertMp3",
                                    "rename fail! outputPath=$outputPath--srcPath=$resultPath"
                                )
                            }
                            ret
                        }
                    }
                    DetachUtils.buildResult(code, SystemClock.elapsedRealtime() - elapsedRealtime)
                }

                val mediaInfo = DetachUtils.metadata
                val appContext = context?.applicationContext
                val released = DetachUtils.ready
                val audioSuffix = DetachUtils.path
                val encryptIndex = DetachUtils.encryptIndex
                // Each optional field falls back to "" or "0" when the metadata or the encryption
                // index is null, so the event is sent whichever step ended the conversion.
                PublishHostLocator.event("audio_detach").put("type", "result")
                    .put("status", "${convertResult.statusCode}")
                    .put("msg", convertResult.statusMessage)
                    .put("used_time", "${convertResult.usedTime}")
                    .put("source_path", videoPath)
                    .put("result_path", resultPath)
                    .put("available_memory_size", "${com.google.android.material.internal.c.getAvailableInternalStorageMb()}")
                    .put("extend_memory_path", com.google.android.material.internal.c.getExternalFilesPath(appContext))
                    .put("is_release", if (released) "1" else "0")
                    .put("duration", if (mediaInfo != null) "${mediaInfo.duration}" else "")
                    .put("mime_type", if (mediaInfo != null) "${mediaInfo.mimeType}" else "")
                    .put("audio_decode_name", if (mediaInfo != null) "${mediaInfo.audioCodec}" else "")
                    .put("ffmpeg_file_size", if (mediaInfo != null) "${mediaInfo.fileSize}" else "")
                    .put("suffix", com.google.android.material.internal.c.getFileSuffix(videoPath))
                    .put("core_type", 2.toString())
                    .put("audio_suffix", audioSuffix)
                    .put("is_encrypt", if (encryptIndex != null) "1" else "0")
                    .put("encrypt_video_len", if (encryptIndex != null) "${encryptIndex.getVideoLen()}" else "0")
                    .put(
                        "encrypt_encrypt_len",
                        if (encryptIndex != null) "${encryptIndex.getEncryptVideoLen()}" else "0"
                    )
                    .put("encrypt_audio_len", if (encryptIndex != null) "${encryptIndex.getAudioAddLen()}" else "0")
                    .put(
                        "encrypt_thumb_len",
                        if (encryptIndex != null) "${encryptIndex.getThumbnailAddLen()}" else "0"
                    )
                    .put("encrypt_app_version", if (encryptIndex != null) "${encryptIndex.getAppVersion()}" else "")
                    .put("encrypt_app_channel", if (encryptIndex != null) "${encryptIndex.getAppChannel()}" else "")
                    .put("encrypt_app_name", if (encryptIndex != null) "${encryptIndex.getAppName()}" else "")
                    .put(
                        "encrypt_video_source",
                        if (encryptIndex != null) "${encryptIndex.getVideoSource()}" else ""
                    )
                    .put("encrypt_video_id", if (encryptIndex != null) "${encryptIndex.getVideoId()}" else "")
                    .put("encrypt_time", if (encryptIndex != null) "${encryptIndex.getEncryptTime()}" else "")
                    .put(
                        "encrypt_verify_succ",
                        if (encryptIndex != null) "${encryptIndex.isVerifySuccess()}" else ""
                    )
                    .put(
                        "encrypt_ver_fit",
                        if (encryptIndex != null) "${encryptIndex.isDecryptVersionFit()}" else ""
                    )
                    .put(
                        "encrypt_version",
                        if (encryptIndex != null) "${encryptIndex.getEncryptVersion()}" else ""
                    )
                    .report()
                convertResult
            }

        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            // Fallback for when FFmpeg is missing, on API 18 or later. The detacher is put on the
            // listener at once so that release can stop it and free its muxer and extractor.
            val videoPath = progressListener.videoPath
            val resultPath = progressListener.resultPath
            val detacher = AudioDetacher(videoPath, resultPath, progressListener.listener)
            progressListener.detacher = detacher
            CommonUtils.reportAudioDetach(videoPath, resultPath, context, 1)

            val detachResult: EditResult = run detach@{
                if (TextUtils.isEmpty(detacher.videoPath) || TextUtils.isEmpty(detacher.resultPath)) {
                    DetachResult(
                        -1,
                        "File path empty! videoPath=${detacher.videoPath},resultPath=${detacher.resultPath}",
                        0L
                    )
                } else {
                    val source = File(detacher.videoPath)
                    // The source must exist and hold at least 1024 bytes; a 600-byte file gives -1
                    // with its length in the message.
                    if (!(source.exists() && source.length() >= 1024L)) {
                        DetachResult(
                            -1,
                            "Source file not exists! videoPath=${detacher.videoPath},resultPath=${detacher.resultPath},file_length=${source.length()}",
                            0L
                        )
                    } else {
                        // Any old result is removed and an empty file is created. An IOException
                        // or a false return from createNewFile gives -1 before any reading starts.
                        val file = File(detacher.resultPath)
                        if (file.exists()) {
                            file.delete()
                        }

                        val isCreateNewSuccess = try {
                            file.createNewFile()
                        } catch (e: IOException) {
                            return@detach DetachResult(
                                -1,
                                "Create New File exception! resultPath=${detacher.resultPath},exception=${
                                    MediaLog.stackTraceToString(e)
                                }",
                                0L
                            )
                        }
                        if (!isCreateNewSuccess) {
                            return@detach DetachResult(
                                -1,
                                "Create New File fail! resultPath=${detacher.resultPath}",
                                0L
                            )
                        }
                        MediaLog.info(AudioDetacher.TAG, "Audio detach start...")
                        detacher.startTime = System.currentTimeMillis()

                        val encryptIndex = EncryptIndexHelper.getEncryptIndex(detacher.videoPath, false, null)

                        // the audio track stored behind the encrypted video is copied out as it is
                        if (encryptIndex != null && encryptIndex.getAudioAddLen() > 1024) {
                            // The stored audio starts right after the plain video bytes and the
                            // encrypted video bytes. The first term is widened to Long before the
                            // addition, so lengths of 2,000,000,000 and 500,000,000 give offset
                            // 2,500,000,000 without Int overflow. The file must also hold the
                            // whole audio block past that offset, or the result is -1.
                            val start2 = encryptIndex.getVideoLen().toLong() + encryptIndex.getEncryptVideoLen()
                            val totalReaded = 0

                            var raf: RandomAccessFile? = null
                            var stream: FileOutputStream? = null
                            try {
                                raf = RandomAccessFile(detacher.videoPath, "r")
                                if (raf.length() >= start2 + encryptIndex.getAudioAddLen()) {
                                    raf.seek(start2)
                                    stream = FileOutputStream(file)
                                    val bufferSize = 10 * 1024
                                    val buffer = ByteArray(bufferSize)
                                    var currentReaded = totalReaded

                                    // Copies in chunks of at most 10 KiB: an audio length of
                                    // 25,600 bytes asks for 10,240, 10,240 and 5,120. A read may
                                    // return fewer bytes, so currentReaded advances by the actual
                                    // count, and a negative read ends the loop.
                                    while (currentReaded < encryptIndex.getAudioAddLen()) {
                                        val willRead =
                                            if ((encryptIndex
                                                    .getAudioAddLen() - currentReaded) >= buffer.size
                                            ) buffer.size else (encryptIndex
                                                .getAudioAddLen() - currentReaded)
                                        val readed = raf.read(buffer, 0, willRead)

                                        if (readed < 0) {
                                            break
                                        }

                                        stream.write(buffer, 0, readed)

                                        currentReaded += readed

                                    }
                                    stream.flush()
                                    // Status 1, with the time since startTime. The finally block
                                    // closes both the file and the stream on this exit and on
                                    // every other exit.
                                    return@detach DetachResult(
                                        1,
                                        "Success! videoPath=${detacher.videoPath},resultPath=${detacher.resultPath}",
                                        System.currentTimeMillis() - detacher.startTime
                                    )
                                } else {
                                    return@detach DetachResult(
                                        -1,
                                        "File is incomplete! file_length=" + raf.length(),
                                        0L
                                    )
                                }
                            } catch (e: IOException) {
                                // An IOException while opening, seeking, reading or writing gives
                                // -3 with its stack trace.
                                val msg = MediaLog.stackTraceToString(e)
                                return@detach DetachResult(-3, msg, 0L)
                            } finally {
                                Util.closeQuietly(raf)
                                Util.closeQuietly(stream)
                            }
                        }

                        // An encrypted file without a stored audio block over 1024 bytes is read
                        // through decryption. API 23 and later give MediaExtractor an
                        // EncryptedMediaDataSource over the file, and older versions start the
                        // local HTTP server and pass a decrypt URL. The extractor is put on the
                        // detacher first so that release can free it.
                        if (encryptIndex != null) {
                            val extractor = MediaExtractor()
                            detacher.extractor = extractor
                            var raf: RandomAccessFile? = null
                            try {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    raf = RandomAccessFile(detacher.videoPath, "r")
                                    val dataSource = EncryptedMediaDataSource(encryptIndex, raf)
                                    extractor.setDataSource(dataSource)
                                } else {
                                    val uri = b.getDecryptUrl(detacher.videoPath, false)
                                    LocalHttpServer.InstanceHolder.INSTANCE.start()
                                    extractor.setDataSource(uri)
                                }
                                // The try is the last expression of this branch, so the value of
                                // detach(), or the -3 result from the catch, becomes detachResult.
                                detacher.detach()
                            } catch (e: IOException) {
                                MediaLog.info(AudioDetacher.TAG, "Audio detach fail width exception!")
                                val msg = MediaLog.stackTraceToString(e)
                                DetachResult(-3, msg, 0L)
                            } finally {
                                Util.closeQuietly(raf)
                            }
                        } else {
                            // Plain files go to MediaExtractor by path, and a failing
                            // setDataSource returns -3 before detach runs.
                            val extractor = MediaExtractor()
                            detacher.extractor = extractor
                            try {
                                extractor.setDataSource(detacher.videoPath)
                            } catch (e: IOException) {
                                MediaLog.info(AudioDetacher.TAG, "Audio detach fail width exception!")
                                val msg = MediaLog.stackTraceToString(e)
                                return@detach DetachResult(-3, msg, 0L)
                            }
                            detacher.detach()
                        }
                    }
                }
            }

            // These are read after the block, so format is null when the block ended before detach
            // set it, and stopped shows whether release has run. The duration comes from the
            // "durationUs" key, in microseconds.
            val format = detacher.format
            val sourcePath = detacher.videoPath
            val targetPath = detacher.resultPath
            val applicationContext = context.applicationContext
            val released = detacher.stopped
            PublishHostLocator.event("audio_detach").put("type", "result")
                .put("status", "${detachResult.statusCode}")
                .put("msg", detachResult.statusMessage)
                .put("used_time", "${detachResult.usedTime}")
                .put("audio_track_format", if (format != null) format.toString() else "")
                .put("source_path", sourcePath)
                .put("result_path", targetPath)
                .put("available_memory_size", "${com.google.android.material.internal.c.getAvailableInternalStorageMb()}")
                .put("extend_memory_path", com.google.android.material.internal.c.getExternalFilesPath(applicationContext))
                .put("is_release", if (released) "1" else "0")
                .put("duration", if (format != null) "${format.getLong("durationUs")}" else "")
                .put("mime_type", if (format != null) format.getString("mime") else "")
                .put("suffix", com.google.android.material.internal.c.getFileSuffix(sourcePath))
                .put("core_type", 1.toString())
                .report()
            detachResult
        } else {
            // Without FFmpeg, and below API 18, the result is -6 and no event is sent.
            DetachResult(
                -6,
                "No suitable encoder! videoPath=${progressListener.videoPath},sdk_int=${Build.VERSION.SDK_INT}",
                0L
            )
        }

        return result
    }
}
