/*
 * Implements the player's PublishPanel host interface. Each override answers the player from
 * preferences, remote config or a fixed value, or opens the app's own dialogs and screens. Local
 * and network paths alike are turned into playable URLs through the download manager's proxy.
 * Playback errors go from checkDownload, which shows the play-error dialog, into doPlay, which
 * fills a cached feedback form and navigates to the feedback page. Several dialog factories share
 * createFfmpegPluginDialog, and conversion results are stored under a mutex before openInMusic,
 * which runs one tracked job at a time, opens the music player.
 */
package com.galrifen.player.audiohost

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.navigation.Navigation
import com.opensource.svgaplayer.SVGACallback
import com.veltetor.videoplaymd.R
import com.galrifen.bs.CommonEnv
import com.galrifen.base.sp.VMPreferencesUtils
import com.galrifen.bwsr.pojo.Bookmark
import com.galrifen.bwsr.publish.Publisher
import com.galrifen.dl.publish.DownloadManager
import com.galrifen.dl.publish.DownloadUrl
import com.galrifen.dl.publish.UrlProxyParam
import com.galrifen.feature.base.publish.PublishHostLocator
import com.galrifen.fb.custom.page.FeedbackFragment
import com.galrifen.fb.custom.pojo.FeedbackParams
import com.galrifen.fb.custom.pojo.FormInfo
import com.galrifen.md.database.entity.audio.Mp3ConvertInfo
import com.galrifen.md.datamanager.impl.AudioDataManager
import com.galrifen.md.datamanager.impl.VideoDataManager
import com.galrifen.pl.base.utils.ActivityStack
import com.galrifen.pl.base.utils.AudioPreferences
import com.galrifen.pl.base.utils.PluginState
import com.galrifen.pl.publish.PlayingInfo
import com.galrifen.pl.ui.PlayerUIEntity
import com.galrifen.pl.ui.model.SiteInfo
import com.galrifen.pl.ui.publish.PublishPanel
import com.galrifen.pl.ui.ui.SVGAnimationView
import com.galrifen.pl.ui.utils.CastPluginLoader
import com.galrifen.pl.ui.utils.getHeader
import com.galrifen.pl.ui.utils.isNativeVideo
import com.galrifen.pl.ui.utils.isNetworkVideo
import com.galrifen.player.plugin.PluginPresenter
import com.galrifen.player.common.init.CommonUtils
import com.galrifen.player.music.data.UIAudioRepository
import com.galrifen.player.ui.activities.MainActivity
import com.galrifen.player.ui.dialog.AddSiteGuideDialog
import com.galrifen.player.ui.dialog.CheckNetworkDialog
import com.galrifen.player.ui.dialog.Mp3ConvertFinishDialog
import com.galrifen.player.ui.dialog.NormalTipDialog
import com.galrifen.player.ui.dialog.PlayErrorDialog
import com.galrifen.player.ui.dialog.RateGuideDialog
import com.galrifen.player.ui.fragment.BrowserContainerFragment
import com.galrifen.player.utils.EAC3SupportUtils
import com.galrifen.player.utils.EventTracker
import com.galrifen.player.utils.StoragePathHelper
import com.galrifen.player.utils.ext.navigateSafe
import com.galrifen.player.utils.ext.stringToMap
import com.galrifen.recg.InitChecker
import com.galrifen.recg.RemoteConfig
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/**
 * Holds mutable state: the animation view made by createFloatView, the open-in-music job and the
 * lazily built feedback forms. The playlist id used by startPlaying lives in the companion, so
 * every instance shares it.
 */
class VideoHostAppImpl : PublishPanel {
    /**
     * Fetches the bookmark list asynchronously and gives the answer through the callback, not a
     * return value: true if any entry's url equals siteUrl exactly, false for an empty list.
     */
    override fun queryState(siteUrl: String, callback: (Boolean) -> Unit) {
        val bookmark = Publisher.createOperator()
        bookmark.getBookmarkList { list ->
            var exists = false
            list.forEach {
                // Each element is cast to Bookmark, so a list holding any other type throws
                // ClassCastException here.
                if ((it as Bookmark).url == siteUrl) {
                    exists = true
                    // return@forEach ends only the current lambda call, so the loop goes on over
                    // the remaining entries; once set, the flag stays true.
                    return@forEach
                }
            }
            callback.invoke(exists)
        }
    }

