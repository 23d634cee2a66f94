package com.galrifen.nw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.galrifen.act.request.TypedRequest;
import com.galrifen.bs.AppGlobals;
import com.galrifen.feature.base.publish.crypto.ContentCrypto;
import com.galrifen.network.okhttp.CachedRequest;
import com.galrifen.network.okhttp.BaseCachedRequest;
import com.galrifen.network.okhttp.CustomRequestException;
import com.galrifen.network.okhttp.HttpManager;
import com.galrifen.nw.okhttp.chache.CacheManager;
import com.galrifen.nw.publish.RetrofitClient;
import com.galrifen.player.coins.net.InviteApi;
import com.galrifen.player.coins.net.InviteResult;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Network stack: requests through the program's own clients (HttpManager with TypedRequest, RetrofitClient with
 * InviteApi) to a local server on 127.0.0.1, parsed by the program's own JSON parsing; plus server error and bad JSON.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkStackTest {

  private HttpServer server;
  private String base;
  private final List<String> requests = Collections.synchronizedList(new ArrayList<>());

  @Before
  public void start() throws Exception {
    AppGlobals.context = RuntimeEnvironment.getApplication();
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/", exchange -> {
      String path = exchange.getRequestURI().toString();
      String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
      requests.add(exchange.getRequestMethod() + " " + path + " " + body);
      int code = 200;
      String answer = "{\"status\":1,\"msg\":\"ok\",\"data\":[\"a\",\"b\"],\"server_time\":42}";
      if (path.startsWith("/broken")) {
        answer = "{\"status\":1,\"server_time\":";
      } else if (path.startsWith("/fail")) {
        code = 500;
        answer = "oops";
      }
      byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
      exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
      exchange.sendResponseHeaders(code, bytes.length);
      try (OutputStream out = exchange.getResponseBody()) {
        out.write(bytes);
      }
    });
    server.start();
    base = "http://127.0.0.1:" + server.getAddress().getPort();
  }

  @After
  public void stop() {
    server.stop(0);
    System.clearProperty("api.host");
    NetworkParams.INSTANCE.hostModule = null;
    CacheManager.instance = null;
  }

  /** Runs one TypedRequest through HttpManager's client and waits for its callback on the main looper. */
  private Object[] fetch(String path) throws Exception {
    AtomicReference<Object[]> outcome = new AtomicReference<>();
    CachedRequest.RequestConfig<InviteResult> config = new CachedRequest.RequestConfig<>();
    config.host = base;
    config.path = path;
    config.params = new HashMap<>();
    config.params.put("q", "x y");
    config.cachePolicy = com.galrifen.base.utils.CommonUtils.createHttpClientConfig();
    config.callback = new BaseCachedRequest.ResponseCallback<InviteResult>() {
      @Override
      public void onSuccess(InviteResult response, Object tag, boolean fromCache) {
        outcome.set(new Object[] {response, null});
      }

      @Override
      public void onError(Exception error, Object tag) {
        outcome.set(new Object[] {null, error});
      }
    };
    assertNotNull(config.client.client);
    new TypedRequest<>(config, InviteResult.class).loadOrFetch();
    for (int i = 0; i < 500 && outcome.get() == null; i++) {
      shadowOf(Looper.getMainLooper()).idle();
      Thread.sleep(10);
    }
    assertNotNull("no callback for " + path, outcome.get());
    return outcome.get();
  }

  @Test
  public void httpManagerRequestParsesJsonAndReportsErrors() throws Exception {
    assertNotNull(HttpManager.getInstance().getClient());

    Object[] ok = fetch("/api/list");
    InviteResult result = (InviteResult) ok[0];
    assertNull(ok[1]);
    assertEquals(42, result.getServerTime());
    assertTrue(result.isSuccess());
    assertEquals(2, result.getData().size());
    assertTrue(requests.get(0), requests.get(0).startsWith("GET /api/list?q=x+y"));

    Object[] failed = fetch("/fail");
    assertNull(failed[0]);
    assertTrue(String.valueOf(failed[1]), failed[1] instanceof CustomRequestException);

    Object[] broken = fetch("/broken");
    assertNull(broken[0]);
    assertNotNull(broken[1]);

    // the app's network setup readies the disk cache (NetworkParams.setConfig); a request not to be cached still goes out
    CacheManager.getInstance().init();
    Object[] again = fetch("/api/list");
    assertNull(again[1]);
    assertEquals(42, ((InviteResult) again[0]).getServerTime());
  }

  @Test
  public void retrofitClientFollowsHostSetting() throws Exception {
    // the host setting points the placeholder API host at the local server
    System.setProperty("api.host", base);
    NetworkParams.INSTANCE.hostModule = ContentCrypto.getHost();
    InviteApi api = new RetrofitClient("http://api.app.example/").create(InviteApi.class);

    AtomicReference<Object> outcome = new AtomicReference<>();
    Continuation<InviteResult> continuation = new Continuation<InviteResult>() {
      @Override
      public CoroutineContext getContext() {
        return EmptyCoroutineContext.INSTANCE;
      }

      @Override
      public void resumeWith(Object result) {
        outcome.set(result);
      }
    };
    Object returned = api.fetchInviteList(7, continuation);
    if (returned instanceof InviteResult) {
      outcome.set(returned);
    }
    for (int i = 0; i < 500 && outcome.get() == null; i++) {
      Thread.sleep(10);
    }
    assertTrue(String.valueOf(outcome.get()), outcome.get() instanceof InviteResult);
    assertEquals(42, ((InviteResult) outcome.get()).getServerTime());
    String request = requests.get(0);
    assertTrue(request, request.startsWith("POST /api/dev/device/invite_list "));
    assertTrue(request, request.contains("a=7") && request.contains("sign="));
  }
}
