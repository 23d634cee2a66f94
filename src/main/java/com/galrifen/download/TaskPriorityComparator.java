/*
 * Orders TaskInfo objects by asking DownloadDispatcher whether each state counts as running.
 * Running tasks come first, newest created first, and the rest follow by most recent update.
 */
package com.galrifen.download;

import com.galrifen.dl.publish.TaskInfo;

import java.util.Comparator;

/**
 * 任务优先级比较器。可运行态的任务排在前面。
 */
public final class TaskPriorityComparator<T> implements Comparator {

    public static final TaskPriorityComparator INSTANCE = new TaskPriorityComparator<>();

    @Override
    public int compare(Object o1, Object o2) {
        TaskInfo task1 = (TaskInfo)o1;
        TaskInfo task2 = (TaskInfo)o2;
        // Example: two running tasks created at 100 and 200 give Long.compare(200, 100) = 1, so
        // the later-created task sorts first.
        if (DownloadDispatcher.INSTANCE.isRunningStatus(task1.getState())
                && DownloadDispatcher.INSTANCE.isRunningStatus(task2.getState())) {
            //如果两个都是可运行态，则按照任务创建时间排序，后创建的排前面
            return Long.compare(task2.getCreateTime(), task1.getCreateTime());
        } else if (DownloadDispatcher.INSTANCE.isRunningStatus(task1.getState())) {
            //如果task1是可运行态，则task1排在前面。
            return -1;
        } else if (DownloadDispatcher.INSTANCE.isRunningStatus(task2.getState())) {
            //上面的逻辑未命中，如果task2是可运行态，则task2排在前面。
            return 1;
        } else {
            //如果都不是可运行态，则按照任务修改时间排序，后修改的排前面
            return Long.compare(task2.getUpdateTime(), task1.getUpdateTime());
        }
    }
}
