/*
 * Shows a progress dialog while an MP3 is extracted from a video, then reports the result through
 * toasts, analytics events and an optional callback. The constructor picks the source path and
 * builds the Mp3ConvertOperator once, so every later call works on that path. A caller goes
 * through show(callback), which may first open an FFmpeg settings dialog, and then showInternal
 * starts the operator and displays the dialog. The operator reports back through onProgress and
 * onResult, which hand UI work to TaskExecutor, and the result handler dismisses the dialog, which
 * also stops the operator.
 */
package com.galrifen.pl.ui.ui.dialog

import android.annotation.SuppressLint
import android.app.Application
import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import com.didiglobal.booster.instrument.c
import com.veltetor.videoplaymd.R
import com.galrifen.bpl.common.ffmpeg.FFmpegChecker
import com.galrifen.base.utils.CommonUtils
import com.galrifen.bs.utils.concurrent.TaskExecutor
import com.galrifen.feature.base.publish.PublishHostLocator
import com.galrifen.feature.xscoped.fas.FileCompatAPI
import com.galrifen.pl.base.dialog.BaseDialog
import com.galrifen.pl.base.utils.LocalStatisticsHelper
import com.galrifen.pl.base.utils.ToastUtils
import com.galrifen.bs.AppGlobals
import com.galrifen.pl.ui.ffmpeg.Mp3ConvertOperator
import com.galrifen.pl.ui.interfaces.ProgressListener
import com.galrifen.pl.ui.publish.DownloadGuard
import com.galrifen.pl.ui.publish.PublishPanel
import java.io.File

