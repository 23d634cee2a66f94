package com.galrifen.player.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import com.galrifen.dl.publish.DownloadUrl;
import com.galrifen.dl.publish.TaskInfo;
import com.galrifen.pl.ui.mvp.PlayerPresenter;
import com.galrifen.pl.ui.utils.VideoInfoUtils;
import com.galrifen.player.common.QuantumApplication;
import com.galrifen.player.helper.PlayerHelper;
import com.galrifen.player.helper.check.ResourceProbe;
import com.galrifen.player.ui.activities.AppStart;
import com.galrifen.player.ui.activities.ShadowHiddenApiBypass;
import com.galrifen.player.ui.activities.ShadowNamedNetworkInfo;
import com.galrifen.player.ui.activities.ShadowPrimaryStorage;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A video link to a local server, opened as a deep link in the running app, streams from that server and plays. */
@RunWith(RobolectricTestRunner.class)
@Config(application = QuantumApplication.class, shadows = {ShadowHiddenApiBypass.class, ShadowNamedNetworkInfo.class, ShadowPrimaryStorage.class})
public class StreamPlayTest {

  @Rule public TemporaryFolder dir = new TemporaryFolder();

  @Test
  public void linkStreamsAndPlays() throws Exception {
    byte[] video = Files.readAllBytes(VideoJobs.mp4(new File(dir.getRoot(), "small.mp4"), 5).toPath());
    AtomicInteger fetched = new AtomicInteger();
    HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/small.mp4", exchange -> {
      fetched.incrementAndGet();
      exchange.getResponseHeaders().add("Content-Type", "video/mp4");
      boolean head = "HEAD".equals(exchange.getRequestMethod());
      exchange.sendResponseHeaders(200, head ? -1 : video.length);
      if (!head) try (OutputStream out = exchange.getResponseBody()) {
        out.write(video);
      } catch (java.io.IOException closedEarly) {
        // the player may stop reading once it has what it needs
      }
      exchange.close();
    });
    // the network check's probe sends the resource's headers, reads 64 KiB of a longer, slow reply, then hangs up
    java.util.concurrent.CountDownLatch hungUp = new java.util.concurrent.CountDownLatch(1);
    java.util.concurrent.atomic.AtomicReference<String> referer = new java.util.concurrent.atomic.AtomicReference<>();
    server.createContext("/slow.mp4", exchange -> {
      referer.set(exchange.getRequestHeaders().getFirst("Referer"));
      exchange.sendResponseHeaders(200, 1 << 20);
      OutputStream out = exchange.getResponseBody();
      try {
        out.write(new byte[1 << 16]);
        for (int i = 0; i < 200; i++) {
          out.flush();
          Thread.sleep(20);
          out.write(new byte[1024]);
        }
      } catch (java.io.IOException | InterruptedException closed) {
        hungUp.countDown();
      }
      exchange.close();
    });
    server.start();
    try {
      android.app.Activity main = AppStart.home();
      String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/small.mp4";
      AppStart.deliver(new Intent(Intent.ACTION_VIEW, Uri.parse("playit://playerv2/video?url=" + Uri.encode(url))));
      VideoJobs.assertPlays();
      assertTrue(fetched.get() > 0);
      // an unfinished download of the link streams from its url, with the page it came from as referrer
      TaskInfo task = new TaskInfo("small", new DownloadUrl(url, null, null, null), 0);
      task.setReferrer("http://127.0.0.1/page");
      task.setErrorMessage("timed out");
      PlayerHelper.INSTANCE.playDownloadTask(main, task);
      VideoJobs.await("the task's stream", () -> PlayerPresenter.getCurrentPresenter() != null && PlayerPresenter.getCurrentPresenter().getVideoInfo() != null
          && "http://127.0.0.1/page".equals(VideoInfoUtils.INSTANCE.getReferrer(PlayerPresenter.getCurrentPresenter().getVideoInfo().getVideoInfo())));
      org.json.JSONObject probe = new ResourceProbe(new ResourceProbe.ResourceData("http://127.0.0.1:" + server.getAddress().getPort() + "/slow.mp4",
          new java.util.HashMap<>(java.util.Map.of("Referer", "http://127.0.0.1/page")))).toJson();
      assertFalse(probe.toString(), probe.has("error"));
      assertEquals("http://127.0.0.1/page", referer.get());
      assertTrue(hungUp.await(3, java.util.concurrent.TimeUnit.SECONDS));
    } finally {
      server.stop(0);
    }
  }
}
