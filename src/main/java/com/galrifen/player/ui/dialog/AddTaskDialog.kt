/*
 * A bottom-anchored dialog that confirms adding one URL as a download and lets the user edit the
 * file name, see the type and size, pick a save path or a privacy folder, or play a video straight
 * away. Download clicks pass through interceptDownloadIfNeed, which may gate them behind a free
 * first use, a coin charge or a reward dialog. They then go to prepareAddTask and launchTask,
 * which build an HttpTaskParam from the dialog state and hand it to DownloadManager. show
 * registers the dialog on EventBus and prepares ad placements, and dismiss unregisters it unless a
 * directory pick or turntable visit is pending, so changeDir events can update the path or show
 * the dialog again. saveDirPath, limitRewardPlacement and the isSelectDir/isToTurntable flags are
 * the state these steps share.
 */
package com.galrifen.player.ui.dialog

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.ColorFilter
import android.graphics.LightingColorFilter
import android.graphics.Point
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.Surface
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.transition.TransitionManager
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.request.transition.Transition
import com.didiglobal.booster.instrument.sharedpreferences.io.b
import com.veltetor.videoplaymd.R
import com.galrifen.base.utils.CommonUtils
import com.galrifen.bs.utils.concurrent.TaskExecutor
import com.galrifen.dl.hls.HlsTags
import com.galrifen.dl.publish.AttachmentUrl
import com.galrifen.dl.publish.CheckResult
import com.galrifen.dl.publish.DownloadManager
import com.galrifen.dl.publish.DownloadUrl
import com.galrifen.dl.publish.TaskInfo
import com.galrifen.dl.publish.HttpTaskParam
import com.galrifen.md.database.entity.video.VideoInfo
import com.galrifen.pl.base.EventMessage
import com.galrifen.pl.base.dialog.BaseDialog
import com.galrifen.pl.base.utils.formatSize
import com.galrifen.pl.base.utils.LocalStatisticsHelper
import com.galrifen.pl.base.utils.ToastUtils
import com.galrifen.pl.ui.publish.PlayerUiParams
import com.galrifen.pl.ui.utils.setHeader
import com.galrifen.pl.ui.utils.setPageUrl
import com.galrifen.pl.ui.utils.setReferrer
import com.galrifen.player.ad.AdManager
import com.galrifen.player.ad.BannerPlacementHelper
import com.galrifen.player.ad.NativeAdManager
import com.galrifen.player.bean.ExtraInfo
import com.galrifen.player.coins.manager.CoinManager
import com.galrifen.player.common.init.CommonUtils as PlayerCommonUtils
import com.galrifen.player.helper.DownloadPathHelper
import com.galrifen.player.helper.PlayerHelper
import com.galrifen.player.helper.SpeedUpDialogHelper
import com.galrifen.player.helper.StorageNavigator
import com.galrifen.player.manager.BillingManager
import com.galrifen.player.ui.dialog.download_intercept.ConsumeCoinDialog
import com.galrifen.player.ui.dialog.download_intercept.DownloadInterceptDialog
import com.galrifen.player.ui.dialog.download_intercept.NotEnoughConsumeDialog
import com.galrifen.player.ui.fragment.WhatsAppFragment
import com.galrifen.player.ui.widget.CoverView
import com.galrifen.player.ui.widget.TransitionAnimView
import com.galrifen.player.utils.AdUtils
import com.galrifen.player.utils.EventTracker
import com.galrifen.player.utils.PlayerNavigationHelper
import com.galrifen.player.utils.PrivacyFileHelper
import com.galrifen.player.utils.ext.CachedBooleanProperty
import com.galrifen.player.utils.ext.DeeplinkBean
import com.galrifen.player.utils.ext.DialogDismissListener
import com.galrifen.player.utils.ext.cacheSpeed
import com.galrifen.player.utils.ext.createDownloadSpeedUp
import com.galrifen.player.utils.ext.getSpeedUpCostCoins
import com.galrifen.player.utils.ext.getSpeedUpRewardKey
import com.galrifen.player.utils.ext.reportSpeedUp
import com.galrifen.player.utils.ext.setExtra
import com.galrifen.player.utils.ext.stringToMap
import com.galrifen.player.utils.ext.disableMainPageGate
import com.galrifen.player.utils.ext.reportAction
import com.galrifen.skin.content.res.SkinResources
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.net.MalformedURLException
import java.net.URL
import java.util.Locale