    /**
     * Reads the sw_long_press_speed preference, which defaults to 2 when unset.
     */
    override fun getPlaybackSpeed(): Float
        = AudioPreferences.getFloat2("sw_long_press_speed", 2f)
    /**
     * Always null, so this host never supplies a current URL.
     */
    override fun getCurrentUrl(): String?
        = null

    /**
     * Returns null for an empty path, and otherwise the proxy URL that the download manager makes
     * for it.
     */
    override fun resolveUrl(path: String): String? {
        if (TextUtils.isEmpty(path)) {
            return null
        }
        return if (!path.startsWith("http://") && !path.startsWith("https://")) {
            val downloadUrl = DownloadUrl("file://$path")
            // Both branches use the same proxy parameters, which differ from those in getPlayUrl
            // only in the sixth argument: false here, true there.
            val param = UrlProxyParam(null, null, -1, null, null, false, true, 0L)
            DownloadManager.instance.createProxyUrl(downloadUrl, param)
        } else {
            val dlUrl = DownloadUrl(path)
            val param = UrlProxyParam(null, null, -1, null, null, false, true, 0L)
            DownloadManager.instance.createProxyUrl(dlUrl, param)
        }
    }

    /**
     * Reads the sw_long_press_accelerator preference, true when unset.
     */
    override fun getHasCache(): Boolean
        = AudioPreferences.getBoolean2("sw_long_press_accelerator", true)

    /**
     * Returns false and shows nothing when context is null or the lookup on the next line gives
     * null; otherwise it shows the invalid-link dialog and returns true at once, before the user
     * answers.
     */
    override fun showTipIfNeeded(
        context: Context?,
        pageUrl: String,
        currentTitle: String?,
        negativeClickCallBack: () -> Unit
    ): Boolean {
        context ?: return false
        com.didiglobal.booster.instrument.sharedpreferences.io.b.getFragmentActivity(context) ?: return false

        val copyright_alert_tittle = context.resources.getString(R.string.invalid_link)
        val copyright_alert_des = context.getString(R.string.tip_link_invalid)
        val go_to_browser = context.getString(R.string.go_to_browser)
        val cancel = context.getString(R.string.cancel)
        // Cancel hands control back to the caller through negativeClickCallBack. Confirm logs the
        // enter event and navigates to the in-app browser with the page URL and the title, or an
        // empty string when the title is null.
        val listener = object : NormalTipDialog.NormalClickCallback {
            override fun onCancel() {
                negativeClickCallBack()
            }

            override fun onConfirm() {
                EventTracker.getInstance().logEvent("pirated_website_action", "act", "enter")
                com.didiglobal.booster.instrument.sharedpreferences.io.b.getFragmentActivity(context)?.let {
                    // findNavController looks up the controller of the playerView container in
                    // that activity and throws IllegalStateException if the view has none.
                    val navController = Navigation.findNavController(it, R.id.playerView)
                    navController.navigateSafe(
                        R.id.action_to_browser,
                        BrowserContainerFragment.createArgs(
                            pageUrl,
                            currentTitle ?: ""
                        )
                    )
                }
            }
        }
        val dialog = NormalTipDialog(
            context,
            copyright_alert_tittle,
            copyright_alert_des,
            listener,
            go_to_browser,
            cancel
        )
        dialog.show()
        // The impression is logged only after show() returns, once per dialog shown.
        EventTracker.getInstance().logEvent("pirated_website_action", "act", "imp_Invalid_link")
        return true
    }

