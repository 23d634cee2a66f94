/*
 * Shows a popup menu of actions for one download task, or for one file inside a BT task when
 * btFile is set. The constructor inflates the layout and picks which rows are visible from the
 * task state, whether the file exists, and whether the BT file is downloaded. It then wires each
 * row to an action through setOnSafeClickListener. Actions hand off to DownloadManager,
 * DownloadDispatcher and the rename, delete and privacy dialogs, and most dismiss the popup right
 * after starting their work. Callers place the popup with showAt, which positions it relative to
 * an anchor inside a parent view.
 */
package com.galrifen.player.ui.dialog

import android.content.Context
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.navigation.NavController
import com.didiglobal.booster.instrument.sharedpreferences.io.setOnSafeClickListener
import com.didiglobal.booster.instrument.sharedpreferences.io.b
import com.didiglobal.booster.instrument.sharedpreferences.io.getFileName
import com.didiglobal.booster.instrument.sharedpreferences.io.isDownloaded
import com.veltetor.videoplaymd.R
import com.galrifen.base.utils.CommonUtils as TaskFileUtils
import com.galrifen.download.DownloadDispatcher
import com.galrifen.dl.bt.BtDownloadTask
import com.galrifen.dl.publish.BtFile
import com.galrifen.dl.publish.BtTaskParam
import com.galrifen.dl.publish.DownloadManager
import com.galrifen.dl.publish.TaskInfo
import com.galrifen.md.datamanager.impl.VideoDataManager
import com.galrifen.md.datamanager.impl.deleteHistory
import com.galrifen.pl.base.dialog.LoadingDialog
import com.galrifen.pl.base.utils.ActivityStack
import com.galrifen.pl.base.utils.AudioPreferences
import com.galrifen.pl.base.utils.ShareUtils
import com.galrifen.player.AppConstants
import com.galrifen.player.common.init.CommonUtils
import com.galrifen.player.music.ui.dialog.FileRenameDialog
import com.galrifen.player.utils.EventTracker
import com.galrifen.skin.utils.SkinPreference
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

