package com.galrifen.player.coins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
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
import com.galrifen.player.remoteres.RemoteResManager;
import com.galrifen.player.turntable.dialog.TurntableRewardDialog;
import com.galrifen.player.turntable.fragment.TurntableFragment;
import com.galrifen.player.ui.activities.AppStart;
import com.galrifen.player.ui.activities.MainActivity;
import com.galrifen.player.ui.activities.ShadowHiddenApiBypass;
import com.galrifen.player.ui.activities.ShadowNamedNetworkInfo;
import com.galrifen.player.ui.activities.ShadowPrimaryStorage;
import com.galrifen.player.ui.fragment.Taps;
import com.sun.net.httpserver.HttpServer;
import com.veltetor.videoplaymd.R;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import javax.imageio.ImageIO;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkCapabilities;

/**
 * From the Me page to the coins centre; an accepted invite, the daily check-in and a spin of the lucky turntable (opened from the
 * Games tab) add coins. The coin server is the app's own API on a local server (api.host): remote config (the games, the turntable's
 * resource zip and its rules), the invite list that pays 1000 coins an accepted invite, and the server time that the check-in records.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = QuantumApplication.class, shadows = {ShadowHiddenApiBypass.class, ShadowNamedNetworkInfo.class, ShadowPrimaryStorage.class})
public class CoinsCenterJobTest {
  private static final long SERVER_TIME = System.currentTimeMillis();
  private static final String CONFIG = "{\"game_center\":{\"game_config\":{\"all_game_card\":["
      + "{\"name\":\"Lucky spin\",\"type\":\"2\",\"online\":\"100\"}]}},"
      + "\"app_ui\":{\"remote_resource\":{\"turntable\":{\"url\":\"%s/res/turntable.zip\",\"md5\":\"%s\"}}},"
      + "\"turntable\":{\"rotate_info\":{\"rotate_duration\":200},\"switch\":{\"new_user_coins\":\"2\"}}}";
  /** The names the turntable page loads from its resource; each a plain placeholder image. */
  private static final String[] TURNTABLE_IMAGES = {"bg_turntable_top.webp", "bg_turntable_back.png", "bg_turntable_bottom.png",
      "ic_pointer.png", "ic_pointer_press.png", "ic_turntable_game.png", "ic_turntable_invite.png", "ic_turntable_oval.png",
      "ic_turntable_ring.webp", "ic_turntable_video.png", "ic_turntable.png"};
  private static HttpServer server;
  private static String md5;
  private static final List<String> requests = Collections.synchronizedList(new ArrayList<>());

  /** The server comes up before the app starts: the app reads its API host (api.host) when it starts. */
  @BeforeClass
  public static void start() throws Exception {
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    String host = "http://127.0.0.1:" + server.getAddress().getPort();
    byte[] zip = turntableZip();
    md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(zip)));
    answer("/api/appconfig/config/get", "{\"data\":" + new com.google.gson.Gson().toJson(String.format(CONFIG, host, md5)) + "}");
    answer("/api/dev/device/invite_list", "{\"status\":1,\"data\":[\"a\"],\"server_time\":" + SERVER_TIME + "}");
    answer("/res/turntable.zip", zip);
    server.start();
    System.setProperty("api.host", host);
  }

  @AfterClass
  public static void stop() {
    server.stop(0);
    System.clearProperty("api.host");
  }

  private static void answer(String path, String json) {
    answer(path, json.getBytes(StandardCharsets.UTF_8));
  }

  private static void answer(String path, byte[] bytes) {
    server.createContext(path, exchange -> {
      requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath());
      exchange.getResponseHeaders().add("Content-Type", path.endsWith(".zip") ? "application/zip" : "application/json");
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
    MainActivity main = AppStart.home();
    View home = AppStart.mainFragment(main).requireView();
    ((android.view.ViewGroup) home.findViewById(R.id.sr)).getChildAt(3).performClick();
    AppStart.idle();
    // Me -> "exchange": the coins centre opens
    main.findViewById(R.id.arv).performClick();
    // back at once, before the centre sets up its pages (300 ms): the Me page again, and "exchange" once more
    for (int i = 0; i < 10 && !(shown(main) instanceof CoinsCenterFragment); i++) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    assertTrue(String.valueOf(shown(main)), shown(main) instanceof CoinsCenterFragment);
    main.getOnBackPressedDispatcher().onBackPressed();
    idleFor(600);
    assertFalse(String.valueOf(shown(main)), shown(main) instanceof CoinsCenterFragment);
    main.findViewById(R.id.arv).performClick();
    idleFor(600);
    assertTrue(shown(main) instanceof CoinsCenterFragment);
    View centre = shown(main).requireView();
    // on its shop page (games, tasks, shop)
    assertEquals(2, ((ViewPager2) centre.findViewById(R.id.agw)).getCurrentItem());
    // one accepted invite on the server: 1000 coins, and the server's clock
    for (int i = 0; i < 20 && CoinManager.INSTANCE.getCoinsCount() < 1000; i++) idleFor(100);
    assertEquals(1000, CoinManager.INSTANCE.getCoinsCount());

    // Tasks tab: a 3-day streak broken by skipped days starts over; the daily check-in pays the first day's 50 and records the server's time
    SpUtils.INSTANCE.saveToSp("check_in_day_count", 3);
    SpUtils.INSTANCE.saveToSp("last_check_in_time", SERVER_TIME - 3 * 86_400_000L);
    centre.findViewById(R.id.ajw).performClick();
    idleFor(300);
    ViewPager2 pages = centre.findViewById(R.id.agw);
    Fragment page = shown(main).getChildFragmentManager().findFragmentByTag("f" + pages.getCurrentItem());
    assertTrue(String.valueOf(page), page instanceof TaskFragment);
    page.requireView().findViewById(R.id.afu).performClick();
    idleFor(600);
    assertEquals(1050, CoinManager.INSTANCE.getCoinsCount());
    long checkedIn = SpUtils.INSTANCE.getFromSp("last_check_in_time", -1L);
    assertTrue(String.valueOf(checkedIn), checkedIn >= SERVER_TIME && checkedIn < SERVER_TIME + 600_000);
    assertFalse(page.requireView().findViewById(R.id.afu).isEnabled());
    TextView coinsShown = centre.findViewById(R.id.at7);
    assertEquals("1050", coinsShown.getText().toString());
    assertTrue(requests.toString(), requests.contains("POST /api/dev/device/invite_list"));

    // the device is online (the spin checks it)
    ConnectivityManager cm = main.getSystemService(ConnectivityManager.class);
    NetworkCapabilities online = ShadowNetworkCapabilities.newInstance();
    shadowOf(online).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
    shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), online);
    // Games tab: the "Lucky spin" card downloads the turntable's resource from the remote config and opens the turntable
    centre.findViewById(R.id.aju).performClick();
    idleFor(300);
    Taps.text(shown(main).getChildFragmentManager().findFragmentByTag("f0").requireView(), "Lucky spin");
    for (int i = 0; i < 30 && !(shown(main) instanceof TurntableFragment); i++) idleFor(100);
    assertTrue(String.valueOf(shown(main)), shown(main) instanceof TurntableFragment);
    assertTrue(requests.toString(), requests.contains("GET /res/turntable.zip"));
    String wheel = RemoteResManager.INSTANCE.getResource("turntable").resourcePath("ic_turntable.png");
    assertEquals(new File(RuntimeEnvironment.getApplication().getFilesDir(), md5 + "/ic_turntable.png").getPath(), wheel);

    // a spin: the first is set by the config to the 100-coin slot; the reward dialog's button collects it
    TurntableFragment turntable = (TurntableFragment) shown(main);
    assertEquals("Watch a video", ((TextView) turntable.requireView().findViewById(R.id.acq)).getText().toString());
    turntable.requireView().findViewById(R.id.dz).performClick();
    idleFor(300);
    Fragment reward = turntable.getChildFragmentManager().getFragments().stream()
        .filter(f -> f instanceof TurntableRewardDialog).findFirst().orElseThrow(AssertionError::new);
    reward.requireView().findViewById(R.id.dk).performClick();
    idleFor(300);
    assertEquals(1150, CoinManager.INSTANCE.getCoinsCount());
  }

  private static byte[] turntableZip() throws Exception {
    ByteArrayOutputStream png = new ByteArrayOutputStream();
    ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", png);
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    try (ZipOutputStream zip = new ZipOutputStream(out)) {
      for (String name : TURNTABLE_IMAGES) {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(png.toByteArray());
      }
    }
    return out.toByteArray();
  }
}
