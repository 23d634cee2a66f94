package com.galrifen.recg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.didiglobal.booster.instrument.CoroutineUtilsKt;
import com.didiglobal.booster.instrument.c;
import com.galrifen.recg.ipc.RemoteConfigClient;
import com.galrifen.recg.publish.ConfigFunction;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Remote config: set up as RemoteConfigTask does, fetched from a local server, read back. */
@RunWith(RobolectricTestRunner.class)
public class RemoteConfigFetchTest {
  private HttpServer server;

  @After
  public void tearDown() {
    if (server != null) server.stop(0);
    System.clearProperty("api.host");
  }

  @Test
  public void fetchesConfigFromServerAndReadsItBack() throws Exception {
    String config = "{\"app_ui\":{\"traffic\":{\"limit\":5,\"name\":\"local\",\"open\":true,\"ids\":[3,4]}}}";
    byte[] body = ("{\"data\":" + new com.google.gson.Gson().toJson(config) + "}").getBytes(StandardCharsets.UTF_8);
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/api/appconfig/config/get", exchange -> {
      exchange.sendResponseHeaders(200, body.length);
      try (OutputStream out = exchange.getResponseBody()) {
        out.write(body);
      }
    });
    server.start();
    System.setProperty("api.host", "http://127.0.0.1:" + server.getAddress().getPort());

    CountDownLatch fetched = new CountDownLatch(1);
    AtomicBoolean success = new AtomicBoolean();
    RemoteConfig.listeners.add(result -> {
      success.set(result);
      fetched.countDown();
    });

    java.util.concurrent.atomic.AtomicReference<ConfigFunction> updated = new java.util.concurrent.atomic.AtomicReference<>();
    RemoteConfig.addUpdateListener("app_ui", "traffic", (section, function, cfg) -> updated.set(cfg));

    // as RemoteConfigTask.initRemoteConfig
    Context context = RuntimeEnvironment.getApplication();
    com.galrifen.recg.publish.RemoteConfig.ConfigBuilder builder = new com.galrifen.recg.publish.RemoteConfig.ConfigBuilder(context);
    builder.setServerHost(c.V());
    builder.setServerPath("/api/appconfig/config/get");
    builder.setFetchIntervalSeconds(15 * 60);
    com.galrifen.recg.publish.RemoteConfig setting = new com.galrifen.recg.publish.RemoteConfig(builder);
    RemoteConfigClient.INSTANCE.init(setting);
    RemoteConfig.setConfig(setting);

    for (int i = 0; i < 200 && fetched.getCount() > 0; i++) {
      shadowOf(Looper.getMainLooper()).idle();
      fetched.await(50, TimeUnit.MILLISECONDS);
    }
    assertTrue("fetched", success.get());
    assertEquals(5, updated.get().getInt("limit", 0));

    ConfigFunction traffic = RemoteConfig.getConfig("app_ui", "traffic");
    assertEquals(5, traffic.getInt("limit", 0));
    assertEquals("local", c.t0(traffic, "name", null, 2, null));
    assertEquals("", c.t0(traffic, "missing", null, 2, null));
    assertTrue(CoroutineUtilsKt.W(traffic, "open", false));
    List<Integer> ids = c.j0(traffic, "ids", new TypeToken<List<Integer>>() {}.getType(), null, 4, null);
    assertEquals(2, ids.size());
    assertEquals(7, RemoteConfig.getConfig("app_ui", "other").getInt("limit", 7));

    // written to disk (after the listeners are told): a reset reloads the same config
    for (int i = 0; i < 200 && !RemoteConfig.INSTANCE.getConfigFile().exists(); i++) {
      Thread.sleep(10);
    }
    RemoteConfig.reset();
    assertEquals(5, RemoteConfig.getConfig("app_ui", "traffic").getInt("limit", 0));
  }
}
