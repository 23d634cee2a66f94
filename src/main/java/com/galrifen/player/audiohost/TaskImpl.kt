/*
 * Supplies the coin center's task list and marks tasks finished when the app records matching user
 * actions. The init block registers LocalStatisticsHelper callbacks keyed by each task's action
 * name. When a reported value reaches that task's threshold and TaskManager's current list still
 * shows the task at progress 0, it shows a toast and calls TaskManager.reportTaskFinish.
 * getRewards builds a novice group, whose entries are pre-marked from LocalStatDatabase records,
 * and a daily group. reportStatus navigates to the screen where a task can be done. Every task id
 * used must be present in taskTargets and taskActionNames, or the `!!` lookups throw.
 */
package com.galrifen.player.audiohost

import android.content.Context
import androidx.appcompat.app.AppCompatActivity
import com.veltetor.videoplaymd.R
import com.galrifen.bs.CommonEnv
import com.galrifen.localstat.ActionListener
import com.galrifen.localstat.LocalStatDatabase
import com.galrifen.pl.base.utils.LocalStatisticsHelper
import com.galrifen.pl.base.utils.ThreadPoolHolder
import com.galrifen.player.AppConstants
import com.galrifen.player.coins.bean.TaskDetail
import com.galrifen.player.coins.bean.TaskGroup
import com.galrifen.player.coins.bean.TaskTitle
import com.galrifen.player.coins.manager.TaskManager
import com.galrifen.player.coins.task.RewardRepository
import com.galrifen.player.coins.util.CoinsUtils
import com.galrifen.player.coins.util.SpUtils
import com.galrifen.player.helper.SpeedUpDialogHelper
import com.galrifen.player.music.ui.fragment.Mp3ConvertFragment
import com.galrifen.player.transfer.TransferContainerFragment
import com.galrifen.player.ui.fragment.DownloadsFragment
import com.galrifen.player.ui.fragment.MainFragment
import com.galrifen.player.ui.fragment.PrivacyFragment
import com.galrifen.player.utils.ext.getFragment
import com.galrifen.player.utils.ext.navigateSafe
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

/**
 * Implements RewardRepository. All listener registration happens in init, so constructing an
 * instance is what starts completion tracking.
 */
class TaskImpl : RewardRepository {

    /**
     * Ids treated as daily tasks. canClaim and getProgress only test membership here, so any id
     * not listed is handled as a novice task.
     */
    private val dailyTaskKeys = setOf("daily_watch", "daily_listen", "daily_transfer", "daily_hide")
    /**
     * Number per task id. It is passed as the fourth TaskDetail argument and formatted into the
     * completion toast text. For example, novice_task_transfer gives 100 in both places.
     */
    private val taskTargets = mapOf(
        "novice_task_play_video" to 50,
        "novice_task_play_music" to 50,
        "novice_task_download" to 50,
        "novice_task_floating" to 50,
        "novice_task_converter" to 50,
        "novice_task_transfer" to 100,
        "novice_task_hide_file" to 100,
        "daily_watch" to 50,
        "daily_listen" to 50,
        "daily_transfer" to 50,
        "daily_hide" to 50
    )
    /**
     * Maps a task id to the statistics action name used both by its listener and by the database
     * lookup in getTask. Ids may share an action: novice_task_transfer and daily_transfer both use
     * transfer_count, so one recorded transfer can complete both if both are pending.
     */
    private val taskActionNames = mapOf(
        "novice_task_play_video" to "video_count",
        "novice_task_play_music" to "music_count",
        "novice_task_download" to "download_count",
        "novice_task_floating" to "float_play_count",
        "novice_task_converter" to "mp3_convert_count",
        "novice_task_transfer" to "transfer_count",
        "novice_task_hide_file" to "privacy_count",
        "daily_watch" to "video_duration",
        "daily_listen" to "music_duration",
        "daily_transfer" to "transfer_count",
        "daily_hide" to "privacy_count"
    )
    /**
     * Built once on first access and holds novice ids only. getTask hands out these same
     * TaskDetail instances, so progress set on them carries over between getRewards calls. Asking
     * for a daily id here yields null.
     */
    private val detailsLazy = lazy {
        mapOf(
            "novice_task_play_video" to TaskDetail(
                "novice_task_play_video",
                R.drawable.a2h,
                R.string.ac9,
                taskTargets["novice_task_play_video"]!!
            ),
            "novice_task_play_music" to TaskDetail(
                "novice_task_play_music",
                R.drawable.a2g,
                R.string.ac8,
                taskTargets["novice_task_play_music"]!!
            ),
            "novice_task_download" to TaskDetail(
                "novice_task_download",
                R.drawable.a2c,
                R.string.ac4,
                taskTargets["novice_task_download"]!!
            ),
            "novice_task_floating" to TaskDetail(
                "novice_task_floating",
                R.drawable.a2d,
                R.string.ac5,
                taskTargets["novice_task_floating"]!!
            ),
            "novice_task_converter" to TaskDetail(
                "novice_task_converter",
                R.drawable.a2b,
                R.string.ac3,
                taskTargets["novice_task_converter"]!!
            ),
            "novice_task_transfer" to TaskDetail(
                "novice_task_transfer",
                R.drawable.a2i,
                R.string.acb,
                taskTargets["novice_task_transfer"]!!
            ),
            "novice_task_hide_file" to TaskDetail(
                "novice_task_hide_file",
                R.drawable.a2e,
                R.string.ac6,
                taskTargets["novice_task_hide_file"]!!
            )
        )
    }

