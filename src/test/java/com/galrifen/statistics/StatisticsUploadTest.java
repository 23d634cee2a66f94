package com.galrifen.statistics;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.galrifen.player.common.QuantumApplication;
import com.galrifen.player.ui.activities.AppStart;
import com.galrifen.player.ui.activities.LocalApi;
import com.galrifen.player.ui.activities.ShadowHiddenApiBypass;
import com.galrifen.player.ui.activities.ShadowNamedNetworkInfo;
import com.galrifen.player.ui.activities.ShadowPrimaryStorage;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * J33 statistics: the events of the app's start wait in a batch; when the user leaves the app, the batch (with the time spent in
 * the foreground) goes through the network layer to the log server, which the host setting points at a local server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = QuantumApplication.class, shadows = {ShadowHiddenApiBypass.class, ShadowNamedNetworkInfo.class, ShadowPrimaryStorage.class})
public class StatisticsUploadTest {

  private static LocalApi api;

  @BeforeClass
  public static void serve() throws Exception {
    api = new LocalApi("{}").answer("/api/log/addlogs", "");
  }

  @Test
  public void leavingTheAppUploadsTheBatch() {
    AppStart.home();
    assertTrue(api.requests.toString(), api.requests.stream().noneMatch(r -> r.contains("addlogs")));
    AppStart.background();
    String batch = api.await("POST /api/log/addlogs");
    assertNotNull(api.requests.toString(), batch);
    // the start's events and the foreground time, one batch
    assertTrue(batch, batch.contains("action=on_time") && batch.split("\\|#\\|").length > 1);
  }
}
