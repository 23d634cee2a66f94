package com.galrifen.recg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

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

/** Remote config: the app's start fetches the config from the API (a local server), reads it and keeps it on disk. */
@RunWith(RobolectricTestRunner.class)
@Config(application = QuantumApplication.class, shadows = {ShadowHiddenApiBypass.class, ShadowNamedNetworkInfo.class, ShadowPrimaryStorage.class})
public class RemoteConfigFetchTest {

  private static LocalApi api;

  @BeforeClass
  public static void serve() throws Exception {
    api = new LocalApi("{\"app_ui\":{\"traffic\":{\"limit\":5,\"name\":\"local\"}}}");
  }

  @Test
  public void startFetchesTheConfig() throws Exception {
    AppStart.home();
    assertNotNull(api.requests.toString(), api.await("GET /api/appconfig/config/get"));
    for (int i = 0; i < 10 && RemoteConfig.getConfig("app_ui", "traffic").getInt("limit", 0) != 5; i++) AppStart.idle();
    assertEquals(5, RemoteConfig.getConfig("app_ui", "traffic").getInt("limit", 0));
    assertEquals(7, RemoteConfig.getConfig("app_ui", "other").getInt("limit", 7));
    // written to disk: a reset reloads the same config
    for (int i = 0; i < 10 && !RemoteConfig.INSTANCE.getConfigFile().exists(); i++) AppStart.idle();
    RemoteConfig.reset();
    assertEquals("local", RemoteConfig.getConfig("app_ui", "traffic").getString("name", ""));
  }
}
