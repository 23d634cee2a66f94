/*
 * Keeps a fixed set of keyed resource bundles, each a zip with a URL and MD5. Each bundle is
 * downloaded on demand into the app's files directory and extracted to a folder named by its MD5.
 * The entries are built at object init from remote config, with built-in defaults.
 * ensureResourceReady is the UI entry: it checks for an extracted folder or leftover zip via
 * checkResourceExist, and otherwise shows a progress dialog and calls downloadResource.
 * downloadResource wipes old files, runs one task per key and, on finish, hands the zip to
 * unZipResource. Per-key progress and finish listeners live in maps that clearDownloadState
 * empties when a download ends or is cancelled, while extraction runs as a job stored on the
 * resource until it calls readyResource.
 */
package com.galrifen.player.remoteres

import android.app.Activity
import com.didiglobal.booster.instrument.c
import com.google.gson.reflect.TypeToken
import com.veltetor.videoplaymd.R
import com.galrifen.bs.AppGlobals
import com.galrifen.dl.simple.SimpleDownloadListener
import com.galrifen.dl.simple.DownloadState
import com.galrifen.dl.simple.SimpleDownloadTask
import com.galrifen.dl.simple.SimpleUrl
import com.galrifen.pl.base.utils.ToastUtils
import com.galrifen.player.ui.dialog.PluginDownloadDialog
import com.galrifen.recg.RemoteConfig
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.util.zip.ZipEntry
import java.util.zip.ZipFile
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.internal.Util

/**
 * @brief 管理从云端下载资源
 */

object RemoteResManager {

    /**
     * Registered resources by key; getResourceDir and getZipPath treat the key itself as the
     * folder name for keys not in this map.
     */
    val resourceHashMap: HashMap<String, RemoteResource> = HashMap()
    /**
     * Holds a key only while its download is pending or running; its presence makes
     * downloadResource return early, so repeated requests share one task.
     */
    private val downloadTasks: HashMap<String, SimpleDownloadTask> = HashMap()
    /**
     * Listeners told once whether a key's download succeeded; they run on the main dispatcher and
     * are dropped with the rest of the key's state afterwards.
     */
    private val finishCallbacks = HashMap<String, MutableList<(isSuccess: Boolean) -> Unit>>()
    /**
     * Per-key progress listeners, run on the main dispatcher for every progress event and dropped
     * when the download ends or is cancelled.
     */
    private val progressCallbacks = HashMap<String, MutableList<(progress: Long, total: Long) -> Unit>>()
    val zipJobs = HashMap<String, Job>()

    /**
     * Evaluated on first use, which already happens during init through createResource.
     */
    private val localRootPath by lazy { AppGlobals.context.filesDir.absolutePath }

    init {
        // Each entry is read from the app_ui/remote_resource config with a default built from a
        // fixed URL and MD5; the !! makes init throw if the lookup yields null.
        resourceHashMap["start_guide"] =
            RemoteConfig.getFunction("app_ui", "remote_resource").getObjectOfType(
                "start_guide",
                object : TypeToken<RemoteResource>() {}.type,
                createResource(
                    "http://static-res.example/client/res/remoteres/start_guide_2_5_6_2.zip",
                    "53e5b79c388cd9478b48a630254be317"
                )
            )!!
        resourceHashMap["turntable"] =
            RemoteConfig.getFunction("app_ui", "remote_resource").getObjectOfType(
                "turntable",
                object : TypeToken<RemoteResource>() {}.type,
                createResource(
                    "http://static-res.example/client/res/remoteres/truntable_2_5_9.zip",
                    "7863f9ae5398676e5768372244339b2a"
                )
            )!!
        resourceHashMap["download_guide"] =
            RemoteConfig.getFunction("app_ui", "remote_resource").getObjectOfType(
                "download_guide",
                object : TypeToken<RemoteResource>() {}.type,
                createResource(
                    "http://static-res.example/client/res/remoteres/download_guide.zip",
                    "5b0d19558d8b152580ea5a01d14dd551"
                )
            )!!
        // A resource read from the remote config has no local path; it unpacks under filesDir/<md5> as the built-in ones do.
        resourceHashMap.values.forEach { it.localPath = resolveLocalPath(it.md5) }
    }

