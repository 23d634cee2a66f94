/*
 * Holds process-wide download settings as mutable fields on a singleton. Several values are loaded
 * lazily from the remote config section "base"/"download_sdk". A sentinel (-1, null or blank)
 * marks them as not loaded, and ensureValid runs before the first read. A listener registered in
 * init restores the sentinels whenever that section changes, so the next getter call reads fresh
 * values.
 */
package com.galrifen.dl.model

import com.google.gson.reflect.TypeToken
import com.galrifen.bs.CommonEnv
import com.galrifen.base.utils.CommonUtils
import com.galrifen.dl.publish.FileResolver
import com.galrifen.dl.publish.OpenResultConverter
import com.galrifen.dl.publish.PublishCallback
import com.galrifen.dl.publish.StreamFactory
import com.galrifen.dl.publish.StreamOpener
import com.galrifen.recg.FileUtils
import com.galrifen.recg.RemoteConfig
import com.galrifen.recg.publish.ConfigFunction
import com.galrifen.recg.publish.PublishEventListener
import java.io.File
import java.lang.reflect.Type

internal object DownloadConfig {

    var tag = ""

    var retryCount = 0

    var playStreamPrior = -1

    var debug = false

    var isEnabled = false

    var reportCallback: PublishCallback? = null

    var taskCallback: StreamFactory? = null

    var statusListener: StreamOpener? = null

    var isWifi = false

    var wifiOnly = false

    var maxBtDownloadSpeed = 0

    var maxBtUploadSpeed = 0

    /**
     * -1 is the unset value that the config listener restores.
     */
    var timeoutMillis = -1L

    /**
     * Stays null until the first matchesRangeAlignHost call, and again after each config change.
     */
    private var rangeAlignHosts: List<String>? = null

    var threadCount = 0

    /** Files longer than this are split over the task's threads; -1 until read from the remote config. */
    var multiThreadMinLength = -1L

    private var rangeAlignLength = -1L

    /**
     * -1 means not loaded. ExceptionReporter.shouldSkipReport fills this in from the remote
     * config.
     */
    var exceptionReportPercent = -1

    /**
     * getDownloadDir returns filesDir instead of this field when needsAllFilesAccess is true.
     */
    var downloadDirFile: File = CommonEnv.getContext().filesDir

    /**
     * Can only be changed through setMaxDownloadTask, which accepts values from 1 to 6. Values
     * such as 0 or 7 throw IllegalStateException.
     */
    var maxDownloadTask = 2
        private set

    var maxTaskCount = -1

    private var maxRetryTimeMillis = -1L

    private var cacheSpanMaxSize = -1L

    private var btTracker = ""
    private var btDhtNode = ""

    fun setMaxDownloadTask(maxTask: Int) {
        if (maxTask in 1..6) {
            maxDownloadTask = maxTask
        } else {
            throw IllegalStateException("maxDownloadTask should between 1..6 !")
        }
    }

    fun getDownloadDir(): File {
        return if (CommonUtils.needsAllFilesAccess()) {
            CommonEnv.getContext().filesDir
        } else {
            downloadDirFile
        }
    }

    /**
     * Loads the value once and caches it. The default is 1024 * 1024 = 1048576 bytes.
     */
    fun getCacheSpanMaxSize(): Long {
        if (cacheSpanMaxSize == -1L) {
            FileUtils.ensureValid(RemoteConfig.initContext, "please call init method first")
            cacheSpanMaxSize =
                RemoteConfig.getConfig("base", "download_sdk")
                    .getLong("cache_span_max_size", 1024 * 1024L)
            CommonUtils.logDownloadDebug("config get cache_span_max_size = $cacheSpanMaxSize")
        }
        return cacheSpanMaxSize
    }

