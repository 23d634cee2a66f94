/*
 * Sets up the app process as its Application subclass. attachBaseContext installs multidex and
 * Qigsaw split support, then hands the base context to each AppJoint module application by
 * reflection. onCreate then runs initModules, registers the foreground/background and activity
 * lifecycle listeners, and waits on the billing job before reporting startup time.
 * onConfigurationChanged, onTerminate, onLowMemory and onTrimMemory each do their own work first
 * and then pass the call on to every module application. Shared state lives in the companion
 * object and in ActivityStack, and getApplication only works once onCreate has set instance.
 */
package com.galrifen.player.common

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.ContextWrapper
import android.content.res.Configuration
import android.content.res.Resources
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.webkit.WebView
import androidx.collection.SimpleArrayMap
import com.bumptech.glide.Glide
import com.bytedance.boost_multidex.BoostMultiDex
import com.didiglobal.booster.instrument.c
import com.torrono.sdk.ui.activity.InterstitialAdActivity
import com.torrono.sdk.ui.activity.InterstitialLanActivity
import com.iqiyi.android.qigsaw.core.Qigsaw
import com.iqiyi.android.qigsaw.core.SplitConfiguration
import com.veltetor.videoplaymd.common.SplitDownloader
import com.veltetor.videoplaymd.common.SplitLogger
import com.veltetor.videoplaymd.dynamicloader.DynamicInstaller
import com.galrifen.ad.torrono.adapter.TorroNoAdapter
import com.galrifen.ad.remote.config.publish.RemoteConfig
import com.galrifen.bs.AppGlobals
import com.galrifen.base.log.VLog
import com.galrifen.base.sp.SharedPreferencesProvider
import com.galrifen.extfile.ExtFileHelper
import com.galrifen.extfile.ExtFileLogger
import com.galrifen.fb.custom.publish.LogUploadCoroutine
import com.galrifen.fb.custom.utils.PreferenceHolder
import com.galrifen.pl.base.utils.ActivityCallbacks
import com.galrifen.pl.base.utils.ActivityStack
import com.galrifen.pl.base.utils.LocaleUtils
import com.galrifen.pl.base.utils.PluginState
import com.galrifen.base.sp.SharedPreferencesUtils
import com.galrifen.pl.base.utils.TimeMonitorManager
import com.galrifen.player.ad.AdAdapterHolder
import com.galrifen.player.ad.InterstitialOptHelper
import com.galrifen.player.ad.OpenAdManager
import com.galrifen.player.common.init.ActivationTask
import com.galrifen.player.common.init.BrowserTask
import com.galrifen.player.common.init.CommonUtils
import com.galrifen.player.common.init.DownloadTask
import com.galrifen.player.common.init.MvvmBindingTask
import com.galrifen.player.common.init.NativeLibraryLoader
import com.galrifen.player.common.init.NetworkTask
import com.galrifen.player.common.init.PLogTask
import com.galrifen.player.common.init.RemoteConfigTask
import com.galrifen.player.common.init.ReportTask
import com.galrifen.player.common.init.SkinTask
import com.galrifen.player.common.init.TransferInitTask
import com.galrifen.player.common.init.XMediaTask
import com.galrifen.player.manager.BillingManager
import com.galrifen.player.transfer.TransferHelper
import com.galrifen.player.ui.activities.SplashActivity
import com.galrifen.player.utils.AdmobFilter
import com.galrifen.player.utils.EventTracker
import com.galrifen.player.utils.PullUpReporter
import com.galrifen.player.utils.StartupTimer
import com.galrifen.player.utils.VideoThumbnailLoader
import com.galrifen.player.utils.crash.CrashUtils
import com.galrifen.player.utils.ext.reportAction
import com.galrifen.st.publish.PublishInfo
import com.galrifen.st.publish.Publisher
import io.github.prototypez.appjoint.AppJoint
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

class QuantumApplication : Application() {

    /**
     * Last orientation seen. attachBaseContext captures it from the base context, and
     * onConfigurationChanged compares against it to tell a rotation from other configuration
     * changes.
     */
    var orientation: Int = 0

    /**
     * While true, onForeground skips the app_back event.
     */
    var isFirstStart = true

