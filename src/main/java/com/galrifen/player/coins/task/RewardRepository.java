/*
 * Source of reward task groups; it can say whether a task can be claimed, give its progress, and
 * report its status using a Context.
 */
package com.galrifen.player.coins.task;

import android.content.Context;

import com.galrifen.player.coins.bean.TaskGroup;
import com.galrifen.player.coins.bean.TaskDetail;

import java.util.List;

public interface RewardRepository {
   boolean canClaim(TaskDetail task);

   List<TaskGroup> getRewards();

   int getProgress(TaskDetail task);

   void reportStatus(Context context, TaskDetail task);
}
