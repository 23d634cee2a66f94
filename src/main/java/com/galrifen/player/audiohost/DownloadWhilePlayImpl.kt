/*
 * Decides whether an online video may be played through the download manager's local proxy, builds
 * that proxy url with an optional speed cap, and drives a small download-progress widget inside
 * the player. The host calls onInflaterView first to build the widget in a supplied parent and
 * store its callbacks. onBindView then observes the task LiveData for the current file path, and
 * onChanged maps the task to the progress status: 2 on SUCCESS, 1 otherwise, 0 with no task. A
 * click with no task yet starts the download dialog flow with animation callbacks, while an
 * existing task opens the downloads screen; onDestroyView detaches the observer and clears every
 * held view and callback.
 */
package com.galrifen.player.audiohost

import com.didiglobal.booster.instrument.sharedpreferences.io.b
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnticipateInterpolator
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.interpolator.view.animation.LinearOutSlowInInterpolator
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.navigation.Navigation
import com.veltetor.videoplaymd.R
import com.galrifen.dl.publish.DownloadManager
import com.galrifen.dl.publish.DownloadUrl
import com.galrifen.dl.publish.TaskInfo
import com.galrifen.dl.publish.UrlProxyParam
import com.galrifen.pl.base.utils.AudioPreferences
import com.galrifen.pl.ui.PlayerUIEntity
import com.galrifen.pl.ui.publish.PublishProxyHelper
import com.galrifen.pl.ui.utils.getHeader
import com.galrifen.pl.ui.utils.getPageUrl
import com.galrifen.pl.ui.utils.getParseFid
import com.galrifen.pl.ui.utils.getReferrer
import com.galrifen.pl.ui.utils.getSiteInfo
import com.galrifen.player.bean.ExtraInfo
import com.galrifen.player.helper.isDownloadAllowed
import com.galrifen.player.ui.dialog.DialogAnimCallbacks
import com.galrifen.player.ui.fragment.DownloadsFragment
import com.galrifen.player.ui.widget.DownloadProgressView
import com.galrifen.player.utils.EventTracker
import com.galrifen.player.utils.ext.cacheSpeed
import com.galrifen.player.utils.ext.createPlaySpeedUp
import com.galrifen.player.utils.ext.stringToMap

class DownloadWhilePlayImpl : PublishProxyHelper, View.OnClickListener, Observer<TaskInfo?> {

    /**
     * Set by onInflaterView and cleared by onDestroyView; while it is null, onClickDownload does
     * nothing.
     */
    var curDownloadViewParent: ViewGroup? = null
    var downloadProgressView: DownloadProgressView? = null
    /**
     * Task LiveData for the bound file path; it is observed with observeForever, so it must be
     * detached in onDestroyView.
     */
    private var liveTaskInfo: LiveData<TaskInfo?>? = null
    private var curPlayerVideoInfo: PlayerUIEntity? = null
    var arrowImageView: ImageView? = null
    /**
     * Host callback, invoked with false before the download dialog flow starts.
     */
    private var showHideControllView: ((Boolean) -> Unit)? = null
    var isCanControllDownloadView: ((Boolean) -> Unit)? = null
    private val tag = "DownloadWhilePlayImpl"
    var mTag: String? = null

    companion object {
        /**
         * Shared by all instances; it holds the last video passed to generateLocalProxyUrl.
         */
        var curProxyPlayVideoInfo: PlayerUIEntity? = null
    }

    override fun isDownloadSdkProxyUrl(proxyUrl: String?): Boolean {
        // A null url returns false without asking the download manager.
        return proxyUrl?.run { DownloadManager.instance.isLocalProxyUrl(this) } ?: false
    }

    override fun isSupportDownload(playerVideoInfo: PlayerUIEntity): Boolean {
        return isSupportLocalProxy(playerVideoInfo)
    }

    override fun isSupportLocalProxy(playerVideoInfo: PlayerUIEntity): Boolean {
        // Checks run in order: the preference switch, online-only, not already a local url, then
        // download permission. A url that is not allowed still passes if an unfinished task exists
        // for the same path.
        if (AudioPreferences.getBoolean2("disable_play_proxy", false)) return false
        if (playerVideoInfo.isOnlineVideo().not())return false
        if (isLocalHostUrl(playerVideoInfo.getFilePath())) return false
        if (!isDownloadAllowed(playerVideoInfo.getFilePath()) && !DownloadManager.instance.hasUnfinishedTask(DownloadUrl(playerVideoInfo.getFilePath()))) {
            return false
        }
        return true
    }

    private fun isLocalHostUrl(url: String?): Boolean {
        // Substring match anywhere in the url, so a query parameter containing "localhost" also
        // counts as local.
        if (url != null && (url.contains("127.0.0.1") || url.contains("localhost"))) {
            return true
        }
        return false
    }

