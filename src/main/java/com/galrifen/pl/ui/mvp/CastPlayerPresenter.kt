/*
 * Plays videos on a cast receiver through a shared CastController, reusing the playlist model and
 * history handling inherited from PlayerPresenter. startPlayer shows the controller dialog once,
 * opens a cancellable loading dialog, resolves the play and subtitle URLs through the PublishPanel
 * service, and casts from the saved position. Its callback either releases the local player or
 * tears the session down. performDestroy saves the cast position, and only "normal" and "error"
 * unregister the listeners and stop the cast. Completion and navigation choose the next item by
 * loop mode, and preparePlayerInfo accepts or rejects each new item.
 */
package com.galrifen.pl.ui.mvp

import android.content.Context
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import com.veltetor.videoplaymd.R
import com.galrifen.pl.base.dialog.DialogManager
import com.galrifen.pl.base.dialog.LoadingDialog
import com.galrifen.pl.base.utils.MimeTypeUtils
import com.galrifen.pl.base.utils.ToastUtils
import com.galrifen.pl.ui.FloatPlayer
import com.galrifen.pl.ui.PlayerUIEntity
import com.galrifen.pl.ui.history.PlayerVideoHelper
import com.galrifen.pl.ui.publish.CastPlayHelper
import com.galrifen.pl.ui.publish.PublishDismissListener
import com.galrifen.pl.ui.publish.PublishPanel
import com.galrifen.pl.ui.ui.dialog.CastControllerDialog
import com.galrifen.player.common.init.CommonUtils
import com.galrifen.tv.listener.CastController
import com.galrifen.tv.listener.CastPlayDestroyListener
import com.galrifen.tv.listener.PlayCallback
import com.galrifen.tv.listener.PlayerStatusListener
import com.galrifen.tv.model.CastStatusModel
import com.didiglobal.booster.instrument.c
import com.didiglobal.booster.instrument.sharedpreferences.io.b
import io.github.prototypez.appjoint.AppJoint

class CastPlayerPresenter : PlayerPresenter("") {
    companion object {
        private const val TAG = "CastPlayerPresenter"

        val NONE: CastPlayerPresenter? = null
        /**
         * The default lazy is synchronized, so every getInstance call returns the same presenter,
         * created on the first call.
         */
        private val instanceLazy = lazy { CastPlayerPresenter() }

        @JvmStatic
        fun getInstance(): CastPlayerPresenter {
            return instanceLazy.value
        }
    }

    /**
     * startPlayer, performDestroy, navigation and setSubtitle all dereference this with !!, so it
     * must be set before any of them runs.
     */
    var castPlayer: CastController? = null
    /**
     * Receives onSwitchVideo from reset and is dismissed during full teardown.
     */
    var castDialog: VideoSwitchListener? = null
    /**
     * Held as a single instance so that performDestroy can remove the same object it registered. A
     * destroy event from the cast side runs a full "normal" teardown.
     */
    val destroyListener: CastPlayDestroyListener = object : CastPlayDestroyListener {
        override fun onPlayDestroy() {
            performDestroy("normal")
        }
    }

    /**
     * Set by reset so that preparePlayerInfo advances the playlist through onCompletion when it
     * rejects an item. It is cleared once an item is accepted.
     */
    var resetFlag: Boolean = false
    val statusListener: PlayerStatusListener = object : PlayerStatusListener {
        override fun onSuccess(castStatusModel: CastStatusModel) {

        }

        override fun onChangePlaybackState(state: Int) {
            // Only states 4 and 9 finish the current item; 9 also shows a toast
            when (state) {
                4 -> {
                }
                9 -> {
                    ToastUtils.showResToast(R.string.a20)
                }
                else -> return
            }
            // Reached only for states 4 and 9, because every other state returns in the else
            // branch.
            onCompletion()
        }
    }