    override fun checkBeforePlay(
        context: Context,
        videoInfo: PlayerUIEntity,
        dismissCallBack: () -> Unit
    ): Boolean {
        // The header string, when present, is converted to a map for the network-check dialog;
        // with no header, null is passed.
        val header = videoInfo.videoInfo.getHeader()
        val headerForDownloadPlayUrl = if (header != null) {
            stringToMap(header)
        } else {
            null
        }
        val downLoadUrl = videoInfo.getFilePath()
        // An empty file path means no dialog and a false result, so the caller goes on without a
        // check.
        if (downLoadUrl.isEmpty()) return false
        // The dialog gets dismissCallBack, and true is returned right after showing it, before any
        // dismissal.
        CheckNetworkDialog(context, downLoadUrl, headerForDownloadPlayUrl, dismissCallBack).show()
        return true
    }

    override fun getPlayUrl(palyerUIEntity: PlayerUIEntity): String {
        val videoInfo = palyerUIEntity.videoInfo
        val playUrl = if (videoInfo.isNetworkVideo()) {
            val headersStr = videoInfo.getHeader()
            val headersMap = if (headersStr != null) {
                stringToMap(headersStr)
            } else {
                null
            }
            val dlUrl = DownloadUrl(videoInfo.path!!, requestHeader = headersMap)
            DownloadManager.instance.createProxyUrl(
                dlUrl,
                UrlProxyParam(null, null, -1, null, null, true, true, 0L)
            )
        } else {
            val dlUrl = DownloadUrl("file://${videoInfo.path!!}")
            DownloadManager.instance.createProxyUrl(
                dlUrl,
                UrlProxyParam(null, null, -1, null, null, true, true, 0L)
            )
        }
        return playUrl
    }

    override fun isLoading(): Boolean
        = true

    /**
     * Shows the cast plug-in tip dialog and maps its result. 0 loads the cast controller and may
     * report true; 1 or 2 report false; any other value leaves the callback uncalled.
     */
    override fun requestPermission(context: Context, callback: (isDownload: Boolean) -> Unit) {
        val presenter = PluginPresenter.getInstance(context, "dynamic_castscreen")
        presenter.showTipDialog { result ->
            when (result) {
                0 -> {
                    CastPluginLoader.loadController(context)
                    com.google.android.material.internal.c.get("download_cast_plugin_success").post("")
                    // If the plug-in is busy or still not installed, this path never calls the
                    // callback, so the caller gets no answer.
                    if (!PluginState.instance.isBusy && PluginPresenter.getInstance(
                            context,
                            "dynamic_castscreen"
                        ).isInstalled()
                    ) {
                        callback(true)
                    }
                }

                1, 2 -> {
                    callback(false)
                }
            }
        }
    }

    override fun getDanmakuEnabled(): Boolean
        = true

    /**
     * Returns at once unless activity is a MainActivity. The form key combines two choices, manual
     * or automatic and local or online; for example, isManual=false with a native video that is
     * not online gives local_error_video.
     */
    override fun doPlay(
        playerVideoInfo: PlayerUIEntity,
        errorCode: Int,
        from: String,
        activity: Activity,
        isManual: Boolean
    ) {
        (activity as? MainActivity) ?: return
        val feedbackParams = if (isManual) {
            if (playerVideoInfo.videoInfo.isNativeVideo() && !playerVideoInfo.isOnlineVideo()) "local_manual_error_video" else "online_manual_error_video"
        } else {
            if (playerVideoInfo.videoInfo.isNativeVideo() && !playerVideoInfo.isOnlineVideo()) "local_error_video" else "online_error_video"
        }
        // The form comes from the lazily built map and is the same object on every call, so the
        // values and extra written below stay in it until the next call overwrites them.
        val feedbackParam = feedbackParamsMap[feedbackParams]
        val isLocal =
            feedbackParams == "local_error_video" || feedbackParams == "local_manual_error_video"
        // only the first matching form field gets the video path
        for (formInfo in feedbackParam!!.form) {
            // Local forms take the path in their video field. Online forms take it in the first
            // input field, which in createOnlineErrorFeedbackParams is the video-link field, ahead
            // of the other-info input.
            if (if (isLocal) formInfo.type == "video" else formInfo.type == "input") {
                formInfo.value = playerVideoInfo.getFilePath()
                break
            }
        }
        val isEncryptedVideo = playerVideoInfo.videoInfo.isEncrpypted ?: false
        // Only the automatic local case is tagged native_video; local_manual_error_video falls to
        // other.
        val videoType = if (feedbackParams == "local_error_video") "native_video" else "other"
        feedbackParam.extra = mutableMapOf<String, Any>(
            Pair("videoType", videoType),
            Pair("videoFrom", from),
            Pair("isEncrypted", isEncryptedVideo),
            Pair("originPath", playerVideoInfo.getFilePath())
        ).apply {
            // A zero errorCode is left out of extra, so zero stands for no recorded code.
            if (errorCode != 0) {
                this["playErrorCode"] = errorCode
            }
        }
        // navController is asserted non-null; checkDownload checks it before calling here.
        val navController = (activity as MainActivity).navController!!
        navController.navigate(R.id.action_feedback, FeedbackFragment.createArguments(feedbackParam))
    }

