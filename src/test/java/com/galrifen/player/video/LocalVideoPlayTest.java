package com.galrifen.player.video;

import com.galrifen.player.common.QuantumApplication;
import com.galrifen.player.ui.activities.ShadowHiddenApiBypass;
import com.galrifen.player.ui.activities.ShadowNamedNetworkInfo;
import com.galrifen.player.ui.activities.ShadowPrimaryStorage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** J03: a video in the app's folder shows on the home screen's Videos tab; tapped, it plays with the player's controls on it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = QuantumApplication.class, shadows = {ShadowHiddenApiBypass.class, ShadowNamedNetworkInfo.class, ShadowPrimaryStorage.class})
public class LocalVideoPlayTest {

  @Test
  public void tappedVideoPlays() throws Exception {
    VideoJobs.playFromVideosTab();
  }
}
