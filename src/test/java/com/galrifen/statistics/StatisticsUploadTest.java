package com.galrifen.statistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.galrifen.feature.base.host.HostEnvironment;
import com.galrifen.feature.base.host.HostInfo;
import com.galrifen.feature.base.host.HostModule;
import com.galrifen.st.publish.PublishInfo;
import com.galrifen.st.utils.StatisticsHelper;
import com.galrifen.statistics.inside.StatEvent;
import com.sun.net.httpserver.HttpServer;

import io.github.prototypez.appjoint.AppJoint;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Statistics: events inserted through StatisticsProvider, batched, cached and uploaded to a local log server. */
@RunWith(RobolectricTestRunner.class)
public class StatisticsUploadTest {
  private HttpServer server;

  @After
  public void tearDown() {
    if (server != null) server.stop(0);
  }

  @Test
  public void insertedEventsAreBatchedAndUploaded() throws Exception {
    BlockingQueue<String> uploads = new LinkedBlockingQueue<>();
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/api/log/addlogs", exchange -> {
      try (InputStream in = exchange.getRequestBody()) {
        String form = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        uploads.add(URLDecoder.decode(form.substring(form.indexOf("logdata=") + 8), "UTF-8"));
      }
      exchange.sendResponseHeaders(200, -1);
      exchange.close();
    });
    server.start();

    Context context = RuntimeEnvironment.getApplication();
    // events carry the network type name, as a device reports it
    NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
    ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
    Shadows.shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
    AppJoint.register(HostEnvironment.class, new HostEnvironment() {
      @Override public HostModule getModule() { return null; }
      @Override public Context getContext() { return context; }
    });
    AppJoint.register(HostInfo.class, new HostInfo() {
      @Override public String getDid() { return "did-1"; }
      @Override public String getGaid() { return ""; }
      @Override public String getAbSlot() { return ""; }
      @Override public String getSessionId() { return ""; }
      @Override public String getSystemInfo() { return "US"; }
      @Override public String getSubChannel() { return ""; }
      @Override public String getAndroidId() { return "android-1"; }
      @Override public String getChannel() { return "gp"; }
    });

    PublishInfo info = new PublishInfo();
    info.host = "http://127.0.0.1:" + server.getAddress().getPort();
    info.path = "/api/log/addlogs";
    info.multiProcess = true;
    info.debug = true;
    info.maxLogCount = 20;
    info.maxLogInterval = 60_000;
    info.flushDelay = 60_000;
    new StatsManager().publish(info);

    // another process's events arrive as inserts; the last one asks for an upload now
    Uri addLog = Uri.parse("content://" + context.getPackageName() + ".StatisticsProvider/addlog");
    insert(context, addLog, "open_app", "0");
    insert(context, addLog, "play_video", "0");
    insert(context, addLog, "exit_app", "1");
    String batch = uploads.poll(10, TimeUnit.SECONDS);
    assertNotNull("batch uploaded", batch);
    assertEquals(3, batch.split("\\|#\\|").length);
    assertTrue(batch.contains("action=open_app") && batch.contains("action=play_video") && batch.contains("action=exit_app"));
    drainBackground();

    // an event built in this process and flushed is kept in the cache, then sent after the next upload
    new StatEvent("cached_event").putParam("from", "test").build();
    drainBackground();
    context.getContentResolver().insert(Uri.parse("content://" + context.getPackageName() + ".StatisticsProvider/flush"), new ContentValues());
    drainBackground();
    assertTrue("nothing sent on flush: " + uploads, uploads.isEmpty());
    insert(context, addLog, "urgent", "1");
    String first = uploads.poll(10, TimeUnit.SECONDS);
    String second = uploads.poll(10, TimeUnit.SECONDS);
    assertNotNull(first);
    assertNotNull(second);
    assertTrue(first.contains("action=urgent"));
    assertTrue(second.contains("action=cached_event") && second.contains("from=test") && second.contains("net=wifi"));
  }

  /** Waits until the statistics thread has run what is queued now and what that queues in turn. */
  private static void drainBackground() throws InterruptedException {
    for (int i = 0; i < 3; i++) {
      CountDownLatch done = new CountDownLatch(1);
      StatisticsHelper.backgroundHandler.post(done::countDown);
      assertTrue(done.await(10, TimeUnit.SECONDS));
    }
  }

  private static void insert(Context context, Uri uri, String action, String priority) {
    ContentValues values = new ContentValues();
    values.put("action", action);
    values.put("KEY_LOG_PRIORITY", priority);
    context.getContentResolver().insert(uri, values);
  }
}
