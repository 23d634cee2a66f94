/*
 * Shows online subtitle search results in a dialog, lets the user pick one, downloads it and hands
 * the saved file to the player presenter. The presenter is resolved once, lazily, and is shared by
 * the dialog, the download click listener and the loading dialog's dismiss listener. Tapping the
 * download view with a row selected dismisses this dialog, opens a loading dialog and launches a
 * main-scope coroutine. That coroutine takes a free path from downloadSubtitlePath, downloads on
 * the IO dispatcher and, under scoped storage, registers the file with MediaStore before calling
 * setSubtitle. Dismissing the loading dialog cancels a still-active download and resumes playback.
 */
package com.galrifen.pl.ui.subtitle.ui

import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.hardware.SensorManager
import android.os.Bundle
import android.os.Environment
import android.view.OrientationEventListener
import android.view.Surface
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.didiglobal.booster.instrument.c
import com.didiglobal.booster.instrument.sharedpreferences.io.b
import com.veltetor.videoplaymd.R
import com.galrifen.bs.AppGlobals
import com.galrifen.base.utils.CommonUtils
import com.galrifen.base.utils.StringUtils
import com.galrifen.feature.base.publish.PublishHostLocator
import com.galrifen.feature.xscoped.media.MediaStoreCompat
import com.galrifen.feature.xscoped.publish.PublishType
import com.galrifen.pl.base.dialog.BaseDialog
import com.galrifen.pl.base.utils.ToastUtils
import com.galrifen.pl.ui.mvp.CastPlayerPresenter
import com.galrifen.pl.ui.mvp.PlayerPresenter
import com.galrifen.pl.ui.publish.PublishPanel
import com.galrifen.skin.content.res.SkinResources
import com.galrifen.subt.model.OSubtitle
import com.galrifen.subt.publish.SubtitleSearcher
import com.galrifen.subt.publish.download
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File
import java.util.UUID

/**
 * datas feeds the adapter; tag only picks the local presenter and is not used for that when
 * isCastPlay is true.
 */
