/*
 * Runs the splash screen: it checks storage permissions, turns the launching Intent into an
 * OpenSourceItem, and then routes the user onward. initOpenSource (or onRestoreInstanceState) must
 * set openSource before checkPermissions or authSuccess runs, because allPermissionsGranted and
 * startNextPage both dereference it. allPermissionsGranted may hold back startNextPage until the
 * folder scan reports DONE or a timeout fires; timeOutRunnable and mScanObserver are shared by
 * those two paths so that only one of them proceeds. startNextPage then shows a guide, shows an
 * active splash, or launches openSource directly, and it signals the view through fireEvent
 * strings such as request_permission, show_loading, show_guide and show_active.
 */
package com.galrifen.player.ui.viewmodel

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.viewModelScope
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.lib.mvvm.vm.AndroidViewModel
import com.veltetor.videoplaymd.R
import com.galrifen.au.player.ui.AudioPlayerDetailActivity
import com.galrifen.bs.AppGlobals
import com.galrifen.base.utils.StringUtils
import com.galrifen.md.constant.RefreshStatus
import com.galrifen.md.datamanager.impl.VideoDataManager
import com.galrifen.pl.base.utils.ActivityStack
import com.galrifen.pl.base.utils.AudioPreferences
import com.galrifen.pl.base.utils.PluginState
import com.galrifen.pl.base.utils.TimeMonitor
import com.galrifen.pl.base.utils.TimeMonitorManager
import com.galrifen.pl.base.utils.ToastUtils
import com.galrifen.pl.ui.utils.getPathFromUri
import com.galrifen.player.ad.OpenAdManager
import com.galrifen.player.bean.DeepLinkInfo
import com.galrifen.player.bean.ExtraInfo
import com.galrifen.player.common.QuantumApplication
import com.galrifen.player.helper.SplashConfig
import com.galrifen.player.opensource.DeepLinkOpenSource
import com.galrifen.player.opensource.MainActivityOpenSource
import com.galrifen.player.opensource.DeepLinkOpener as MusicDeepLinkOpener
import com.galrifen.player.opensource.OpenMusic
import com.galrifen.player.opensource.OpenSourceBase
import com.galrifen.player.opensource.OpenSourceHolder
import com.galrifen.player.opensource.OpenSourceItem
import com.galrifen.player.opensource.PullUpOpener as OpenVideo
import com.galrifen.player.opensource.ShareOpenSource
import com.galrifen.player.opensource.VideoDeepLinkOpener
import com.galrifen.player.remoteres.RemoteResManager
import com.galrifen.player.repository.ListLiveDataHolder
import com.galrifen.player.repository.NoOpListObserver
import com.galrifen.player.repository.VideoListSortObserver
import com.galrifen.player.ui.notification.scheduleWorkers
import com.galrifen.player.utils.ContextHolder
import com.galrifen.player.utils.DeepLinkHelper
import com.galrifen.player.utils.EventTracker
import com.galrifen.player.utils.MediaTypeUtils
import com.galrifen.player.utils.PullUpReporter
import com.galrifen.player.utils.StartupTimer
import com.galrifen.player.utils.ext.getSerializableExtraSafe
import com.galrifen.recg.Preconditions
import com.galrifen.recg.RemoteConfig
import com.redefine.stringprog.ext.StringExt
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import java.io.File
import java.util.regex.Pattern

/**
 * Keeps per-launch state: the construction time, the chosen open source and any pending scan wait.
 */
class SplashViewModel(context: Context) : AndroidViewModel(context) {
    companion object {
        /**
         * hadAllPermission returns true only when every entry here is granted, so both read and
         * write storage permissions are required.
         */
        @JvmField
        val PERMISSIONS = arrayOf(
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        )
    }

    /**
     * Permission checks use this holder's context; the !! throws if the application instance is
     * not yet set.
     */
    private val mChecker: ContextHolder = ContextHolder(QuantumApplication.instance!!)
    /**
     * Handed to logAppStart only on the first start; otherwise 0 is passed.
     */
    private var mStartTime: Long = 0L
    /**
     * Non-null only while a scan wait is pending, so the timeout can detach it.
     */
    private var mScanObserver: Observer<RefreshStatus>? = null
    /**
     * Timeout path: detaching the scan observer first stops a later DONE from calling
     * startNextPage a second time, then it proceeds whatever the scan status is.
     */
    val timeOutRunnable = Runnable {
        mScanObserver?.let { VideoDataManager.folderStatusLiveData.removeObserver(it) }
        mScanObserver = null
        startNextPage()
    }

