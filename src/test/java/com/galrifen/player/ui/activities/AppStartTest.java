package com.galrifen.player.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import androidx.navigation.NavController;

import com.galrifen.player.common.QuantumApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** The start: the launcher entry of the manifest opens LauncherActivity, which hands its link on to MainActivity, which opens its graph at the start (the splash). */
@RunWith(RobolectricTestRunner.class)
@Config(application = QuantumApplication.class, shadows = {ShadowHiddenApiBypass.class, ShadowNamedNetworkInfo.class, ShadowPrimaryStorage.class})
public class AppStartTest {

  @Test
  public void launcherForwardsToMainActivity() {
    Application app = RuntimeEnvironment.getApplication();
    Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    assertNotNull(launch);
    assertEquals(LauncherActivity.class.getName(), launch.getComponent().getClassName());

    Uri link = Uri.parse("playit://playerv2/page?url=action_downloads");
    launch.setData(link);
    ActivityController<LauncherActivity> controller = Robolectric.buildActivity(LauncherActivity.class, launch).setup();

    Intent next = shadowOf(controller.get()).getNextStartedActivity();
    assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    assertEquals(link, next.getData());
    assertTrue(controller.get().isFinishing());

    // No Play services on the host: the advertising-id service is not there to bind.
    shadowOf(app).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
    MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
    NavController nav = main.getNavController();
    assertEquals(nav.getGraph().getStartDestination(), nav.getCurrentDestination().getId());
  }
}
