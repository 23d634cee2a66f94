/*
 * Configures the download subsystem once at startup. It reads user preferences for concurrency,
 * Wi-Fi-only mode and BT speed limits, packs them with fixed resolvers, interceptors and cache
 * sizes into a DownloadConfig, then copies that config into shared singletons: the HTTP client
 * holder, download settings, cache manager, databases and dispatcher. A repeat run throws on the
 * first check, because the configured flag is tested first and set only after every other step
 * succeeds. Background coroutines install the BT plugin, initialize the cache and reload saved
 * tasks without blocking the rest. After a 3-second delay, a main-thread observer starts
 * DownloadService once any task is running.
 */
package com.galrifen.player.common.init

import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.lifecycle.Observer
import com.galrifen.bs.CommonEnv
import com.galrifen.base.utils.CommonUtils
import com.galrifen.download.DownloadDispatcher
import com.galrifen.dl.cache.CacheConfig
import com.galrifen.dl.cache.CacheInitializer
import com.galrifen.dl.cache.CacheManager
import com.galrifen.download.DownloadScopes
import com.galrifen.download.loadDownloadTaskFromDb
import com.galrifen.dl.db.DownloadDatabase
import com.galrifen.dl.decrypt.DecryptSourceFactory
import com.galrifen.dl.model.DownloadConfig as DownloadSettings
import com.galrifen.dl.model.MetadataCache as DownloadTaskStore
import com.galrifen.dl.model.NetworkMonitor as NetworkState
import com.galrifen.dl.model.PublishServiceHolder as TaskKeyGenerator
import com.galrifen.dl.processor.file.FileProcessor
import com.galrifen.dl.processor.file.HlsDecryptProcessor
import com.galrifen.dl.processor.file.ScopeStorageFileProcessor
import com.galrifen.dl.processor.openresult.DefaultOpenResultProcessor
import com.galrifen.dl.processor.openresult.HlsOpenResultProcessor
import com.galrifen.dl.publish.DownloadConfig
import com.galrifen.dl.publish.DownloadManager
import com.galrifen.dl.publish.FileResolver
import com.galrifen.dl.publish.Md5TaskKeyFactory
import com.galrifen.dl.publish.TaskInfo

import com.galrifen.dl.stream.HttpClientHolder
import com.galrifen.dl.stream.NoSSLv3SocketFactory
import com.galrifen.dl.stream.TLSSocketFactory
import com.galrifen.pl.base.utils.AudioPreferences
import com.galrifen.player.common.DevModeUtils
import com.galrifen.player.common.DownloadHttpInterceptor
import com.galrifen.player.common.HlsMerger
import com.galrifen.player.common.QuantumApplication
import com.galrifen.player.common.alpha.BaseTask
import com.galrifen.player.helper.VideoEncryptProcessor
import com.galrifen.player.ui.notification.DownloadService
import com.galrifen.player.utils.file.FileSuffixProcessor
import java.io.File
import java.util.concurrent.TimeUnit
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.X509TrustManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import okhttp3.Interceptor
import okhttp3.OkHttpClient