    /**
     * @return 目标资源文件所在目录
     */
    fun getResourceDir(key: String): String {
        // Example: a resource with md5 abc maps to filesDir/abc, while an unknown key foo maps to
        // filesDir/foo.
        val name = resourceHashMap[key]?.md5 ?: key
        return resolveLocalPath(name)
    }

    private fun resolveLocalPath(relative: String): String = "$localRootPath${File.separator}${relative}"

    private fun getResourceFile(key: String) = File(getResourceDir(key))

    private fun createResource(url: String, md5: String): RemoteResource {
        return RemoteResource(url, md5).apply { this.localPath = "$localRootPath${File.separator}${md5}" }
    }

    /**
     * Throws for a key not registered in resourceHashMap.
     */
    fun getResource(key: String): RemoteResource = resourceHashMap[key]!!

    /**
     * 检查资源是否存在
     * @return true 资源存在  false 资源不存在
     */
    fun checkResourceExist(key: String): Boolean {
        val resourcePath = getResourceFile(key)
        // Without an extracted folder, a zip left on disk still counts as present: extraction is
        // started if none is running, and true is returned without waiting for it.
        if (!resourcePath.exists() || !resourcePath.isDirectory) {
            return when {
                !File(getZipPath(key)).exists() -> false
                resourceHashMap[key]?.zipJob == null -> {
                    unZipResource(key, getZipPath(key), resourcePath.absolutePath); true
                }
                else -> true
            }
        } else if (resourceHashMap[key]?.isReady == false) {
            // The folder exists but the resource is not marked ready, so readyResource is rerun in
            // the background; the result is true either way.
            GlobalScope.launch { resourceHashMap[key]?.readyResource() }
        }
        return true
    }

    /** Copies a zip bundled in assets to the key's zip path and extracts it there, as a finished download is. */
    suspend fun copyAssetZip(assetName: String, key: String) {
        AssetCopier(assetName, key).copyAsset()
        // Waits for the recorded extraction job, if any, so the caller resumes once the files are
        // written.
        resourceHashMap[key]?.zipJob?.join()
    }

    /**
     * 获取下载zip 目标路径
     */
    fun getZipPath(key: String) = "${getResourceDir(key)}.zip"

    /**
     * 从远端下载目标资源
     */
    fun downloadResource(key: String) {
        // Unknown keys are ignored.
        val resource = resourceHashMap[key] ?: return
        if (downloadTasks[key] != null) {
            return
        }
        val resourceDirPath = getResourceDir(key)
        val targetPath = getZipPath(key)

        val simpleUrl = SimpleUrl(
            resource.url,
            targetPath,
            resource.md5
        )
        val downloadTask = SimpleDownloadTask(listOf(simpleUrl),
            "remote_res", object : SimpleDownloadListener {
                override fun onProgress(progress: Long, total: Long, speed: String) {
                    c.logInfo("RemoteResourceManager", "key = $key progress = $progress  total = $total")
                    // Listeners are invoked on the main dispatcher, so UI code such as dialog
                    // progress can run inside them.
                    GlobalScope.launch(Dispatchers.Main) {
                        (progressCallbacks[key]?: listOf()).forEach {
                            it.invoke(progress, total)
                        }
                    }
                }

                override fun onStateChanged(downloadTask: SimpleDownloadTask, status: DownloadState) {
                    c.logDebug("RemoteResourceManager", "remote resource ${resource.url}  ||  status = $status  ")
                    GlobalScope.launch(Dispatchers.Main) {
                        when (status) {
                            // unZipResource only launches the extraction job, so finish listeners
                            // get true while files may still be being written; readiness is
                            // signalled later by readyResource.
                            DownloadState.FINISH -> {
                                // doUnzip resource to download dir
                                unZipResource(key, targetPath, resourceDirPath)
                                finishCallbacks[key]?.forEach { it.invoke(true) }
                                // Clearing the state lets a later downloadResource call for the
                                // same key start a new task.
                                clearDownloadState(key)
                            }
                            DownloadState.ERROR -> {
                                finishCallbacks[key]?.forEach { it.invoke(false) }
                                clearDownloadState(key)
                            }
                            else -> {}
                        }
                    }
                }
            })
        // Recorded before the coroutine starts, so a second call made during the cleanup below
        // already sees a task and returns.
        downloadTasks[key] = downloadTask
        // The old folder and zip are deleted on IO first, so extraction of the new zip starts from
        // an empty folder.
        GlobalScope.launch {
            if (File(resourceDirPath).exists()) {
                withContext(Dispatchers.IO) { getResourceFile(key).deleteRecursively() }
            }
            if (File(targetPath).exists()) {
                withContext(Dispatchers.IO) { File(targetPath).delete() }
            }
            downloadTask.start()
        }
    }

