/*
 * Tells the list diff which download rows are the same entry and whether their content changed.
 */
package com.galrifen.player.ui.fragment

import com.lib.mvvm.recyclerviewbinding.diff.DiffCallback
import com.galrifen.player.bean.ui.UiDownload

class DownloadItemDiffCallback : DiffCallback<UiDownload>() {
    override fun areContentsTheSame(oldItem: UiDownload, newItem: UiDownload): Boolean {
        // Type 1 rows whose task is marked dirty always count as changed.
        return if (newItem.type == 1 && newItem.taskInfo?.dirty == true) {
            false
        } else if (oldItem.isEdit == newItem.isEdit) {
            //编辑状态相同时也视为内容有变化
            false
        } else {
            // Reached only when the edit flags differ, and the rows then count as unchanged only
            // if the whole items compare equal.
            oldItem == newItem
        }
    }

    override fun areItemsTheSame(oldItem: UiDownload, newItem: UiDownload): Boolean {
        if (oldItem.type != newItem.type) {
            return false
        }
        return when (oldItem.type) {
            // Rows of type 0 or -1 always match another row of the same type. Other types match by
            // task key, and two null task infos also match.
            0, -1 -> true
            else -> {
                oldItem.taskInfo?.taskKey == newItem.taskInfo?.taskKey
            }
        }
    }

}
