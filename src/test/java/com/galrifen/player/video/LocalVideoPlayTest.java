package com.galrifen.player.video;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.View;

import com.galrifen.player.common.QuantumApplication;
import com.galrifen.player.ui.activities.AppStart;
import com.galrifen.player.ui.activities.MainActivity;
import com.galrifen.player.ui.activities.ShadowHiddenApiBypass;
import com.galrifen.player.ui.activities.ShadowNamedNetworkInfo;
import com.galrifen.player.ui.activities.ShadowPrimaryStorage;
import com.galrifen.player.ui.fragment.Taps;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** J03: a video in the app's folder shows on the home screen's Videos tab; tapped, it plays with the player's controls on it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = QuantumApplication.class, shadows = {ShadowHiddenApiBypass.class, ShadowNamedNetworkInfo.class, ShadowPrimaryStorage.class})
public class LocalVideoPlayTest {

  @Test
  public void tappedVideoPlays() throws Exception {
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.MANAGE_EXTERNAL_STORAGE);
    VideoJobs.mp4(new File(VideoJobs.appFolder(), "clip.mp4"), 5);
    MainActivity main = AppStart.home();
    View root = main.getWindow().getDecorView();
    String[] title = new String[1];
    VideoJobs.await("the video listed", () -> (title[0] = VideoJobs.shown(root, "clip")) != null);
    Taps.text(root, title[0]);
    VideoJobs.assertPlays();
  }
}