    override fun generateLocalProxyUrl(playerVideoInfo: PlayerUIEntity): String {
        curProxyPlayVideoInfo = playerVideoInfo
        val header = playerVideoInfo.videoInfo.getHeader()
        // The header string is turned into a map; with no header, the proxy request carries no
        // request headers.
        val headerMap = if (header != null) {
            stringToMap(header)
        } else null
        // Cap the proxy stream speed while the speed limit is on and this url has not been completed yet
        val speedUpCap =
            if (PlayerSpeedUpImpl.speedUpConfig.getInt("limit_status", 1) == 1 && !PlayerSpeedUpImpl.completedUrls.contains(
                    playerVideoInfo.getFilePath()
                )
            ) {
                createPlaySpeedUp(playerVideoInfo.getDisplayTitle()).cacheSpeed()
            } else {
                // With the limit off, or when the url is already in completedUrls, 0L is passed as
                // limitBytesPerSec.
                0L
            }
        val proxyUrl = DownloadManager.instance.createProxyUrl(
            DownloadUrl(
                url = playerVideoInfo.getFilePath(),
                requestHeader = headerMap
            ), UrlProxyParam(limitBytesPerSec = speedUpCap)
        )
        // Keyed by the original file path, so a second proxy url for the same path replaces the
        // first.
        PlayerSpeedUpImpl.proxyUrlMap[playerVideoInfo.getFilePath()] = proxyUrl
        return proxyUrl
    }

    override fun onBindView(playerVideoInfo: PlayerUIEntity) {
        // Resets the widget so the previous video's state does not show before the new task
        // reports.
        downloadProgressView?.setStatus(0)
        arrowImageView?.visibility = View.INVISIBLE
        curPlayerVideoInfo = playerVideoInfo
        liveTaskInfo =
            DownloadManager.instance.run { getTaskLiveData(getTaskKey(DownloadUrl(playerVideoInfo.getFilePath()))) }
        // observeForever is not tied to a lifecycle, and LiveData delivers an already-set value
        // right away, so onChanged can run before this method returns.
        liveTaskInfo!!.observeForever(this)
        val eventTracker = EventTracker.getInstance()
        eventTracker.logEvent("page_view", "page", "play_download")
    }

    override fun onChanged(taskInfo: TaskInfo?) {
        // No task for this path means the idle status and no progress update.
        taskInfo?:let {
            downloadProgressView?.setStatus(0)
            return
        }
        downloadProgressView?.let {progressView ->
            if (taskInfo.state == "SUCCESS") {
                progressView.setStatus(2)
                // The arrow is optional; without it, the method stops after setting the status.
                arrowImageView?:return
                arrowImageView?.visibility = View.INVISIBLE
            } else {
                progressView.setStatus(1)
                // A lengthKnown value of 2 switches the view into speed-up display.
                downloadProgressView?.setIsSpeedUp(taskInfo.lengthKnown == 2)
                // Percent is computed by multiplying before dividing. For example, progress 750 of
                // 3000 gives 75000 / 3000 = 25. A zero or negative length gives 0, which avoids
                // dividing by zero.
                val curProgress = if(taskInfo.contentLength > 0 ){
                    ((taskInfo.progress * 100) / taskInfo.contentLength).toInt()
                }else{
                    0
                }
                progressView.setCurProgress(curProgress)
                arrowImageView?:return
                arrowImageView?.visibility = View.VISIBLE
            }
        }?:let {
            downloadProgressView?.setStatus(0)
        }
    }

    override fun onClick(v: View?) {
        onClickDownload()
    }