class DownloadMoreDialog(
    val context: Context,
    val taskInfo: TaskInfo,
    val btFile: BtFile?,
    private val navController: NavController?,
) : PopupWindow(context) {

    init {
        contentView = LayoutInflater.from(context)
            .inflate(R.layout.la, null, false)
        // The white_light skin gets its own background drawable; other skins keep the layout's
        // background.
        if (SkinPreference.getInstance().skinName == "white_light") {
            contentView.setBackgroundResource(R.drawable.bp)
        }
        width = context.resources.getDimensionPixelOffset(R.dimen.nm)
        isOutsideTouchable = true
        // 设置背景后，点击空白区域，可以消失
        setBackgroundDrawable(BitmapDrawable())

        val privacyLayout: LinearLayout = contentView.findViewById(R.id.tp)
        val transferLayout: LinearLayout = contentView.findViewById(R.id.amk)

        val transferNewIcon: ImageView = contentView.findViewById(R.id.akp)
        val privacyNewIcon: ImageView = contentView.findViewById(R.id.akb)
        val shareLayout: LinearLayout = contentView.findViewById(R.id.ty)
        val renameLayout: LinearLayout = contentView.findViewById(R.id.ts)
        val deleteLayout: LinearLayout = contentView.findViewById(R.id.t1)
        val startOrPauseLayout: LinearLayout = contentView.findViewById(R.id.amh)

        val windowDownloadLayout: ViewGroup = contentView.findViewById(R.id.uh)
        // Builds a rectangle background in the theme color for the inner layout. The corner radius
        // is set only when the dimension resolves to a non-zero pixel value; otherwise the corners
        // stay square.
        val attr = CommonUtils.getThemeColor(R.color.secondPageBackgroundColor)
        val radius = CommonUtils.getDimenPx(R.dimen.u2)
        val d = GradientDrawable()
        d.setColor(attr)
        d.shape = GradientDrawable.RECTANGLE
        if (radius != 0) {
            d.cornerRadius = radius.toFloat()
        }
        windowDownloadLayout.background = d

        val startOrPauseText = contentView.findViewById<TextView>(R.id.asm)
        val startOrPauseIcon = contentView.findViewById<ImageView>(R.id.akn)

        // A null btFile means the popup acts on the whole task; otherwise it acts on that single
        // file of a BT task.
        if (btFile == null) {
            // A SUCCESS state counts as finished only when the file is also on disk. A SUCCESS
            // task whose file is gone falls to the else branch, where no state case matches, so
            // start/pause, share and rename are all hidden.
            if (taskInfo.state == "SUCCESS" && File(
                    taskInfo.fileDir,
                    taskInfo.fileName
                ).exists()
            ) {
                startOrPauseLayout.visibility = View.GONE
                shareLayout.visibility = View.VISIBLE
                renameLayout.visibility = View.VISIBLE
                startOrPauseLayout.visibility = View.GONE
                // Privacy and transfer rows appear only when the type code is 1001.
                if (b.getFileType(taskInfo) == 1001) {
                    privacyLayout.visibility = View.VISIBLE
                    transferLayout.visibility = View.VISIBLE
                } else {
                    privacyLayout.visibility = View.GONE
                    transferLayout.visibility = View.GONE
                }

                // Each badge icon stays visible until its preference flag is true; this popup
                // reads the flags but never sets them.
                transferNewIcon.visibility =
                    if (AudioPreferences.getBoolean2("has_click_transfer", false)) View.GONE else View.VISIBLE
                privacyNewIcon.visibility =
                    if (AudioPreferences.getBoolean2(
                            "has_click_privacy_folder",
                            false
                        )
                    ) View.GONE else View.VISIBLE
            } else {
                privacyLayout.visibility = View.GONE
                transferLayout.visibility = View.GONE
                // PAUSE offers a resume entry and START offers a pause entry; any other state gets
                // no start/pause row.
                when (taskInfo.state) {
                    "PAUSE" -> {
                        startOrPauseLayout.visibility = View.VISIBLE
                        startOrPauseText.text = context.getString(R.string.w9)
                        startOrPauseIcon.setImageResource(R.drawable.a1a)
                    }
                    "START" -> {
                        startOrPauseLayout.visibility = View.VISIBLE
                        startOrPauseText.text = context.getString(R.string.aa0)
                        startOrPauseIcon.setImageResource(R.drawable.a19)
                    }
                    else -> {
                        startOrPauseLayout.visibility = View.GONE
                    }
                }
                renameLayout.visibility = View.GONE
                shareLayout.visibility = View.GONE
            }
        } else {
            //bt下载
            privacyLayout.visibility = View.GONE
            transferLayout.visibility = View.GONE
            // When isDownloaded(btFile) is true, share replaces start/pause. Rename is always offered for a
            // BT file.
            if (isDownloaded(btFile)) {
                startOrPauseLayout.visibility = View.GONE
                shareLayout.visibility = View.VISIBLE
            } else {
                startOrPauseLayout.visibility = View.VISIBLE
                shareLayout.visibility = View.GONE
            }
            renameLayout.visibility = View.VISIBLE
        }

        // The state is read again at click time, so the action follows the state at that moment; a
        // state that is neither PAUSE nor START only dismisses the popup.
        setOnSafeClickListener(startOrPauseLayout) {
            if (taskInfo.state == "PAUSE") {
                DownloadManager.instance.startTask(taskInfo.taskKey)
            } else if (taskInfo.state == "START") {
                DownloadManager.instance.pauseTask(taskInfo.taskKey)
            }
            dismiss()
        }
        setOnSafeClickListener(privacyLayout) {
            // Passes the task's directory path rather than a single file path. The popup is
            // dismissed here and again by the dialog's callback.
            val filePath = TaskFileUtils.getTaskDirPath(taskInfo)
            PrivacyMoveInDialog(
                context,
                mutableListOf(filePath),
                "download",
                {
                    dismiss()
                }
            ).show()
            dismiss()
        }

        setOnSafeClickListener(transferLayout) {
            EventTracker.getInstance().logEventPairs(
                "download_manager_action",
                "from",
                "download_manager",
                "act",
                "transfer"
            )
            // Runs VideoInfoLoadTask with this popup in a new main-thread scope; dismiss follows
            // immediately without waiting for the task.
            MainScope().launch {
                VideoInfoLoadTask(this@DownloadMoreDialog).run()
            }
            dismiss()
        }

        setOnSafeClickListener(shareLayout) {
            val filePath: String
            // For a BT file, the path comes from the task info helper and falls back to an empty
            // string when that returns null. Only the whole-task path logs the share event.
            if (btFile != null) {
                filePath = TaskFileUtils.getTaskFilePathFromInfo(btFile, taskInfo) ?: ""
            } else {
                EventTracker.getInstance().logEventPairs(
                    "download_manager_action",
                    "from",
                    "download_manager",
                    "act",
                    "share"
                )
                filePath = File(taskInfo.fileDir, taskInfo.fileName).absolutePath
            }
            ShareUtils.shareFile(
                context,
                filePath,
                AppConstants.ShareLinkProvider.getShareUrl(),
                context.resources.getString(R.string.a49)
            )
            dismiss()
        }

        setOnSafeClickListener(renameLayout) {
            if (btFile == null) {
                EventTracker.getInstance().logEventPairs(
                    "download_manager_action",
                    "from",
                    "download_manager",
                    "act",
                    "rename"
                )
                // The callback renames the file on disk within the same directory, then updates
                // the task's stored name to the entered text through DownloadManager.
                val dialog = FileRenameDialog(
                    context, taskInfo.fileName,
                    { it, _ ->
                        File(taskInfo.fileDir, taskInfo.fileName).renameTo(File(taskInfo.fileDir, it))
                        DownloadManager.updateTaskName(taskInfo.taskKey, it) { }
                    },
                    {

                    }
                )
                // Caps the entered name at 120 characters.
                dialog.maxLength = 120
                dialog.show()
                dismiss()
            } else {
                EventTracker.getInstance().logEvent(
                    "bt_download_action",
                    "click",
                    "rename"
                )
                // The callback rebuilds the target path beside the old file and keeps the original
                // extension, for example /d/movie.mkv entered as clip becomes /d/clip.mkv. Nothing
                // happens if the dispatcher holds no BtDownloadTask under this key.
                val name = getFileName(btFile.filePath)
                val dialog = FileRenameDialog(
                    context, name,
                    { it, _ ->
                        (DownloadDispatcher.taskByKey[taskInfo.taskKey] as? BtDownloadTask)?.renameFile(
                                btFile.index,
                                File(btFile.filePath).resolveSibling("$it.${File(btFile.filePath).extension}").path
                        )
                    },
                    {
                    }
                )
                dialog.maxLength = 120
                dialog.show()
                dismiss()
            }
        }


        setOnSafeClickListener(deleteLayout) {
            if (btFile == null) {
                EventTracker.getInstance().logEventPairs(
                    "download_manager_action",
                    "from",
                    "download_manager",
                    "act",
                    "delete"
                )

                // The dialog is told whether the task finished; its done result is passed on to
                // deleteTaskInfo as isDeleteCache.
                val deleteTaskInfoDialog =
                    DeleteTaskInfoDialog(context, taskInfo.state == "SUCCESS")
                deleteTaskInfoDialog.onDoneListener = {
                    deleteTaskInfo(it)
                    dismiss()
                }
                deleteTaskInfoDialog.setOnCancelListener {

                }
                deleteTaskInfoDialog.show()
                // The popup closes now while the delete dialog stays up, so the later dismiss in
                // onDoneListener has no visible effect.
                dismiss()
            } else {
                EventTracker.getInstance().logEvent(
                    "bt_download_action",
                    "click",
                    "delete"
                )
                // If every file but one is already IGNORE, the whole task is deleted instead of
                // one file; for example, with 4 files and 3 ignored, 3 + 1 == 4. When the file
                // list is null, nothing runs and the popup stays open.
                val oldPriority = BtFile.Priority.IGNORE
                val btFiles = DownloadDispatcher.liveAllBtFiles(taskInfo.taskKey).value
                btFiles?.let {
                    val ignoreCount = btFiles.count { it.priority == oldPriority }
                    if (ignoreCount + 1 == btFiles.size) {
                        dismiss()
                        // Deletes the task together with its data, and navigates up only when a
                        // NavController was given.
                        DownloadManager.instance
                            .deleteTask(taskInfo.taskKey, true, callback = {
                                navController?.navigateUp()
                            })
                    } else {
                        val loadingDialog = LoadingDialog(context, context.getString(R.string.lz))
                        // The file is marked IGNORE before the dialog shows, and the saved
                        // priority is restored on cancel.
                        val previousPriority = btFile.priority
                        btFile.priority = BtFile.Priority.IGNORE
                        val deleteTaskInfoDialog =
                            DeleteTaskInfoDialog(context, false)
                        deleteTaskInfoDialog.onDoneListener = { isDeleteFile ->
                            loadingDialog.show()
                            //如果删除文件下载记录文件
                            if (isDeleteFile) {
                                // Applies the new selection and removes video records for every
                                // ignored file. It then copies the file list before deleting the
                                // task with its data and relaunches the task under the same key,
                                // URL, directory and name, with those copies as the checked files.
                                // The loading dialog closes once the deleteTask call returns.
                                DownloadDispatcher.selectBtFiles(taskInfo.taskKey, listOf(btFile), false) { isFileChanged ->
                                    DownloadDispatcher.liveAllBtFiles(taskInfo.taskKey).value?.forEach {
                                        if (it.priority == BtFile.Priority.IGNORE) {
                                            VideoDataManager.deleteByPaths(listOf(TaskFileUtils.getTaskFilePathFromInfo(it, taskInfo)), null)
                                        }
                                    }
                                    val fileList = mutableListOf<BtFile>().also { list ->
                                        DownloadDispatcher.liveAllBtFiles(taskInfo.taskKey).value?.forEach {
                                            list.add(it.copy())
                                        }
                                    }
                                    DownloadManager.instance.deleteTask(taskInfo.taskKey, true) {
                                        DownloadManager.instance.launchTask(BtTaskParam.BtTaskParamBuilder(taskInfo.taskKey, taskInfo.url).apply {
                                            fileDir = taskInfo.fileDir; fileName = taskInfo.fileName
                                            this.checkBtFiles = fileList; source = "DownloadMoreDialog_delete"
                                        }.build())
                                    }
                                    loadingDialog.dismiss()
                                }
                            } else {
                                // When files are kept, the task is paused while the selection
                                // changes and video records for ignored files are removed. The
                                // task is started again once the selection callback runs.
                                DownloadManager.instance.pauseTask(taskInfo.taskKey)
                                DownloadDispatcher.selectBtFiles(taskInfo.taskKey, listOf(btFile), false) {
                                    DownloadDispatcher.liveAllBtFiles(taskInfo.taskKey).value?.forEach {
                                        if (it.priority == BtFile.Priority.IGNORE) {
                                            VideoDataManager.deleteByPaths(listOf(TaskFileUtils.getTaskFilePathFromInfo(it, taskInfo)), null)
                                        }
                                    }
                                    loadingDialog.dismiss()
                                    DownloadManager.instance.startTask(taskInfo.taskKey)
                                }
                            }
                        }
                        deleteTaskInfoDialog.setOnCancelListener {
                            btFile.priority = previousPriority
                        }
                        // The cancel button dismisses without cancelling, so it restores the priority too.
                        deleteTaskInfoDialog.onCancelListener = { btFile.priority = previousPriority }
                        deleteTaskInfoDialog.show()
                        dismiss()
                    }
                }
            }
        }
    }

    /**
     * Deletes the whole task on an IO coroutine. When cache deletion was requested and the manager
     * reports success, it also removes the history entry for the video found at the task's path.
     * It returns without deleting anything when the current activity is not a FragmentActivity.
     */
    fun deleteTaskInfo(isDeleteCache: Boolean) {
        val topActivity = ActivityStack.getInstance().currentActivity as? FragmentActivity ?: return
        GlobalScope.launch(Dispatchers.IO) {

            val filePath = File(taskInfo.fileDir, taskInfo.fileName).absolutePath
            // The record is looked up by path before the task is deleted, so its id is at hand for
            // the history removal in the callback.
            val videoInfo = VideoDataManager.queryAndDetailVideoInfoByPath(filePath)
            DownloadManager.instance.deleteTask(taskInfo.taskKey, isDeleteCache) {
                if (isDeleteCache && it) {
                    //如果记录数据库
                    if (videoInfo != null) {
                        GlobalScope.launch(Dispatchers.IO) {
                            VideoDataManager.deleteHistory(videoInfo.id)
                        }
                    }
                }
            }
        }
    }


    /**
     * Places the popup with its right edge aligned to the anchor's right edge and its top offset
     * below the anchor's top. Coordinates are relative to parentView's visible rectangle.
     */
    fun showAt(anchor: View, parentView: View) {
        // Height follows the content, and width is reset before the offsets are computed because x
        // depends on it.
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        width = CommonUtils.getDimenPx(R.dimen.nm)
        val anchorRect = Rect()
        val parentRect = Rect()
        anchor.getGlobalVisibleRect(anchorRect)
        parentView.getGlobalVisibleRect(parentRect)

        // padding / 2 is integer division: with wg at 7 px, padding is 21 and the offset is 10, to
        // which l3 is added.
        val padding = 3 * parentView.resources.getDimensionPixelOffset(R.dimen.wg)
        // Example: anchor left 900, parent left 0, anchor width 100 and popup width 300 give x =
        // 900 - 300 + 100 = 700, so the popup spans 700 to 1000 and ends where the anchor ends.
        val x = (anchorRect.left - parentRect.left) - width + anchor.width
        val y = (anchorRect.top - parentRect.top) + (padding / 2) + CommonUtils.getDimenPx(R.dimen.l3)

        showAtLocation(parentView, Gravity.TOP or Gravity.START, x, y)
    }

}
