package com.galrifen.player.coins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.galrifen.bs.AppGlobals;
import com.galrifen.feature.base.publish.crypto.ContentCrypto;
import com.galrifen.nw.NetworkParams;
import com.galrifen.player.coins.bean.H5GameInfo;
import com.galrifen.player.coins.manager.CoinManager;
import com.galrifen.player.coins.task.CoinsPageController;
import com.galrifen.player.coins.task.InviteInfoProvider;
import com.sun.net.httpserver.HttpServer;

import io.github.prototypez.appjoint.AppJoint;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.ArrayList;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function1;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

/**
 * J25 coins: CoinManager syncs with the invite API (on the local server the api.host setting points at), takes the
 * server time, and rewards 1000 coins for each new accepted invite.
 */
// A sandbox of its own: CoinManager and ApiServer are process singletons that run the invite sync once, on first use.
@Config(instrumentedPackages = "com.galrifen.player.coins")
@RunWith(RobolectricTestRunner.class)
public class CoinManagerInviteTest {
  private HttpServer server;

  @After
  public void stop() {
    if (server != null) server.stop(0);
    System.clearProperty("api.host");
    NetworkParams.INSTANCE.hostModule = null;
  }

  @Test
  public void newInvitesFromServerAddCoins() throws Exception {
    AppGlobals.context = RuntimeEnvironment.getApplication();
    List<String> requests = Collections.synchronizedList(new ArrayList<>());
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/", exchange -> {
      requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI());
      byte[] bytes = "{\"status\":1,\"data\":[\"a\",\"b\",\"c\"],\"server_time\":1700000000000}"
          .getBytes(StandardCharsets.UTF_8);
      exchange.getResponseHeaders().add("Content-Type", "application/json");
      exchange.sendResponseHeaders(200, bytes.length);
      try (OutputStream out = exchange.getResponseBody()) {
        out.write(bytes);
      }
    });
    server.start();
    System.setProperty("api.host", "http://127.0.0.1:" + server.getAddress().getPort());
    NetworkParams.INSTANCE.hostModule = ContentCrypto.getHost();
    AppJoint.register(CoinsPageController.class, new Host());

    CoinManager.INSTANCE.getCoinsLiveData();
    for (int i = 0; i < 500 && CoinManager.INSTANCE.getCoinsCount() != 3000; i++) {
      Thread.sleep(10);
    }
    assertEquals(3000, CoinManager.INSTANCE.getCoinsCount());
    assertEquals(3, CoinManager.INSTANCE.getInviteCount());
    assertTrue(requests.toString(), requests.get(0).startsWith("POST /api/dev/device/invite_list"));
    assertEquals(1700000000000L, CoinManager.INSTANCE.getServerTime());
  }

  /** The coin center host the app registers; its page url is the placeholder host that api.host replaces. */
  private static class Host implements CoinsPageController {
    public void attachPage(Fragment fragment) {}
    public boolean canGoBack() { return false; }
    public Object checkAd(Function1<? super Boolean, Unit> callback, Continuation<? super Unit> c) { return Unit.INSTANCE; }
    public void detachPage(Fragment fragment) {}
    public String getPageUrl() { return "http://api.app.example/"; }
    public InviteInfoProvider getInviteProvider() { return null; }
    public void openCoinCenter(Context context) {}
    public void openGame(Fragment fragment, H5GameInfo game) {}
    public void refresh() {}
    public void removePage(Fragment fragment) {}
    public void reset() {}
    public void showAd(Fragment fragment, int first, int second, Function1<? super Boolean, Unit> callback) {}
    public void showPage(Fragment fragment, String url, int type) {}
  }
}
