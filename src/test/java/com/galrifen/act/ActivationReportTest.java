package com.galrifen.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.galrifen.act.data.ActivationData;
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

/** Activation: the app's start asks the API (a local server) for a device id, stores it and signs the device in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = QuantumApplication.class, shadows = {ShadowHiddenApiBypass.class, ShadowNamedNetworkInfo.class, ShadowPrimaryStorage.class})
public class ActivationReportTest {

  // the API wraps its answer's data as a string
  private static final String DID = "{\"status\":1,\"msg\":\"ok\",\"data\":\"{\\\"did\\\":\\\"D-42\\\",\\\"gen_time\\\":7,"
      + "\\\"abslot\\\":\\\"b\\\",\\\"install_time\\\":9}\"}";
  private static LocalApi api;

  @BeforeClass
  public static void serve() throws Exception {
    api = new LocalApi("{}").answer("/api/dev/device/get_did2", DID).answer("/api/dev/device/signin2", DID);
  }

  @Test
  public void startFetchesStoresAndSignsIn() {
    AppStart.home();
    assertNotNull(api.requests.toString(), api.await("POST /api/dev/device/get_did2"));
    assertNotNull(api.requests.toString(), api.await("POST /api/dev/device/signin2"));
    assertEquals("D-42", ActivationData.getInstance().getDid());
  }
}
