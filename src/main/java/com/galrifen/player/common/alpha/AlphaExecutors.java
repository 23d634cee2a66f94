/*
 * Static holder for a thread factory, an executor and the CPU count, which is filled when the
 * class loads.
 */
package com.galrifen.player.common.alpha;

import com.galrifen.player.common.DevModeUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadFactory;

public class AlphaExecutors {

    public static ThreadFactory threadFactory;
    public static ExecutorService executorService;
    public static int cpuCount;

    static {
        DevModeUtils.isDevMode();
        // Read once at class load, so later changes in available processors are not reflected.
        cpuCount = Runtime.getRuntime().availableProcessors();
    }

}
