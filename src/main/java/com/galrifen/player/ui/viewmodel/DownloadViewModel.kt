/*
 * Holds the state of a download list screen: two task lists fed by observers, a display list built
 * from them, a list of selected task keys, an edit flag and an optional native ad.
 * observeDownloadData attaches two DownloadDataObserver instances, and each emission ends in
 * buildUIDownload. That call rebuilds the display list, stamps selection and edit flags onto it
 * and binds it under "download_list_data". Edit and selection methods change selectTaskKeyList or
 * isEdit and then restamp the items. Deletion confirms through a dialog, deletes each selected key
 * through DownloadManager and counts the callbacks, so one refresh event is posted when enough
 * have finished.
 */
package com.galrifen.player.ui.viewmodel

import android.app.Activity
import android.content.Context
import android.widget.ImageView
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.whenResumed
import com.didiglobal.booster.instrument.sharedpreferences.io.b
import com.lib.mvvm.recyclerviewbinding.diff.DiffListHolder
import com.lib.mvvm.vm.AndroidViewModel
import com.veltetor.videoplaymd.R
import com.galrifen.dl.publish.DownloadManager
import com.galrifen.dl.publish.TaskInfo
import com.galrifen.pl.base.EventMessage
import com.galrifen.pl.base.utils.ActivityStack
import com.galrifen.player.ad.AdInfo
import com.galrifen.player.ad.NativeAdManager
import com.galrifen.player.ad.PendingRemover
import com.galrifen.player.ad.ResumeCallback
import com.galrifen.player.bean.ExtraInfo
import com.galrifen.player.bean.ui.UiDownload
import com.galrifen.player.bean.ui.UiDownloadTitle
import com.galrifen.player.helper.PlayerHelper
import com.galrifen.player.ui.dialog.DeleteTaskInfoDialog
import com.galrifen.player.ui.dialog.DownloadLinkDialog
import com.galrifen.player.utils.EventTracker
import com.galrifen.player.utils.ext.DeeplinkBean
import com.galrifen.player.utils.ext.createDownloadSpeedUp
import com.galrifen.player.utils.ext.reportSpeedUp
import com.galrifen.player.utils.ext.setExtra
import com.galrifen.player.utils.ext.speedUpStyle
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import org.greenrobot.eventbus.EventBus

class DownloadViewModel(context: Context) : AndroidViewModel(context) {

    /**
     * Task keys whose speed-up impression was already reported, so each key is reported at most
     * once per view model.
     */
    private val alreadyLogDeeplinkSet = mutableSetOf<String>()

    var isEdit = false
    /**
     * Rebuilt from scratch on every buildUIDownload call, so its items never keep their own flags
     * between rebuilds.
     */
    private val downloadListData = mutableListOf<UiDownload>()

    /**
     * Number of delete callbacks received for the current batch; set to 0 when a batch starts and
     * again once it reaches the selection size.
     */
    var deleteFinishSize = 0

    val selectTaskKeyList = mutableListOf<String>()
    /**
     * Keyed by task key, so a downloading task gets the same bean on every rebuild instead of a
     * new one.
     */
    private val deeplinkBeanCacheMap: MutableMap<String?, DeeplinkBean> = mutableMapOf()

    var adObject: AdInfo? = null

    val downloadingTasks = mutableListOf<TaskInfo>()
    val downloadCompleteTasks = mutableListOf<TaskInfo>()