    /**
     * Registers with PluginState so that foreground and background transitions update the
     * companion's isInForeground flag and drive ad-fill and installed-plugin reporting.
     */
    fun registerAppStateListener() {
        PluginState.getInstance().register(this, object : PluginState.Listener {
            override fun onForeground() {
                isInForeground = true
                // True if any remote-config entry has a loader whose isReady() returns true. A
                // null loader counts as not ready, because null == true is false.
                val hasLoadedAd = RemoteConfig.configs.any { it.value.adLoader?.isReady() == true }
                if (hasLoadedAd) {
                    reportAction("ad_interstitial_fill_action", "act" to "can_show_suc", "page" to InterstitialOptHelper.getCurrentFragmentName())
                }
                if (!isFirstStart) {
                    EventTracker.getInstance().logEvent("app_back", "from", "in")
                }
            }

            override fun onBackground() {
                isInForeground = false
                val res = DynamicInstaller.getInstance(this@QuantumApplication).installedModules
                val lastLoggedTime = SharedPreferencesUtils.getLong2("lr_installed_plugins")
                // A stored time of zero or less means nothing has been reported yet, so the first
                // background transition always tries to report.
                var shouldLog = lastLoggedTime <= 0
                if (!shouldLog) {
                    // The saved value is the toString of the earlier module set, so a substring
                    // check spots modules added since then. For example, saved "[a, bc]" and
                    // current {a, bc, d} set shouldLog because "d" is absent.
                    val sp = SharedPreferencesUtils.getString2("installed_plugins")
                    for (s in res) {
                        if (!sp.contains(s)) {
                            shouldLog = true
                        }
                    }
                    // Report at most once a day unless a new plugin was installed
                    if (!CommonUtils.isSameDay(lastLoggedTime)) {
                        shouldLog = true
                    }
                }
                if (shouldLog) {
                    reportInstalledPlugins(res)
                }
            }

            // Logs one plugin_state event that maps every module to "1", then stores the time and
            // module set used by the next background check. An empty set returns early and stores
            // nothing, so the next check again sees no saved time.
            fun reportInstalledPlugins(res: Set<String>) {
                if (res.isEmpty()) {
                    return
                }
                val pluginMaps = HashMap<String, String>()
                for (name in res) {
                    pluginMaps[name] = "1"
                }
                EventTracker.getInstance().logEventMap("plugin_state", pluginMaps)
                SharedPreferencesUtils.putLong2("lr_installed_plugins", System.currentTimeMillis())
                // Reads the installed modules again instead of using res, so the saved string
                // reflects the set at the moment of saving.
                SharedPreferencesUtils.putString2("installed_plugins", DynamicInstaller.getInstance(this@QuantumApplication).installedModules.toString())
            }
        })
    }