    /**
     * Returns false for any url once the stored app_install_version is at or above the threshold.
     * Otherwise it returns true if a non-empty url gets a non-null result from the lookup below,
     * or if EAC3SupportUtils.canDecodeEac3 returns true, and false in every other case.
     */
    override fun isSupportUrl(url: String?): Boolean {
        // An unset version reads as -1, which is below the threshold, so the later checks decide.
        if (AudioPreferences.getInt2("app_install_version", -1) >= 20601000) {
            return false
        }
        if (!url.isNullOrEmpty() && com.didiglobal.booster.instrument.sharedpreferences.io.b.getEncryptIndex(
                url,
                false,
                CommonEnv.getContext()
            ) != null
        ) {
            return true
        }
        if (EAC3SupportUtils.canDecodeEac3()) {
            return true
        }
        return false
    }

    /**
     * True only when RateGuideDialog.canShow allows the video_play slot at the current time and
     * the second check on the app context also returns true; the && skips that second check when
     * the first is false.
     */
    override fun isSubtitleVisible(): Boolean
        = RateGuideDialog.canShow(
            System.currentTimeMillis(),
            "video_play"
        ) && com.didiglobal.booster.instrument.sharedpreferences.io.b.isNetworkAvailable(CommonEnv.getContext())

    override fun getNeedWifiHintPlayNextEpisode(): Boolean
        = true

    override fun createSettingsDialog(
        context: Context,
        callback: (isSuccess: Boolean) -> Unit
    ): Dialog? {
        // Needs the ffmpeg plug-in for the mp3_convert module, and may return null after calling
        // the callback at once.
        return createFfmpegPluginDialog(context, "mp3_convert", callback)
    }

    override fun createFloatView(context: Context): View {
        // Each call replaces the stored view, so playRateAnimation acts only on the most recently
        // created one.
        svgaView = SVGAnimationView(context)
        return svgaView!!
    }

    override fun isPlaying(): Boolean
        = true

    /**
     * Acts only when the top activity is a MainActivity with a navigation controller: it shows the
     * play-error dialog and logs a show event with type, source and error code. The first dialog
     * action reports false to isGoFeedback; the second logs a feedback event, opens the feedback
     * page through doPlay and then reports true. Both return paths give true, including the one
     * where nothing is shown.
     */
    override fun checkDownload(
        playerVideoInfo: PlayerUIEntity,
        errorCode: Int,
        from: String,
        isGoFeedback: (isManual: Boolean) -> Unit
    ): Boolean {
        val activity = ActivityStack.getInstance().getTopActivity()
        if (activity is MainActivity && activity.navController != null) {
            PlayErrorDialog(activity, {
                isGoFeedback.invoke(false)
            }, {
                PublishHostLocator.getHostBuilder("player_error_dialog").put("act", "feedback").build()
                doPlay(playerVideoInfo, errorCode, from, activity, false)
                isGoFeedback.invoke(true)
            }
            ).show()
            PublishHostLocator.event("player_error_dialog").put("act", "show")
                .put("type", if (playerVideoInfo.videoInfo.isNativeVideo()) "local" else if (playerVideoInfo.isYoutube()) "ytb" else "net")
                .put(
                    "from",
                    from
                )
                .put("state", errorCode.toString()).build()
            return true
        }
        return true
    }

