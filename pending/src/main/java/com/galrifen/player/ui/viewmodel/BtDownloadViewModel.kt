/*
 * Backs a screen listing the files of one BT download task, keyed by taskKey, with an edit mode
 * for selecting and removing files. observeListData must run after taskKey is set. Each emission
 * of the task's file list goes through updateListView, which rebuilds dataList and pushes it to
 * the binding. Selection is kept in two places that stay in step: selectTaskIndexList holds file
 * indexes, and each UIBtInfo holds isSelect, so a rebuilt list restores its ticks from the index
 * list. delete either ignores the selected files or removes the whole task, depending on what is
 * left.
 */
package com.galrifen.player.ui.viewmodel

import android.app.Activity
import android.content.Context
import androidx.lifecycle.LifecycleOwner
import androidx.navigation.NavController
import com.didiglobal.booster.instrument.sharedpreferences.io.isDownloaded
import com.lib.mvvm.recyclerviewbinding.diff.DiffListHolder
import com.lib.mvvm.vm.AndroidViewModel
import com.galrifen.download.DownloadDispatcher
import com.galrifen.dl.publish.BtFile
import com.galrifen.dl.publish.DownloadManager
import com.galrifen.dl.publish.TaskInfo
import com.galrifen.player.bean.ui.UIBtInfo
import com.galrifen.player.ui.dialog.DeleteTaskInfoDialog

class BtDownloadViewModel(context: Context) : AndroidViewModel(context) {
    var taskKey: String = ""
    lateinit var dataList: List<UIBtInfo>
    var isEdit = false
    var taskInfo: TaskInfo? = null
    /**
     * These are file indexes from BtFile.getIndex(), not list positions, so they survive each
     * rebuild of dataList.
     */
    var selectTaskIndexList: MutableList<Int> = mutableListOf()
    var from = ""

    init {
        dataList = listOf()
    }

    fun taskCount(): Int {
        return dataList.size
    }

    fun downloadFinishCount(): Int {
        return dataList.filter {
            it.btFile?.isDownloaded() == true
        }.size
    }

    fun selectCount(): Int {
        return selectTaskIndexList.size
    }

    fun observeListData(owner: LifecycleOwner) {
        // Fetched once here; later list emissions do not refresh taskInfo.
        taskInfo = DownloadManager.instance.getTask(taskKey)
        DownloadDispatcher.instance.getLiveAllBtFiles(taskKey).observe(owner) {
            updateListView(it)
        }
    }

    fun updateListView(fileList: List<BtFile>?) {
        val list = ArrayList<UIBtInfo>()
        fileList?.forEach {
            // Files set to IGNORE are hidden, which is how delete drops files from this list
            // without deleting the task.
            if (it.priority != BtFile.Priority.IGNORE) {
                list.add(
                    UIBtInfo(
                        it,
                        selectTaskIndexList.contains(it.getIndex())
                    )
                )
            }
        }
        dataList = list
        setBindingValue("_download_list_data", DiffListHolder(dataList))
        fireEvent("_event_finish_num")
    }

    fun selectTask(index: Int, refresh: Boolean = true) {
        var select = false
        // Toggles by membership: if index 3 is already selected, it is removed and its row
        // unticked; otherwise it is added and ticked.
        if (selectTaskIndexList.contains(index)) {
            select = false
            selectTaskIndexList.remove(index)
        }else{
            select = true
            selectTaskIndexList.add(index)
        }
        dataList.forEach {
            if (it.btFile?.getIndex() == index) {
                it.isSelect = select
            }
        }
        if(refresh)setBindingValue("_download_list_data", dataList)
        fireEvent("_event_select_update")
    }

    fun edit() {
        isEdit = true
        fireEvent("_event_edit_status")
        setBindingValue("_download_list_data",  dataList)
    }

    fun exitEdit() {
        isEdit = false
        selectTaskIndexList.clear()
        fireEvent("_event_edit_status")
        dataList.forEach{
            it.isSelect = false
        }
        setBindingValue("_download_list_data",  dataList)
    }

    fun selectAll() {
        if (dataList.isNullOrEmpty()) return
        // The first row decides the direction: if it is ticked, every row is unticked and the
        // index list stays empty.
        val select = !dataList[0].isSelect
        selectTaskIndexList.clear()
        dataList.forEach {
            if (it.btFile != null)
            {
                if(select)
                {
                    selectTaskIndexList.add(it.btFile!!.getIndex())
                }
            }
            it.isSelect = select
        }
        fireEvent("_event_edit_status")
        setBindingValue("_download_list_data",  dataList)
    }

    fun delete(activity: Activity, controller: NavController) {
        var dialog = DeleteTaskInfoDialog(activity, false)
        dialog.setOnDoneListener {
            fireEvent("_event_loading_view", true)
            val priority = BtFile.Priority.IGNORE
            val sFiles: MutableList<BtFile> = java.util.ArrayList()
            for (ignoreFileInfo in dataList) {
                if (ignoreFileInfo.isSelect) {
                    val btFile = ignoreFileInfo.btFile ?: continue
                    // Priority is changed on the shared BtFile before the check below, so that
                    // check already sees these files as IGNORE.
                    btFile.priority = priority
                    sFiles.add(btFile)
                }
            }

            // Keep the task while some files remain, otherwise delete the whole task
            if (dataList.any { it.btFile?.priority != priority }) {
                // Example: with three files and one selected, two are still not ignored, so only
                // the selected file is sent with its new priority.
                DownloadDispatcher.instance.selectBtFiles(taskKey,
                    sFiles, false) {
                    fireEvent("_event_loading_view", false)
                }
                dialog.dismiss()
                exitEdit()
            } else {
                fireEvent("_event_loading_view",true)
                // When every file is selected, the whole task is deleted, and the screen is popped
                // once deletion reports back.
                DownloadManager.instance.deleteTask(taskKey,true) {
                    fireEvent("_event_loading_view", false)
                    dialog.dismiss()
                    controller.popBackStack()
                }
            }
        }
        dialog.setOnCancelListener { }
        dialog.show()
    }

    companion object
}