/**
 * checkResult supplies the suggested name, content type and content length that fill the name
 * field, the type label and the re-appended extension; the class is also its own global layout
 * listener so the button row can follow orientation changes.
 */
class AddTaskDialog @JvmOverloads constructor(context: Context,
                         var checkResult: CheckResult,
                         var videoUrl: String,
                         var title: String? = null,
                         var cover: String? = null,
                         var audioUrl: String? = null,
                         val extraInfo: ExtraInfo? = null,
                         var addTaskAnim: DialogAnimCallbacks? = null,
) : BaseDialog(context), ViewTreeObserver.OnGlobalLayoutListener {

    /**
     * Read once from extraInfo at construction; the value "video_play" switches the dialog to the
     * speed-up path instead of the ad and limit path.
     */
    var from = extraInfo?.from
    /**
     * Empty until initView fills in the default download path; replaced by "download_dir_selected"
     * events, and by the privacy path inside launchTask when the privacy toggle is selected.
     */
    private var saveDirPath = ""
    /**
     * isSelectDir and isToTurntable make dismiss keep the EventBus registration so a later event
     * can show the dialog again; show resets both to false.
     */
    var isSelectDir = false
    var isToTurntable = false
    var hadShowReward = false
    /**
     * Backed by CachedBooleanProperty under the key already_download_for_free with default false;
     * interceptDownloadIfNeed sets it to true right after granting the free download.
     */
    private var alreadyDownloadForFree by CachedBooleanProperty("already_download_for_free", false)
    /**
     * Assigned only in show, and only when not from video play and not premium; null or empty lets
     * interceptDownloadIfNeed pass every download straight through.
     */
    var limitRewardPlacement: String? = null
    /**
     * Lazy, so the bean is built from the referrer on first use by show, initView or a click
     * handler.
     */
    val deeplinkBean: DeeplinkBean by lazy {
        extraInfo?.referrer.createDownloadSpeedUp()
    }

    companion object

    private val fromVideoPlay: Boolean
        get() = from == "video_play"

    override fun getLayoutId() = R.layout.dv

    override fun getWidth() = ViewGroup.LayoutParams.MATCH_PARENT

    override fun initEvent() {
        super.initEvent()

        // For content of type 1001, tapping the cover plays the URL directly instead of
        // downloading it, then closes the dialog.
        findViewById<CoverView>(R.id.p5).setOnClickListener {
            // 1001 is the media type of video content
            if (b.getFileType(checkResult.contentType) == 1001) {
                val videoInfo = VideoInfo("")
                videoInfo.durationTime = 0L
                // Duration is set to 0 and the dialog's cover, URLs, referrer, header and page URL
                // are copied onto the VideoInfo for the player.
                videoInfo.thumbnailPath = cover ?: ""
                videoInfo.path = videoUrl
                videoInfo.audioPath = audioUrl
                videoInfo.setReferrer(extraInfo?.referrer)
                videoInfo.setHeader(extraInfo?.header)
                videoInfo.setPageUrl(extraInfo?.pageUrl)
                // The title falls back to suggestName without its last extension, e.g.
                // "clip.v2.mp4" gives "clip.v2"; a name with no dot is kept as is.
                videoInfo.title = title ?: checkResult.suggestName?.let {
                    if ("" != it && it.contains(".")) {
                        return@let it.substring(0, it.lastIndexOf("."))
                    }
                    return@let it
                }
                val playFrom = "1_$from" + try {
                    URL(videoInfo.path).host
                } catch (e: MalformedURLException) {
                    ""
                }

                // A one-item list starting at index 0, with the video list hidden in the player.
                val param = PlayerHelper.buildPlayerParams(listOf(videoInfo),
                        0,
                        playFrom)
                param.isShowVideoList = false
                val playerUiParams = PlayerUiParams(param)
                PlayerNavigationHelper.getInstance().startVideoPlayer(context,
                        playerUiParams)
                dismiss()
            }
        }

        // The report is sent only while at6 is visible, i.e. when the speed-up option was offered;
        // the download itself runs only if the intercept gate calls back.
        b.setOnSafeClickListener(findViewById<LinearLayout>(R.id.t6)) {
            if (findViewById<TextView>(R.id.at6).visibility == View.VISIBLE) {
                deeplinkBean.reportSpeedUp("click", "play_download_speed_up_dialog", "normal_download")
            }
            interceptDownloadIfNeed {
                prepareAddTask(false, it)
            }
        }
        // Both branches end in the same callback, so a speed-up download passes the same intercept
        // gate, but with hasReward true.
        b.setOnSafeClickListener(findViewById<TextView>(R.id.at6)) {
            deeplinkBean.reportSpeedUp("click", "play_download_speed_up_dialog", "speed_up_download")
            val onSpeedUpDownload: (SpeedUpDialogHelper.SpeedUpResult) -> Unit = {
                interceptDownloadIfNeed {
                    prepareAddTask(true, it)
                }
            }
            // A bean that defines a coin cost gets the coin dialog; otherwise the speed-up is
            // unlocked through an ad.
            val cost = deeplinkBean.getSpeedUpCostCoins()
            if (cost != null) {
                SpeedUpDialogHelper.showCoinCostDialog(context, deeplinkBean, onSpeedUpDownload)
            } else {
                SpeedUpDialogHelper.showSpeedUpAd(context, deeplinkBean, close = onSpeedUpDownload)
            }
        }
        // When needsAllFilesAccess is true, aa6 (the path line filled by updateText) and a8j
        // (which opens the storage page) stay hidden.
        if (CommonUtils.needsAllFilesAccess()) {
            findViewById<TextView>(R.id.aa6).visibility = View.GONE
            findViewById<TextView>(R.id.a8j).visibility = View.GONE
        }
        // The privacy-save toggle is offered only for type 1001 content; for other types its
        // container is removed from layout.
        if (b.getFileType(checkResult.contentType) == 1001) {
            findViewById<FrameLayout>(R.id.aho).visibility = View.VISIBLE
            refreshSavePrivacyUI()
            findViewById<TextView>(R.id.asf).setOnClickListener {
                // Selecting needs a granted authorization, and the selection happens only in the
                // callback when it reports true; deselecting is immediate and shows the path views
                // again only under the same needsAllFilesAccess rule as above.
                if (!findViewById<TextView>(R.id.asf).isSelected) {
                    PrivacyFileHelper.instance.requestPrivacyAuthorization(
                            b.getAppCompatActivity(context)!!, "download") {
                        if (it) {
                            findViewById<TextView>(R.id.asf).isSelected = true
                            refreshSavePrivacyUI()
                            EventTracker.getInstance().logEventPairs(
                                    "download_manager_action", "from", from,
                                    "act", "select_privacy")
                            findViewById<TextView>(R.id.aa6).visibility = View.GONE
                            findViewById<TextView>(R.id.a8j).visibility = View.GONE
                        }
                    }
                } else {
                    findViewById<TextView>(R.id.asf).isSelected = false
                    refreshSavePrivacyUI()
                    if (!CommonUtils.needsAllFilesAccess()) {
                        findViewById<TextView>(R.id.aa6).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.a8j).visibility = View.VISIBLE
                    }
                }
                // Animates the visibility changes inside a0t.
                TransitionManager.beginDelayedTransition(findViewById<ConstraintLayout>(R.id.a0t))
            }
        } else {
            findViewById<FrameLayout>(R.id.aho).visibility = View.GONE
        }
    }

    override fun initView(savedInstanceState: Bundle?) {
        window?.setWindowAnimations(R.style.t7)

        // Keeps a path that was already chosen and only falls back to the default when none is
        // set.
        if (saveDirPath.isEmpty()) {
            saveDirPath = DownloadPathHelper.getDownloadPath(context)
        }

        window?.setGravity(Gravity.BOTTOM)

        // A rectangle in the skin's primary color; a radius resource of 0 leaves the corners
        // square.
        findViewById<LinearLayout>(R.id.t6).background = GradientDrawable().apply {
            val colorPrimary = SkinResources.getColor(context, R.color.colorPrimary)
            val radius = context.resources.getDimensionPixelOffset(R.dimen.o2)
            shape = GradientDrawable.RECTANGLE
            setColor(colorPrimary)
            if (radius != 0) cornerRadius = radius.toFloat()
        }

        // isSelectDir is set before dismiss so the EventBus registration survives; the storage
        // page later answers with "download_dir_selected" and "download_change_end", handled in
        // changeDir.
        findViewById<TextView>(R.id.a8j).setOnClickListener {
            isSelectDir = true
            dismiss()
            StorageNavigator.openStoragePage(context, from ?: "", true)
            EventTracker.getInstance().logEventPairs("download_manager_action", "from", from,
                    "act", "change_path")
        }

        // Uses the same default as the cover-click title (title, else suggestName minus its last
        // extension), and the cursor is placed at the end of the text.
        findViewById<EditText>(R.id.ji).setText(if (title.isNullOrEmpty()) {
            checkResult.suggestName?.let {
                if ("" != it && it.contains(".")) {
                    return@let it.substring(0, it.lastIndexOf("."))
                }
                return@let it
            }
        } else {
            title
        })
        findViewById<EditText>(R.id.ji).setSelection(findViewById<EditText>(R.id.ji).length())

        updateText()

        findViewById<CoverView>(R.id.p5).setData(checkResult.contentType, coverUrl = cover,
                fileName = checkResult.suggestName)

        // The favicon loads asynchronously and is written back into extraInfo.siteInfo.
        if (extraInfo?.siteInfo != null) {
            loadSiteIcon(extraInfo.siteInfo!!.url)
        }
        // Posted, so the placement is read when the block runs, after show has assigned it; the
        // native ad is requested only while the coin count is below 200.
        findViewById<LinearLayout>(R.id.amo).post {
            limitRewardPlacement?.takeIf { it.isNotEmpty() }?.let {
                b.show(findViewById<LinearLayout>(R.id.amo))
                logDialogShow("imp", "download_limit_dialog")
                if (CoinManager.coinsCount < 200) {
                    NativeAdManager.requestAd(it)
                }
            }
        }
        // The speed-up option appears only for video-play dialogs whose bean has a positive
        // cacheSpeed; the label shows the coin cost when one is defined, otherwise a plain string.
        if (fromVideoPlay) {
            if (deeplinkBean.cacheSpeed() > 0) {
                deeplinkBean.setExtra(from = "play_download")
                deeplinkBean.reportSpeedUp("imp", "play_download_speed_up_dialog")
                findViewById<TextView>(R.id.at6).visibility = View.VISIBLE
                findViewById<TextView>(R.id.at6).text = deeplinkBean.getSpeedUpCostCoins()?.let {
                    context.getString(R.string.a8x, it.toInt())
                } ?: context.getString(R.string.a8w)
                // The direct call applies the current orientation at once instead of waiting for
                // the first layout pass.
                findViewById<LinearLayout>(R.id.rz).viewTreeObserver.addOnGlobalLayoutListener(this)
                onGlobalLayout()
                // A cancel reports a close click; dismiss, which runs on cancel, also calls
                // disableMainPageGate for video-play dialogs.
                setOnCancelListener {
                    deeplinkBean.reportSpeedUp("click", "play_download_speed_up_dialog", "close_button")
                    disableMainPageGate()
                }
            }
        }
    }

    /**
     * Starts at -1, which matches no Configuration orientation, so the first onGlobalLayout always
     * runs fixButtons.
     */
    private var lastOrientation = -1
    /**
     * Global layout fires on every pass, and fixButtons itself requests a layout; the orientation
     * check keeps it to one run per orientation change.
     */
    override fun onGlobalLayout() {
        if (lastOrientation != context.resources.configuration.orientation) {
            fixButtons(context.resources.configuration.orientation)
            lastOrientation = context.resources.configuration.orientation
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        findViewById<LinearLayout>(R.id.rz).viewTreeObserver.removeOnGlobalLayoutListener(this)
    }

    /**
     * In landscape the rz children sit in one row with width 0; otherwise they stack vertically at
     * full width. requestLayout applies the new params.
     */
    private fun fixButtons(orientation: Int) {
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            findViewById<LinearLayout>(R.id.rz).orientation = LinearLayout.HORIZONTAL
            for (i in 0 until findViewById<LinearLayout>(R.id.rz).childCount) {
                findViewById<LinearLayout>(R.id.rz).getChildAt(i)?.apply {
                    val layoutParams = this.layoutParams as LinearLayout.LayoutParams
                    layoutParams.width = 0
                    this.layoutParams = layoutParams
                }
            }
        } else {
            findViewById<LinearLayout>(R.id.rz).orientation = LinearLayout.VERTICAL
            for (i in 0 until findViewById<LinearLayout>(R.id.rz).childCount) {
                findViewById<LinearLayout>(R.id.rz).getChildAt(i)?.apply {
                    val layoutParams = this.layoutParams as LinearLayout.LayoutParams
                    layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT
                    this.layoutParams = layoutParams
                }
            }
        }
        findViewById<LinearLayout>(R.id.rz).requestLayout()
    }

    /**
     * True when the default display rotation is 0 or 180 degrees, false for 90 or 270.
     */
    private fun isPortrait(): Boolean {
        val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val display = wm.defaultDisplay
        val rotation = display.rotation
        return !(rotation != Surface.ROTATION_0 && rotation != Surface.ROTATION_180)
    }

    /**
     * Builds the task from the name field, suggestName, the privacy toggle and extraInfo, launches
     * it, then closes the dialog after a delay.
     */
    private fun launchTask(url: String, referrer: String?, hasReward: Boolean) {
        com.didiglobal.booster.instrument.c.logDebug("AddTaskDialog", "launchTask -> videoUrl:$url, coins:${CoinManager.coinsCount}")

        var fileName = findViewById<EditText>(R.id.ji).text.toString()
        // An empty name only shows a toast; no task is built.
        if (fileName.isEmpty()) {
            ToastUtils.showToast(context.getString(R.string.jq))
            return
        }
        // The extension comes from suggestName, not from the typed text: typing "movie" with
        // suggestName "a.b.mp4" gives "movie.mp4".
        if (checkResult.suggestName.contains(".")) {
            val extension = checkResult.suggestName.run {
                substring(lastIndexOf("."), length)
            }
            fileName += extension
        }
        // With privacy selected, saveDirPath itself is replaced by the privacy path, and the
        // ".playit" suffix parameter below is added as well.
        if (findViewById<TextView>(R.id.asf).isSelected) {
            EventTracker.getInstance().logEventPairs("download_manager_action", "from", from,
                    "act", "save_privacy_toast")
            ToastUtils.showToast(context.getString(R.string.adb))
            saveDirPath = PrivacyFileHelper.instance.getPrivacyFilePath(saveDirPath)
        }
        // Headers are parsed from the header string, and an audio URL rides along as a single
        // attachment; limitBytesPerSec takes the bean's cacheSpeed.
        val taskParams = HttpTaskParam.Builder(DownloadUrl(url,
                requestHeader = extraInfo?.header?.stringToMap(),
                attachmentUrls = audioUrl?.let {
                    listOf(AttachmentUrl(it))
                })
        ).apply {
            this.fileName = fileName
            this.fileDir = saveDirPath
            this.source = referrer ?: ""
            this.limitBytesPerSec = deeplinkBean.cacheSpeed()
            this.referrer = extraInfo?.referrer ?: ""

            if (findViewById<TextView>(R.id.asf).isSelected) {
                addParam("suffix", ".playit")
            }

            cover?.apply {
                addParam("cover", this)
            }
            extraInfo?.pageUrl?.apply {
                addParam("page_url", this)
            }
            extraInfo?.tag?.apply {
                addParam("parse_fid", this)
            }
        }.build()

        // The returned TaskInfo is passed on to showAddSuccessDialog when the delay ends.
        val task = DownloadManager.instance.launchTask(taskParams)

        LocalStatisticsHelper.increment("download_count")

        // The dialog stays open until the runDelayed(2) block runs, then posts "download_add_task"
        // and dismisses.
        TaskExecutor.runDelayed(2) {
            showAddSuccessDialog(fileName, task, hasReward)
            EventBus.getDefault().post(EventMessage("download_add_task"))
            dismiss()
        }
    }

    /**
     * Loads the site's favicon for the given value from a public favicon service at original size.
     * On success an RGB_565, immutable copy of the bitmap is stored; a failed load leaves the icon
     * unchanged.
     */
    private fun loadSiteIcon(host: String) {
        Glide.with(context)
                .asBitmap()
                .load("https://www.google.com/s2/favicons?sz=128&domain_url=$host")
                .into(object : CustomTarget<Bitmap>(
                        Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL) {
                    override fun onResourceReady(resource: Bitmap,
                                                 transition: Transition<in Bitmap>?) {
                        extraInfo?.siteInfo?.icon =
                                resource.copy(Bitmap.Config.RGB_565, false)
                    }

                    override fun onLoadCleared(placeholder: Drawable?) {

                    }

                })
    }

    /**
     * Gates a download when a limit placement is set. Checks run in this order: no network shows
     * dialog 0 and never calls back; the first free download continues with "no_limit" on dismiss;
     * 200 or more coins deducts 200 and continues with "coin_suc_download" on dismiss; otherwise
     * NotEnoughConsumeDialog takes over the callback. Each branch except the free one ends by
     * logging its dialog name as an impression.
     */
    fun interceptDownloadIfNeed(onContinueCallback: (String?) -> Unit) {
        com.didiglobal.booster.instrument.c.logDebug("AddTaskDialog", "interceptDownload -> placement:$limitRewardPlacement, coin:${CoinManager.coinsCount}")
        if (limitRewardPlacement.isNullOrEmpty()) {
            onContinueCallback.invoke(null)
            return
        }
        logDialogShow("click", "download_limit_dialog")
        reportAction("add_task_start")
        val action = if (!com.google.android.material.internal.c.isNetworkConnected(context)) {
            DownloadInterceptDialog(context, 0).show()
            "no_net_dialog"
        } else if (!alreadyDownloadForFree) {
            DownloadInterceptDialog(context, 1).apply {
                setOnDismissListener(DialogDismissListener {
                    onContinueCallback.invoke("no_limit")
                })
            }.show()
            logDialogShow("imp", "first_intercept_for_free")
            // Set right after the dialog is shown, so any later intercept skips this branch.
            alreadyDownloadForFree = true
            return
        } else if (CoinManager.coinsCount >= 200) {
            ConsumeCoinDialog(context).apply {
                setOnDismissListener(DialogDismissListener {
                    CoinManager.setCoins(CoinManager.coinsCount - 200)
                    onContinueCallback.invoke("coin_suc_download")
                })
            }.show()
            "coin_suc_dialog"
        } else {
            NotEnoughConsumeDialog(context, limitRewardPlacement!!).apply {
                // These callbacks keep the EventBus registration through the coming dismiss and
                // record that a reward was shown.
                toTurntableCallback = {
                    this@AddTaskDialog.isToTurntable = true
                }
                onShowRewardCallback = {
                    this@AddTaskDialog.hadShowReward = true
                }
                this.onContinueCallback = onContinueCallback
            }.show()
            "coin_not_enough_dialog"
        }
        logDialogShow("imp", action)
    }

    @SuppressLint("SetTextI18n")
    private fun updateText() {
        findViewById<TextView>(R.id.aa6).text = "Path: ${DownloadPathHelper.toDisplayPath(saveDirPath, context)}"
        val path = checkResult.suggestName
        val contentType = checkResult.contentType
        val isM3u8 = path.endsWith(".m3u8") || HlsTags.playlistMimeTypes.any {
            contentType.lowercase(Locale.getDefault()).contains(it.lowercase(Locale.getDefault()))
        }
        if (isM3u8) {
            findViewById<TextView>(R.id.abt).text = "m3u8"
        } else {
            findViewById<TextView>(R.id.abt).text = StringBuilder().apply {
                append(contentType.run {
                    val index = indexOf("/")
                    if (index >= 0) {
                        substring(index + 1).uppercase(Locale.getDefault())
                    } else {
                        this
                    }
                })
                append("  |  ")
                append(formatSize(checkResult.contentLength))
            }.toString()
        }
    }

    /**
     * Flies the cover bitmap from its on-screen rect to a target rect supplied through
     * addTaskAnim.rectCallback. The Bezier control point lies midway between the two centers in x,
     * and at the target's center y minus the l4 dimension. The view is added to the activity's
     * decor view, so it outlives this dialog's window; nothing runs without a callback or a
     * FragmentActivity.
     */
    private fun showSavedTransitionAnim() {
        val location = IntArray(2)
        findViewById<CoverView>(R.id.p5).getLocationOnScreen(location)
        val srcRect = Rect().apply {
            set(location[0], location[1],
                    location[0] + findViewById<CoverView>(R.id.p5).width,
                    location[1] + findViewById<CoverView>(R.id.p5).height)
        }
        addTaskAnim?.rectCallback?.invoke { it: Rect ->
            val activity = b.getFragmentActivity(context)
            if (activity != null) {
                val transView = TransitionAnimView(context)
                transView.scaleType = ImageView.ScaleType.CENTER_CROP
                transView.visibility = View.GONE
                transView.isEnabled = false
                val point = Point(
                        (it.centerX() + srcRect.centerX()) / 2,
                        (it.centerY() - PlayerCommonUtils.getDimenPx(R.dimen.l4))
                )
                transView.transitionDuration = 800
                transView.animEvaluator = WhatsAppFragment.BezierEvaluator(point)
                transView.animInterpolator = AccelerateDecelerateInterpolator()
                (activity.window.decorView as ViewGroup).addView(transView)
                transView.startTransition(srcRect, it, findViewById<CoverView>(R.id.p5).bitmap!!,
                        AddTaskAnimRunner(this@AddTaskDialog, activity, transView), addTaskAnim?.animatorCallback)
            }
        }
    }

    /**
     * Runs on the main thread for events received while registered.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun changeDir(eventBusMessage: EventMessage) {
        when (eventBusMessage.eventName) {
            "download_dir_selected" -> {
                // Expects the first argument to be the chosen path String.
                saveDirPath = eventBusMessage.firstArg as String
                updateText()
            }
            "download_change_end" -> {
                if (!isShowing) {
                    show()
                }
            }
            "win_coins_end" -> {
                if (!isShowing) {
                    show()
                    findViewById<LinearLayout>(R.id.t6).post {
                        findViewById<LinearLayout>(R.id.t6).performClick()
                    }
                }
            }
        }
    }

    /**
     * Swaps the toggle's start drawable between the selected and unselected icons and tints it.
     */
    fun refreshSavePrivacyUI() {
        val drawableEnd: Drawable
        val colorFilter: ColorFilter
        if (findViewById<TextView>(R.id.asf).isSelected) {
            drawableEnd = context.resources.getDrawable(R.drawable.tk)
            // LightingColorFilter with multiply 0x000000 and add of the theme color turns every
            // pixel's RGB into that color while alpha is kept, so the icon becomes a solid
            // silhouette.
            colorFilter = LightingColorFilter(
                    0x000000,
                    PlayerCommonUtils.getThemeColor(R.color.colorPrimary)
            )
        } else {
            drawableEnd = context.resources.getDrawable(R.drawable.tn)
            colorFilter = LightingColorFilter(
                    0x000000,
                    PlayerCommonUtils.getThemeColor(R.color.textColorPrimary)
            )
        }
        drawableEnd.colorFilter = colorFilter
        findViewById<TextView>(R.id.asf).setCompoundDrawablesWithIntrinsicBounds(drawableEnd, null, null, null)
    }

    /**
     * Unregisters only when neither a directory pick nor a turntable visit is pending; otherwise
     * changeDir can still receive the event that shows the dialog again.
     */
    override fun dismiss() {
        super.dismiss()
        if (!isSelectDir && !isToTurntable && EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this)
        if (fromVideoPlay) {
            disableMainPageGate()
        }
    }

    /**
     * rewardAdSource is the value the intercept gate passed on, e.g. "no_limit" or
     * "coin_suc_download", and null when no gate applied. It is reported before the task is
     * launched, and the rename and download_start events are logged after.
     */
    fun prepareAddTask(hasReward: Boolean, rewardAdSource: String? = null) {
        if (rewardAdSource != null) {
            reportAction("add_task_suc", "object" to rewardAdSource)
        }
        launchTask(videoUrl, extraInfo?.source, hasReward)
        // A rename is detected by comparing the entered text with the title when it is set,
        // otherwise suggestName minus its last extension, the same default the field was filled with.
        var fileName = checkResult.suggestName
        if (!fileName.isNullOrEmpty() && fileName.contains(".")) {
            fileName = fileName.run {
                return@run substring(0, lastIndexOf("."))
            }
        }
        if ((if (title.isNullOrEmpty()) fileName else title) != findViewById<EditText>(R.id.ji).text.toString()) {
            EventTracker.getInstance().logEventPairs("download_manager_action", "from", from,
                    "act", "rename")
        }
        EventTracker.getInstance().logEventPairs("download_manager_action", "from", from,
                "act", "download_start")
    }

    /**
     * Sends pdisk_download_reward_action with the given act and page.
     */
    fun logDialogShow(action: String, page: String) {
        reportAction("pdisk_download_reward_action", "act" to action, "page" to page)
    }

    /**
     * Runs on every show, including re-shows from changeDir, so the flags are reset and EventBus
     * registration is restored if dismiss dropped it.
     */
    override fun show() {
        super.show()
        isSelectDir = false
        isToTurntable = false
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this)
        // Only non-video-play, non-premium dialogs set limitRewardPlacement and preload the
        // banner, the interstitial and, when speed-up applies, the reward ad; each placement falls
        // back to a fixed default id when the bean has none.
        if (!fromVideoPlay && !BillingManager.isPremium()) {
            val placementParams = deeplinkBean.getAdParams()

            limitRewardPlacement = deeplinkBean.getPlacementId("download_limit_rewardvideo")

            BannerPlacementHelper.preloadAd(
                    deeplinkBean.getPlacementId("outvideo_pause_native") ?: "download_native",
                    "download_native_banner"
            )

            AdUtils.instance.prepareWithParams(
                    deeplinkBean.getPlacementId("outvideo_exit_interstitial")
                            ?: "download_dialog_interstitial",
                    placementParams
            )
            deeplinkBean.takeIf { it.cacheSpeed() > 0 }?.apply {
                getSpeedUpRewardKey()?.apply {
                    AdManager.loadReward(this, deeplinkBean.getAdParams())
                }
            }
        }
    }

    /**
     * Called from launchTask after the delay, with the final file name including its extension.
     */
    fun showAddSuccessDialog(fileName: String, task: TaskInfo?, hasReward: Boolean) {}

}