    override fun startPlayer() {
        val context = context ?: return
        c.logDebug(TAG, "startPlayer")
        // Falls back to "" when there are no UI params. The same value goes into the dialog's FROM
        // argument and into castWithDefaults.
        val from = playerModel?.uiParams?.from ?: ""
        // Show the cast controller page if it is not shown yet
        val castPlayHelper = CastPlayHelper.instance
        // A new controller dialog is created only while the helper holds none. showNow runs only
        // with a live activity, and a failure to show it does not stop casting.
        if (castPlayHelper.castControllerDialog == null) {
            val bundle = Bundle()
            bundle.putString("FROM", from)
            val dialog = CastControllerDialog()
            dialog.arguments = bundle
            castPlayHelper.castControllerDialog = dialog
            dialog.setOnDismissListener(PublishDismissListener(castPlayHelper))
            val controllerDialog: DialogFragment = castPlayHelper.castControllerDialog!!
            val activity = b.getAppCompatActivity(context)
            if (activity != null && !activity.isDestroyed) {
                try {
                    controllerDialog.showNow(activity.supportFragmentManager, "")
                } catch (e: Exception) {
                    // the controller page is simply not shown
                }
            }
        }
        // Cancelling the loading dialog stops the cast and runs full teardown, so the user can
        // abort while the connection is pending.
        LoadingDialog.show(
            context, context.getString(R.string.lz)
        ) {
            CommonUtils.stopCast(castPlayer!!)
            performDestroy("normal")
        }
        val publishPanel = AppJoint.service(PublishPanel::class.java)
        val data = publishPanel.getPlayUrl(videoInfo!!)
        // With a null or empty play URL, only the loading dialog is closed. No cast is attempted,
        // and the listeners and controller dialog stay as they are.
        if (data.isNullOrEmpty()) {
            LoadingDialog.dismiss()
            return
        }
        val subtitles = videoInfo?.videoInfo?.historyInfo?.subbtitlePath ?: ""
        val subTitleUrl = publishPanel.resolveUrl(subtitles)
        val mimeType = MimeTypeUtils.getMimeType(videoInfo!!.getFilePath())
        val title = videoInfo!!.videoInfo.title
        // This is null when the item has no history, and it is passed on unchanged as the start
        // position.
        val start = videoInfo?.videoInfo?.historyInfo?.currentPos
        val duration = videoInfo!!.videoInfo.durationTime

        CommonUtils.castWithDefaults(
            castPlayer!!, data, mimeType, title,
            startPosition = start,
            duration = duration,
            subTitleUrl = subTitleUrl,
            from = from,
            callBack = object : PlayCallback {
                override fun onSuccess(data: String?, extForAnalyze: Bundle?) {
                    c.logDebug(TAG, "startPlayer success")
                    // The local player is released in one of three ways, checked in this order: a
                    // showing float window is dismissed; else background play releases its
                    // resources; else a visible playerView gets a back event with isBackPressed
                    // set.
                    val activePresenter = currentPresenter
                    if (activePresenter != null) {
                        if (FloatPlayer.isFloatShowing()) {
                            FloatPlayer.dismissFloatWindow(true)
                        } else if (activePresenter.isInBackgroundPlay) {
                            activePresenter.releaseBackgroundResources()
                        } else if (activePresenter.playerView != null) {
                            activePresenter.isBackPressed = true
                            activePresenter.playerView?.onCastBackEvent()
                        }
                    }
                    LoadingDialog.dismiss()
                }

                override fun onError(data: String?, errorCode: Int?, extForAnalyze: Bundle?) {
                    c.logDebug(TAG, "startPlayer error:$data code:$errorCode")
                    // Error code 404 always shows "Time out". Any other code, or null, shows data
                    // only when it is not blank. For example, code 500 with data "x" shows "x".
                    // Either way, an "error" teardown follows.
                    if (errorCode == null || errorCode != 404) {
                        if (!data.isNullOrBlank()) {
                            ToastUtils.showToastWithDuration(data)
                        }
                    } else {
                        ToastUtils.showToastWithDuration("Time out")
                    }
                    performDestroy("error")
                }
            })
    }

    fun clearPositionKey() {
        videoInfo?.videoInfo?.historyInfo?.positionKeyValue = null
    }

    /**
     * The cast position is saved whenever a video is set, except on a switch after playback
     * completed. Full teardown (listeners removed, cast
     * stopped, context cleared) runs only for "normal" and "error". "switch" keeps the session.
     */
    override fun performDestroy(endType: String) {
        c.logDebug(TAG, "performDestroy endType:$endType")
        clearPositionKey()
        // takeIf yields null when endType is "switch" and playback has completed, so the position
        // write and the history update are skipped.
        videoInfo?.takeIf { endType != "switch" || !isPlaybackCompleted }?.let { video ->
            video.videoInfo.historyInfo?.currentPos = castPlayer!!.getCurrentPosition()
            val videoHelper = PlayerVideoHelper
            videoHelper.updatePlayerVideo(video)
        }
        if (endType == "normal" || endType == "error") {
            LoadingDialog.dismiss()
            DialogManager.instance.dismissAll()
            castPlayer!!.removeOnCastPlayDestroyListener(destroyListener)
            castPlayer!!.removeOnCastPlayerStatusListener(statusListener)
            CommonUtils.stopCast(castPlayer!!)
            castDialog?.dismissAllowingStateLoss()
            // Clearing context makes startPlayer return early until a context is set again.
            context = null
        }
    }

    /**
     * Always returns 0 for the cast presenter.
     */
    override fun applyOrientationAdapter() = 0

    /**
     * The flag is set before preparing, so a rejected item triggers onCompletion. castDialog
     * receives the new item if it was accepted; otherwise it receives the previous one.
     */
    override fun reset() {
        resetFlag = true
        preparePlayerInfo(context, null, playerModel!!.getCurrentVideo())
        playingPositionListener?.onUpdatePlayingPosition(playerModel!!.currentPos)
        castDialog?.onSwitchVideo(videoInfo!!)
    }