class DownloadTask : BaseTask("DownloadTask", true) {
    override fun run() {
        // Up to 3 concurrent downloads when the preference has never been written.
        val maxDownloadTask = AudioPreferences.getInt2(
            "max_download_task",
            3
        )

        val wifiOnly = AudioPreferences.getBoolean2(
            "download_wifi_only",
            false
        )

        // Stored values are multiplied by 1024, so a stored 500 becomes 512000, and the default 0
        // stays 0.
        val maxBtDownloadSpeed = AudioPreferences.getInt2(
            "max_bt_download_speed",
            0
        ) * 1024

        val maxBtUploadSpeed = AudioPreferences.getInt2(
            "max_bt_upload_speed",
            0
        ) * 1024

        // Runs on the IO dispatcher and is never awaited, so the configuration below does not wait
        // for the plugin.
        GlobalScope.launch(Dispatchers.IO) {
            BtPluginInstallTask().installOrUpdateBTPluginIfNeed()
        }

        // Resolvers are appended in a fixed order: the encrypt processor first, then the suffix
        // processor. The list is then handed to DownloadConfig.
        val fileResolvers = ArrayList<FileResolver>()
        val isDebug = DevModeUtils.isDevMode()
        val context = QuantumApplication.getApplication()
        val appCacheDir = context.cacheDir

        val encryptFileResolver = VideoEncryptProcessor
        fileResolvers.add(encryptFileResolver)

        val suffixFileProcessor = FileSuffixProcessor()
        fileResolvers.add(suffixFileProcessor)

        val encryptVideoDataSourceFactory = DecryptSourceFactory()
        val hlsMerger = HlsMerger

        // The interceptors read back from the config later are attached, in list order, to the
        // shared OkHttp client.
        val list = ArrayList<Interceptor>()
        list.add(DownloadHttpInterceptor())

        // The arguments are positional. Every field the rest of setup needs is read back from this
        // object below.
        val config = DownloadConfig(
            null,
            maxDownloadTask,
            // 1 GB in total, 128 MB per task
            CacheConfig(appCacheDir, 1073741824L, 134217728L, null),
            fileResolvers,
            encryptVideoDataSourceFactory,
            null,
            list,
            Md5TaskKeyFactory(),
            wifiOnly,
            isDebug,
            "https://api.player.example/",
            null,
            maxBtDownloadSpeed,
            maxBtUploadSpeed,
            hlsMerger
        )

        // Throws IllegalStateException on a second configuration. Because the flag is set only at
        // the end, a check failing midway leaves it false.
        check(!DownloadManager.configured) { "DownloadManager can't config again!" }
        CommonUtils.log("DownloadManger config = $config")
        TaskKeyGenerator.publishService = config.taskKeyFactory

        // Shared HTTP client used by the download streams
        val interceptors = config.interceptors
        // The connect timeout is 20 seconds. No read or write timeouts are set, so OkHttp's
        // defaults apply.
        val builder = OkHttpClient.Builder()
        builder.connectTimeout(20000L, TimeUnit.MILLISECONDS)
        try {
            val factory: SSLSocketFactory
            val manager: X509TrustManager
            // Above KitKat, TLSSocketFactory is used. On KitKat and older, a TLSv1 context is
            // wrapped in NoSSLv3SocketFactory. Both branches take the first trust manager from
            // createTrustManagers.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                factory = TLSSocketFactory()
                manager = TLSSocketFactory.createTrustManagers()[0]
            } else {
                val sslContext = SSLContext.getInstance("TLSv1")
                sslContext.init(null, null, null)
                factory = NoSSLv3SocketFactory(sslContext.socketFactory)
                manager = TLSSocketFactory.createTrustManagers()[0]
            }
            builder.sslSocketFactory(factory, manager)
        } catch (e: Exception) {
            // keep the default socket factory
        }
        if (interceptors != null) {
            for (interceptor in interceptors) {
                builder.addInterceptor(interceptor)
            }
        }
        // The client is stored before the initialized flag is raised, so code that checks the flag
        // finds a client already in place.
        HttpClientHolder.httpClient = builder.build()
        HttpClientHolder.initialized = true

        // An existing downloadDir must be a directory, or an IllegalStateException is thrown. A
        // missing one is created. A null downloadDir leaves downloadDirFile untouched.
        val downloadDir = config.downloadDir
        if (downloadDir != null) {
            if (downloadDir.exists()) {
                check(downloadDir.isDirectory) { "DownloadDir should be a directory !" }
            } else {
                CommonUtils.mkdirs(downloadDir, CommonEnv.getContext())
            }
            DownloadSettings.downloadDirFile = downloadDir
        }
        DownloadSettings.setMaxDownloadTask(config.maxDownloadTask)
        // Post-processors are appended in this order: the scoped-storage processor (only under
        // scoped storage), any configured ones, HLS decrypt, then FileProcessor last.
        if (CommonUtils.isScopedStorage()) {
            DownloadSettings.pendingItems.add(ScopeStorageFileProcessor())
        }
        val configuredResolvers = config.downloadFilePostProcessors
        if (configuredResolvers != null) {
            DownloadSettings.pendingItems.addAll(configuredResolvers)
        }
        DownloadSettings.pendingItems.add(HlsDecryptProcessor())
        DownloadSettings.pendingItems.add(FileProcessor())
        // The default open-result processor is added before the HLS one.
        val openResultProcessors = DownloadSettings.pendingList
        openResultProcessors.add(DefaultOpenResultProcessor())
        openResultProcessors.add(HlsOpenResultProcessor())
        DownloadSettings.statusListener = config.encryptVideoDataSourceFactory
        DownloadSettings.taskCallback = config.customDataSourceProvider
        DownloadSettings.reportCallback = config.hlsFileMergeAction
        DownloadSettings.wifiOnly = config.wifiOnly
        DownloadSettings.debug = config.debugMode
        DownloadSettings.tag = config.btInfoHost
        DownloadSettings.maxBtDownloadSpeed = config.maxBtDownloadSpeed
        DownloadSettings.maxBtUploadSpeed = config.maxBtUploadSpeed