    /**
     * The setter copies every assignment to OpenAdManager.openSource, including the one made on
     * restore, so both always hold the same value; only this class can assign it.
     */
    var openSource: OpenSourceItem? = null
        private set(value) {
            field = value
            OpenAdManager.openSource = value
        }

    init {
        mStartTime = System.currentTimeMillis()
    }

    /**
     * Only logs; no retry and no navigation happen here.
     */
    fun authFail(isFirst: Boolean) {
        EventTracker.getInstance().logEvent("auth_fail", "time", if (isFirst) "first" else "follow")
    }

    /**
     * Continues the flow before logging, so the event may be logged while the scan wait is still
     * pending.
     */
    fun authSuccess(isFirst: Boolean, owner: LifecycleOwner) {
        allPermissionsGranted(owner)
        EventTracker.getInstance().logEvent("auth_succ", "time", if (isFirst) "first" else "follow")
    }

    /**
     * Either asks the view to request permissions or continues; calling it again after a grant
     * continues again.
     */
    fun checkPermissions(owner: LifecycleOwner) {
        StartupTimer.logMark("SplashViewModel check and request Permissions")
        if (hadAllPermission().not()) {
            fireEvent("request_permission")
        } else {
            allPermissionsGranted(owner)
        }
    }

    /**
     * Closes every activity in the stack, which exits the app from the permission guide.
     */
    fun enterCancelAndExit() {
        EventTracker.getInstance().logEvent("auth_guide", "act", "cancel")
        ActivityStack.getInstance().finishAll()
    }

    /**
     * Opens the system settings page for this app, and the current activity is finished there.
     */
    fun enterSettingConfirm() {
        EventTracker.getInstance().logEvent("auth_guide", "act", "set")
        startAppSettings()
    }

    /**
     * Re-runs the check, so if permissions are still missing, request_permission fires again.
     */
    fun missPermissionConfirm(owner: LifecycleOwner) {
        EventTracker.getInstance().logEvent("auth_guide", "act", "OK")
        checkPermissions(owner)
    }

    /**
     * Requires openSource to be set already, since its title is read with !!.
     */
    @SuppressLint("CheckResult")
    private fun allPermissionsGranted(owner: LifecycleOwner) {
        StartupTimer.logMark("allPermissionsGranted")
        // A positive lastOpenTime means a pull-up timer started earlier; for example, lastOpenTime
        // 1000 and now 3500 give a firstOpenDuration of 2500 ms.
        if (PullUpReporter.lastOpenTime > 0L) {
            PullUpReporter.firstOpenDuration = System.currentTimeMillis() - PullUpReporter.lastOpenTime
        }
        saveVersionCode()
        // Only these three titles wait for the media scan; every other source goes straight to
        // startNextPage.
        val arr = arrayOf(
            "launcher",
            "deeplink_download",
            "bt_download"
        )
        if (arr.contains(openSource!!.getTitle())) {
            // Built once per process; observeForever with a no-op observer keeps the mediator
            // active, so VideoListSortObserver keeps receiving videoListLiveData updates.
            if (ListLiveDataHolder.listLiveData == null) {
                ListLiveDataHolder.listLiveData = MediatorLiveData()
                ListLiveDataHolder.listLiveData!!.addSource(
                    VideoDataManager.videoListLiveData,
                    VideoListSortObserver
                )
                ListLiveDataHolder.listLiveData!!.observeForever(
                    NoOpListObserver.instance
                )
            }
            VideoDataManager.preloadVideosWithFlag(true)
            val value = VideoDataManager.folderStatusLiveData.value
            // If the scan is already DONE, the code falls through to an immediate startNextPage.
            if (value != RefreshStatus.DONE) {
                // Wait for the media scan, but never longer than the timeout
                QuantumApplication.handler.postDelayed(timeOutRunnable, 10000L)
                // On DONE it cancels the timeout and detaches itself, so startNextPage runs once
                // from whichever path comes first.
                mScanObserver = object : Observer<RefreshStatus> {
                    override fun onChanged(status: RefreshStatus) {
                        if (status == RefreshStatus.DONE) {
                            QuantumApplication.handler.removeCallbacks(timeOutRunnable)
                            VideoDataManager.folderStatusLiveData.removeObserver(this)
                            StartupTimer.logMark("startNextPage before")
                            startNextPage()
                        }
                    }
                }
                // Bound to the owner's lifecycle, so LiveData drops this observer when the owner
                // is destroyed.
                VideoDataManager.folderStatusLiveData.observe(owner, mScanObserver!!)
                return
            }
        }
        startNextPage()
    }