    /**
     * The position is written to history only when playback has not completed. Then the model
     * moves by delta: 1 for next, -1 for previous. The method returns without moving if either the
     * video or the model is missing.
     */
    override fun playByOffset(delta: Int) {
        performDestroy("switch")
        val video = videoInfo ?: return
        val model = playerModel ?: return
        if (!isPlaybackCompleted) {
            video.videoInfo?.historyInfo?.currentPos = castPlayer!!.getCurrentPosition()
            clearPositionKey()
            val videoHelper = PlayerVideoHelper
            videoHelper.updatePlayerVideo(videoInfo!!)
        }
        model.skipBy(delta)
    }

    /**
     * Unlike playByOffset, this saves the current cast position even when playback has completed.
     */
    override fun playIndex(index: Int) {
        performDestroy("switch")
        videoInfo!!.videoInfo.historyInfo?.currentPos = castPlayer!!.getCurrentPosition()
        clearPositionKey()
        val videoHelper = PlayerVideoHelper
        videoHelper.updatePlayerVideo(videoInfo!!)
        playerModel!!.playAt(index)
    }

    override fun preparePlayerInfo(
        context: Context?,
        playerScreen: PlayerScreen?,
        info: PlayerUIEntity?
    ) {
        // A null item or null context is ignored, and the current state is kept.
        val video = info ?: return
        val ctx = context ?: return
        val filePath = video.getFilePath()
        val encryptIndex = b.getEncryptIndex(filePath, false, ctx)
        // An item whose encrypt index has audioAddLen above 0 is rejected with a toast. videoInfo
        // keeps the previous item, and the playlist advances only when the rejection happens
        // during reset.
        if(encryptIndex != null && encryptIndex.audioAddLen > 0) {
            val message = context.getString(R.string.a4h)
            ToastUtils.showToastWithDuration(message)
            if (resetFlag) {
                onCompletion()
            }
            return
        }
        resetFlag = false;
        isPlaybackCompleted = false;
        videoInfo = video
        loadVideoHistory(video)
    }

    /**
     * Loop mode 0 restarts the same item from 0, and mode 1 tears down. Mode 2 steps forward when
     * a next item exists and otherwise tears down; for example, on the last item hasNextVideo is
     * false, so performDestroy("normal") runs. Mode 3 plays the hashed index, or does nothing on
     * -1. Any other mode only marks playback completed.
     */
    override fun onCompletion() {
        c.logDebug(TAG, "onCompletionListener")
        isPlaybackCompleted = true

        val currentMode = playerModel!!.getLoopMode()
        if (currentMode != 0) {
            if (currentMode != 1) {
                if (currentMode != 2) {
                    if (currentMode != 3) {
                        return
                    }
                    val nextIndex = playerModel!!.getIndexByHash()
                    if (nextIndex != -1) {
                        playIndex(nextIndex)
                    }
                    return
                }
                if (playerModel!!.hasNextVideo()) {
                    playByOffset(1)
                    return
                }
            }
            performDestroy("normal")
        } else {
            videoInfo!!.videoInfo?.historyInfo?.currentPos = 0
            clearPositionKey()
            startPlayer()
        }
    }

    /**
     * The subtitle path and delay are saved to history and persisted, but only the URL reaches the
     * receiver. If resolveUrl returns null, the cast tracks stay unchanged.
     */
    override fun setSubtitle(url: String?, subtitleDelay: Long) {
        val video = videoInfo
        video?.videoInfo?.historyInfo?.subbtitlePath = url
        if (video != null) {
            video.videoInfo?.historyInfo?.subbtitleOffset = subtitleDelay
        }
        val videoHelper = PlayerVideoHelper
        videoHelper.updatePlayerVideo(video!!)
        if (b.isNotNull(url)) {
            val publishPanel = AppJoint.service(PublishPanel::class.java)
            val parseUrl = publishPanel.resolveUrl(url!!)
            if (parseUrl != null) {
                castPlayer!!.updateTracks(parseUrl, null)
            }
        }
    }

    /**
     * In loop mode 3, the next item comes from getIndexByHash, and nothing plays when it returns
     * -1. In every other mode, the playlist steps forward by one.
     */
    override fun playNext() {
        if (playerModel!!.getLoopMode() != 3) {
            playByOffset(1)
        } else {
            val nextIndex = playerModel!!.getIndexByHash()
            if (nextIndex != -1) {
                playIndex(nextIndex)
            }
        }
    }

    /**
     * This mirrors playNext. Mode 3 uses getIndexByHashAlt, and every other mode steps back by
     * one.
     */
    override fun playPrevious() {
        if (playerModel!!.getLoopMode() != 3) {
            playByOffset(-1)
        } else {
            val previousIndex = playerModel!!.getIndexByHashAlt()
            if (previousIndex != -1) {
                playIndex(previousIndex)
            }
        }
    }
}
