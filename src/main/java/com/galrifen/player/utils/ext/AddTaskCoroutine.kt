/*
 * Runs the steps for adding a download. It first awaits the async launcher, then checks the URL.
 * The check's result code picks what to show: a toast, a plugin tip dialog, a BT-file dialog, a
 * confirmation dialog or the add-task dialog. Cancelling the loading dialog first cancels only the
 * launch; once the check has started, it cancels both. Helper callbacks get this object and read
 * its fields.
 */
package com.galrifen.player.utils.ext

import android.content.Context
import android.os.Build
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.galrifen.bpl.common.ffmpeg.FFmpegChecker
import com.galrifen.dl.hls.HlsTags
import com.galrifen.dl.publish.DownloadManager
import com.galrifen.dl.publish.DownloadUrl
import com.galrifen.pl.base.dialog.LoadingDialog
import com.galrifen.pl.base.utils.ActivityStack
import com.galrifen.pl.base.utils.AudioPreferences
import com.galrifen.pl.base.utils.ToastUtils
import com.galrifen.pl.ui.publish.AsyncDownloadLauncher
import com.galrifen.player.bean.ExtraInfo
import com.galrifen.player.plugin.PluginPresenter
import com.galrifen.player.ui.dialog.CommonDialog
import com.galrifen.player.ui.dialog.DialogAnimCallbacks
import com.galrifen.player.utils.EventTracker
import io.github.prototypez.appjoint.AppJoint
import java.util.Locale

/**
 * Passed as a whole to showBtFileDialog, SaveTaskCallback, ShowLoadingAction and
 * LoadBtModuleCoroutine, which take it as their task.
 */