    /**
     * Walks PERMISSIONS in order and returns false at the first PERMISSION_DENIED (-1), or true
     * once the index passes the end; an empty array would give true.
     */
    private fun hadAllPermission(): Boolean {
        var index = 0
        val permissions = PERMISSIONS
        val count = permissions.size
        while (true) {
            if (index >= count) {
                return true
            }
            if (ContextCompat.checkSelfPermission(mChecker.context, permissions[index]) == -1) {
                break
            }
            index++
        }
        return false
    }

    /**
     * Tracks current_vc and last_vc. Example: with a stored 0 and currentVersion2 42, both become
     * 42. Later, with a stored 42 and 43, last_vc becomes 42 and current_vc 43. Equal values write
     * nothing.
     */
    private fun saveVersionCode() {
        val currentVersion = AudioPreferences.getInt("current_vc", 0)
        val currentVersion2 = com.didiglobal.booster.instrument.sharedpreferences.io.b.getVersionCode(context)
        if (currentVersion == 0) {
            AudioPreferences.putInt("current_vc", currentVersion2)
            AudioPreferences.putInt("last_vc", currentVersion2)
        } else if (currentVersion != currentVersion2) {
            AudioPreferences.putInt("last_vc", currentVersion)
            AudioPreferences.putInt("current_vc", currentVersion2)
        }
    }

    /**
     * Sends the app-details settings action with a package: URI for this app, then finishes the
     * activity obtained for the context, if there is one.
     */
    private fun startAppSettings() {
        val intent = Intent("android.settings.APPLICATION_DETAILS_SETTINGS")
        intent.data = Uri.parse("package:" + context.packageName)
        context.startActivity(intent)
        val activity = com.didiglobal.booster.instrument.sharedpreferences.io.b.getFragmentActivity(context)
        activity?.finish()
    }

    /**
     * Writes only when set; onRestoreInstanceState reads the same open_source key back.
     */
    fun onSaveInstanceState(outState: Bundle) {
        if (openSource != null) {
            outState.putSerializable("open_source", openSource)
        }
    }

    /**
     * Assigns through the setter, so OpenAdManager is updated as well.
     */
    fun onRestoreInstanceState(savedInstanceState: Bundle) {
        openSource = savedInstanceState.getSerializable("open_source") as OpenSourceItem
    }

    /**
     * Classifies the intent into one OpenSourceItem, stores it, and fires show_loading or
     * hide_loading; an error source finishes the activity and shows a toast instead.
     */
    fun initOpenSource(intent: Intent, showLoading: Boolean = true) {
        // On a warm start it resets the pull-up timing: any monitor under pull_up is removed and a
        // freshly started PullUpReporter is registered under its own id.
        if (!QuantumApplication.instance!!.isFirstStart) {
            val startTime = System.currentTimeMillis()
            EventTracker.getInstance().startTime = startTime
            TimeMonitorManager.getInstance().monitors.remove("pull_up")
            val monitor: TimeMonitor = PullUpReporter()
            monitor.start()
            TimeMonitorManager.getInstance().monitors[monitor.id] = monitor
        }
        val holder = OpenSourceHolder.instance
        val source: OpenSourceBase
        // An intent relaunched from recents is treated as a plain launch; without this, reopening
        // from history would reprocess the original intent's data.
        if ((intent.flags and Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) == Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) {
            source = MainActivityOpenSource("launcher")
        } else {
            var data = intent.data
            // Share intents may carry the URI only in ClipData, so the first clip item's uri is
            // used as a fallback.
            if (data == null) {
                val clipData = intent.clipData
                if (clipData != null) {
                    val item = clipData.getItemAt(0)
                    if (item != null && item.uri != null) {
                        data = item.uri
                    }
                }
            }

            // Resolve the file path behind the uri
            val path: String?
            if (data != null) {
                var realPath = data.toString()
                if (!StringUtils.isEmpty(realPath)) {
                    try {
                        if (realPath.startsWith("content")) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                val uriPath = getPathFromUri(QuantumApplication.instance!!, Uri.parse(realPath))
                                if (!TextUtils.isEmpty(uriPath)) {
                                    realPath = uriPath!!
                                }
                            }
                            if (realPath.startsWith("content")) {
                                val cursor = QuantumApplication.instance!!.contentResolver
                                    .query(data, arrayOf("_data"), null, null, null)
                                if (cursor != null) {
                                    if (cursor.moveToFirst()) {
                                        val columnIndex = cursor.getColumnIndex("_data")
                                        if (columnIndex > -1) {
                                            realPath = cursor.getString(columnIndex)
                                        }
                                    }
                                    cursor.close()
                                }
                            }
                        } else if (realPath.startsWith("file")) {
                            realPath = realPath.replace("file://", "")
                            realPath = Uri.decode(realPath)
                        } else if (realPath.startsWith("/mnt/sdcard")) {
                            realPath = File(realPath).canonicalPath
                        }
                    } catch (e: Exception) {
                        com.didiglobal.booster.instrument.c.logError("OpenSourceUtils", "getRealPath Exception$e")
                    }
                    path = realPath
                } else {
                    path = null
                }
            } else {
                path = null
            }

