package com.galrifen.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.galrifen.act.data.ActivationData;
import com.galrifen.feature.base.host.HostInfo;
import com.galrifen.act.logic.ActivationHostProvider;
import com.galrifen.act.logic.ActivationManager;
import com.galrifen.act.publish.PublishListener;
import com.galrifen.act.publish.config.PublishConfig;
import com.galrifen.bs.AppGlobals;
import com.sun.net.httpserver.HttpServer;
import io.github.prototypez.appjoint.AppJoint;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J33 activation: the device id is fetched from a local server, stored, and the device signs in. */
@RunWith(RobolectricTestRunner.class)
public class ActivationReportTest {
  private HttpServer server;
  private final List<String> requests = Collections.synchronizedList(new ArrayList<>());

  @After
  public void stop() {
    if (server != null) server.stop(0);
  }

  @Test
  public void fetchesStoresAndSignsIn() throws Exception {
    AppGlobals.context = RuntimeEnvironment.getApplication();
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/", exchange -> {
      String path = exchange.getRequestURI().getPath();
      requests.add(path + " " + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
      String answer = "{\"status\":1,\"msg\":\"ok\",\"data\":{\"did\":\"D-42\",\"gen_time\":7,\"abslot\":\"b\",\"install_time\":9,\"reinstall\":0,\"country\":\"NL\"}}";
      byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
      exchange.getResponseHeaders().add("Content-Type", "application/json");
      exchange.sendResponseHeaders(200, bytes.length);
      try (OutputStream out = exchange.getResponseBody()) {
        out.write(bytes);
      }
    });
    server.start();

    // the activation hosts come from the config that ActivationHostProvider reads
    PublishConfig config = new PublishConfig(new PublishConfig.Builder());
    config.baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
    config.didUrl = "/api/dev/device/get_did2";
    config.secondaryDidUrl = "/api/dev/device/install2";
    config.signinUrl = "/api/dev/device/signin2";
    config.autoRetry = false;
    // the app registry maps these services to the activation classes
    AppJoint.register(PublishListener.class, new ActivationManager());
    AppJoint.register(HostInfo.class, new ActivationData());
    ActivationManager manager = ActivationManager.getInstance();
    manager.onConfigured(config);
    assertEquals(config, new ActivationHostProvider().getConfig());

    manager.invokeGetDid();
    for (int i = 0; i < 200 && requests.size() < 2; i++) {
      shadowOf(Looper.getMainLooper()).idle();
      Thread.sleep(25);
    }
    shadowOf(Looper.getMainLooper()).idle();

    assertTrue(requests.toString(), requests.get(0).startsWith("/api/dev/device/get_did2"));
    assertTrue(requests.toString(), requests.get(1).startsWith("/api/dev/device/signin2"));
    assertNotNull(ActivationData.getInstance().getDidEntity());
    assertEquals("D-42", ActivationData.getInstance().getDidEntity().did);
  }
}