    /**
     * Each novice task completes on its first recorded action (threshold 1). The daily tasks below
     * use inline listeners with their own thresholds.
     */
    init {
        registerActionListener("novice_task_play_video", 1)
        registerActionListener("novice_task_play_music", 1)
        registerActionListener("novice_task_download", 1)
        registerActionListener("novice_task_floating", 1)
        registerActionListener("novice_task_converter", 1)
        registerActionListener("novice_task_transfer", 1)
        registerActionListener("novice_task_hide_file", 1)
        LocalStatisticsHelper
            .registerCallback(taskActionNames["daily_watch"]!!, object : ActionListener {
                override fun onAction(action: String, value: Long) {
                    // Fires once video_duration reaches 600,000 (10 × 60 × 1000). The
                    // isTaskPending check stops the toast and report whenever the current list is
                    // missing or shows this task with non-zero progress.
                    if (value >= 10 * 60 * 1000) {
                        if (isTaskPending("daily_watch")) {
                            com.didiglobal.booster.instrument.c.logInfo(
                                "TaskImpl", "local action update:" + action
                                        + " : " + value
                            )
                            showCompleteToast("daily_watch")
                            TaskManager.reportTaskFinish("daily_watch")
                        }
                    }
                }
            })
        LocalStatisticsHelper
            .registerCallback(taskActionNames["daily_listen"]!!, object : ActionListener {
                override fun onAction(action: String, value: Long) {
                    // The daily_listen threshold is 1,200,000 (20 × 60 × 1000), double the watch
                    // threshold.
                    if (value >= 20 * 60 * 1000) {
                        if (isTaskPending("daily_listen")) {
                            com.didiglobal.booster.instrument.c.logInfo(
                                "TaskImpl", "local action update:" + action
                                        + " : " + value
                            )
                            showCompleteToast("daily_listen")
                            TaskManager.reportTaskFinish("daily_listen")
                        }
                    }
                }
            })
        LocalStatisticsHelper
            .registerCallback(taskActionNames["daily_hide"]!!, object : ActionListener {
                override fun onAction(action: String, value: Long) {
                    // Any daily_hide value of at least 1 counts, so the first recorded privacy
                    // action qualifies.
                    if (value >= 1) {
                        if (isTaskPending("daily_hide")) {
                            com.didiglobal.booster.instrument.c.logInfo(
                                "TaskImpl", "local action update:" + action
                                        + " : " + value
                            )
                            showCompleteToast("daily_hide")
                            TaskManager.reportTaskFinish("daily_hide")
                        }
                    }
                }
            })
        LocalStatisticsHelper
            .registerCallback(taskActionNames["daily_transfer"]!!, object : ActionListener {
                override fun onAction(action: String, value: Long) {
                    // The same transfer_count event also reaches the novice_task_transfer
                    // listener, and each checks its own pending state.
                    if (value >= 1) {
                        if (isTaskPending("daily_transfer")) {
                            com.didiglobal.booster.instrument.c.logInfo(
                                "TaskImpl", "local action update:" + action
                                        + " : " + value
                            )
                            showCompleteToast("daily_transfer")
                            TaskManager.reportTaskFinish("daily_transfer")
                        }
                    }
                }
            })
    }