            var text = ""
            if (intent.data == null) {
                val extraText = intent.getStringExtra(Intent.EXTRA_TEXT) ?: ""
                if (!TextUtils.isEmpty(extraText)) {
                    val matcher = Pattern.compile("((http|ftp|https)://)(([a-zA-Z0-9\\._-]+\\.[a-zA-Z]{2,6})|([0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}))(:[0-9]{1,4})*(/[a-zA-Z0-9\\&%_\\./-~-]*)?")
                        .matcher(extraText)
                    text = if (!matcher.find()) extraText else matcher.group()
                } else {
                    val clipData = intent.clipData
                    if (clipData != null) {
                        val item = clipData.getItemAt(0)
                        text = if (item != null && item.text != null) item.text.toString() else ""
                    }
                    val matcher = Pattern.compile("((http|ftp|https)://)(([a-zA-Z0-9\\._-]+\\.[a-zA-Z]{2,6})|([0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}))(:[0-9]{1,4})*(/[a-zA-Z0-9\\&%_\\./-~-]*)?")
                        .matcher(text)
                    if (matcher.find()) {
                        text = matcher.group()
                    }
                }
            } else if (!TextUtils.isEmpty(path)) {
                // With data, text becomes the file name, so /sdcard/Movies/a.mp4 gives a.mp4; a
                // path without a slash leaves text empty.
                if (path!!.contains("/")) {
                    text = path.substring(path.lastIndexOf("/") + 1)
                }
            }

            // mediaType drives the fallback cases below: 0 leads to video types, 1 to music, 3 to
            // bt_download, and 2 to error in the first branch.
            val mediaType = MediaTypeUtils.getMediaType(path, intent.type)
            val type: String
            // When the from extra matches the decoded marker, the type depends only on mediaType,
            // and no deep link is parsed.
            if (StringExt.decode("wjenbuf") == intent.getStringExtra("from")) {
                type = when (mediaType) {
                    0 -> StringExt.decode("wjenbuf`wjefp")
                    1 -> StringExt.decode("wjenbuf`nvtjd")
                    2 -> "error"
                    else -> "launcher"
                }
            } else {
                // A deep link parsed from the data takes precedence over the deeplink_info extra;
                // the result is kept on the shared holder, where the openers built below also
                // receive it.
                holder.deepLinkInfo = if (data != null) DeepLinkHelper.parseDeepLink(data, "pullup") else null
                if (holder.deepLinkInfo == null) {
                    holder.deepLinkInfo = intent.getSerializableExtraSafe("deeplink_info") as DeepLinkInfo?
                }
                val deeplinkInfo = holder.deepLinkInfo
                // Precedence: deep link info, then the app-link host, then the SEND action, then
                // mediaType, then launcher.
                type = if (deeplinkInfo != null) {
                    when (deeplinkInfo.type) {
                        "webviewv2" -> "deeplink_webview"
                        "page" -> "deeplink_page"
                        "audio" -> "deeplink_music"
                        "video" -> "deeplink_video"
                        "videov2" -> "deeplink_video"
                        "webview" -> "deeplink_webview"
                        "videocast" -> "deeplink_video_cast"
                        "download" -> "deeplink_download"
                        "downloadv3" -> "deeplink_download"
                        else -> "deeplink_not_support"
                    }
                } else if (data != null &&
                    arrayOf("http", "https").contains(data.scheme) &&
                    data.host == "h5.player.example"
                ) {
                    "app_link"
                } else if ("android.intent.action.SEND" == intent.action) {
                    // The YouTube check comes before mediaType, so a shared YouTube link yields
                    // youtube_share even when mediaType is 0.
                    if (text.startsWith("https://youtu.be/") || text.contains("youtube.com/watch?v=")) {
                        "youtube_share"
                    } else if (mediaType == 0) {
                        "video_share"
                    } else if (mediaType == 1) {
                        "music_share"
                    } else {
                        "launcher"
                    }
                } else if (mediaType == 0) {
                    "system_video"
                } else if (mediaType == 1) {
                    "system_music"
                } else if (mediaType == 3) {
                    "bt_download"
                } else {
                    "launcher"
                }
            }

