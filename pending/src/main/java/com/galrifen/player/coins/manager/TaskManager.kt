package com.galrifen.player.coins.manager

import androidx.arch.core.util.Function
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.map
import com.veltetor.videoplaymd.R
import com.galrifen.player.coins.bean.TaskDetail
import com.galrifen.player.coins.bean.TaskGroup
import com.galrifen.player.coins.bean.TaskTitle
import com.galrifen.player.coins.util.CoinsUtils
import com.galrifen.player.coins.util.SpUtils

object TaskManager {

    private val allTasks: MutableLiveData<List<TaskGroup>> by lazy(TaskGroupsFactory)

    private object TaskGroupsFactory : Function0<MutableLiveData<List<TaskGroup>>> {
        override fun invoke(): MutableLiveData<List<TaskGroup>> {
            // Real groups come first. The fixed user group is always appended last.
            val tasks = buildList {
                val userTaskGroup = TaskGroup(
                    TaskTitle(
                        R.drawable.a1l,
                        R.string.a8p
                    ),
                    listOf(
                        TaskDetail(
                            "game_task_earn_coins",
                            R.drawable.a1i,
                            R.string.ac_,
                            100
                        ),
                        TaskDetail(
                            "game_task_earn_life",
                            R.drawable.a1j,
                            R.string.aca,
                            5
                        ),
                        TaskDetail(
                            "game_task_invite_friend",
                            R.drawable.a1k,
                            R.string.ac7,
                            1000
                        )
                    )
                )
                val realTaskGroup = CoinsUtils.getTask().getRewards()
                realTaskGroup.forEach { taskGroup ->
                    taskGroup.taskList.forEach {
                        // A task is replaced by its stored status when it has no progress yet or
                        // its stored status is 3, so hidden tasks stay hidden.
                        if (it.progress == 0
                            || CoinsUtils.getStatus(it) == 3
                        ) {
                            it.progress = CoinsUtils.getStatus(it)
                        }
                    }
                }

                addAll(realTaskGroup)
                add(userTaskGroup)
            }

            return MutableLiveData<List<TaskGroup>>().apply { value = tasks }
        }
    }

    /**
     * Reading getAllTasks() here forces the lazy list, so allTasks must be declared above this
     * line.
     */
    val allTaskList: LiveData<List<Any>> = getAllTasks().map { TaskGroupUpdater.apply(it) }

    val completedTasks: LiveData<List<TaskDetail>> = allTaskList.map { CompletedTaskFilter.apply(it) }

    val taskIds = mutableSetOf<String>()

    fun reportTaskFinish(taskId: String) {
        // An id found in taskIds reports "task_finish"; any other id reports "auto_finish".
        val taskType = if (taskIds.contains(taskId)) {
            "task_finish"
        } else {
            "auto_finish"
        }
        CoinsUtils.reportCoinsAction(
            "object" to "task_center",
            "act" to "task_suc",
            "page" to taskId,
            "type" to taskType
        )

        // Progress 1 is what completedTasks selects.
        updateTask(taskId) { it.progress = 1; CoinsUtils.saveStatus(it) }
    }

    fun getAllTasks(): MutableLiveData<List<TaskGroup>> {
        return allTasks
    }

    /**
     * Returns silently if no list is set. The action runs on the first match in each group, so an
     * id shared across groups changes in every group.
     */
    fun updateTask(taskId: String, action: (TaskDetail) -> Unit) {
        val groups = getAllTasks().value ?: return
        groups.forEach { taskGroup ->
            taskGroup.taskList.firstOrNull {
                it.id == taskId
            }?.apply {
                action(this)
            }
        }
        // The same list, mutated in place, is posted again so the mapped LiveData re-run.
        getAllTasks().postValue(groups)
    }

    private object TaskGroupUpdater : Function<List<TaskGroup>, List<Any>> {
        /**
         * Has side effects: it resets stale daily statuses and rewrites each task's completed
         * flag.
         */
        override fun apply(groupList: List<TaskGroup>): List<Any> {
            return buildList {
                groupList.forEach { group ->
                    val taskList = group.taskList.filter {
                        it.progress != 3
                    }.takeIf {
                        it.isNotEmpty()
                    } ?: return@forEach

                    taskList.forEach {
                        if (CoinsUtils.getTask().canClaim(it)) {
                            // The default of -1 fails the check below, so tasks never saved are
                            // not reset.
                            val changeTime = SpUtils.getFromSp("${it.id}_status_change_time", -1L) as Long

                            // status was changed on an earlier day: reset it
                            if (changeTime > 0 && !CoinsUtils.isSameDay(changeTime)) {
                                // Reset happens before ordering, so the task moves into the
                                // progress-0 rows.
                                it.progress = 0

                                CoinsUtils.saveStatus(it)
                            }
                        }

                        it.completed = false
                    }

                    // Each group is ordered as title, then progress 1, then 0, then 2. For
                    // example, tasks [0,2,1] become title, 1, 0, 2.
                    val groupItems = mutableListOf<Any>(group.taskTitle)
                    groupItems.addAll(taskList.filter {
                        it.progress == 1
                    })

                    groupItems.addAll(taskList.filter {
                        it.progress == 0
                    })

                    groupItems.addAll(taskList.filter {
                        it.progress == 2
                    })

                    // Only a group's final row is marked completed. The safe cast leaves the title
                    // alone when no task row remains.
                    groupItems.lastOrNull()?.apply {
                        (this as? TaskDetail)?.completed = true
                    }

                    addAll(groupItems)
                }
            }
        }
    }

    private object CompletedTaskFilter : Function<List<Any>, List<TaskDetail>> {
        override fun apply(taskList: List<Any>): List<TaskDetail> {
            return taskList.filterIsInstance<TaskDetail>()
                .filter { it.progress == 1 }
        }
    }
}
