/*
 * Mirrors each LiveData emission into one of the view model's two task lists, chosen by type, and
 * then rebuilds the combined display list.
 */
package com.galrifen.player.ui.viewmodel

import androidx.lifecycle.Observer
import com.galrifen.dl.publish.TaskInfo

class DownloadDataObserver(
    private val type: Int,
    private val viewModel: DownloadViewModel
) : Observer<List<TaskInfo>> {
    override fun onChanged(list: List<TaskInfo>) {
        // Type 0 fills downloadingTasks and type 1 fills downloadCompleteTasks; any other type
        // throws.
        when (type) {
            0 -> {
                viewModel.downloadingTasks.clear()
                viewModel.downloadingTasks.addAll(list)
            }
            1 -> {
                viewModel.downloadCompleteTasks.clear()
                viewModel.downloadCompleteTasks.addAll(list)
            }
            else -> throw NullPointerException()
        }
        viewModel.buildUIDownload()
    }
}