            // In the else-branch above, the deeplink_* types come only from a non-null
            // holder.deepLinkInfo, so the !! here holds for them.
            source = when (type) {
                "deeplink_video_cast", "deeplink_download", "deeplink_webview",
                "deeplink_not_support", "deeplink_page" -> DeepLinkOpenSource(type, holder.deepLinkInfo!!)
                "launcher", "error" -> MainActivityOpenSource("launcher")
                "deeplink_music" -> MusicDeepLinkOpener(type, holder.deepLinkInfo!!)
                "deeplink_video" -> VideoDeepLinkOpener(type, holder.deepLinkInfo!!)
                "youtube_share" -> ShareOpenSource(type, text)
                "system_music" -> OpenMusic(type, path)
                "system_video" -> OpenVideo(type, path)
                "bt_download" -> {
                    // Reuses DeepLinkOpenSource with a download-type info that carries the local
                    // path.
                    val info = DeepLinkInfo()
                    info.path = path
                    info.type = "download"
                    DeepLinkOpenSource(type, info)
                }
                // These two cases match the types produced by the from-marker branch, and both
                // pass a decoded extra argument.
                StringExt.decode("wjenbuf`nvtjd") -> OpenMusic(type, path, StringExt.decode("3`wjenbuf`"))
                StringExt.decode("wjenbuf`wjefp") -> OpenVideo(type, path, StringExt.decode("3`wjenbuf`"))
                "app_link" -> {
                    // The whole URI string becomes the webview path, tagged with from
                    // app_link_pull_up.
                    val info = DeepLinkInfo()
                    info.path = data.toString()
                    info.type = "webview"
                    val extraInfo = ExtraInfo()
                    extraInfo.from = "app_link_pull_up"
                    info.extraInfo = extraInfo
                    DeepLinkOpenSource(type, info)
                }
                "video_share" -> OpenVideo(type, path)
                "music_share" -> OpenMusic(type, path)
                else -> MainActivityOpenSource("launcher")
            }
        }
        openSource = source
        // For error, no loading event fires and StartupTimer.openSource is not updated.
        if (openSource!!.getTitle() == "error") {
            if (context is Activity) {
                (context as Activity).finish()
            }
            ToastUtils.showToast(context.getString(R.string.u9))
            return
        }
        StartupTimer.openSource = openSource!!.getTitle()
        // Loading is shown only for non-launcher sources, and only when showLoading is true.
        fireEvent(
            if ("launcher" != openSource!!.getTitle() && showLoading) {
                "show_loading"
            } else {
                "hide_loading"
            }
        )
    }

    /**
     * Returns null without permissions, with nothing initialised. Otherwise it returns the
     * source's intent; when createIntent gives null, the source launches itself and null is
     * returned. Null is also returned when no activity is found.
     */
    fun parseIntent(intent: Intent): Intent? {
        var intent2 = null as Intent?
        if (hadAllPermission()) {
            initOpenSource(intent)
            val activity = com.didiglobal.booster.instrument.sharedpreferences.io.b.getFragmentActivity(context)
            if (activity != null) {
                intent2 = openSource?.createIntent(activity)
                if (intent2 == null) {
                    openSource?.launch(activity)
                }
            }
        }
        return intent2
    }

    /**
     * Runs after permissions are granted, and possibly after the scan wait; it ends by logging app
     * start unless it returns early.
     */
    fun startNextPage() {
        if (openSource == null) {
            com.didiglobal.booster.instrument.c.logError("SplashViewModel", "OpenSource is null", NullPointerException())
            return
        }
        // For a launcher open while an AudioPlayerDetailActivity is already in the stack, the
        // splash activity is only finished; workers are not scheduled and app start is not logged.
        if ("launcher" == openSource!!.getTitle()) {
            val activityList = ActivityStack.getInstance().activityList
            if (activityList != null) {
                for (activity in activityList) {
                    if (activity.javaClass == AudioPlayerDetailActivity::class.java) {
                        com.didiglobal.booster.instrument.sharedpreferences.io.b.getFragmentActivity(context)?.finish()
                        return
                    }
                }
            }
        }
        if (openSource == null) {
            return
        }
        // Workers are scheduled for every path past this point, including the background case.
        scheduleWorkers(context)
        // In the background the splash finishes without navigating and without logging app start.
        if (PluginState.getInstance().isInBackground) {
            com.didiglobal.booster.instrument.sharedpreferences.io.b.getFragmentActivity(context)?.finish()
            return
        }
        // The guide flags are written on the first pass whether or not the guide shows, so a first
        // open from a non-launcher source never shows the guide later.
        var showGuide = 0
        if (!AudioPreferences.getBoolean("has_show_splash_guide", false)) {
            if (RemoteResManager.checkResourceExist("start_guide")) {
                val source = openSource
                if ("launcher" == source!!.getTitle()) {
                    showGuide = 1
                }
            }
            AudioPreferences.putBoolean("sp_2_5_6_later", true)
            AudioPreferences.putBoolean("has_show_splash_guide", true)
        }
        if (showGuide != 0) {
            // If the guide resource is missing here, the code waits for an existing unzip job or
            // copies the bundled zip on IO, and fires show_guide only after that job completes.
            viewModelScope.launch {
                var startCopy: Job? = null
                if (!RemoteResManager.checkResourceExist("start_guide")) {
                    startCopy = RemoteResManager.zipJobs["start_guide"]
                    if (startCopy == null) {
                        startCopy = GlobalScope.launch(Dispatchers.IO) {
                            RemoteResManager.copyAssetZip("start_guide.zip", "start_guide")
                        }
                    }
                }
                if (startCopy != null) {
                    startCopy.join()
                }
                fireEvent("show_guide")
            }
        } else {
            var showActive = false
            // An active splash applies only to MainActivityOpenSource, within
            // start_date..deadline, and while the shown count is below max_show_time (default 3);
            // for example, a count of 2 shows it and a count of 3 does not.
            if (openSource is MainActivityOpenSource) {
                if (SplashConfig.isSplashOpen()) {
                    Preconditions.checkNotNull(RemoteConfig.context, "please call init method first")
                    val cfgFile = RemoteConfig.getSection("app_ui", "splash_active")
                    val startTime = SplashConfig.parseDateToMillis(cfgFile.getString("start_date", ""))
                    val deadline = SplashConfig.getSplashDeadline()
                    val currentTime = System.currentTimeMillis()
                    if (startTime <= currentTime && deadline >= currentTime) {
                        // The count key joins the image URL and the cache key, so a new image or
                        // key starts counting from 0.
                        val shownCount = AudioPreferences.getInt(SplashConfig.getSplashImageUrl() + SplashConfig.getSplashCacheKey(), 0)
                        Preconditions.checkNotNull(RemoteConfig.context, "please call init method first")
                        showActive = shownCount < RemoteConfig.getSection("app_ui", "splash_active").getInt("max_show_time", 3)
                    }
                }
                // On show_active, openSource is not launched here.
                if (showActive) {
                    fireEvent("show_active")
                }
            }
            if (!showActive) {
                SplashConfig.getSplashCacheKey()
                // Preloads the splash image at screen size with RESOURCE disk caching, so it is
                // cached before it is used.
                if (SplashConfig.isSplashOpen() && System.currentTimeMillis() < SplashConfig.getSplashDeadline()) {
                    val requestBuilder = Glide.with(AppGlobals.context).load(SplashConfig.getSplashImageUrl())
                        .apply(RequestOptions().diskCacheStrategy(DiskCacheStrategy.RESOURCE))
                    val width = com.didiglobal.booster.instrument.sharedpreferences.io.b.getScreenWidth(AppGlobals.context)
                    val height = com.didiglobal.booster.instrument.sharedpreferences.io.b.getScreenHeight(AppGlobals.context)
                    requestBuilder.preload(width, height)
                }
                val activity = com.didiglobal.booster.instrument.sharedpreferences.io.b.getFragmentActivity(context)
                if (activity != null) {
                    // Launches only when an activity is obtained for the context.
                    openSource!!.launch(activity)
                }
            }
        }
        // Runs for the guide and active paths as well; the guide event itself may still be pending
        // inside the coroutine.
        if (QuantumApplication.instance!!.isFirstStart) {
            QuantumApplication.instance!!.isFirstStart = false
            EventTracker.getInstance().logAppStart(openSource!!.getTitle(), true, mStartTime)
        } else {
            EventTracker.getInstance().logAppStart(openSource!!.getTitle(), false, 0L)
        }
    }
}
