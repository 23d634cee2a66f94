/*
 * Acts as the public entry point of the download module and routes each call to
 * DownloadDispatcher's task maps and lists, HttpServerManager's proxy server, or a coroutine on
 * DownloadScopes.runScope. Most methods call checkConfigured first, so configured must be set to
 * true before use; createProxyUrl and isLocalProxyUrl skip that check. Task keys come from the
 * publish service's resolveUrl, except for BT tasks, which carry their own key. launchTask and
 * hasUnfinishedTask hold DownloadDispatcher.lock while they read or change the task map; the other
 * lookups do not. The object's init block runs on first access and sets up network-type tracking
 * in NetworkMonitor.
 */
package com.galrifen.dl.publish

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.NetworkRequest
import android.os.Build
import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.galrifen.bs.CommonEnv
import com.galrifen.base.utils.CommonUtils
import com.galrifen.base.utils.JsonUtils
import com.galrifen.download.DownloadDispatcher
import com.galrifen.download.DownloadScopes
import com.galrifen.download.DownloadTask
import com.galrifen.dl.HttpDownloadTaskImpl as HttpDownloadTask
import com.galrifen.download.checkUrlCoroutine
import com.galrifen.download.deleteTaskCoroutine
import com.galrifen.download.queryTaskInfo
import com.galrifen.download.updateTaskName as updateTaskNameInternal
import com.galrifen.dl.bt.BtModuleHelper
import com.galrifen.dl.db.DbDownloadInfo
import com.galrifen.dl.httpserver.HttpServerManager
import com.galrifen.dl.httpserver.LocalHttpProxy
import com.galrifen.dl.model.DownloadConfig
import com.galrifen.dl.model.DownloadStatistics
import com.galrifen.dl.model.MetadataCache
import com.galrifen.dl.model.NetworkChangeCallback
import com.galrifen.dl.model.NetworkMonitor
import com.galrifen.dl.model.PublishServiceHolder
import com.galrifen.feature.base.publish.PublishHostLocator
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

object DownloadManager {
    /**
     * Returns the singleton itself, so Java callers can use DownloadManager.getInstance().
     */
    @JvmStatic val instance get() = this
    /**
     * Gate read by checkConfigured; when it is false, every method that calls checkConfigured
     * throws instead of touching the dispatcher.
     */
    var configured = false

    fun checkConfigured() {
        if (!configured) {
            throw IllegalStateException("Please call config method first!!!")
        }
    }

    /**
     * Check the download address, the result is passed to the callback
     */
    fun checkUrl(
        downloadUrl: DownloadUrl,
        callback: (checkResult: CheckResult) -> Unit
    ): Job {
        checkConfigured()
        CommonUtils.log("DownloadManger checkUrl = $downloadUrl")
        // The check runs on runScope and reports through the callback, not through the return
        // value; the returned Job lets the caller cancel it.
        return DownloadScopes.runScope.launch {
            checkUrlCoroutine(this, downloadUrl, callback, true)
        }
    }

    /**
     * Create a proxy address using local HTTP server
     */
    fun createProxyUrl(
        downloadUrl: DownloadUrl,
        urlProxyParam: UrlProxyParam?
    ): String {
        if (urlProxyParam?.videoDecrypt == true) {
            if (DownloadConfig.statusListener == null) {
                throw RuntimeException("Please config encryptVideoDataSourceFactory first!!!")
            }
        }
        CommonUtils.log("DownloadManger createProxyUrl = $downloadUrl, urlProxyParam = $urlProxyParam")
        // Any exception from the proxy server is reported as a "proxy_url_fail" event with the
        // stack trace, and the unproxied url is returned, so callers always get a playable string.
        return try {
            HttpServerManager.createProxyUrl(downloadUrl, urlProxyParam)
        } catch (e: Exception) {
            // Fall back to the original url when the proxy url cannot be created
            PublishHostLocator.getHostBuilder("proxy_url_fail")
                .put("item_id", downloadUrl.toString())
                .put("item_name", urlProxyParam.toString())
                .put("ext0", Log.getStackTraceString(e))
                .build()
            downloadUrl.url
        }
    }

    /**
     * Delete download task
     */
    fun deleteTask(
        taskKey: String,
        deleteFile: Boolean,
        callback: (deleteSuccess: Boolean) -> Unit
    ) {
        checkConfigured()
        CommonUtils.log("DownloadManger deleteTask = $taskKey deleteFile = $deleteFile")
        // The work runs asynchronously, and the callback reports whether the delete succeeded.
        DownloadScopes.runScope.launch {
            deleteTaskCoroutine(this, taskKey, deleteFile, callback)
        }
    }

