package com.galrifen.player.video;

import static org.junit.Assert.assertTrue;

import com.galrifen.player.common.QuantumApplication;
import com.galrifen.player.ui.activities.ShadowHiddenApiBypass;
import com.galrifen.player.ui.activities.ShadowNamedNetworkInfo;
import com.galrifen.player.ui.activities.ShadowPrimaryStorage;
import com.google.android.exoplayer2.ext.ffmpegbase.FfmpegLibrary;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The player's rule for a slow FFmpeg index pass (a long file on a device): the mp4 reader that finds the pass still running waits
 * for it, and the pass's end wakes it, so the video plays.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = QuantumApplication.class, shadows = {ShadowHiddenApiBypass.class, ShadowNamedNetworkInfo.class, ShadowPrimaryStorage.class})
public class SlowIndexPassTest {

  @Test
  public void playsWhenThePassEndsAfterTheReaderWaits() throws Exception {
    boolean[] waited = new boolean[1];
    java.util.concurrent.CountDownLatch held = new java.util.concurrent.CountDownLatch(1);
    // the pass holds until the reader waits for it (it loads its library under this lock first)
    Thread pass = new Thread(() -> {
      synchronized (FfmpegLibrary.loader) {
        held.countDown();
        long end = System.currentTimeMillis() + 20_000;
        while (!(waited[0] = readerWaits()) && System.currentTimeMillis() < end) {
          try {
            Thread.sleep(20);
          } catch (InterruptedException e) {
            return;
          }
        }
      }
    });
    pass.setDaemon(true);
    pass.start();
    held.await();
    VideoJobs.playFromVideosTab("late", 10);
    assertTrue("the reader waited for the pass", waited[0]);
  }

  /** A thread waits in the mp4 reader for the FFmpeg pass. */
  private static boolean readerWaits() {
    for (java.util.Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
      if (e.getKey().getState() != Thread.State.WAITING) continue;
      for (StackTraceElement frame : e.getValue()) {
        if ("loadFfmpegIndex".equals(frame.getMethodName())) return true;
      }
    }
    return false;
  }
}