        val cacheConfig = config.cacheConfig
        // All of these checks throw IllegalStateException. Both sizes must be positive and the
        // total must be strictly larger than the per-task limit. With the values above, 1073741824
        // > 134217728 passes. An existing cacheDir must be a directory.
        check(CacheManager.config == null) { "CacheManage cannot be initialized repeatedly!" }
        check(cacheConfig.maxCacheSize > 0L) { "CacheConfig maxCacheSize must > 0" }
        check(cacheConfig.taskMaxCacheSize > 0L) { "CacheConfig taskMaxCacheSize must > 0" }
        check(cacheConfig.maxCacheSize > cacheConfig.taskMaxCacheSize)
        if (cacheConfig.cacheDir.exists()) {
            check(cacheConfig.cacheDir.isDirectory)
        }
        // Cache files live in an "xdownload" subdirectory of the configured directory, not in the
        // directory itself.
        val cacheDir = File(cacheConfig.cacheDir, "xdownload")
        if (!cacheDir.exists()) {
            CommonUtils.mkdirs(cacheDir, CommonEnv.getContext())
        }
        CacheManager.config = CacheConfig(cacheDir, cacheConfig.maxCacheSize, cacheConfig.taskMaxCacheSize)
        CacheManager.initialized.close()
        CacheManager.database = DownloadDatabase.open(cacheConfig.databaseDir)
        // Uses the default dispatcher and is not awaited. Cache initialization may still be
        // running when this method returns.
        GlobalScope.launch {
            CacheInitializer.initialize()
        }

        DownloadTaskStore.database = DownloadDatabase.open(config.databaseDir)
        DownloadDispatcher.downloadDatabase = DownloadDatabase.open(config.databaseDir)
        DownloadDispatcher.conditionVariable.close()
        // Saved tasks are reloaded asynchronously in runScope, so the dispatcher may start with an
        // empty task list.
        DownloadScopes.runScope.launch {
            loadDownloadTaskFromDb()
        }
        val callbacks = NetworkState.listeners
        val networkCallback = DownloadDispatcher.networkListener
        // The contains check keeps the dispatcher's network listener from being registered twice.
        if (!callbacks.contains(networkCallback)) {
            callbacks.add(networkCallback)
        }
        DownloadManager.configured = true

        // observeForever is never removed, so this observer lives for the whole process. LiveData
        // requires it to be registered on the main thread, hence Dispatchers.Main.
        GlobalScope.launch(Dispatchers.Main) {
            delay(3000L)
            // Start the download service as soon as a task is running
            DownloadManager.getAllTasksLiveData().observeForever(Observer<List<TaskInfo>> { tasks ->
                val hasRunningTask = tasks.any { arrayOf("START", "RETRY").contains(it.state) }
                // Only tasks in the START or RETRY state count. For example, a list holding only
                // paused or finished tasks starts nothing.
                if (hasRunningTask) {
                    val appContext: Context = QuantumApplication.getApplication()
                    // The flag is set before the start attempt, so later list emissions do not try
                    // to start the service again.
                    if (!DownloadService.running) {
                        DownloadService.running = true
                        val intent = Intent(appContext, DownloadService::class.java)
                        // startService throws IllegalStateException when the app is in the
                        // background on Android 8 and later. In that case it falls back to
                        // startForegroundService, which exists only from API 26.
                        try {
                            appContext.startService(intent)
                        } catch (e: IllegalStateException) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                appContext.startForegroundService(intent)
                            }
                        }
                    }
                }
            })
        }
    }
}
