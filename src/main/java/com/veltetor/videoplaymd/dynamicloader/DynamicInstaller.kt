/*
 * Keeps one process-wide installer that starts split installs through a SplitInstallManager and
 * holds one ModuleTask per module and request type. load skips modules that are already installed,
 * then either reuses an existing task or creates a SplitInstallTask. releaseModule cancels and
 * drops that task, so the next load starts fresh.
 */
package com.veltetor.videoplaymd.dynamicloader

import android.app.Activity
import android.content.Context
import com.iqiyi.android.qigsaw.core.splitinstall.SplitInstallManagerFactory

class DynamicInstaller private constructor(private val context: Context) :ModuleLoader<String>   {

    companion object {

        private var instance: DynamicInstaller? = null

        @Synchronized
        fun getInstance(context: Context) =
            instance ?: synchronized(DynamicInstaller::class.java) {
                // Only the first caller's context is kept; contexts passed later are ignored.
                instance ?: DynamicInstaller(context).also { instance = it }
            }

    }

    val splitInstallManager = SplitInstallManagerFactory.create(context)

    private val tasks = hashMapOf<String, ModuleTask>()

    val installedModules: Set<String>
        get() = splitInstallManager.installedModules

    var activity: Activity? = null

    fun isModuleLoading(module: String, requestType: Int): Boolean = tasks[taskKey(module, requestType)]?.isLoading() ?: false

    /**
     * For example, module video with request type 1 gives the key video_1.
     */
    fun taskKey(module: String, requestType: Int): String = "${module}_$requestType"

    override fun load(module: String, callback: ModuleLoader.Callback<String>?, requestType: Int) {
        // An already installed module returns at once without calling the callback.
        if (splitInstallManager.installedModules.contains(module)) {
            return
        }

        var loadTask = tasks[taskKey(module, requestType)]
        // A reused task keeps the callback and activity it was created with, so activity must be
        // set before the first load.
        if (loadTask == null) {
            loadTask = SplitInstallTask(splitInstallManager, activity, callback, module, requestType)
            tasks[taskKey(module, requestType)] = loadTask
        }
        loadTask.load()
    }

    fun releaseModule(module: String, requestType: Int) {
        tasks[taskKey(module, requestType)]?.release()
        tasks.remove(taskKey(module, requestType))
    }

}