class AddTaskCoroutine(
    val url: String,
    val context: Context,
    val loadingDialog: LoadingDialog,
    val from: String,
    val task: DownloadUrl,
    val item: ExtraInfo?,
    val title: String,
    val sourceUrl: String,
    val extra1: String,
    val extra2: String,
    val extra3: String,
    val extra4: String,
    val dialogInfo: DialogAnimCallbacks?
) {
    /**
     * Suspends at the await below, so it must be called from a coroutine.
     */
    suspend fun execute() {
        // The first callback dismisses the loading dialog. The second finishes the activity from
        // b.getFragmentActivity(context), unless from is "video_play" or "download_manager".
        val launchDeferred = AppJoint.service(AsyncDownloadLauncher::class.java)
            .launchDownload(context, url, false, {
                loadingDialog.dismiss()
            }, {
                if (from !in listOf("video_play", "download_manager")) {
                    com.didiglobal.booster.instrument.sharedpreferences.io.b.getFragmentActivity(context)?.finish()
                }
            })
        // At this point only the launch exists to cancel; the listener is replaced at the end once
        // the check exists.
        loadingDialog.setOnCancelListener {
            launchDeferred?.cancel()
        }
        // A null deferred is treated as true and the check runs. A false result skips the check,
        // leaves check null and shows nothing more.
        val int = launchDeferred?.await() ?: true
        val check = if (int) {
            // The callback dismisses the loading dialog first, whatever the result code. A code
            // with no branch below, such as 0, does nothing else.
            DownloadManager.checkUrl(task) { urlInfo ->
                loadingDialog.dismiss()
                when (urlInfo.resultCode) {
                    -1 -> {
                        // Logs the same event as 10000, then shows toast R.string.aa.
                        EventTracker.getInstance()
                            .logEventPairs(
                                "download_manager_action", "from",
                                from, "act", "video_download"
                            )
                        ToastUtils.toastShort(com.veltetor.videoplaymd.R.string.aa)
                    }

                    10000 -> {
                        EventTracker.getInstance()
                            .logEventPairs(
                                "download_manager_action", "from",
                                from, "act", "video_download"
                            )
                        // When b.getFileType returns 1000, the dialog waits in launchWhenResumed
                        // until the activity is resumed. If the activity is not an
                        // AppCompatActivity, nothing is shown.
                        if (com.didiglobal.booster.instrument.sharedpreferences.io.b.getFileType(urlInfo.contentType) == 1000) {
                            val activity = com.didiglobal.booster.instrument.sharedpreferences.io.b.getFragmentActivity(context)
                            if (activity is AppCompatActivity) {
                                activity.lifecycleScope.launchWhenResumed {
                                    showBtFileDialog(this@AddTaskCoroutine, urlInfo, activity)
                                }
                            }
                        } else {
                            val suggestName = urlInfo.suggestName
                            val contentType = urlInfo.contentType
                            // True when the name ends in ".m3u8" or the content type contains any
                            // HlsTags playlist MIME type, ignoring case. Example: suggestName
                            // "clip.m3u8" gives true whatever the content type.
                            val notFfmpeg = (suggestName.endsWith(".m3u8")
                                    || HlsTags.playlistMimeTypes.any {
                                contentType.lowercase(
                                    Locale.getDefault()
                                ).contains(it.lowercase(Locale.getDefault()))
                            })
                            // Playlist downloads need FFmpeg: without it the "ffmpeg" plugin tip
                            // dialog appears, with a SaveTaskCallback that carries this task and
                            // urlInfo.
                            if (notFfmpeg && !FFmpegChecker.isAvailable()) {
                                PluginPresenter.getInstance(context, "ffmpeg").showTipDialog(
                                    from,
                                    SaveTaskCallback(this, urlInfo)
                                )
                            } else {
                                com.didiglobal.booster.instrument.sharedpreferences.io.b.showAddTaskDialog(
                                    title, sourceUrl, urlInfo, context, extra1,
                                    extra2, extra3, extra4, item, dialogInfo
                                )
                            }
                        }
                    }

                    // For a type other than 1000, a confirmation dialog opens on the top activity,
                    // or nothing if there is none. A type of 1000 gets toast R.string.zf.
                    10001 -> {
                        if (com.didiglobal.booster.instrument.sharedpreferences.io.b.getFileType(urlInfo.contentType) != 1000) {
                            ActivityStack.getInstance().getTopActivity()?.let { activity ->
                                CommonDialog(activity).apply {
                                    // The qualified receiver makes context resolve to this class's
                                    // field rather than to anything CommonDialog declares inside
                                    // apply.
                                    title = (this@AddTaskCoroutine.context.resources.getString(com.veltetor.videoplaymd.R.string.zd))
                                    content = (this@AddTaskCoroutine.context.resources.getString(com.veltetor.videoplaymd.R.string.ze))
                                    leftText = (this@AddTaskCoroutine.context.resources.getString(com.veltetor.videoplaymd.R.string.oc))
                                    rightText = (this@AddTaskCoroutine.context.resources.getString(com.veltetor.videoplaymd.R.string.a5k))
                                    onRightClickListener =
                                        ShowLoadingAction(this@AddTaskCoroutine, activity, urlInfo)

                                    show()
                                }
                            }
                        } else {
                            ToastUtils.toastShort(com.veltetor.videoplaymd.R.string.zf)
                        }
                    }

                    -2 -> {
                        // The tip dialog opens on API level M or higher, or when
                        // "has_call_install_bt" is false. Example: on API 21 with the flag true,
                        // nothing is shown.
                        if (!AudioPreferences.getBoolean2("has_call_install_bt", false)
                            || Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                        ) {
                            PluginPresenter.getInstance(
                                context,
                                "dynamic_btdownload"
                            ).showTipDialog(
                                "",
                                LoadBtModuleCoroutine(this)
                            )
                        }
                    }

                }
            }
        } else null
        // Replaces the earlier listener so that cancelling stops the check as well; check is null
        // when the launch returned false.
        loadingDialog.setOnCancelListener {
            launchDeferred?.cancel()
            check?.cancel()
        }
    }
}