    private fun clearDownloadState(key: String) {
        downloadTasks.remove(key)
        removeFinishCallbacks(key)
        progressCallbacks.remove(key)
    }

    /**
     * UI 加载调用入口
     * 加载资源
     * 主动检查资源是否存在，如果不存在，则开始执行下载流程
     * @param key: 资源对应key
     */
    fun ensureResourceReady(
        activity: Activity,
        titleText: String,
        key: String,
        finishCallback: ((Boolean) -> Unit)?
    ) {
        // A folder or leftover zip counts as ready, so no dialog is shown.
        if (checkResourceExist(key)) {
            finishCallback?.invoke(true)
            return
        }
        val dialog = PluginDownloadDialog(activity, titleText)

        // Example: progress 512 of total 2048 gives 25 percent.
        val progressCallback: (Long, Long) -> Unit = { progress: Long, total: Long ->
            dialog.setProgress((progress.toFloat() / total * 100).toInt())
        }

        val innerFinishCallback: (Boolean) -> Unit = { isSuccess: Boolean ->
            if (!isSuccess) {
                ToastUtils.showResToast(R.string.hn)
            }
            finishCallback?.invoke(isSuccess)
            dialog.dismiss()
        }
        // Hides the dialog but keeps the download: only this dialog's two listeners are removed,
        // matched by lambda reference, so other listeners for the key still fire.
        dialog.positiveClickCallback = {
            dialog.dismiss()
            progressCallbacks[key]?.filterNot { it == progressCallback }?.toMutableList()?.let { progressCallbacks[key] = it }
            finishCallbacks[key]?.filterNot { it == innerFinishCallback }?.toMutableList()?.let { finishCallbacks[key] = it }
        }
        // Cancels the task and drops every listener registered for the key, not just this
        // dialog's.
        dialog.negativeClickCallback = {
            downloadTasks[key]?.delete(true)
            clearDownloadState(key)
            dialog.dismiss()
        }
        dialog.show()
        // If a download for the key is already running this returns early, and the listeners added
        // next attach to that task; events are posted to the main dispatcher, so when called on
        // the main thread none can arrive before they are added.
        downloadResource(key)
        addFinishCallback(key, innerFinishCallback)
        val progressList = progressCallbacks[key] ?: mutableListOf()
        progressList.add(progressCallback)
        progressCallbacks[key] = progressList
    }

    fun addFinishCallback(key: String, finishCallback: (isSuccess: Boolean) -> Unit) {
        // The list is created on the first add for a key; later adds append, so listeners run in
        // registration order.
        val finishList = finishCallbacks[key] ?: mutableListOf()
        finishList.add(finishCallback)
        finishCallbacks[key] = finishList
    }

    fun removeFinishCallbacks(key: String) {
        finishCallbacks.remove(key)
    }