    /**
     * Get all completed download tasks
     */
    fun getTasks(): List<TaskInfo> {
        checkConfigured()
        // toList copies the completed list, so the caller's list does not change when the
        // dispatcher updates it later.
        return DownloadDispatcher.completedTaskInfos.toList()
    }

    /**
     * Get the specified completed or downloading download task
     */
    fun getTask(taskKey: String): TaskInfo? {
        // Lookup order is the live task map, then completed infos, then running infos, and the
        // first source with a match wins. Within one list, forEach has no break, so the last entry
        // with the key is kept.
        checkConfigured()
        var taskInfo: TaskInfo? = null
        val downloadTask = DownloadDispatcher.taskByKey[taskKey]
        if (downloadTask != null) {
            taskInfo = downloadTask.taskInfo
        }
        if (taskInfo != null) return taskInfo
        DownloadDispatcher.completedTaskInfos.forEach {
            if (it.taskKey == taskKey) {
                taskInfo = it
            }
        }
        if (taskInfo != null) {
            return taskInfo
        }
        DownloadDispatcher.runningTaskInfos.forEach {
            if (it.taskKey == taskKey) {
                taskInfo = it
            }
        }
        return taskInfo
    }

    fun getTaskKey(downloadUrl: DownloadUrl): String {
        checkConfigured()
        // The !! throws NullPointerException if no publish service has been registered in
        // PublishServiceHolder.
        return PublishServiceHolder.publishService!!.resolveUrl(downloadUrl)
    }

    fun speedUpProxyUrl(proxyUrl: String, speedUpTime: Long) {
        checkConfigured()
        CommonUtils.log("DownloadManger proxyUrl = $proxyUrl, speedUpTime = $speedUpTime")
        // The limiter map is read under the LocalHttpProxy monitor. An unknown proxyUrl has no
        // limiter and does nothing.
        synchronized(LocalHttpProxy) {
            val cacheKey = HttpServerManager.limiters[proxyUrl]
            if (cacheKey != null) {
                cacheKey.scheduleDelay(speedUpTime)
            }
        }
    }

    fun speedUpTask(taskKey: String, speedUpTime: Long) {
        checkConfigured()
        CommonUtils.log("DownloadManger speedUpTask = $taskKey, speedUpTime = $speedUpTime")
        // Unknown keys return quietly; the is-check below also skips null and non-HTTP tasks such
        // as BT tasks.
        if (!DownloadDispatcher.taskByKey.containsKey(taskKey)) return
        DownloadDispatcher.taskByKey[taskKey].let {
            if (it is HttpDownloadTask) {
                it.speedTracker.scheduleDelay(speedUpTime)
                // After the delay is scheduled, the tracker's remaining time is copied into
                // taskInfo.reserved, so observers of the info can read it.
                it.taskInfo.reserved = it.speedTracker.getRemainingTime()
                it.downloadInfo.apply {
                    val url = downloadUrl.url
                    val downloadSource = this.downloadSource ?: ""
                    val referrer = referrer ?: ""
                    val downloadType = it.taskId
                    val canSpeedUp = it.canSpeedUp()
                    // Records a "speed_up" event with the task's url, referrer, taskId and current
                    // canSpeedUp value; a missing source or referrer is sent as an empty string.
                    PublishHostLocator.getHostBuilder("download_data")
                        .put("action_type", "speed_up")
                        .put("item_id", taskKey)
                        .put("item_src", url)
                        .put("referer", referrer)
                        .put("item_type", downloadType)
                        .put("item_fmt", canSpeedUp.toString())
                        .put("from", downloadSource)
                        .build()
                }
            }
        }
    }

