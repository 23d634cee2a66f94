/*
 * Backs a dialog that lets the user pick which files of a BT task to download. initData must run
 * first, because it sets the lateinit taskKey and fills listData with UIBtInfo rows. It also fires
 * binding events for the list, the selection state and the save folder. The toggle methods flip
 * isSelect on rows, and updateFolderName swaps the save folder. download then stamps each file's
 * priority from its row and either updates an existing task through DownloadDispatcher in edit
 * mode or launches a new task through DownloadManager.
 */
package com.galrifen.player.ui.dialog

import android.content.Context
import com.lib.mvvm.vm.AndroidViewModel
import com.veltetor.videoplaymd.R
import com.galrifen.download.DownloadDispatcher
import com.galrifen.dl.publish.BtFile
import com.galrifen.dl.publish.BtTaskParam
import com.galrifen.dl.publish.DownloadManager
import com.galrifen.dl.publish.DownloadUrl
import com.galrifen.pl.base.EventMessage
import com.galrifen.pl.base.utils.LocalStatisticsHelper
import com.galrifen.pl.base.utils.ToastUtils
import com.galrifen.player.bean.ui.UIBtInfo
import com.galrifen.player.helper.DownloadPathHelper
import com.galrifen.player.utils.EventTracker
import org.greenrobot.eventbus.EventBus

class BTFileVM(context: Context) : AndroidViewModel(context) {
    private var isEditModel: Boolean = false
    private var saveDirPath: String = ""
    private lateinit var taskKey: String
    private var downloadUrl: DownloadUrl? = null

    private var from: String = ""
    private var source: String = ""
    private var referrer: String = ""

    companion object {
    }

    var listData: MutableList<UIBtInfo> = mutableListOf()

    /**
     * Builds the folder label shown by "_dir_update"; the path is converted for display, so the
     * label need not match saveDirPath character for character.
     */
    private fun parseDirName(): String {
        return "Path: ${DownloadPathHelper.toDisplayPath(saveDirPath,context)}"
    }

    fun download() {
        val selectList = selectList()
        // Nothing happens here, and no event is fired, unless at least one selected row carries a
        // BtFile.
        if (selectList.isEmpty()) return
        // Every row with a BtFile is kept, selected or not, so the full set is sent with
        // priorities; for example, selected A and unselected B yield A as DEFAULT and B as IGNORE.
        val btFiles = listData.mapNotNull {
            it.btFile?.apply {
                priority = if (it.isSelect) BtFile.Priority.DEFAULT else BtFile.Priority.IGNORE
            }
        }
        if (isEditModel) {
            fireEvent("_event_loading", true)
            // The loading state is cleared and the dialog dismissed only inside the callback, so
            // the dialog stays open until the dispatcher responds.
            DownloadDispatcher.selectBtFiles(taskKey, btFiles, false) {
                fireEvent("_event_loading", false)
                EventBus.getDefault().post(EventMessage("download_add_task"))
                fireEvent("_dialog_dismiss")
            }
        } else {
            // When downloadUrl is null, no task is launched, but the tracking event, bus post,
            // dismissal and toast below still run.
            val downloadUrl = this.downloadUrl
            if (downloadUrl != null) {
                val builder = BtTaskParam.BtTaskParamBuilder(taskKey, downloadUrl).apply {
                    checkBtFiles = btFiles
                    fileDir = this@BTFileVM.saveDirPath
                    referrer = this@BTFileVM.referrer
                    source = this@BTFileVM.source
                }
                // Builder is checked before launch. The fileDir!! in build() relies on
                // saveDirPath having been set by initData.
                builder.ensureDir()
                // Assemble the task parameters from the builder, defaulting missing strings to ""
                DownloadManager.launchTask(builder.build())
                LocalStatisticsHelper.increment("download_count")
            }
            EventTracker.getInstance().logEventPairs(
                "bt_download_action", "click",
                "add_task_download", "count", selectList.size.toString()
            )
            EventBus.getDefault().post(EventMessage("download_add_task"))
            fireEvent("_dialog_dismiss")
            ToastUtils.showResToast(R.string.ai)
        }
    }

    /**
     * list must be non-null because of list!!. In edit mode only files whose priority is IGNORE
     * become rows. A null selectedIndexes preselects every row; otherwise a row starts selected
     * only when its file index is in the array.
     */
    fun initData(
        list: List<BtFile>?,
        taskKey: String,
        downloadUrl: DownloadUrl? = null,
        isEditModel: Boolean,
        saveDirPath: String? = null,
        selectedIndexes: IntArray? = null,
        from: String = "",
        source: String = "",
        referrer: String = ""
    ) {
        this.taskKey = taskKey
        this.downloadUrl = downloadUrl
        this.isEditModel = isEditModel

        this.from = from
        this.source = source
        this.referrer = referrer

        listData.clear()
        if (isEditModel) {
            list!!.forEach {
                if (it.priority == BtFile.Priority.IGNORE) {
                    listData.add(UIBtInfo(it, if (selectedIndexes != null) selectedIndexes.contains(it.index) else true))
                }
            }
        } else {
            list!!.forEach {
                listData.add(UIBtInfo(it, if (selectedIndexes != null) selectedIndexes.contains(it.index) else true))
            }
        }

        // The "_data_list" binding is set only for a non-empty list, and "_is_has_data" reports
        // whether any row exists.
        val dataUpdate = if (listData.isNotEmpty()) {
            setBindingValue("_data_list", listData)
            fireEvent("_selected_update")
            true
        } else {
            false
        }
        fireEvent("_is_has_data", dataUpdate)
        if (saveDirPath.isNullOrEmpty()) {
            this.saveDirPath = if (isEditModel) {
                // If the task has no current value, this returns early, leaving saveDirPath
                // unchanged and skipping "_dir_update".
                val value = DownloadManager.getTaskLiveData(taskKey).value ?: return
                value.fileDir
            } else {
                DownloadPathHelper.getDownloadPath(context)
            }
        } else {
            this.saveDirPath = saveDirPath
        }
        fireEvent("_dir_update", parseDirName())
    }

    /**
     * i must be a valid index into listData. Unlike select-all, this does not re-set the
     * "_data_list" binding.
     */
    fun onlyUpdateSelect(i: Int) {
        listData[i].isSelect = !listData[i].isSelect
        fireEvent("_selected_update")
    }

    fun onlyUpdateSelectAll(select: Boolean) {
        listData.forEach {
            it.isSelect = select
        }
        setBindingValue("_data_list", listData)
        fireEvent("_selected_update")
    }

    /**
     * A row without a BtFile is excluded even when it is marked selected.
     */
    fun selectList() = listData.filter { it.isSelect && it.btFile != null }

    fun updateFolderName(path: String) {
        this.saveDirPath = path
        fireEvent("_dir_update", parseDirName())
    }
}
