/*
 * Builds a BTFileDialog from the check result's BT file list and task key plus the parent's task
 * and item, then shows it on the given activity.
 */
package com.galrifen.player.utils.ext

import android.app.Activity
import androidx.appcompat.app.AppCompatActivity
import com.galrifen.dl.publish.CheckResult
import com.galrifen.player.ui.dialog.BTFileDialog

fun showBtFileDialog(parent: AddTaskCoroutine, task: CheckResult, activity: Activity) {
    val btFileDialog = BTFileDialog(
        task.btFileList,
        task.taskKey,
        parent.task,
        false,
        parent.item
    )
    // The activity must be an AppCompatActivity or the cast throws.
    with(activity as AppCompatActivity) {
        btFileDialog.show(this.supportFragmentManager, "btFileDialog")
    }
}
