/*
 * Exposes the process-wide task pool from TaskThreadPool, building it on first class load unless
 * it is already set.
 */
package com.galrifen.bpl.common.task;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class TaskExecutors {
  public static final ExecutorService executor;

  static {
    ExecutorService pool;
    // The shared pool is created lazily and reused once it exists.
    synchronized (TaskThreadPool.class) {
      if (TaskThreadPool.executor == null) {
        // Threads beyond the core size stop after one idle second.
        TaskThreadPool.executor = new ThreadPoolExecutor(
            TaskThreadPool.maxPoolSize,
            100,
            1, TimeUnit.SECONDS,
            TaskThreadPool.workQueue,
            new TaskThreadPool.NamedThreadFactory(),
            new ThreadPoolExecutor.DiscardOldestPolicy());
      }
      pool = TaskThreadPool.executor;
    }
    executor = pool;
  }
}
