/*
 * Recomputes a task's progress through getProgress and saves it through saveStatus, as a function
 * value.
 */
package com.galrifen.player.coins.manager

import com.galrifen.player.coins.bean.TaskDetail
import com.galrifen.player.coins.util.CoinsUtils

object TaskStatusRefresher : Function1<TaskDetail, Unit> {
    override fun invoke(task: TaskDetail) {
        task.progress = CoinsUtils.getTask().getProgress(task)
        CoinsUtils.saveStatus(task)
    }
}