    fun buildUIDownload() {
        downloadListData.clear()
        if (downloadingTasks.size > 0) {
            val title = context.resources.getString(R.string.downloading)
            downloadListData.add(
                UiDownload(
                    type = 0,
                    uiDownloadTitle = UiDownloadTitle(title, downloadingTasks.size)
                )
            )
            for (task in downloadingTasks) {
                val uiDownload = UiDownload(type = 1, taskInfo = task)
                val key = task.taskKey
                // Reuses the cached bean for this key; the first time a key is seen, a bean is
                // built from the task's errorMessage, given the "speed_button" style extra and
                // cached.
                uiDownload.extHelper = deeplinkBeanCacheMap[key] ?: run {
                    val value = task.errorMessage.createDownloadSpeedUp()
                    value.setExtra(speedUpStyle, "speed_button")
                    deeplinkBeanCacheMap[key] = value
                    value
                }
                downloadListData.add(uiDownload)
            }
        }
        if (downloadCompleteTasks.size > 0) {
            val title = context.resources.getString(R.string.downloaded)
            downloadListData.add(
                UiDownload(
                    type = 0,
                    uiDownloadTitle = UiDownloadTitle(title, downloadCompleteTasks.size)
                )
            )
            // Completed [A, B] with an ad gives: title, A, ad, B. The ad row always follows the
            // first completed task and appears only when that list is non-empty.
            for ((index, task) in downloadCompleteTasks.withIndex()) {
                downloadListData.add(UiDownload(type = 1, taskInfo = task))
                if (index == 0 && adObject != null) {
                    val uiDownload = UiDownload(-1)
                    uiDownload.adData = adObject
                    downloadListData.add(uiDownload)
                }
            }
        }
        // Items are new objects, so selection and edit flags must be reapplied before binding, or
        // a rebuild during editing would show everything unselected.
        updateUIDownloadStatus()
        setBindingValue("download_list_data", DiffListHolder(downloadListData))
        // The list is non-empty exactly when either task list is, because the ad row is only added
        // inside the completed-task loop.
        fireEvent(if (downloadListData.size > 0) "no_empty" else "data_empty")
    }

    fun logSpeedUpButtonShowIfNeed(uiDownload: UiDownload) {
        val key = uiDownload.taskInfo?.taskKey ?: return
        // Rows without a task, such as titles and the ad row, return above. A key seen before
        // yields null and returns here.
        val keyNeedReport = if (alreadyLogDeeplinkSet.contains(key)) null else key
        keyNeedReport ?: return
        alreadyLogDeeplinkSet.add(key)
        uiDownload.extHelper?.reportSpeedUp("imp", "download_speed_up_button", keyNeedReport)
    }

    fun observeDownloadData(owner: LifecycleOwner) {
        DownloadManager.getAllTasksLiveData().observe(owner, DownloadDataObserver(0, this))
        DownloadManager.getTasksLiveData().observe(owner, DownloadDataObserver(1, this))
        // The ad request waits until the owner is resumed. Inside, the coroutine suspends until
        // ResumeCallback resumes it with a Boolean. If cancelled, it invokes a PendingRemover for
        // the same placement name.
        viewModelScope.launch {
            owner.whenResumed {
                val show = suspendCancellableCoroutine<Boolean> {
                    it.invokeOnCancellation(PendingRemover("download_native"))
                    NativeAdManager.requestAd("download_native", callback = ResumeCallback(it))
                }
                // Only a positive result fetches the ad info and rebuilds, which inserts the ad
                // row after the first completed task.
                if (show) {
                    adObject = NativeAdManager.getAdInfo("download_native", false)
                    buildUIDownload()
                }
            }
        }
    }

    fun removeAdItem() {
        adObject = null
        buildUIDownload()
    }

    fun taskCount(): Int {
        return downloadingTasks.size + downloadCompleteTasks.size
    }


    /**
     * Toggles the key, and a null key is ignored. With shouldRefresh the list is rebound. Without
     * it, only flags are restamped and the update event fires.
     */
    fun selectTask(key: String?, shouldRefresh: Boolean = true) {
        key ?: return
        if (selectTaskKeyList.contains(key)) {
            selectTaskKeyList.remove(key)
        } else {
            selectTaskKeyList.add(key)
        }
        if (shouldRefresh) {
            updateSelectStatus()
        } else {
            updateUIDownloadStatus()
            fireEvent("event_select_update")
        }
    }

    fun addDownloadTask(activity: Activity) {
        DownloadLinkDialog(activity).apply {
            setOnDownListner {
                addDownload(it)
            }
        }.show()
    }

    fun addDownload(text: String) {
        if (text.isNotEmpty()) {
            text.b(context, extraInfo = ExtraInfo().apply {
                from = "download_manager"
                source = "manual_add"
            })
        }
    }

    /**
     * Works as a toggle. If the selection already counts as complete it is cleared; otherwise it
     * is replaced by the key of every display item that has a task.
     */
    fun selectAll() {
        if (isSelectAll()) {
            selectTaskKeyList.clear()
        } else {
            selectTaskKeyList.clear()
            for (uiDownload in downloadListData) {
                uiDownload.taskInfo?.taskKey?.let {
                    selectTaskKeyList.add(it)
                }
            }
        }
        updateSelectStatus()
    }