    /**
     * Runs before onCreate. It starts the pull-up timing monitor first so the measured startup
     * includes everything below, and it records the starting orientation.
     */
    override fun attachBaseContext(base: Context) {
        val timeMonitor = PullUpReporter()
        timeMonitor.enabled = true
        TimeMonitorManager.getInstance().monitors[timeMonitor.id] = timeMonitor
        timeMonitor.start()
        orientation = base.resources.configuration.orientation

        // The base context must be attached before AppGlobals.context and the rest of this method
        // can rely on it. BoostMultiDex is installed before Qigsaw and the module applications so
        // later code can reach classes in secondary dex files.
        super.attachBaseContext(base)
        AppGlobals.context = this
        BoostMultiDex.install(base)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            org.lsposed.hiddenapibypass.HiddenApiBypass.addHiddenApiExemptions("L")
        }
        val builder = SplitConfiguration.Builder()
        builder.a = 1
        builder.c = true
        // The split logger is set before Qigsaw.install so that messages logged during install go
        // through SplitLogger.
        com.iqiyi.android.qigsaw.core.common.SplitLog.setSplitLogImpl(SplitLogger())
        Qigsaw.install(this, SplitDownloader(), SplitConfiguration(builder))
        // 多进程通过系统函数setDataDirectorySuffix设置
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            if (!c.F0()) {
                // From Android 9, WebView needs a separate data directory for each process that
                // uses it. When c.F0() returns false, the process name becomes the suffix, and
                // this must happen before any WebView is created in the process.
                WebView.setDataDirectorySuffix(c.getProcessName())
            }
        }

        AppJoint.get().moduleApplications().let {
            for (application in it) {
                try {
                    // The framework never attaches AppJoint's module applications, so the
                    // protected ContextWrapper.attachBaseContext is called by reflection with the
                    // same base context. Each failure is printed, and the loop goes on to the next
                    // module.
                    val attachBaseContext: Method =
                        ContextWrapper::class.java.getDeclaredMethod("attachBaseContext", Context::class.java)
                    attachBaseContext.isAccessible = true
                    attachBaseContext.invoke(application, base)
                } catch (e: NoSuchMethodException) {
                    e.printStackTrace()
                } catch (e: IllegalAccessException) {
                    e.printStackTrace()
                } catch (e: InvocationTargetException) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * Routes ExtFileHelper's logging into the c logging calls. initModules installs it through
     * ExtFileHelper.setLogger.
     */
    class LogAdapter : ExtFileLogger {
        override fun debug(tag: String, message: String) {
            c.logDebug(tag, message)
        }

        override fun error(tag: String, message: String, e: Throwable?) {
            c.logError(tag, message, e)
        }

        override fun info(tag: String, message: String) {
            c.logError(tag, message)
        }

        override fun warn(tag: String, message: String) {
            c.logInfo(tag, message)
        }
    }

    /**
     * Keeps ActivityStack's list and currentActivity in step with activity lifecycle events and
     * tells SplashActivity's queue about pauses and resumes. Every callback also logs the
     * activity's simple name.
     */
    class ActivityLifecycleTracker : ActivityCallbacks() {
        override fun onActivityPaused(activity: Activity) {
            val name = activity.javaClass.simpleName
            c.logDebug(name, "onPause")

            // Cleared on pause and set again on resume, so currentActivity is null between one
            // activity pausing and the next resuming.
            ActivityStack.getInstance().currentActivity = null
            SplashActivity.updateActivityQueue(activity, false)
        }

        override fun onActivityStopped(activity: Activity) {
            val name = activity.javaClass.simpleName
            c.logDebug(name, "onStop")
        }

        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
            val name = activity.javaClass.simpleName
            c.logDebug(name, "onSaveInstanceState")
        }

        override fun onActivityCreated(activity: Activity, bundle: Bundle?) {
            // When an interstitial activity is created and either adapter reference checked here
            // is null, a new adapter is stored in AdAdapterHolder.
            if (((activity is InterstitialAdActivity) || (activity is InterstitialLanActivity)) &&
                (AdAdapterHolder.adapter == null || cn.bingoogolapple.qrcode.core.a.startedAdapter == null)
            ) {
                AdAdapterHolder.adapter = TorroNoAdapter("YOUR_TORRONO_APP_ID", "YOUR_TORRONO_APP_KEY")
            }
            val activityStack = ActivityStack.getInstance()
            // The list is guarded by the ActivityStack class lock, which onActivityDestroyed also
            // takes. The contains() check keeps an activity from being added twice.
            synchronized(ActivityStack::class.java) {
                val activities = activityStack.activityList
                if (!activities.contains(activity)) {
                    activities.add(activity)
                }
            }
            val name = activity.javaClass.simpleName
            c.logDebug(name, "onCreate")
        }

        override fun onActivityDestroyed(activity: Activity) {
            val name = activity.javaClass.simpleName
            c.logDebug(name, "onDestroy")

            val activities = ActivityStack.getInstance().activityList
            // A null list skips removal.
            activities?.run {
                synchronized(ActivityStack::class.java) {
                    if (contains(activity)) {
                        remove(activity)
                    }
                }
            }

            // After each destroy, ads matched by the AdmobFilter predicate are removed from every
            // config's cached list. A null loader or ads list is skipped.
            val removeWhen = AdmobFilter.instance
            for (config in RemoteConfig.configs.values) {
                config.adLoader?.ads?.removeAll { removeWhen(it) }
            }
        }

        override fun onActivityStarted(activity: Activity) {
            val name = activity.javaClass.simpleName
            c.logDebug(name, "onStart")
        }

        override fun onActivityResumed(activity: Activity) {
            val name = activity.javaClass.simpleName
            c.logDebug(name, "onResume")

            ActivityStack.getInstance().currentActivity = activity
            SplashActivity.updateActivityQueue(activity, true)
        }
    }

    fun registerActivityCallbacks() {
        registerActivityLifecycleCallbacks(ActivityLifecycleTracker())
    }

    /**
     * Called once from onCreate. It brings up logging and networking first, then log publishing,
     * activation, crash handling and remote config. The block under c.F0() runs only when that
     * call returns true.
     */
    fun initModules() {
        PLogTask().run()
        com.didiglobal.booster.instrument.sharedpreferences.io.b.initStrictMode()
        NetworkTask().initNetwork()
        ReportTask()

        val isDevMode = DevModeUtils.isDevMode()
        // The dev channel and other builds use different host and path pairs for the log service.
        val host = if (DevModeUtils.isDevChannel()) {
            "http://203.0.113.1:8009"
        } else {
            "https://logs.example"
        }
        val path = if (DevModeUtils.isDevChannel()) {
            "/api/app_log/addlogs"
        } else {
            "/api/log/addlogs"
        }

        StringBuilder(host).append(path)

        // Settings handed to Publisher: multi-process mode, debug following dev mode, and the
        // count and interval limits that Publisher applies.
        val publishInfo = PublishInfo().also {
            it.host = host
            it.path = path
            it.multiProcess = true
            it.debug = isDevMode
            it.maxLogCount = 20
            it.maxLogInterval = 10000
        }

        // Any exception from looking up or starting the publisher is swallowed, so startup
        // continues without log publishing.
        try {
            c.r0(Publisher::class.java).publish(publishInfo)
        } catch (e: Exception) {
        }
        ActivationTask().activate()
        CrashUtils.init()
        CommonInitializer.initialize()
        RemoteConfigTask().initRemoteConfig()

        if (c.F0()) {
            BrowserTask().run()
            MvvmBindingTask().run()
            VideoThumbnailLoader.registerSkinListener()
            SkinTask(this).run()
            ExtFileHelper.initMediaMountedReceiver(this)
            ExtFileHelper.setLogger(LogAdapter())

            DownloadTask().run()
            XMediaTask().run()
            TransferInitTask(this).run()

            // Fills PreferenceHolder with the feedback preferences before the reads below, so
            // other code can reach the same store through the holder.
            SharedPreferencesProvider.get(this, "sp_custom_feedback").also { PreferenceHolder.preferences = it }

            val logPath: String? = PreferenceHolder.preferences!!.getString("log_path", null)
            val logUrl: String? = PreferenceHolder.preferences?.getString("log_url", null)
            // A pending log upload resumes only when both a path and a URL were saved. It runs in
            // GlobalScope, so it does not block startup and is not bound to any component's
            // lifetime.
            if (!logPath.isNullOrEmpty() && !logUrl.isNullOrEmpty()) {
                GlobalScope.launch(block = { LogUploadCoroutine(logPath, logUrl) })
            }
        }
    }

    /**
     * Every access to Resources first hands them to Qigsaw.
     */
    override fun getResources(): Resources {
        val resources = super.getResources()
        Qigsaw.onApplicationGetResources(resources)
        return super.getResources()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        c.logDebug("QuantumApplication", "onConfigurationChanged $newConfig")
        val newOrientation = newConfig.orientation
        // The same orientation means something else changed, such as locale. In that case the
        // configuration from LocaleUtils.updateContext is passed to super. For example,
        // orientation 1 stored and 1 received takes this path, while 1 stored and 2 received
        // stores 2 and passes newConfig through. Module applications always get the raw newConfig.
        if (orientation == newOrientation) {
            c.logDebug("QuantumApplication", "onConfigurationChanged updateContextIfNeed")
            val resources = LocaleUtils.updateContext(this).getResources()
            super.onConfigurationChanged(resources.configuration)
        } else {
            orientation = newOrientation
            super.onConfigurationChanged(newConfig)
        }

        AppJoint.get().moduleApplications().let {
           for (application in it) {
               application.onConfigurationChanged(newConfig)
           }
        }
    }

    /**
     * Qigsaw is notified and instance is set before the rest runs. Billing init starts early and
     * returns a job, or null when c.F0() is false. That job is joined near the end, so billing
     * setup overlaps initModules and the work that follows.
     */
    override fun onCreate() {
        super.onCreate()
        Qigsaw.onApplicationCreated()
        instance = this
        val isDevMode = DevModeUtils.isDevMode()
        AppGlobals.application = this
        AppGlobals.debug = isDevMode
        val job = if (c.F0()) BillingManager.getInstance().init() else null

        initModules()

        // Enlarge SimpleArrayMap's shared array caches
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                // Sets static fields on SimpleArrayMap by reflection, using a null receiver, to
                // 100. If a field is missing or cannot be accessed, the Throwable is printed and
                // startup continues.
                SimpleArrayMap::class.java.getDeclaredField("mBaseCacheSize").run {
                    isAccessible = true
                    set(null, 100)
                }
                SimpleArrayMap::class.java.getDeclaredField("mTwiceBaseCacheSize").run {
                    isAccessible = true
                    set(null, 100)
                }
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }
        // startT is set when the class is initialized, so it is the shared reference point for
        // EventTracker and for the onCreate duration logged below.
        EventTracker.getInstance().startTime = startT
        registerAppStateListener()
        registerActivityCallbacks()
        if (c.F0()) {
            OpenAdManager.init()
        }

        NativeLibraryLoader.loadLibraries(this)

        // Wait for the billing setup started above
        runBlocking { job?.join() }

        // Reached only once any billing job has finished, because runBlocking holds this thread
        // until then.
        StartupTimer.logMark("Application onCreate end")
        c.logDebug("QuantumApplication", "Application onCreate cast time = %d", System.currentTimeMillis() - startT)
        // Uses the monitor stored under "pull_up" if there is one; otherwise it falls back to a
        // new PullUpReporter that was never started. The callback turns the report into a
        // pull_up_time event with status "1" and the measured duration.
        val monitor = TimeMonitorManager.getInstance().monitors["pull_up"] as PullUpReporter? ?: PullUpReporter()
        monitor.report("application_created", false) { _: String, content: String, duration: Long ->
            EventTracker.getInstance().logEventPairs("pull_up_time", "item_type", content, "item_status", "1", "duration", duration.toString())
        }

        // Module applications get onCreate only after the host's own setup, including the billing
        // wait, has finished.
        AppJoint.get().moduleApplications().let {
            for (application in it) {
                application.onCreate()
            }
        }
    }

    /**
     * Logs are flushed and transfer listeners removed before the framework callback, and module
     * applications are told last.
     */
    override fun onTerminate() {
        c.logDebug("QuantumApplication", "Application onTerminate")
        VLog.flushLogs()
        TransferHelper.unregisterListeners()
        super.onTerminate()

        AppJoint.get().moduleApplications().let {
           for (application in it) {
               application.onTerminate()
           }
        }
    }

    override fun onLowMemory() {
        super.onLowMemory()
        c.logDebug("QuantumApplication", "Application onLowMemory")
        // Drops Glide's memory caches. onTrimMemory below instead passes the level to Glide for a
        // graded trim.
        Glide.get(this).clearMemory()

        AppJoint.get().moduleApplications().let {
           for (application in it) {
               application.onLowMemory()
           }
        }
    }

    override fun onTrimMemory(level: Int) {
        super.onTrimMemory(level)
        c.logDebug("QuantumApplication", "Application onTrimMemory %d", level)
        Glide.get(this).onTrimMemory(level)

        AppJoint.get().moduleApplications().let {
           for (application in it) {
               application.onTrimMemory(level)
           }
        }
    }

    companion object {
        val startT: Long = System.currentTimeMillis()

        /**
         * Created with no Looper argument, so it is bound to the looper of the thread that
         * initializes the class.
         */
        val handler = Handler()

        /**
         * Written by the PluginState listener. It starts as true before any transition is
         * reported.
         */
        var isInForeground = true

        var instance: QuantumApplication? = null

        @JvmStatic
        fun getApplication() : QuantumApplication {
            return instance!!
        }
    }
}