    override fun showLimitTip(
        context: Context?,
        key: String?,
        resumeTime: Int,
        finishClickCallBack: () -> Unit
    ): Boolean {
        context ?: return false
        // A non-empty key picks the vdm_pullup rating guide; a null or empty key picks rate_video.
        val type = if (!TextUtils.isEmpty(key)) "vdm_pullup" else "rate_video"
        var result = false
        val rateGuideDialog = RateGuideDialog
        rateGuideDialog.apply {
            val functionKey = mapFunctionKey(type)
            InitChecker.checkNotNull(RemoteConfig.application, "please call init method first")
            // show_after_play_time is in minutes and becomes milliseconds; for example, 1.5 gives
            // 90000 and the default 0 means no wait. resumeTime is compared against it in the same
            // unit.
            val waitTime =
                RemoteConfig.getFunction("app_ui", functionKey)
                    .getDouble("show_after_play_time", 0.0) * 60 * 1000
            // Because of &&, show is only tried once resumeTime reaches the wait, and the result
            // is true only if show also returns true.
            if (resumeTime >= waitTime && show(
                    context, type
                ) { finishClickCallBack() }
            ) {
                result = true
            }
        }
        return result
    }

    override fun checkSite(
        context: Context?,
        siteInfo: SiteInfo,
        dismissCallBack: () -> Unit
    ): Boolean {
        context ?: return false
        // With a non-null context, the result is whatever AddSiteGuideDialog.show returns for the
        // play_exit source.
        return AddSiteGuideDialog.show(
            context,
            "play_exit",
            siteInfo,
            dismissCallBack
        )
    }

    override fun switchDanmakuState(value: Boolean) {
        // Forwards the value unchanged and keeps no state of its own.
        com.didiglobal.booster.instrument.sharedpreferences.io.b.setCompact(value)
    }

    override fun setCastListener(permissionsCallback: (Boolean) -> Unit) {
        // Answers false at once, synchronously, without showing anything.
        permissionsCallback(false)
    }

    override fun createConfirmDialog(
        context: Context,
        callback: (isSuccess: Boolean) -> Unit
    ): Dialog? {
        // Same plug-in gate as the other dialog factories, here for the cut module.
        return createFfmpegPluginDialog(context, "cut", callback)
    }

    @SuppressLint("CheckResult")
    override fun getMode(): Int
        = AudioPreferences.getInt2("screen_type", 0)

    override fun createWifiHintDialog(
        context: Context,
        callback: (isSuccess: Boolean) -> Unit
    ): Dialog? {
        // Plug-in gate for the video_switch_core module.
        return createFfmpegPluginDialog(context, "video_switch_core", callback)
    }

    override fun createRateDialog(
        context: Context,
        callback: (isSuccess: Boolean) -> Unit
    ): Dialog? {
        // Plug-in gate for the video_play_error module.
        return createFfmpegPluginDialog(context, "video_play_error", callback)
    }

    override fun createExitDialog(
        context: Context,
        callback: (isSuccess: Boolean) -> Unit
    ): Dialog? {
        // Plug-in gate for the subtitle module.
        return createFfmpegPluginDialog(context, "subtitle", callback)
    }

    /**
     * Built once on first use, with one form per key. Its strings are read from resources at that
     * moment, so a later configuration change does not reach them, and doPlay mutates the shared
     * values.
     */
    private val feedbackParamsMap by lazy {
        mapOf(
            "local_error_video" to createLocalErrorFeedbackParams("local_error_video"),
            "local_manual_error_video" to createLocalErrorFeedbackParams("local_manual_error_video"),
            "online_error_video" to createOnlineErrorFeedbackParams("online_error_video"),
            "online_manual_error_video" to createOnlineErrorFeedbackParams("online_manual_error_video")
        )
    }