    fun onClickDownload() {
        // Both guards require onInflaterView and onBindView to have run first.
        if (curDownloadViewParent == null) {
            return
        }
        if (curPlayerVideoInfo == null) {
            return
        }
        // No LiveData, or no value in it yet, means no task exists, so the download dialog flow
        // starts; otherwise the click only navigates.
        if (liveTaskInfo == null || liveTaskInfo?.value == null) {
            curPlayerVideoInfo!!.run {
                val videoInfo = videoInfo
                showHideControllView?.invoke(false)
                val downloadUrl = curPlayerVideoInfo!!.getFilePath()
                val downloadContext = curDownloadViewParent!!.context
                val title = videoInfo.title
                val coverUrl = videoInfo.thumbnailPath
                val audioPath = videoInfo.audioPath
                // Tags the request with origin "video_play" and copies the site, page url, parse
                // id, referrer and header from the video info.
                val extraInfo = ExtraInfo()
                extraInfo.also {
                    it.from = "video_play"
                    it.source = "video_play"
                    it.siteInfo = videoInfo.getSiteInfo()
                    it.pageUrl = videoInfo.getPageUrl()
                    it.tag = videoInfo.getParseFid()
                    it.referrer = videoInfo.getReferrer()
                    it.header = videoInfo.getHeader()
                }
                val dialogAnimCallbacks = DialogAnimCallbacks()
                curDownloadViewParent?.let {
                    // When the dialog reports a location, the parent is made visible but fully
                    // transparent, its running animation is cancelled, and the progress is shown
                    // at 0 with the arrow. The location is then posted to the parent's queue
                    // through ViewRectRunnable.
                    dialogAnimCallbacks.setOnRectCallback { otherDownloadViewLoc ->
                        isCanControllDownloadView?.invoke(false)
                        curDownloadViewParent?.visibility = View.VISIBLE
                        curDownloadViewParent?.alpha = 0f
                        curDownloadViewParent?.animate()?.cancel()
                        downloadProgressView?.setStatus(1)
                        arrowImageView?.visibility = View.VISIBLE
                        downloadProgressView?.setCurProgress(0)
                        curDownloadViewParent?.post(ViewRectRunnable(this@DownloadWhilePlayImpl,otherDownloadViewLoc))
                    }
                    // The dialog's view slides right by its own width over 360 ms. The parent then
                    // starts one width to the right at full opacity and slides back to 0 over 400
                    // ms after a 300 ms delay.
                    dialogAnimCallbacks.setOnViewAdded { realDownloadView, animateDownloadView ->
                        animateDownloadView.animate().translationX(
                            animateDownloadView.translationX + animateDownloadView.width
                        ).setDuration(360).setInterpolator(
                            AnticipateInterpolator()
                        ).setListener(
                            ViewRemoveListener(realDownloadView, animateDownloadView)
                        ).start()
                        curDownloadViewParent?.run {
                            visibility = View.VISIBLE
                            translationX = width.toFloat()
                            alpha = 1f
                            animate().translationX(0f).setDuration(400).setStartDelay(
                                300
                            ).setInterpolator(
                                LinearOutSlowInInterpolator()
                            ).setListener(FadeOutListener(this, this@DownloadWhilePlayImpl)).start()
                        }
                    }
                    // Starts the animator supplied by the dialog; a null animator is skipped.
                    dialogAnimCallbacks.setOnAnimatorStart {
                        it?.start()
                    }
                }
                // The method returns here, so the navigation branch never runs after a download
                // start.
                downloadUrl.b(
                    downloadContext,
                    title,
                    coverUrl,
                    audioPath,
                    extraInfo,
                    dialogAnimCallbacks
                )
                return
            }
        } else {
            // Opens the downloads destination with "video_play" as the source argument.
            curDownloadViewParent?.let { Navigation.findNavController(it).navigate(R.id.action_downloads,
                DownloadsFragment.createArguments("video_play")) }
        }
    }

    override fun onDestroyView(downloadViewParent: ViewGroup) {
        // Everything is nulled so the views and host lambdas are not kept alive. Removing the
        // observer is what ends the observeForever registration.
        curDownloadViewParent = null
        curPlayerVideoInfo = null
        liveTaskInfo?.removeObserver(this)
        liveTaskInfo = null
        arrowImageView = null
        downloadProgressView = null
        showHideControllView = null
        isCanControllDownloadView = null
    }

    override fun onInflaterView(
        tag: String,
        downloadViewParent: ViewGroup,
        showHideControllerView: (Boolean) -> Unit,
        isCanControllerDownloadView:(Boolean)->Unit
    ) {
        mTag = tag
        // Clearing first keeps repeated inflation from stacking several widgets in the same
        // parent.
        downloadViewParent.removeAllViews()
        showHideControllView = showHideControllerView
        isCanControllDownloadView = isCanControllerDownloadView
        curDownloadViewParent = downloadViewParent
        downloadViewParent.run {
            val context = context
            val linearLayout = LinearLayout(context)
            linearLayout.orientation = LinearLayout.HORIZONTAL
            linearLayout.gravity = Gravity.CENTER
            downloadProgressView = DownloadProgressView(context).apply {
                // Clicks on the progress view go through onClick to onClickDownload.
                setOnClickListener(this@DownloadWhilePlayImpl)
            }
            val downloadViewWH = context.resources.getDimensionPixelOffset(R.dimen.download_progress_size)
            // The progress view is a square sized by a single dimension.
            val downloadViewParams = ViewGroup.MarginLayoutParams(downloadViewWH, downloadViewWH)
            linearLayout.addView(downloadProgressView, downloadViewParams)
            arrowImageView = ImageView(context)
            arrowImageView?.setImageResource(R.drawable.ic_download_arrow)
            val arrowViewWidth = context.resources.getDimensionPixelOffset(R.dimen.download_arrow_width)
            val arrowViewParams =
                LinearLayout.LayoutParams(arrowViewWidth, ViewGroup.LayoutParams.WRAP_CONTENT)
            arrowViewParams.marginEnd =
                context.resources.getDimensionPixelOffset(R.dimen.download_arrow_margin_end)
            linearLayout.addView(arrowImageView, arrowViewParams)
            // The horizontal row holding the progress view and the arrow becomes the parent's only
            // child.
            addView(linearLayout)
        }
    }
}
