package com.galrifen.player.helper

import android.util.Log
import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.request.RequestOptions
import com.didiglobal.booster.instrument.c
import com.didiglobal.booster.instrument.sharedpreferences.io.b
import com.galrifen.bs.CommonEnv
import com.galrifen.base.utils.CommonUtils
import com.galrifen.dl.processor.file.FileTaskChain
import com.galrifen.dl.publish.FileResolver
import com.galrifen.library.encrypt.encryption.EncryptOptions
import com.galrifen.library.encrypt.encryption.EncryptProcessor
import com.galrifen.library.encrypt.encryption.EncryptResult
import com.galrifen.nw.NetworkParams
import com.galrifen.player.utils.EventTracker
import com.galrifen.recg.Preconditions
import com.galrifen.recg.RemoteConfig
import com.galrifen.recg.publish.ConfigFunction
import com.galrifen.recg.publish.PublishEventListener
import java.io.File

/**
 * Resolver in the download chain that may encrypt a finished download together with the cached ad
 * video in cacheFile. Settings come from remote config and are reloaded on every config update
 * event.
 */
object VideoEncryptProcessor : FileResolver {

    var adUrl: String? = null
    var md5: String? = null
    var encryptVersion: Int = 3
    var formats: String? = null
    var minSize: Int = 20
    var downloading: Boolean = false

    var cacheFile: File? = null

    init {
        loadParams()
        val listener = object : PublishEventListener {
            override fun onEvent(
                sectionKey: String,
                functionKey: String,
                function: ConfigFunction,
            ) {
                loadParams()
            }
        }
        val config = RemoteConfig.shared
        // Listeners are registered under the joined key "bussvideo_encrypt", while loadParams
        // reads section "buss", key "video_encrypt".
        val listeners = config.getUpdateListeners().getOrPut("buss" + "video_encrypt") { ArrayList() }
        if (!listeners.contains(listener)) {
            listeners.add(listener)
        }
    }

    override fun resolve(chain: FileTaskChain): File {
        val task = chain.taskInfo
        // proceed runs the rest of the chain first, so all checks below see the completed
        // download.
        val file = chain.proceed()
        val videoSource = task.taskKey
        val videoUrl = b.getAttachmentUrl(task.url)?.let {
            File(task.fileDir, it.filename).takeIf { it.exists() }?.let {
                it.absolutePath
            }
        }
        b.getMimeType(task)
        // With an existing video file, downloads smaller than minSize (MB) are not encrypted
        val hasVideoUrl = videoUrl != null && videoUrl.isNotEmpty()
        // Encryption also needs: the ad video on disk, the download present and strictly larger
        // than it, and the value b.getExtension gives for its path listed in formats, ignoring case. A null
        // from b.getExtension becomes an empty string, which every formats value contains. Size example:
        // 15,000,000 bytes is 15.0 MB, below the default 20, so it is skipped when a video path
        // exists.
        val isVideoFile = !(hasVideoUrl && file.length().div(1000.0 * 1000) < minSize) && (cacheFile?.let {
            if (!it.exists()) {
                return@let false
            }
            if (!file.exists()) {
                return@let false
            }
            if (file.length() <= it.length()) {
                return@let false
            }
            val format = formats ?: return@let false
            format.contains(b.getExtension(file.absolutePath) ?: "", true)
        } ?: false)
        // On any failed check the download is returned untouched.
        if (!isVideoFile) {
            return file
        }
        val originalSize = file.length()
        val baseDir = CommonEnv.getContext().filesDir
        val basePath = File(baseDir, file.name).absolutePath
        // The start offset is the download's length before encryption.
        val encryptOptions = EncryptOptions.ResolvedOptions(EncryptOptions.OptionsBuilder().apply {
            this.basePath = basePath
            encryptPath = file.absolutePath
            startOffset = originalSize
            thumbPath = cacheFile!!.absolutePath
            videoPath = videoUrl
            videoMimeType = "2.6.4.24"
            appChannel = "Vidora"
            appVersion = NetworkParams.getParams()["cha"] ?: ""
            appName = "xdownload"
            this.videoSource = videoSource
            this.encryptVersion = this@VideoEncryptProcessor.encryptVersion
            appContext = CommonEnv.getContext()
        })
        // result stays null if encryption throws, so the separate video file is kept.
        var result: EncryptResult? = null
        var isRetry = false
        try {
            // Up to three attempts until the encryption reports success
            val encryptTaskCount = 3
            var attempts = 0
            // If every attempt fails, three events are logged with state false, true, true. A
            // first-try success logs one.
            do {
                val encryptResult = CommonUtils.encryptVideoFile(encryptOptions)
                result = encryptResult
                EventTracker.getInstance().logEventPairs("dl_video_encrypt",
                    "type", encryptResult.code.toString(),
                    "result", encryptResult.message,
                    "object", encryptResult.index?.toString(),
                    "state", isRetry.toString(),
                    "c1", encryptVersion.toString()
                )
                attempts++
                isRetry = true
                c.logDebug(TAG,"encrypt result: code=${encryptResult.code}, result=${encryptResult.message}, index=${encryptResult.index}")

                if (attempts >= encryptTaskCount || encryptResult.message == "encrypt_success") {
                    break
                }
            } while (true)
            // Temp files are removed only when the loop ends without throwing.
            val encryptProcessor = EncryptProcessor(encryptOptions)
            encryptProcessor.deleteTempFiles()
        } catch (e: Throwable) {
            EventTracker.getInstance().logEventPairs("dl_video_encrypt",
                "type", "-1",
                "result", "error",
                "object", Log.getStackTraceString(e),
                "state", isRetry.toString(),
                "c1", encryptVersion.toString()
            )
            c.logError(TAG,"Encrypt video error!!!", e)
        }
        videoUrl?.let {
            val videoFile = File(it)
            val isSuccess = result?.let {
                it.message == "encrypt_success"
            } ?: false
            // The separate video file is deleted only after a reported "encrypt_success".
            if (videoFile.exists() && isSuccess) {
                videoFile.delete()
            }
        }
        return file
    }