    /**
     * Start download request, returns null if a task with the same key already exists
     * or no task could be created for the param
     */
    fun launchTask(taskParam: TaskParam): TaskInfo? {
        checkConfigured()
        CommonUtils.log("DownloadManger launchTask = $taskParam")
        val url = taskParam.downloadUrl.url
        // BT params supply their own key; every other param is keyed by resolving its url, so two
        // params with the same url map to one task.
        val taskKey = if (taskParam is BtTaskParam) {
            taskParam.taskKey
        } else {
            PublishServiceHolder.publishService!!.resolveUrl(taskParam.downloadUrl)
        }
        synchronized(DownloadDispatcher.lock) {
            val taskByKey = DownloadDispatcher.taskByKey
            // A duplicate key returns null without creating, reporting or starting anything.
            if (taskByKey.containsKey(taskKey)) {
                return null
            }
            val currentTime = System.currentTimeMillis()
            val extraJson = JsonUtils.gson.toJson(taskParam.extInfo)
            val task: DownloadTask
            val hasFileSize: Boolean
            if (taskParam is HttpTaskParam) {
                // Urls matched by the filter are never sped up
                // A fileSize of 0 or less counts as unknown size in the create report.
                hasFileSize = MetadataCache.getFileSize(taskParam.downloadUrl) > 0L
                val downloadInfo = DbDownloadInfo(
                    taskKey,
                    taskParam.downloadUrl,
                    taskParam.parentDir,
                    taskParam.filename,
                    taskParam.threadCount,
                    createTime = currentTime,
                    updateTime = currentTime,
                    extInfoData = extraJson,
                    downloadSource = taskParam.source,
                    referrer = taskParam.referrer,
                    limitBytesPerSec = taskParam.limitBytesPerSec
                )
                // The HTTP task shares the dispatcher's listener and database with all other
                // tasks.
                task = HttpDownloadTask(downloadInfo, DownloadDispatcher.taskListener, DownloadDispatcher.downloadDatabase)
            } else {
                if (taskParam !is BtTaskParam) {
                    // A param that is neither HTTP nor BT gets no task, and null is returned.
                    return null
                }
                // check throws IllegalStateException when the BT module is not ready; if it is
                // ready but create returns null, launchTask returns null before the launch report
                // is sent.
                check(BtModuleHelper.isReady()) { "The BT module is not installed" }
                task = BtModuleHelper.create(taskParam, DownloadDispatcher.taskListener, DownloadDispatcher.downloadDatabase)
                    ?: return null
                hasFileSize = false
            }
            // The launch is reported before the task is registered or started, and a null taskId
            // is reported as an empty string.
            DownloadStatistics.instance.reportLaunch(
                taskKey,
                url,
                taskParam.source,
                taskParam.referrer,
                task.taskId ?: "",
                hasFileSize
            )
            taskByKey[taskKey] = task
            val taskInfo = task.taskInfo
            // The task is registered first, then started only if a slot is free. For example, with
            // maxDownloadTask 3 and 3 tasks running, cancel is called instead of start.
            if (DownloadDispatcher.countRunningTasks() < DownloadConfig.maxDownloadTask) {
                task.start()
            } else {
                task.cancel()
            }
            return taskInfo
        }
    }

    /**
     * Applies the same start-or-cancel rule as launchTask, but without DownloadDispatcher.lock, so
     * the running count can change between the check and the call.
     */
    fun startTask(taskKey: String) {
        checkConfigured()
        CommonUtils.log("DownloadManger startTask = $taskKey")
        val taskByKey = DownloadDispatcher.taskByKey
        if (taskByKey.containsKey(taskKey)) {
            val runningCount = DownloadDispatcher.countRunningTasks()
            val maxRunningTasks = DownloadConfig.maxDownloadTask
            val task = taskByKey[taskKey]
            if (runningCount < maxRunningTasks) {
                task!!.start()
            } else {
                task!!.cancel()
            }
        }
    }

    fun pauseTask(taskKey: String) {
        checkConfigured()
        CommonUtils.log("DownloadManger pauseTask = $taskKey")
        val taskByKey = DownloadDispatcher.taskByKey
        if (taskByKey.containsKey(taskKey)) {
            // Unknown keys are ignored.
            taskByKey[taskKey]!!.pause()
        }
    }

    /**
     * Check if the specified url has an unfinished task
     */
    fun hasUnfinishedTask(downloadUrl: DownloadUrl): Boolean {
        checkConfigured()
        // The calling thread blocks on the dispatcher's condition variable before the running list
        // is read.
        DownloadDispatcher.conditionVariable.block()
        val taskKey = PublishServiceHolder.publishService!!.resolveUrl(downloadUrl)
        synchronized(DownloadDispatcher.lock) {
            for (info in DownloadDispatcher.runningTaskInfos) {
                // A running entry whose state is "SUCCESS" does not count as unfinished.
                if (info.taskKey == taskKey && info.state != "SUCCESS") {
                    return true
                }
            }
            return false
        }
    }

