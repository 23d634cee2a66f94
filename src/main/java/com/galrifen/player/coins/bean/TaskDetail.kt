/*
 * Describes one coin task by id, icon, title and reward. The mutable progress and completed fields
 * sit outside equals and hashCode.
 */
package com.galrifen.player.coins.bean

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

data class TaskDetail(
    val id: String,                  // 任务id
    @DrawableRes val iconRes: Int,   // 任务图标
    @StringRes val titleRes: Int,    // 任务标题名
    val coinsReward: Int,            // 完成任务后的金币奖励数量
) {
    var progress: Int = 0            // 多次任务目前进度
    var completed = false            // 是否完成了
}