    /**
     * Local form: a textarea description, a video field that cannot be modified and has cutFile
     * set, and an input for other info. The second constructor argument is true only for the video
     * field.
     */
    fun createLocalErrorFeedbackParams(key: String): FeedbackParams {
        return FeedbackParams(
            key,
            listOf(
                FormInfo(
                    CommonEnv.getContext().resources.getString(R.string.feedback_problem_description),
                    false,
                    100,
                    "textarea",
                    CommonEnv.getContext().getString(R.string.feedback_input_hint)
                ),
                FormInfo(
                    CommonEnv.getContext().resources.getString(R.string.feedback_video_file),
                    true,
                    0,
                    "video"
                ).apply {
                    canBeModified = false
                    cutFile = true
                },
                FormInfo(
                    CommonEnv.getContext().resources.getString(R.string.feedback_local_other_info),
                    false,
                    0,
                    "input",
                    CommonEnv.getContext().getString(R.string.feedback_input_hint)
                )
            )
        )
    }

    /**
     * Same layout as the local form, except that the middle field is a locked input for the video
     * link, without cutFile; doPlay relies on it being the first input.
     */
    fun createOnlineErrorFeedbackParams(key: String): FeedbackParams {
        return FeedbackParams(
            key,
            listOf(
                FormInfo(
                    CommonEnv.getContext().resources.getString(R.string.feedback_problem_description),
                    false,
                    100,
                    "textarea",
                    CommonEnv.getContext().getString(R.string.feedback_input_hint)
                ),
                FormInfo(
                    CommonEnv.getContext().resources.getString(R.string.feedback_video_link),
                    true,
                    0,
                    "input",
                    CommonEnv.getContext().getString(R.string.feedback_input_hint)
                ).apply {
                    canBeModified = false
                },
                FormInfo(
                    CommonEnv.getContext().resources.getString(R.string.feedback_online_other_info),
                    false,
                    0,
                    "input",
                    CommonEnv.getContext().getString(R.string.feedback_input_hint)
                )
            )
        )
    }

    /**
     * Shows the ffmpeg tip dialog for targetModuleName and returns it when the plug-in is missing.
     * Callers must accept a null dialog, since the installed case returns null after calling back.
     * The callback may also never fire, as described below.
     */
    fun createFfmpegPluginDialog(
        context: Context,
        targetModuleName: String,
        callback: (isSuccess: Boolean) -> Unit
    ): Dialog? {
        // With the plug-in installed there is nothing to download: the caller goes on at once.
        if (PluginPresenter.getInstance(context, "ffmpeg").isInstalled()) {
            callback(true)
            return null
        }
        return PluginPresenter.getInstance(context, "ffmpeg")
            .showTipDialog(targetModuleName) {
                if (it == 0) {
                    // Result 0 reports true only if the plug-in is not busy and is now installed;
                    // otherwise nothing is called back. Any nonzero result reports false.
                    val hasMP3 = PluginState.instance.isBusy
                    if (!hasMP3 && PluginPresenter.getInstance(context, "ffmpeg").isInstalled()
                    ) {
                        callback(true)
                    }
                } else {
                    callback(false)
                }
            }
    }

    /**
     * Set only by createFloatView; while it is null, playRateAnimation does nothing.
     */
    private var svgaView: SVGAnimationView? = null

    override fun getNotificationIcon(): Int = R.drawable.ic_player_icon

    override fun isReleasing(): Boolean
        = true

    /**
     * Reads the sw_double_tap_seek preference, true when unset.
     */
    override fun isCast(): Boolean
        = AudioPreferences.getBoolean2("sw_double_tap_seek", true)

    /**
     * Loads rate.svga into the current view and sets a callback whose only action is to stop the
     * animation once it finishes; step, repeat and pause events are ignored.
     */
    fun playRateAnimation() {
        svgaView?.run {
            this.loadAnimation("rate.svga")
            this.setCallback(object : SVGACallback {
                override fun onStep(frame: Int, percentage: Double) {

                }

                override fun onFinished() {
                    svgaView?.stopAnimation()
                }

                override fun onRepeat() {
                }

                override fun onPause() {
                }

            })
        }
    }

