/*
 * Keeps the daily check-in streak in shared preferences and hands task rewards and selections on
 * to the task and coin managers. The streak lives in two keys, last_check_in_time and
 * check_in_day_count, which getCheckInDay reads and checkIn overwrites. Task list updates reach
 * the fragment through the task_list_data binding key.
 */
package com.galrifen.player.coins.page.task

import android.content.Context
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import com.lib.mvvm.vm.AndroidViewModel
import com.galrifen.base.utils.showToastText
import com.galrifen.player.coins.bean.TaskDetail
import com.galrifen.player.coins.manager.CoinManager
import com.galrifen.player.coins.manager.TaskManager
import com.galrifen.player.coins.manager.TaskStatusRefresher
import com.galrifen.player.coins.util.CoinsUtils
import com.galrifen.player.common.init.CommonUtils
import com.galrifen.player.coins.util.SpUtils

class TaskViewModel(context: Context) : AndroidViewModel(context) {
    /**
     * Reward per streak day, picked by count % 7: count 0 gives 50, count 3 gives 80, count 7
     * wraps back to 50.
     */
    private val checkInRewardList = listOf(50, 100, 150, 80, 100, 150, 200)

    /**
     * 是否可以签到
     */
    fun canCheckIn(): Boolean {
        val savedTime = SpUtils.getFromSp("last_check_in_time", -1L)
        // True unless isSameDayOrNow judges the saved check-in time to be today.
        return !CommonUtils.isSameDayOrNow(savedTime, 0L, 1)
    }

    /**
     * 签到
     */
    fun checkIn() {
        // getCheckInDay runs before today's time is saved, so a streak broken by skipped days
        // reads 0.
        getCheckInDay().let { count ->
            SpUtils.saveToSp("last_check_in_time", CoinManager.getServerTime())
            SpUtils.saveToSp("check_in_day_count", count + 1)
            CoinManager.addCoins(
                checkInRewardList[count % checkInRewardList.size],
                "check_in"
            )
        }
    }

    /**
     * 领取奖励
     */
    fun collectReward(task: TaskDetail) {
        TaskManager.updateTask(task.id, TaskStatusRefresher)
        CoinManager.addCoins(task.coinsReward, "task")
    }

    // Moves the last check-in time back by one day
    fun forwardSignIn() {
        val newTime = SpUtils.getFromSp("last_check_in_time", -1L)
            .takeIf { it > 0 } ?: return
        val oldTime = newTime - 86400000L
        SpUtils.saveToSp("last_check_in_time", oldTime)
        showToastText(context, "record time change")
    }

    fun observerTaskList(owner: LifecycleOwner) {
        TaskManager.allTaskList.observe(owner, Observer { list ->
            setBindingValue("task_list_data", list)
        })
    }

    fun onTaskSelect(context: Context, task: TaskDetail) {
        CoinsUtils.getTask().reportStatus(context, task)
        // Adds the task id to the shared taskIds collection in TaskManager.
        TaskManager.taskIds.add(task.id)
    }

    /**
     * 连续签到天数
     */
    fun getCheckInDay(): Int {
        val checkInDay = SpUtils.getFromSp("check_in_day_count", 0)
        val date = SpUtils.getFromSp("last_check_in_time", -1L)
        val dateYesterDay = (CoinManager.getServerTime() - 86400000L)
        // The streak counts only if the last check-in was today or yesterday: a count of 3 from
        // yesterday returns 3, from two days ago returns 0.
        if (CommonUtils.isSameDayOrNow(date, 0L, 1) || CoinsUtils.isSameDay(date, dateYesterDay)) {
            return checkInDay
        }
        return 0
    }

    fun getInviteCount() = CoinManager.inviteCount

    companion object {
    }

}