    fun isLocalProxyUrl(url: String): Boolean {
        return if (!url.contains("127.0.0.1") && (HttpServerManager.serverCache?.first?.let {
                !url.contains(
                    it
                )
            } ?: true)
        ) {
            false
        } else {
            url.contains("xdownload")
        }
    }

    fun getTasksLiveData(): LiveData<List<TaskInfo>> {
        checkConfigured()
        return DownloadDispatcher.getLiveCompletedTasks()
    }

    fun getAllTasksLiveData(): LiveData<List<TaskInfo>> {
        checkConfigured()
        return DownloadDispatcher.getLiveRunningTasks()
    }

    fun getTaskLiveData(taskKey: String): LiveData<TaskInfo?> {
        checkConfigured()
        val liveTaskInfoMap = DownloadDispatcher.liveTaskInfoHolder
        // One LiveData per key is shared by all callers through getOrPut.
        return liveTaskInfoMap.getOrPut(taskKey) {
            val liveData = object : MutableLiveData<TaskInfo>() {
                // When the last observer leaves, the entry is removed from the holder, so the next
                // call for this key builds a new LiveData.
                override fun onInactive() {
                    super.onInactive()
                    if (!hasObservers()) {
                        DownloadDispatcher.liveTaskInfoHolder.remove(taskKey)
                    }
                }
            }
            val taskInfo = DownloadDispatcher.taskByKey[taskKey]?.taskInfo
            // The current info is posted only if the task is in the live map; otherwise observers
            // get no value until the dispatcher posts one.
            if (taskInfo != null) {
                liveData.postValue(taskInfo)
            }
            liveData
        }
    }

    fun queryTask(taskKey: String, callback: (taskInfo: TaskInfo?) -> Unit) {
        checkConfigured()
        DownloadScopes.runScope.launch {
            // The info is delivered through the callback, possibly null, from the coroutine and
            // not as a return value.
            queryTaskInfo(taskKey, callback)
        }
    }

    fun updateTaskName(taskKey: String, newName: String, callback: (success: Boolean) -> Unit) {
        checkConfigured()
        CommonUtils.log("DownloadManger updateTaskName = $taskKey, newName = $newName")
        DownloadScopes.runScope.launch {
            // The argument order of updateTaskNameInternal differs from this method's: callback
            // comes before newName.
            updateTaskNameInternal(taskKey, callback, newName)
        }
    }

    /**
     * Runs once, on first access to the object, before any method body. It reads the context from
     * CommonEnv, so that must be available by then.
     */
    init {
        val context = CommonEnv.getContext()
        NetworkMonitor.context = context
        // API 21 and above use a ConnectivityManager callback; older versions use a
        // CONNECTIVITY_CHANGE broadcast receiver. In both branches, a registration failure is only
        // logged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val request = NetworkRequest.Builder().build()
            val manager = context.getSystemService("connectivity") as ConnectivityManager
            try {
                manager.registerNetworkCallback(request, NetworkChangeCallback(context))
            } catch (e: Exception) {
                com.didiglobal.booster.instrument.c.logError("NetworkMonitor", "regNetCallback error, $e")
            }
        } else {
            val filter = IntentFilter()
            filter.addAction("android.net.conn.CONNECTIVITY_CHANGE")
            try {
                context.registerReceiver(object : BroadcastReceiver() {
                    override fun onReceive(context: Context, intent: Intent) {
                        val networkType = if (com.didiglobal.booster.instrument.sharedpreferences.io.b.isNetworkAvailable(context)) {
                            com.didiglobal.booster.instrument.sharedpreferences.io.b.getNetworkType(context)
                        } else {
                            "not_net"
                        }
                        NetworkMonitor.networkType = networkType
                        // wifiConnected is true only when the type string is exactly "wifi"; with
                        // no network the type is "not_net".
                        NetworkMonitor.wifiConnected = networkType == "wifi"
                    }
                }, filter)
            } catch (e: Exception) {
                com.didiglobal.booster.instrument.c.logError("NetworkMonitor", "regNetCallback error, $e")
            }
        }
        // Seeds NetworkMonitor with the current state, because the callback or receiver only fires
        // on later changes.
        val networkType: String = if (com.didiglobal.booster.instrument.sharedpreferences.io.b.isNetworkAvailable(context)) {
            com.didiglobal.booster.instrument.sharedpreferences.io.b.getNetworkType(NetworkMonitor.context)
        } else {
            "not_net"
        }
        NetworkMonitor.networkType = networkType
        NetworkMonitor.wifiConnected = networkType == "wifi"
    }
}