    override fun isDismissed(): Boolean
        = true

    override fun isPaused(): Boolean
        = true

    /**
     * Serialises conversion-record updates, so concurrent calls cannot interleave their lookups
     * and inserts.
     */
    private val mp3ConvertMutex = Mutex()
    /**
     * Runs on the IO dispatcher under the mutex. It finds or adds the audio row for audioPath and
     * looks up the video row for videoPath, and inserts a link row only when the audio id is
     * non-empty and the video row exists. A null path skips its lookup and therefore the insert.
     * Exceptions from the insert are logged with the audio id and swallowed, while exceptions from
     * the lookups propagate to the caller.
     */
    suspend fun updateMp3ConverterDataInternal(videoPath: String?, audioPath: String?) {
        withContext(Dispatchers.IO) {
            mp3ConvertMutex.withLock {
                val audioInfo = audioPath?.let { AudioDataManager.queryOrAddAudioByPath(it) }
                val videoInfo = videoPath?.let { VideoDataManager.queryVideoInfoByPath(it) }
                com.didiglobal.booster.instrument.c.logInfo(
                    TAG,
                    "AudioInfo:$audioInfo VideoInfo:$videoInfo"
                )
                if (audioInfo?.id?.isNotEmpty() == true && videoInfo != null) {
                    try {
                        AudioDataManager.insertMp3ConvertInfo(
                            Mp3ConvertInfo(
                                videoInfo.id,
                                audioInfo.id
                            )
                        )
                    } catch (e: Exception) {
                        com.didiglobal.booster.instrument.c.logError(TAG, "${e.message ?: "null"} audioId:${audioInfo.id}", e)
                    }
                }
            }
        }
    }

    @SuppressLint("CheckResult")
    override suspend fun setSubtitleUrl(videoPath: String?, audioPath: String?) {
        // Only forwards to updateMp3ConverterDataInternal, so the same locking and skip rules
        // apply.
        updateMp3ConverterDataInternal(videoPath, audioPath)
    }

    override fun isResumePlayback(): Boolean
        = com.didiglobal.booster.instrument.sharedpreferences.io.b.getBoolean("resume_play", true)

    override fun attachView(parentView: ViewGroup) {
        // parentView is ignored; this only starts the rate animation on the view made by
        // createFloatView.
        playRateAnimation()
    }

    override fun isStartPlay(): Boolean
        = true

    @SuppressLint("CheckResult")
    override fun isHardwareDecodeDefault(): Boolean
        {
            // The user's is_hw_decoder preference wins. When it is unset, the remote play_setting
            // value decides, where 1 (also the remote default) means true and anything else means
            // false.
            InitChecker.checkNotNull(RemoteConfig.application, "please call init method first")
            val remoteHw = RemoteConfig.getFunction("base", "play_setting")
                .getInt("defalut_hw_decoder", 1) == 1
            return VMPreferencesUtils.getBoolean("is_hw_decoder", remoteHw)
        }

    override fun getSubtitleEnabled(): Boolean
        = true

    override fun isSubtitleEnabled(): Boolean
        = true


    @SuppressLint("CheckResult")
    override fun openInMusic(
        context: Context,
        videoPath: String,
        audioPath: String,
        successCallback: () -> Unit
    ) {
        // Only one job runs at a time: a call made while the previous job is still active returns
        // at once and its successCallback never runs.
        openMusicJob?.run {
            if (isActive) {
                return
            }
        }

        // MainScope runs on the main dispatcher and is not bound to any lifecycle here. After
        // recording the conversion, the audio row is loaded on IO and the coroutine resumes on
        // main.
        openMusicJob = MainScope().launch {
            updateMp3ConverterDataInternal(videoPath, audioPath)
            val audioInfo = withContext(Dispatchers.IO) {
                AudioDataManager.findAudioInfoByPath(audioPath)
            }
            if (audioInfo == null) {
                // Clearing the field lets the next call start a new job; no callback is made when
                // the audio row is missing.
                openMusicJob?.cancel()
                openMusicJob = null
                return@launch
            }
            // For any other context, nothing opens and the field keeps the finished job, which the
            // isActive check then lets through.
            if (context is AppCompatActivity) {
                val mediaInfo =
                    UIAudioRepository.toUIAudioInfo(audioInfo)
                CommonUtils.startMusicPlayer(
                    context,
                    mediaInfo,
                    "video_play"
                )
                successCallback()
                openMusicJob = null
            }
        }
    }