    /**
     * 解压下载完成的zip资源
     */
    fun unZipResource(key: String, szipFile: String, szipTodir: String) {
        // The job is launched and stored only if the key is registered; otherwise the right-hand
        // side is not evaluated and nothing is extracted. checkResourceExist reads this field to
        // avoid a second extraction.
        resourceHashMap[key]?.zipJob = GlobalScope.launch(Dispatchers.IO) {
            val zipTodir = File(szipTodir)
            // mkdir creates only the last level; its parent is filesDir.
            if (!zipTodir.exists()) {
                zipTodir.mkdir()
            }

            // If the zip cannot be opened no entries are extracted, but the job still clears
            // zipJob and calls readyResource below.
            val zipFile = try {
                ZipFile(File(szipFile))
            } catch (e: IOException) {
                e.printStackTrace()
                null
            }
            if (zipFile != null) {
                try {
                    val entries = zipFile.entries()
                    val buffer = ByteArray(1024)
                    while (entries.hasMoreElements()) {
                        val ze = entries.nextElement() as ZipEntry
                        if (ze.isDirectory) {
                            val dirPath = "$szipTodir${File.separator}${ze.name}"
                            dirPath.trim()
                            // Entries whose path resolves outside the target, such as ../x, are
                            // skipped.
                            if (!isInsideDir(zipTodir, File(dirPath))) continue
                            File(dirPath).mkdir()
                            continue
                        }
                        if (!isInsideDir(zipTodir, File(zipTodir, ze.name))) continue
                        // Example: img/a/b.png splits into img, a and b.png; the first two give
                        // dir/img/a, created if missing, and the file becomes dir/img/a/b.png.
                        val dirs = ze.name.split(Regex("/")).toTypedArray()
                        var tempFile = File(szipTodir)
                        val zipSubFile = if (dirs.size > 1) {
                            for (i in 0 until dirs.size - 1) {
                                tempFile = File(tempFile, dirs[i])
                            }
                            if (!tempFile.exists()) {
                                tempFile.mkdirs()
                            }
                            File(tempFile, dirs[dirs.size - 1])
                        } else {
                            File(tempFile, ze.name)
                        }
                        var fileOut: FileOutputStream? = null
                        var outputS: BufferedOutputStream? = null
                        var inputStream: InputStream? = null
                        try {
                            // The output file is created here, before the hidden-name check below;
                            // continue still runs the finally block that closes the streams.
                            fileOut = FileOutputStream(zipSubFile)
                            outputS = BufferedOutputStream(fileOut)
                            inputStream = BufferedInputStream(zipFile.getInputStream(ze))
                            // hidden files are left empty
                            if (zipSubFile.name.startsWith(".")) continue
                            while (true) {
                                // Copies in chunks of at most 1024 bytes until read returns -1 at
                                // end of stream.
                                val read = inputStream.read(buffer, 0, 1024)
                                if (read == -1) break
                                outputS.write(buffer, 0, read)
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                            // Any failure ends the whole loop, so later entries are not extracted;
                            // the job still goes on to clear zipJob.
                            break
                        } finally {
                            Util.closeQuietly(outputS)
                            Util.closeQuietly(fileOut)
                            Util.closeQuietly(inputStream)
                        }
                    }
                } finally {
                    try {
                        // Close errors are swallowed so the code after the loop still runs.
                        zipFile.close()
                    } catch (e: Exception) {
                    }
                }
            }
            // Cleared before readyResource so a later checkResourceExist can start a fresh
            // extraction if the folder is gone.
            resourceHashMap[key]?.zipJob = null
            resourceHashMap[key]?.readyResource() ?: return@launch
        }
    }

    private fun isInsideDir(dir: File, target: File): Boolean {
        val base = dir.canonicalPath
        val path = target.canonicalPath
        // Canonical paths resolve .. segments and links; the separator in the prefix keeps a
        // sibling such as filesDir/abc2 from passing for filesDir/abc.
        return path == base || path.startsWith(base + File.separator)
    }
}