    /**
     * Starts at most one ad video download at a time, only when it is not cached and both url and
     * md5 are set. AdVideoLoadTarget clears downloading.
     */
    fun downloadAdVideo() {
        val file = cacheFile ?: return
        if (file.exists()) {
            return
        }
        if (downloading) {
            return
        }
        if (adUrl.isNullOrEmpty()) {
            return
        }
        if (md5.isNullOrEmpty()) {
            return
        }
        downloading = true
        val options = RequestOptions().skipMemoryCache(true).priority(Priority.LOW)
        val target = AdVideoLoadTarget()
        EventTracker.getInstance().logEventPairs("ad_video_encrypt",
            "type", "start",
            "result", adUrl)
        Glide.with(CommonEnv.getContext())
            .asFile().load(adUrl)
            .apply(
                options
            )
            .into(target)
    }

    fun loadParams() {
        Preconditions.checkNotNull(RemoteConfig.context, "please call init method first")
        val section = RemoteConfig.shared.getSection("buss", "video_encrypt")
        adUrl = section.getString("ad_url", "http://static-res.vidora.example/vidora/client/res/mp4/vidora_ad3.mp4")
        md5 = section.getString("md5", "039f672b251eb30db0a9fdf904d22a71")
        // Versions above 4 are capped, e.g. 7 becomes 4.
        encryptVersion = section.getInt("encrypt_ver", 3).let { if (it > 4) 4 else it }
        formats = section.getString("formats", "webm,mkv,mp4")
        Preconditions.checkNotNull(RemoteConfig.context, "please call init method first")
        // A missing encrypt_size keeps the current minSize (20 at start).
        minSize = RemoteConfig.shared.getSection("buss", "video_encrypt").getInt("encrypt_size", minSize)
        // An empty md5 leaves the previous cacheFile in place.
        if (md5.isNullOrEmpty().not()) {
            cacheFile = File(CommonEnv.getContext().filesDir, md5!!)
        }
        c.logDebug("DownloadVideoEncryptProcessor", "initParam: url=$adUrl, md5=$md5, version=$encryptVersion, formats=$formats, minSize=$minSize")
    }

    private const val TAG = "DownloadVideoEncryptProcessor"
}
