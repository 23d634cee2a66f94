/*
 * Pairs one TaskTitle with the TaskDetail list that belongs to it.
 */
package com.galrifen.player.coins.bean

data class TaskGroup(
    val taskTitle: TaskTitle, // 任务标题
    val taskList: List<TaskDetail> // 任务列表
)