    /**
     * Compares counts only. For example, 3 keys with 2 downloading and 1 completed is true, and
     * with no tasks at all an empty selection also counts as all selected.
     */
    fun isSelectAll(): Boolean {
        return selectTaskKeyList.size >= downloadingTasks.size + downloadCompleteTasks.size
    }

    /**
     * isEdit is set before resetEditData so every item picks up the new edit flag. The selection
     * is cleared at the same time.
     */
    fun edit() {
        isEdit = true
        fireEvent("event_edit_status")
        resetEditData()
        setBindingValue("download_list_data", DiffListHolder(downloadListData))
    }

    fun exitEdit() {
        isEdit = false
        fireEvent("event_edit_status")
        resetEditData()
        setBindingValue("download_list_data", DiffListHolder(downloadListData))
    }

    fun selectCount(): Int {
        return selectTaskKeyList.size
    }

    /**
     * Nothing happens with an empty selection. The dialog's choice of deleteFile is passed to
     * every delete, and each callback bumps the counter and checks for completion. exitEdit runs
     * right after the deletes are issued, without waiting for callbacks.
     */
    fun delete(activity: Activity) {
        if (selectTaskKeyList.isEmpty()) return
        val alertDialog = DeleteTaskInfoDialog(activity, true)
        alertDialog.onDoneListener = { deleteFile ->
            deleteFinishSize = 0
            for (taskKey in selectTaskKeyList) {
                DownloadManager
                    .deleteTask(
                        taskKey, deleteFile
                    ) {
                        deleteFinishSize++
                        deleteFinish()
                    }
            }
            alertDialog.dismiss()
            exitEdit()
        }
        alertDialog.setOnCancelListener {

        }
        alertDialog.show()
    }

    fun deleteFinish() {
        // Compares against selectTaskKeyList as it is when each callback arrives, then resets the
        // counter so the event is posted once per batch.
        if (deleteFinishSize >= selectTaskKeyList.size) {
            deleteFinishSize = 0
            EventBus.getDefault()
                .post(EventMessage("video_refresh_newest"))
        }
    }

    private fun resetEditData() {
        for (uiDownload in downloadListData) {
            uiDownload.isSelect = false
            uiDownload.isEdit = isEdit
        }
        selectTaskKeyList.clear()
    }

    private fun updateSelectStatus() {
        updateUIDownloadStatus()
        // Binds the plain list here, whereas buildUIDownload, edit and exitEdit wrap it in
        // DiffListHolder.
        setBindingValue("download_list_data", downloadListData)
        fireEvent("event_select_update")
    }

    /**
     * An item is marked selected when its task key appears in selectTaskKeyList; the cost is items
     * times selected keys.
     */
    private fun updateUIDownloadStatus() {
        for (uiDownload in downloadListData) {
            uiDownload.isSelect = false
            uiDownload.isEdit = isEdit
            for (taskKey in selectTaskKeyList) {
                if (uiDownload.taskInfo?.taskKey == taskKey) {
                    uiDownload.isSelect = true
                    break
                }
            }
        }
    }

    fun playerLocaltion(
        taskInfo: TaskInfo?, ivCover: ImageView
    ) {
        // Finds the tapped task's position among completed tasks by key; if several match, the
        // last one wins.
        var selectedPosition = -1
        for ((index, taskInfo1) in downloadCompleteTasks.withIndex()) {
            if (taskInfo1.taskKey == taskInfo?.taskKey) {
                selectedPosition = index
            }
        }
        val list = downloadCompleteTasks
        val size = list.size
        // Returns when the task is not in the completed list.
        if (selectedPosition < 0 || size <= selectedPosition) {
            return
        }
        EventTracker.getInstance()
            .logEventPairs(
                "download_manager_action",
                "from", "download_manager",
                "act", "play"
            )
        // The play event is already logged at this point, even if there is no current activity and
        // playback is skipped. Playback gets the whole completed list, starting at the found
        // index.
        val activity = ActivityStack.getInstance().currentActivity ?: return
        // Delegate to PlayerHelper
        PlayerHelper.playDownloadTasks(
            context = activity,
            taskInfo = list,
            index = selectedPosition,
            view = ivCover,
            subtitle = activity.resources.getString(R.string.download_play_title)
        )
    }

    companion object {

    }
}
