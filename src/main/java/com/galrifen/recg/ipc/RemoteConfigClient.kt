/*
 * Coordinates remote config across processes through a content provider whose authority is the
 * app's package name. init stores the setting, creates a cache file under the external or internal
 * files directory, and registers one observer for the success, failure and reset URIs.
 * ensureRemoteProvider asks the provider to fetch by inserting on the fetch URI. If that throws it
 * tries a delete, and if that also throws in the main process it fetches locally. The observer
 * reads the shared cache file on success, posts the update listener on failure, and resets config
 * on a reset notice.
 */
package com.galrifen.recg.ipc

import android.annotation.SuppressLint
import android.app.ActivityManager
import android.content.ContentValues
import android.content.Context
import android.net.Uri
import android.database.ContentObserver
import android.os.Handler
import android.os.Process
import com.galrifen.bs.utils.concurrent.ConcurrentExecutors
import com.galrifen.feature.base.publish.PublishHostLocator
import com.galrifen.recg.PeriodicTask
import com.galrifen.recg.RemoteConfig
import com.galrifen.recg.ensureValid
import com.galrifen.recg.mainHandler
import com.galrifen.recg.publish.RemoteConfigSetting
import com.galrifen.recg.readFileText
import java.io.File

object RemoteConfigClient {

    @SuppressLint("StaticFieldLeak")
    var scopeHolder: RemoteConfigSetting? = null

    private var initialized = false

    private var localMode = false

    var cacheFile: File? = null

    private var updater: PeriodicTask? = null

    /**
     * Guards against registering the observer twice when init is called again; the setting and
     * cache file are still replaced.
     */
    private var observersRegistered = false

    private val fetchUpdateUri: Uri by lazy { buildUri("fetch_update") }

    val updateSuccUri: Uri by lazy { buildUri("update_succ") }

    val updateFailUri: Uri by lazy { buildUri("update_fail") }

    private val resetConfigUri: Uri by lazy { buildUri("reset_config") }

    @JvmField val observer = UriChangeObserver(mainHandler)

    /**
     * The lazy URIs cache this result on first read, so init must have set scopeHolder before any
     * URI is touched.
     */
    private fun buildUri(name: String): Uri {
        if (scopeHolder == null) {
            ensureValid(true, "please call init first!")
        }
        return Uri.parse("content://${scopeHolder!!.appContext.packageName}.RemoteConfigProvider/$name")
    }

    fun init(setting: RemoteConfigSetting) {

        scopeHolder = setting

        val context = setting.appContext
        // Falls back to internal storage when getExternalFilesDir returns null or throws.
        val externalFilesDir = try {
            context.getExternalFilesDir(null)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
        val baseDir = externalFilesDir ?: context.filesDir
        val configDir = File(baseDir, "config").apply {
            if (!exists()) {
                mkdirs()
            }
        }
        cacheFile = File(configDir, "conf_ipc_update_cache")

        if (!observersRegistered) {
            observersRegistered = true
            context.contentResolver.registerContentObserver(updateSuccUri, true, observer)
            context.contentResolver.registerContentObserver(updateFailUri, true, observer)
            context.contentResolver.registerContentObserver(resetConfigUri, true, observer)

            // updater exists only if enableLocalFallback ran before this init, so only then does
            // the interval get refreshed here.
            updater?.setIntervalSeconds(setting.fetchIntervalSeconds)
        }
    }

    /**
     * Resets local config, then posts the notice off the calling thread. Passing observer as the
     * origin makes its own callback see selfChange and skip a second reset, while other processes
     * reset on receipt.
     */
    fun notifyConfigChanged() {
        RemoteConfig.reset()

        scopeHolder?.appContext?.let {
            ConcurrentExecutors.handler.post {
                try {
                    it.contentResolver.notifyChange(resetConfigUri, observer)
                } catch (e: Exception) {
                }
            }
        }
    }

    fun ensureRemoteProvider() {
        if (localMode) {
            RemoteConfig.fetch()
            return
        }

        val context = scopeHolder?.appContext ?: return
        try {
            // Makes the provider post a fetch on its main handler; the empty ContentValues carry
            // no data.
            context.contentResolver.insert(fetchUpdateUri, ContentValues())
        } catch (e: Exception) {
            PublishHostLocator.getHostBuilder("config_ipc_exception")
                .put("item_type", "ipc_insert")
                .put("reason", e.toString())
                .build()
            try {
                context.contentResolver.delete(fetchUpdateUri, null, null)
            } catch (e: Exception) {
                // When the provider is unreachable, fetch locally if this is the app's main process
                var runInSelfProcess = false
                try {
                    val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
                    val processList = am.runningAppProcesses
                    val currentPid = Process.myPid()
                    val currentProcessName = context.packageName
                    for (info in processList) {
                        // Matches only when this pid runs under the bare package name, the default
                        // process. Other processes stay in provider mode and only report the
                        // failure.
                        if (info.pid == currentPid && currentProcessName == info.processName) {
                            runInSelfProcess = true
                            break
                        }
                    }
                } catch (ef: Exception) {
                    ef.printStackTrace()
                }
                if (runInSelfProcess) {
                    enableLocalFallback()
                    RemoteConfig.fetch()
                }
                PublishHostLocator.getHostBuilder("config_ipc_exception")
                    .put("item_type", "ipc_delete")
                    .put("reason", e.toString())
                    .build()
            }
        }
    }

    /**
     * The provider also calls this on every insert and delete, so the process hosting the provider
     * switches to local mode.
     */
    fun enableLocalFallback() {
        if (initialized) {
            return
        }
        initialized = true
        localMode = true
        updater = PeriodicTask().apply {
            scopeHolder?.let {
                setIntervalSeconds(it.fetchIntervalSeconds)
            }
        }
    }

    class UriChangeObserver(handler: Handler) : ContentObserver(handler) {

        override fun onChange(selfChange: Boolean, uri: Uri?) {
            super.onChange(selfChange, uri)
            if (selfChange) {
                return
            }

            when (uri) {
                updateSuccUri -> {
                    ConcurrentExecutors.executor.execute {
                        // Reads on the executor to keep file I/O off the main handler; a missing
                        // file or null content leaves config unchanged.
                        val content = cacheFile?.let { readFileText(it) }
                        if (content != null) {
                            RemoteConfig.update(content)
                        }
                    }
                }
                updateFailUri -> {
                    mainHandler.post(RemoteConfig.UpdateListener)
                }
                resetConfigUri -> {
                    RemoteConfig.reset()
                }
            }
        }
    }
}
