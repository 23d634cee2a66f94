package com.galrifen.download;

import com.galrifen.dl.publish.BtFile;
import com.galrifen.dl.publish.TaskInfo;

/**
 * 下载事件监听器。
 */
public interface TaskInfoChangeListener {

    /**
     * 任务信息变更事件。
     *
     * @param taskInfo 任务信息对象
     */
    void onTaskUpdated(TaskInfo taskInfo);

    /**
     * 任务状态变更事件。
     *
     * @param taskKey 任务标识
     * @param finished 是否已结束
     */
    void onStateChanged(String taskKey, boolean finished);

    /**
     * 当前下载任务的文件列表发生变化。
     *
     * @param taskKey 任务标识
     * @param file 发生变化了的文件对象
     */
    void onFileAdded(String taskKey, BtFile file);
}
