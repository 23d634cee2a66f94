package com.galrifen.statistics;

import static org.junit.Assert.assertTrue;

import com.galrifen.player.common.QuantumApplication;
import com.galrifen.player.ui.activities.AppStart;
import com.galrifen.player.ui.activities.LocalApi;
import com.galrifen.player.ui.activities.ShadowHiddenApiBypass;
import com.galrifen.player.ui.activities.ShadowNamedNetworkInfo;
import com.galrifen.player.ui.activities.ShadowPrimaryStorage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Statistics: the events of the app's start wait in the cache; when the user leaves the app, the time spent in the foreground
 * and then the cached events go through the network layer to the log server, which the host setting points at a local server.
 * Back in the app and out again, the next events go too, and no event reaches the server twice.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = QuantumApplication.class, shadows = {ShadowHiddenApiBypass.class, ShadowNamedNetworkInfo.class, ShadowPrimaryStorage.class})
public class StatisticsUploadTest {

  private static LocalApi api;

  @BeforeClass
  public static void serve() throws Exception {
    api = new LocalApi("{}").answer("/api/log/addlogs", "");
  }

  /** The events the log server has received (each its key=value pairs joined by backticks), in the order they came. */
  private static List<String> events() {
    List<String> events = new ArrayList<>();
    synchronized (api.requests) {
      for (String r : api.requests) {
        if (!r.startsWith("POST /api/log/addlogs")) continue;
        // the batch is the form's logdata: events each ending in |#|, then the form's next fields
        String[] parts = r.substring(r.indexOf("logdata=") + 8).split("\\|#\\|");
        events.addAll(Arrays.asList(parts).subList(0, parts.length - 1));
      }
    }
    return events;
  }

  private static boolean received(String... pairs) {
    return events().stream().anyMatch(e -> Arrays.asList(e.split("`")).containsAll(Arrays.asList(pairs)));
  }

  /** Lets the app run until the server has what the condition asks, or about 30 s. */
  private static void await(String what, BooleanSupplier condition) {
    for (int i = 0; i < 10 && !condition.getAsBoolean(); i++) AppStart.idle();
    assertTrue(what + " (" + events().size() + " events received)", condition.getAsBoolean());
  }

  @Test
  public void leavingTheAppUploadsTheBatch() {
    AppStart.home();
    assertTrue(api.requests.toString(), api.requests.stream().noneMatch(r -> r.contains("addlogs")));
    AppStart.background();
    await("the foreground time", () -> received("action=on_time"));
    // back in the app and out again while the cached events still go
    AppStart.foreground();
    AppStart.background();
    // the user's path: started from the launcher, the home screen's Video tab shown, the two times in the foreground
    await("the start's events and the second foreground time", () -> received("action=app_start_duration", "from=launcher")
        && received("action=page_view", "page=home_tab_video")
        && events().stream().filter(e -> Arrays.asList(e.split("`")).contains("action=on_time")).count() == 2);
    AppStart.idle();
    // no event twice
    Set<String> ids = new HashSet<>();
    List<String> twice = events().stream().filter(e -> !ids.add(e.replaceAll("^.*\\blog_id=([^`]*).*$", "$1"))).collect(Collectors.toList());
    assertTrue("received twice: " + twice, twice.isEmpty());
  }
}
