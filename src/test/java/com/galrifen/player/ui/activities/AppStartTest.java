package com.galrifen.player.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.galrifen.player.common.QuantumApplication;
import com.galrifen.player.ui.fragment.MainFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** The start: the launcher entry of the manifest opens LauncherActivity, which hands its link on to MainActivity, whose splash passes on to the home screen. */
@RunWith(RobolectricTestRunner.class)
@Config(application = QuantumApplication.class, shadows = {ShadowHiddenApiBypass.class, ShadowNamedNetworkInfo.class, ShadowPrimaryStorage.class})
public class AppStartTest {

  @Test
  @Config(application = Application.class)
  public void launcherForwardsItsLinkToMainActivity() {
    Application app = RuntimeEnvironment.getApplication();
    Intent launch = AppStart.launcherIntent();
    assertNotNull(launch);
    assertEquals(LauncherActivity.class.getName(), launch.getComponent().getClassName());

    Uri link = Uri.parse("playit://playerv2/page?url=action_downloads");
    launch.setData(link);
    ActivityController<LauncherActivity> controller = Robolectric.buildActivity(LauncherActivity.class, launch).setup();

    Intent next = shadowOf(controller.get()).getNextStartedActivity();
    assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    assertEquals(link, next.getData());
    assertTrue(controller.get().isFinishing());
  }

  @Test
  public void launcherReachesTheHomeScreen() {
    MainActivity main = AppStart.home();
    assertTrue(String.valueOf(AppStart.current(main)), AppStart.current(main) instanceof MainFragment);
  }
}