    /**
     * Opens the screen where the given task can be performed. If no AppCompatActivity comes back
     * from the context, or no nav controller is found in a branch, the method returns without
     * navigating. Ids not matched below do nothing.
     */
    override fun reportStatus(context: Context, task: TaskDetail) {
        val activity =
            com.didiglobal.booster.instrument.sharedpreferences.io.b.getAppCompatActivity(context) ?: return
        when (task.id) {
            "daily_watch", "novice_task_play_video" -> {
                // Video tasks go to home page index 0.
                openMainPage(activity, 0)
            }
            "daily_listen", "novice_task_play_music" -> {
                // Music tasks use AppConstants.homePageIndex as the home page index.
                openMainPage(activity, AppConstants.homePageIndex)
            }
            "daily_transfer", "novice_task_transfer" -> {
                val navController = com.didiglobal.booster.instrument.sharedpreferences.io.b.getNavController(activity) ?: return
                navController.navigateSafe(
                    R.id.action_transfer_container,
                    TransferContainerFragment.createArgs()
                )
            }
            "novice_task_hide_file" -> {
                val navController = com.didiglobal.booster.instrument.sharedpreferences.io.b.getNavController(activity) ?: return
                // Passes "coin_center" as the entry source, the same tag the download and
                // converter arguments carry.
                PrivacyFragment.navigateToPrivacy(
                    activity,
                    navController,
                    "coin_center"
                )
            }
            "daily_hide" -> {
                val navController = com.didiglobal.booster.instrument.sharedpreferences.io.b.getNavController(activity) ?: return
                navController.navigateSafe(R.id.action_privacy)
            }
            "novice_task_download" -> {
                val navController = com.didiglobal.booster.instrument.sharedpreferences.io.b.getNavController(activity) ?: return
                // The bundle records that the downloads screen was opened from the coin center.
                val bundle = DownloadsFragment.createArguments("coin_center")
                navController.navigateSafe(R.id.action_downloads, bundle)
            }
            "novice_task_converter" -> {
                val navController = com.didiglobal.booster.instrument.sharedpreferences.io.b.getNavController(activity) ?: return
                val bundle = Mp3ConvertFragment.createArguments("coin_center")
                navController.navigateSafe(R.id.action_mp3_convert, bundle)
            }
            "novice_task_floating" -> {
                // Shares the video tasks' destination, page 0 of the main screen.
                openMainPage(activity, 0)
            }
        }
    }

    /**
     * Only daily tasks are claimable. Every novice id returns false.
     */
    override fun canClaim(task: TaskDetail): Boolean {
        return dailyTaskKeys.contains(task.id)
    }

    /**
     * Called on each refresh. Novice entries come from getTask, which blocks for one database
     * query per entry, seven in all. Daily entries are new objects each call, so they start with
     * whatever progress TaskDetail defaults to.
     */
    override fun getRewards(): List<TaskGroup> {
        return listOf(
            TaskGroup(
                TaskTitle(R.drawable.a2f, R.string.a_k),
                mutableListOf<TaskDetail>().apply {
                    // The insertion order here is the order the novice tasks are listed in the
                    // group.
                    add(getTask("novice_task_play_video"))
                    add(getTask("novice_task_play_music"))
                    add(getTask("novice_task_download"))
                    add(getTask("novice_task_floating"))
                    add(getTask("novice_task_converter"))
                    add(getTask("novice_task_transfer"))
                    add(getTask("novice_task_hide_file"))
                }
            ),
            TaskGroup(
                TaskTitle(R.drawable.a0r, R.string.a7c),
                listOf(
                    TaskDetail("daily_watch", R.drawable.a0t, R.string.a7e, taskTargets["daily_watch"]!!),
                    TaskDetail("daily_listen", R.drawable.a0q, R.string.a7b, taskTargets["daily_listen"]!!),
                    TaskDetail("daily_transfer", R.drawable.a0s, R.string.a7d, taskTargets["daily_transfer"]!!),
                    TaskDetail("daily_hide", R.drawable.a0p, R.string.a7a, taskTargets["daily_hide"]!!)
                )
            )
        )
    }

