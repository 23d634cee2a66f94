package com.galrifen.player.coins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.galrifen.player.coins.manager.CoinManager;
import com.galrifen.player.coins.page.CoinsCenterFragment;
import com.galrifen.player.coins.page.task.TaskFragment;
import com.galrifen.player.coins.util.SpUtils;
import com.galrifen.player.common.QuantumApplication;
import com.galrifen.player.ui.activities.AppStart;
import com.galrifen.player.ui.activities.MainActivity;
import com.galrifen.player.ui.activities.ShadowHiddenApiBypass;
import com.galrifen.player.ui.activities.ShadowNamedNetworkInfo;
import com.galrifen.player.ui.activities.ShadowPrimaryStorage;
import com.sun.net.httpserver.HttpServer;
import com.veltetor.videoplaymd.R;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/**
 * J25: from the Me page to the coins centre; an accepted invite and the daily check-in add coins. The coin server is the app's own API
 * on a local server (api.host): remote config, the invite list that
 * pays 1000 coins an accepted invite, and the server time that the check-in records.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = QuantumApplication.class, shadows = {ShadowHiddenApiBypass.class, ShadowNamedNetworkInfo.class, ShadowPrimaryStorage.class})
public class CoinsCenterJobTest {
  private static final long SERVER_TIME = 1700000000000L;
  private static final String CONFIG = "{\"game_center\":{\"game_config\":{\"all_game_card\":["
      + "{\"name\":\"Lucky spin\",\"type\":\"2\",\"online\":\"100\"}]}},"
      + "\"turntable\":{\"rotate_info\":{\"rotate_duration\":200},\"switch\":{\"new_user_coins\":\"2\"}}}";
  private HttpServer server;
  private final List<String> requests = Collections.synchronizedList(new ArrayList<>());

  @After
  public void stop() {
    if (server != null) server.stop(0);
    System.clearProperty("api.host");
  }

  private void answer(String path, String json) {
    byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
    server.createContext(path, exchange -> {
      requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath());
      exchange.getResponseHeaders().add("Content-Type", "application/json");
      exchange.sendResponseHeaders(200, bytes.length);
      try (OutputStream out = exchange.getResponseBody()) {
        out.write(bytes);
      }
    });
  }

  private static void idleFor(long ms) {
    for (long t = 0; t < ms; t += 100) {
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
      AppStart.idle();
    }
  }

  private static Fragment shown(MainActivity main) {
    return AppStart.current(main);
  }

  @Test
  public void checkInAndSpinAddCoins() throws Exception {
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    answer("/api/appconfig/config/get", "{\"data\":" + new com.google.gson.Gson().toJson(CONFIG) + "}");
    answer("/api/dev/device/invite_list", "{\"status\":1,\"data\":[\"a\"],\"server_time\":" + SERVER_TIME + "}");
    server.start();
    System.setProperty("api.host", "http://127.0.0.1:" + server.getAddress().getPort());

    MainActivity main = AppStart.home();
    View home = AppStart.mainFragment(main).requireView();
    ((android.view.ViewGroup) home.findViewById(R.id.sr)).getChildAt(3).performClick();
    AppStart.idle();
    // Me -> "exchange": the coins centre opens through the app's page link
    main.findViewById(R.id.arv).performClick();
    Intent link = shadowOf(main).getNextStartedActivity();
    // MainActivity is singleTask: the link comes to the running activity
    ReflectionHelpers.callInstanceMethod(main, "onNewIntent", ReflectionHelpers.ClassParameter.from(Intent.class, link));
    idleFor(600);
    assertTrue(shown(main) instanceof CoinsCenterFragment);
    View centre = shown(main).requireView();
    // one accepted invite on the server: 1000 coins, and the server's clock
    for (int i = 0; i < 20 && CoinManager.INSTANCE.getCoinsCount() < 1000; i++) idleFor(100);
    assertEquals(1000, CoinManager.INSTANCE.getCoinsCount());

    // Tasks tab: the daily check-in pays 50 on the first day and records the server's time
    centre.findViewById(R.id.ajw).performClick();
    idleFor(300);
    ViewPager2 pages = centre.findViewById(R.id.agw);
    Fragment page = shown(main).getChildFragmentManager().findFragmentByTag("f" + pages.getCurrentItem());
    assertTrue(String.valueOf(page), page instanceof TaskFragment);
    page.requireView().findViewById(R.id.afu).performClick();
    idleFor(600);
    assertEquals(1050, CoinManager.INSTANCE.getCoinsCount());
    long checkedIn = (Long) SpUtils.INSTANCE.getFromSp("last_check_in_time", -1L);
    assertTrue(String.valueOf(checkedIn), checkedIn >= SERVER_TIME && checkedIn < SERVER_TIME + 600_000);
    TextView coinsShown = centre.findViewById(R.id.at7);
    assertEquals("1050", coinsShown.getText().toString());
    assertTrue(requests.toString(), requests.contains("POST /api/dev/device/invite_list"));
  }
}