class SubtitleOnlineSelectDialog(
    context: Context, var datas: List<OSubtitle>, val isCastPlay: Boolean, var tag: String
) : BaseDialog(context) {
    /**
     * Resolved on first access: local playback looks the presenter up by tag, cast playback uses
     * the cast singleton.
     */
    val mPresenter: PlayerPresenter by lazy { if (!isCastPlay) PlayerPresenter.getPresenter(tag) else CastPlayerPresenter.getInstance() }

    private fun isOnSdCard(file: File): Boolean {
        // A plain string prefix comparison between this path and the external storage root path.
        return file.path.startsWith(Environment.getExternalStorageDirectory().path)
    }

    /**
     * Returns null when the presenter has no video info; otherwise returns a path that does not
     * exist yet, named after the video and carrying the subtitle file's extension.
     */
    fun downloadSubtitlePath(oSubtitle: OSubtitle): String? {
        val entity = mPresenter.videoInfo ?: return null
        val mediaSourceInfo = entity.videoInfo
        // The title's name without extension is preferred, and the video file path's name is the
        // fallback.
        var filePath = StringUtils.getFileNameWithoutExtension(mediaSourceInfo.title) ?: StringUtils.getFileNameWithoutExtension(
            entity.getFilePath()
        )
        var fileDirPath: String
        // URL-like or overlong names are replaced, so a 70-character title becomes a 36-character
        // random UUID string.
        if (filePath.startsWith("http://") || filePath.startsWith("https://") || filePath.length > 60) filePath =
            UUID.randomUUID().toString()
        // For a subFileName of "movie.srt" the suffix is ".srt".
        val subtitleSuffix = "." + StringUtils.getFileExtension(oSubtitle.subFileName)
        c.logDebug("online_subtitle", "subtitleName = $filePath")
        // Entries that are not playable, and all entries under scoped storage, go to the app's own
        // Movies directory. The result is an empty string when external storage is unavailable.
        fileDirPath = if (!entity.isPlayable() || CommonUtils.isScopedStorage()) {
            context.getExternalFilesDir(Environment.DIRECTORY_MOVIES)?.absolutePath ?: ""
        } else {
            // For playable entries without scoped storage, the panel's currentUrl is used when set
            // and is created if missing; otherwise the video's parent directory is used.
            val publishPanel = c.r0(PublishPanel::class.java)
            if (publishPanel.currentUrl.isNullOrEmpty()) {
                StringUtils.getParentPath(entity.getFilePath())
            } else {
                publishPanel.currentUrl!!.also {
                    val dir = File(it)
                    if (!dir.exists()) dir.mkdirs()
                }
            }.let { currentUrl ->
                if (!isOnSdCard(File(currentUrl))) {
                    context.getExternalFilesDir(Environment.DIRECTORY_MOVIES)?.absolutePath
                        ?: ""
                } else {
                    currentUrl
                }
            }
        }
        // The directory is created before the loop below, which only checks whether files exist.
        File(fileDirPath).also {
            if (!it.exists()) it.mkdirs()
        }
        var downloadPath: String? = null

        // Append an index until the file name is not taken yet
        var index = 0
        // If "/dir/Film.srt" exists, the next pass tries "/dir/Film(1).srt", then
        // "/dir/Film(2).srt", and so on; index 0 adds no number.
        while (downloadPath == null || File(downloadPath).exists()) {
            downloadPath = buildString {
                append(fileDirPath)
                append(File.separator)
                append(filePath)
                if (index != 0) {
                    append("(")
                    append(index)
                    append(")")
                }
                append(subtitleSuffix)
            }
            index++
        }
        return downloadPath
    }

    override fun getBackgroundColor(): Int {
        // Both colors share an RGB value; the cast variant has a higher alpha, so it is more
        // opaque.
        return Color.parseColor(
            if (isCastPlay) "#f8292929" else "#cc292929"
        )
    }

    override fun getLayoutId(): Int = R.layout.dt
    /**
     * Screen width minus two o3 margins in portrait and eight in landscape.
     */
    override fun getWidth(): Int {
        val screenWid = b.getScreenWidth(context)
        return if (isPortrait) {
            screenWid - (context.resources.getDimensionPixelOffset(R.dimen.o3) * 2)
        } else {
            screenWid - (context.resources.getDimensionPixelOffset(R.dimen.o3) * 8)
        }
    }

    override fun getHeight(): Int {
        return context.resources.getDimensionPixelOffset(R.dimen.rp)
    }

    var adapter: SubtitleAdapter? = null

    override fun initView(savedInstanceState: Bundle?) {
        // Outside taps do not close the dialog, so the selection survives until one of the buttons
        // is used.
        setCanceledOnTouchOutside(false)
        val subtitleRv = findViewById<RecyclerView>(R.id.zu)
        subtitleRv.layoutManager = LinearLayoutManager(context)
        c.logDebug("online_subtitle", "SubtitleOnlineSelectDialog show")

        // -1 means no row is selected at start.
        adapter = SubtitleAdapter(-1, datas)
        adapter!!.setOnItemClickListener { adapter, _, position ->
            if (this.adapter?.curSelectPosition == position) {
                this.adapter?.curSelectPosition = -1
                findViewById<TextView>(R.id.a_z).setTextColor(Color.parseColor("#66ffffff"))
            } else {
                PublishHostLocator.event("subtitle_action").put("act", "select").submit()
                this.adapter?.curSelectPosition = position
                findViewById<TextView>(R.id.a_z).setTextColor(
                    SkinResources.getColor(
                        context, R.color.player_ui_colorPrimary
                    )
                )
            }
            // The whole list is redrawn so that both the old and the new selected row update.
            this.adapter?.notifyDataSetChanged()
        }

        findViewById<RecyclerView>(R.id.zu).adapter = adapter
        findViewById<TextView>(R.id.a_z).setTextColor(Color.parseColor("#66ffffff"))
        // Closes the dialog, resuming playback first if it was paused.
        findViewById<TextView>(R.id.a8g).setOnClickListener {
            if (!mPresenter.isPlaying()) {
                mPresenter.start()
            }
            this.dismiss()
        }

        findViewById<TextView>(R.id.a_z).setOnClickListener(SubtitleDownloadClickListener(this))

        // A listener from an earlier initView call is disabled before it is replaced, so it does
        // not keep firing.
        eventListener?.disable()
        val listener: OrientationEventListener =
            object : OrientationEventListener(context, SensorManager.SENSOR_DELAY_NORMAL) {
                // Each sensor callback reapplies the size, so the width follows the current
                // isPortrait value.
                override fun onOrientationChanged(i: Int) {
                    window?.setLayout(getWidth(), getHeight())
                }
            }

        listener.enable()

        eventListener = listener

    }

    val isPortrait: Boolean
        get() {
            val display =
                (AppGlobals.context
                    .getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay
            val orientation = display.rotation
            // Rotations 0 and 180 count as portrait; 90 and 270 count as landscape.
            return orientation == Surface.ROTATION_0 || orientation == Surface.ROTATION_180
        }

    private var eventListener: OrientationEventListener? = null


    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Stops the orientation callbacks once the dialog leaves the window.
        eventListener?.disable()
    }

    inner class SubtitleDownloadClickListener(

        val dialog: SubtitleOnlineSelectDialog
    ) : View.OnClickListener {
        override fun onClick(v: View?) {
            // With no selection, only a toast is shown and nothing is downloaded.
            if ((dialog.adapter?.curSelectPosition ?: -1) < 0) {
                ToastUtils.showResToast(R.string.t0)
                return
            }
            dialog.dismiss()
            // The job is held in a Ref so that the dismiss listener, which is created before the
            // launch, can later cancel it.
            val downloadJob = Ref.ObjectRef<Job?>()
            val progressDialog = SubtitleLoadingDialog(context)
            progressDialog.updateState(1)
            progressDialog.setOnDismissListener(LoadingDismissListener(this, downloadJob))
            progressDialog.show()
            // Reopens the selection dialog and pauses playback; it runs from the error snackbar's
            // action.
            val successOrFailBlock = {
                dialog.show()
                if (dialog.mPresenter.isPlaying()) dialog.mPresenter.pause()
            }
            // Used when no path or MediaStore entry can be obtained: closes the loading dialog and
            // offers the retry snackbar.
            val failBlock: () -> Unit = {
                progressDialog.dismiss()
                SubtitleErrorSnackbar.showErrorSnackbar(
                    context, R.string.sw
                ) {
                    successOrFailBlock()
                }
            }

            // Only the selected item is downloaded, and the job is stored before any suspension.
            dialog.adapter?.data?.get(dialog.adapter!!.curSelectPosition)?.let { oSubtitle ->
                downloadJob.element =
                    MainScope().launch {
                        val downloadPathRaw =
                            dialog.downloadSubtitlePath(oSubtitle) ?: return@launch failBlock()
                        var downloadPath = downloadPathRaw
                        var dlFile = File(downloadPath)
                        // Under scoped storage only the file name is kept and is placed in the
                        // app's Movies directory, so "/x/Film(1).srt" becomes
                        // "<movies>/Film(1).srt"; for document URIs the document file's name is
                        // used.
                        if (CommonUtils.isScopedStorage()) {
                            val finalPathDir = AppGlobals.context.getExternalFilesDir(
                                Environment.DIRECTORY_MOVIES
                            ) ?: return@launch failBlock()
                            finalPathDir.mkdir()
                            downloadPath = if (CommonUtils.isDocumentUri(downloadPath)) {
                                CommonUtils.getDocumentFile(downloadPath)?.name ?: ""
                            } else if (downloadPath.isNotEmpty() && downloadPath.contains("/")) {
                                downloadPath.substring(downloadPath.lastIndexOf("/") + 1)
                            } else {
                                downloadPath
                            }

                            downloadPath = File(finalPathDir, downloadPath).absolutePath

                            dlFile = File(downloadPath)
                        }
                        PublishHostLocator.event("subtitle_action").put("act", "download").submit()
                        c.logDebug(
                            "online_subtitle",
                            "SubtitleOnlineSelectDialog start download downloadPath = $downloadPath oSubtitle = $oSubtitle"
                        )


                        // The download runs off the main thread and reports success as a Boolean.
                        val isDownloadSuccess = withContext(Dispatchers.IO) {
                            download(downloadPath, oSubtitle)
                        }

                        // On failure the loading dialog is closed, which resumes playback, and the
                        // snackbar offers a way back to the list.
                        if (!isDownloadSuccess) {
                            c.logDebug("online_subtitle", "subtitle  download fail")
                            PublishHostLocator.event("subtitle_action").put(
                                "state", "fail_dl"
                            ).submit()
                            progressDialog.dismiss()

                            SubtitleErrorSnackbar.showErrorSnackbar(
                                context, R.string.sw
                            ) {
                                successOrFailBlock()
                            }
                            return@launch
                        }
                        c.logDebug("online_subtitle", "subtitle  download sucessful")
                        PublishHostLocator.event("subtitle_action").put("state", "succ_dl").submit()

                        // Without scoped storage the downloaded path is handed to the player
                        // directly.
                        if (!CommonUtils.isScopedStorage()) {
                            progressDialog.updateState(2)
                            dialog.mPresenter.setSubtitle(downloadPath, 0L)
                            return@launch

                        }

                        c.logDebug("x_scoped", "XScopedStorageManager mediaStoreApi")
                        // Under scoped storage the file is inserted into the Downloads collection,
                        // and the path read back from that entry is what the player receives.
                        val uri =
                            MediaStoreCompat
                                .insert(
                                    PublishType.DOWNLOADS,
                                    downloadPath,
                                    null,
                                    dlFile.name
                                )

                        c.logDebug("x_scoped", "XScopedStorageManager mediaStoreApi")
                        val data =
                            MediaStoreCompat
                                .queryMediaDataByUri(uri) ?: return@launch failBlock()

                        val openPath = data.path ?: return@launch failBlock()
                        progressDialog.updateState(2)
                        dialog.mPresenter.setSubtitle(openPath, 0L)
                    }
            }

        }
    }

    /**
     * Ties the loading dialog's dismissal to both playback and the pending download.
     */
    inner class LoadingDismissListener(
        val clickListener: SubtitleDownloadClickListener, val job: Ref.ObjectRef<Job?>
    ) : DialogInterface.OnDismissListener {
        override fun onDismiss(dialog: DialogInterface?) {
            clickListener.dialog.apply {
                // Playback resumes on any dismissal, whether after success, failure or a cancel by
                // the user.
                if (!mPresenter.isPlaying()) mPresenter.start()
            }
            // Cancels only a job that is still running, so a finished download is left as it is.
            if (job.element?.isActive == true)
                job.element?.cancel(null)
        }
    }
}
