package com.galrifen.player.common.alpha;

import com.galrifen.player.common.init.TaskConstants;

/**
 * A named start-up task; the flag says whether it must run on the main thread.
 */
public abstract class BaseTask implements Runnable {

    protected final String name;
    protected final boolean runOnMainThread;

    public BaseTask(String name, boolean runOnMainThread) {
        this.name = name;
        this.runOnMainThread = runOnMainThread;
    }

    public int getExecutePriority() {
        return TaskConstants.DEFAULT_PRIORITY;
    }
}