    /**
     * The cache test is isBlank, so a blank config value is queried again on every call. The
     * listener never clears this value, so once it is non-blank it stays for the life of the
     * process.
     */
    fun getBtTracker(): String {
        if (btTracker.isBlank()) {
            FileUtils.ensureValid(RemoteConfig.initContext, "please call init method first")
            btTracker =
                RemoteConfig.getConfig("base", "download_sdk")
                    .getString(
                        "bt_tracker",
                        "https://raw.githubusercontent.com/ngosang/trackerslist/master/trackers_best.txt"
                    )
            CommonUtils.logDownloadDebug("config get bt_tracker = $btTracker")
        }
        return btTracker
    }

    /**
     * Its default is empty, so without a configured node the remote config is read on every call.
     */
    fun getBtDhtNode(): String {
        if (btDhtNode.isBlank()) {
            FileUtils.ensureValid(RemoteConfig.initContext, "please call init method first")
            btDhtNode =
                RemoteConfig.getConfig("base", "download_sdk").getString("bt_dht_node", "")
            CommonUtils.logDownloadDebug("config get bt_dht_node = $btDhtNode")
        }
        return btDhtNode
    }

    /**
     * The default is 16000 ms.
     */
    fun getMaxRetryTimeMillis(): Long {
        if (maxRetryTimeMillis == -1L) {
            FileUtils.ensureValid(RemoteConfig.initContext, "please call init method first")
            maxRetryTimeMillis =
                RemoteConfig.getConfig("base", "download_sdk")
                    .getLong("max_retry_time_millis", 16000L)
            CommonUtils.logDownloadDebug("config get max_retry_time_millis = $maxRetryTimeMillis")
        }
        return maxRetryTimeMillis
    }

    /**
     * The default is 10 * 1024 * 1024 = 10485760 bytes.
     */
    fun getRangeAlignLength(): Long {
        if (rangeAlignLength == -1L) {
            FileUtils.ensureValid(RemoteConfig.initContext, "please call init method first")
            rangeAlignLength =
                RemoteConfig.getConfig("base", "download_sdk")
                    .getLong("range_align_length", 10 * 1024 * 1024L)
            CommonUtils.logDownloadDebug("config get range_align_length = $rangeAlignLength")
        }
        return rangeAlignLength
    }

    /**
     * Matches by substring, so an entry "example.com" matches any URL containing that text. An
     * empty list always gives false.
     */
    fun matchesRangeAlignHost(url: String): Boolean {
        if (rangeAlignHosts == null) {
            FileUtils.ensureValid(RemoteConfig.initContext, "please call init method first")
            rangeAlignHosts = RemoteConfig.getConfig("base", "download_sdk").run {
                // The TypeToken keeps the generic List<String> type, which Gson needs to parse the
                // list.
                val type: Type = object : TypeToken<List<String>>() {}.type
                getObjectOfType("range_align_hosts", type, emptyList<String>())
            }
            CommonUtils.logDownloadDebug(
                "config get range_align_hosts = ${
                    rangeAlignHosts!!.joinToString()
                }"
            )
        }
        return rangeAlignHosts!!.any { url.contains(it) }
    }

    internal val pendingList = mutableListOf<OpenResultConverter>()

    var pendingItems = mutableListOf<FileResolver>()

    /**
     * Runs on first access to the object. The listener is stored under the concatenated key
     * "basedownload_sdk".
     */
    init {
        // drop cached values whenever the remote config section changes
        val updateListener = object : PublishEventListener {
            override fun onEvent(sectionKey: String, functionKey: String, function: ConfigFunction) {
                // The arguments are ignored and every listed cache is reset. btTracker and
                // btDhtNode are not reset.
                cacheSpanMaxSize = -1L
                maxRetryTimeMillis = -1L
                timeoutMillis = -1L
                rangeAlignHosts = null
                rangeAlignLength = -1L
                exceptionReportPercent = -1
            }
        }
        val sectionKey = "base"
        val functionKey = "download_sdk"
        val listenerMap = RemoteConfig.getListenerMap()
        val listeners = listenerMap.getOrPut(sectionKey + functionKey) { ArrayList() }
        if (!listeners.contains(updateListener)) {
            listeners.add(updateListener)
        }
    }
}
