/*
 * Holds the settings and thread factory for the shared task pool: a core size of one more than the
 * processor count, one unbounded FIFO work queue, and a static executor that TaskExecutors fills.
 * NamedThreadFactory makes non-daemon, normal-priority threads whose names count both within each
 * factory and across all factories.
 */
package com.galrifen.bpl.common.task;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class TaskThreadPool {
  public static final int cpuCount = Runtime.getRuntime().availableProcessors();
  /**
   * On a 4-core device this is 5.
   */
  public static final int maxPoolSize = cpuCount + 1;
  public static ExecutorService executor;

  /**
   * Unbounded, so the queue accepts every task handed to it.
   */
  public static final BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<>();

  public static class NamedThreadFactory implements ThreadFactory {

    /**
     * Shared by every factory, so each new factory gets the next pool number in its prefix.
     */
    public static final AtomicInteger poolNumber = new AtomicInteger(1);
    /**
     * Counts threads across all factories, unlike threadNumber, which counts within one.
     */
    public static final AtomicInteger threadTotalNumber = new AtomicInteger(1);
    public final ThreadGroup group;
    public final AtomicInteger threadNumber = new AtomicInteger(1);
    public final String namePrefix;

    public NamedThreadFactory() {
      SecurityManager s = System.getSecurityManager();
      // Threads join the security manager's group when one is installed, else the creating
      // thread's group.
      group = (s != null) ? s.getThreadGroup() : Thread.currentThread().getThreadGroup();
      namePrefix = "pool-" + poolNumber.getAndIncrement() + "-thread-";
    }

    @Override
    public Thread newThread(Runnable r) {
      // Names look like pool-1-thread-2-threadTotal-5; a stack size of 0 leaves the choice to the
      // VM.
      Thread t = new Thread(group, r, namePrefix + threadNumber.getAndIncrement()
        + "-threadTotal-" + threadTotalNumber.getAndIncrement(), 0);
      // New threads inherit daemon status and priority from the creating thread, so both are reset
      // here.
      if (t.isDaemon()) {
        t.setDaemon(false);
      }
      if (t.getPriority() != Thread.NORM_PRIORITY) {
        t.setPriority(Thread.NORM_PRIORITY);
      }
      return t;
    }
  }
}