    /**
     * Returns 2 for daily ids and 3 for everything else, whatever the task's own progress field
     * holds.
     */
    override fun getProgress(task: TaskDetail): Int {
        return if (dailyTaskKeys.contains(task.id)) 2 else 3
    }

    private fun getTask(id: String): TaskDetail {
        // Throws for any id missing from detailsLazy, which includes all daily ids.
        val task = detailsLazy.value[id]!!
        // Marks the task when its action has already been recorded
        runBlocking {
            // runBlocking makes the calling thread wait while the query runs on the shared
            // executor, so getTask returns only after progress has been checked.
            withContext(ThreadPoolHolder.getExecutor().asCoroutineDispatcher()) {
                val record = LocalStatDatabase.db.actionRecordDao()
                    .findByAction(taskActionNames[id]!!)
                // A missing record counts as zero. For example, a stored value of 3 sets progress
                // to 1, while no record leaves progress unchanged.
                val completedCount = record?.value ?: 0L
                // Progress is only ever raised to 1 here, never reset to 0, because the instance
                // is shared through detailsLazy.
                if (completedCount > 0) {
                    task.progress = 1
                }
            }
        }
        return task
    }

    /**
     * A task is pending only when TaskManager's current list contains a TaskDetail with this id
     * and progress 0. A null list, an empty list, an absent id, or entries of other types all give
     * false.
     */
    private fun isTaskPending(taskId: String): Boolean {
        val allTasks: List<*>? = TaskManager.allTaskList.getValue()
        if (allTasks != null) {
            if (!allTasks.isEmpty()) {
                val taskList: List<*> = allTasks
                for (taskItem in taskList) {
                    if (taskItem is TaskDetail) {
                        if (taskItem.id == taskId && taskItem.progress == 0) {
                            return true
                        }
                    }
                }
            }
        }
        return false
    }

    /**
     * The parameter receives a task id, not an action name. It is used as the key into
     * taskActionNames and is passed to the pending check, toast and finish report.
     */
    private fun registerActionListener(
        actionName: String,
        threshold: Long
    ) {
        LocalStatisticsHelper.registerCallback(
            taskActionNames[actionName]!!,
            object : ActionListener {
                override fun onAction(action: String, value: Long) {
                    // The threshold is compared with the value delivered by the callback. With
                    // threshold 1, the first non-zero report is enough.
                    if (value >= threshold) {
                        if (isTaskPending(actionName)) {
                            com.didiglobal.booster.instrument.c.logInfo(
                                "TaskImpl",
                                "local action update:$action : $value"
                            )
                            showCompleteToast(actionName)
                            TaskManager.reportTaskFinish(actionName)
                        }
                    }
                }
            }
        )
    }

    private fun showCompleteToast(taskId: String) {
        // The stored time defaults to 0L. The toast appears only when CoinsUtils.isSameDay accepts
        // the stored time, so completions reported on other days skip the toast but still get
        // reported by the caller.
        val enterTaskTime =
            SpUtils.getFromSp("enter_task_page_time", 0L) as Long
        if (CoinsUtils.isSameDay(enterTaskTime)) {
            val format =
                CommonEnv.getContext().getString(R.string.ad3)
            // Fills the format string with this task's taskTargets entry. For daily_hide that is
            // 50.
            val message = String.format(format, taskTargets[taskId])
            // MainScope dispatches on the main thread, so the toast is shown there even when the
            // listener fires on another thread.
            MainScope().launch {
                SpeedUpDialogHelper
                    .showIconToast(
                        CommonEnv.getContext(),
                        message,
                        R.drawable.tt
                    )
            }
        }
    }

    /**
     * Pops back to home when a nav controller exists. The page switch on MainFragment runs either
     * way, provided the fragment is found in the activity.
     */
    private fun openMainPage(activity: AppCompatActivity, homePageIndex: Int) {
        val navController = com.didiglobal.booster.instrument.sharedpreferences.io.b.getNavController(activity)
        if (navController != null) {
            navController.navigateSafe(R.id.action_pop_to_home)
        }
        val mainFragment = activity.getFragment(MainFragment::class.java)
        mainFragment?.changePage(homePageIndex)
    }
}