import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
class Mp3ConvertDialog(context: Context, private val path: String, val analyticsFrom: String) :
    BaseDialog(context), ProgressListener {

    val videoPath: String
    val mMp3ConOperator: Mp3ConvertOperator

    /**
     * If the resolved path cannot be read, the original uri string is kept, and videoPath and the
     * operator always receive the same value.
     */
    init {
        var realPath = path
        // For scoped storage uris, prefer the resolved file path when it can be read
        if (CommonUtils.isDocumentUri(realPath)) {
            c.logDebug("x_scoped", "XScopedStorageManager fileApi")
            val resolvedPath = FileCompatAPI.resolvePath(realPath).orEmpty()
            if (File(resolvedPath).canRead()) {
                realPath = resolvedPath
            }
        }
        videoPath = realPath
        mMp3ConOperator = Mp3ConvertOperator(realPath)
    }

    /**
     * Any dismissal, whether from cancel or from a result, also stops the running conversion.
     */
    override fun dismiss() {
        super.dismiss()
        mMp3ConOperator.stop()
    }

    override fun getLayoutId(): Int {
        return R.layout.cs
    }

    override fun initView(savedInstanceState: Bundle?) {
        // With both flags off, back presses and outside touches cannot close the dialog, so it
        // ends only through the cancel view or a result.
        setCanceledOnTouchOutside(false)
        setCancelable(false)

        // Opens from the player only configure a play_action builder, while every other source
        // submits an mp3_converter impression tagged with analyticsFrom.
        if (analyticsFrom == "video_play") {
            PublishHostLocator.getHostBuilder("play_action")
                .put("type", "video")
                .put("act", "video_audio_download")
                .setMode(5)
        } else {
            PublishHostLocator.getHostBuilder("mp3_converter")
                .put("page", analyticsFrom)
                .put("act", "imp").submit()
        }

        // Cancel sends the mp3_converter cancel event only for non-player sources, stops the
        // operator, builds the play_action cancel event and then closes the dialog.
        findViewById<TextView>(R.id.a8h).setOnClickListener {
            if (analyticsFrom != "video_play") {
                PublishHostLocator.getHostBuilder("mp3_converter")
                    .put("page", analyticsFrom)
                    .put("act", "cancel").submit()
            }
            mMp3ConOperator.stop()
            val hashMap = hashMapOf<String, String>()
            hashMap["type"] = "video"
            hashMap["act"] = "video_audio_dl_cancel"
            PublishHostLocator.getHostBuilder("play_action").putAll(hashMap).setMode(5)
            dismiss()
        }
    }

    @SuppressLint("SetTextI18n")
    override fun onProgress(progress: Float, duration: Long) {
        TaskExecutor.execute {
            c.logInfo("DetachVideoDialog", "progress:$progress duration:$duration")
            // toInt truncates, so a progress of 42.9 shows the bar at 42 and the label 42%.
            val p = progress.toInt()
            // A positive duration means a percentage is known and the determinate bar is shown;
            // otherwise the indeterminate bar stays and the label shows elapsed seconds, e.g. 12.5
            // becomes 12.5s.
            if (duration > 0) {
                findViewById<ProgressBar>(R.id.nn).visibility = View.INVISIBLE
                findViewById<ProgressBar>(R.id.x0).visibility = View.VISIBLE
                findViewById<ProgressBar>(R.id.x0).progress = p
                findViewById<TextView>(R.id.hp).text = "${p}%"
            } else {
                findViewById<ProgressBar>(R.id.nn).visibility = View.VISIBLE
                findViewById<ProgressBar>(R.id.x0).visibility = View.GONE
                findViewById<TextView>(R.id.hp).text = "${progress % 1000}s"
            }
        }
    }

    /**
     * Returns false when FFmpeg is unavailable: a settings dialog opens instead, and the
     * conversion starts later only if that dialog's callback reports true.
     */
    fun show(callback: ((ret: Boolean, successPath: String) -> Unit)? = null): Boolean {
        val publishPanel = c.r0(PublishPanel::class.java)
        return if (!FFmpegChecker.isAvailable()) {
            publishPanel.createSettingsDialog(context) {
                if (it) {
                    showInternal(callback)
                }
            }
            false
        } else {
            showInternal(callback)
        }
    }

    /**
     * The callback is stored before the operator starts, so a result that arrives early still
     * finds it.
     */
    fun showInternal(callback: ((ret: Boolean, successPath: String) -> Unit)?): Boolean {
        LocalStatisticsHelper.increment("mp3_convert_count")
        mCallback = callback
        mMp3ConOperator.start(this)
        show()
        return true
    }

    /**
     * Maps the operator's result code to user feedback: -9 gives a message formatted with EAC3, 1
     * means success and any other code gives a general failure message.
     */
    inner class ConvertResultRunnable(
        private val resultCode: Int,
        private val successFilePath: String
    ) : Runnable {
        override fun run() {
            var isSuccess = false
            var message = ""
            when (resultCode) {
                -9 -> {
                    val ctx: Application = AppGlobals.application
                    message = String.format(ctx.getString(R.string.a_d), "EAC3")
                }
                1 -> {
                    isSuccess = true
                    val ctx: Application = AppGlobals.application
                    message = ctx.getString(R.string.b4) + successFilePath
                    ToastUtils.showToastWithPriority(message, 0, 2)
                    val publish = io.github.prototypez.appjoint.AppJoint.service(PublishPanel::class.java)
                    // Sets the subtitle url for the source video and, for non-player sources,
                    // copies the output path, inside a MainScope coroutine.
                    MainScope().launch(block = {
                        publish?.setSubtitleUrl(videoPath, successFilePath)
                        if (analyticsFrom != "video_play") {
                            publish?.copyText(context, successFilePath)
                        }
                    })
                }
                else -> {
                    val ctx: Application = AppGlobals.application
                    message = ctx.getString(R.string.b3)
                }
            }
            // Success already showed its own priority toast, so only failures get a long toast
            // here.
            if (!isSuccess) {
                ToastUtils.showToastWithDuration(message, Toast.LENGTH_LONG)
            }
            // The dialog closes before the caller's callback runs, and the callback gets the
            // success flag together with the output path.
            dismiss()
            mCallback?.invoke(isSuccess, successFilePath)
        }
    }

    var mCallback: ((ret: Boolean, successPath: String) -> Unit)? = null

    override fun onResult(r: Int, successFilePath: String) {
        TaskExecutor.execute(ConvertResultRunnable(r, successFilePath))
    }

    /**
     * Does nothing when the host activity is finishing; otherwise it shows the dialog and then
     * replaces the window background with a rectangle in the dialog's color, rounding the corners
     * only when the radius is non-zero.
     */
    override fun show() {
        val activity = com.didiglobal.booster.instrument.sharedpreferences.io.b.getActivity(context)
        if (activity != null && activity.isFinishing) {
            return
        }
        super.show()
        val dialogWindow = window!!
        val color = getBackgroundColor()
        val radius = getBackgroundRoundRadius()
        val drawable = GradientDrawable()
        drawable.shape = GradientDrawable.RECTANGLE
        drawable.setColor(color)
        if (radius != 0) {
            drawable.cornerRadius = radius.toFloat()
        }
        dialogWindow.setBackgroundDrawable(drawable)
    }

    companion object {
        @JvmStatic
        fun canUseMp3Converter(context: Context, callback: (() -> Unit)?): Boolean {
            val downloadGuard = c.r0(DownloadGuard::class.java)
            return downloadGuard.check(
                context
            ) {
                callback?.invoke()
            }
        }
    }
}