    override fun copyText(context: Context, audioPath: String) {
        // Shows the MP3 conversion-finished dialog for audioPath.
        Mp3ConvertFinishDialog(context, audioPath).show()
    }

    override fun isSupportLocalProxy(): Boolean
        {
            InitChecker.checkNotNull(RemoteConfig.application, "please call init method first")
            // Reads ffmpeg_parse_chunk_enable from the player_ui core config, true by default.
            return RemoteConfig.getFunction("player_ui", "core")
                .getBoolean("ffmpeg_parse_chunk_enable", true)
        }

    override fun startPlaying(videoId: String) {
        // Does nothing when no playlist id is set. Otherwise it records videoId as that playlist's
        // last played video on GlobalScope IO, so the method returns before the write and the
        // write outlives the caller.
        if (currentVideoId != null) {
            GlobalScope.launch(Dispatchers.IO) {
                // currentVideoId is read again inside the coroutine, so the value in effect when
                // the coroutine runs is the one used.
                val playlist = VideoDataManager.queryPlaylistById(currentVideoId!!)
                if (playlist != null) {
                    playlist.lastPlayVideoId = videoId
                    VideoDataManager.updatePlaylist(playlist)
                }
            }
        }
    }

    override fun isLandscape(): Boolean {
        // Reads the same zoom_enable key as isCompatMode, true when unset.
        return AudioPreferences.getBoolean2("zoom_enable", true)
    }

    override fun isSeeking(): Boolean
        = true

    override fun isHidden(): Boolean
        = true

    override fun getSelectedIndex(): Int?
        = R.drawable.ic_player_badge

    override fun isFullScreen(): Boolean {
        return true
    }

    override fun showToast(context: Context, from: String) {
        // Shows the rating guide for the given source only when the lookup on context gives an
        // activity.
        com.didiglobal.booster.instrument.sharedpreferences.io.b.getFragmentActivity(context)?.let {
            RateGuideDialog.show(it, from)
        }
    }

    override fun isOutsideStorageRoot(videoInfo: PlayerUIEntity): Boolean {
        // True when the file path does not begin with the root that StoragePathHelper derives from
        // that same path.
        val rootPath = StoragePathHelper.getRootPath(videoInfo.getFilePath())
        return !videoInfo.getFilePath().startsWith(rootPath)
    }

    /**
     * The current open-in-music job: cleared after success or a missing audio row, and checked by
     * openInMusic before starting another.
     */
    private var openMusicJob: Job? = null

    // null when nothing plays
    override fun createPlayingInfo(path: String?): PlayingInfo? = path?.let { PlayingInfo(it) }

    // Below Android N a zoomable picture needs the compat (texture) surface: the "zoom_enable" setting.
    override fun isCompatMode(): Boolean = AudioPreferences.getBoolean2("zoom_enable", true)

    override fun isShareButtonEnabled(): Boolean = true

    // Playback resumes at the saved position (the banner then offers to start over): "resume_play".
    override fun isResumeFromStart(): Boolean = isResumePlayback()

    override fun isBrightnessSaved(): Boolean = true

    /**
     * Reads the debug_log_enable preference, false when unset.
     */
    override fun isLogEnable(): Boolean = AudioPreferences.getBoolean2("debug_log_enable", false)

    companion object {
        const val TAG = "VideoHostAppImpl"
        // Shared by every instance through the companion; startPlaying reads it as a playlist id
        // and does nothing while it is null.
        var currentVideoId: String? = null
    }
}
