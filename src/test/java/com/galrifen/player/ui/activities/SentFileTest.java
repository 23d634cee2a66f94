package com.galrifen.player.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;

import androidx.navigation.fragment.NavHostFragment;

import com.galrifen.player.common.QuantumApplication;
import com.galrifen.player.opensource.PullUpOpener;
import com.veltetor.videoplaymd.R;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** J12: a video file another app sends with VIEW is routed by the manifest to MainActivity, whose splash hands it to the player path. */
@RunWith(RobolectricTestRunner.class)
@Config(application = QuantumApplication.class, shadows = {ShadowHiddenApiBypass.class, ShadowNamedNetworkInfo.class, ShadowPrimaryStorage.class})
public class SentFileTest {

  @Test
  public void videoSentByViewReachesThePlayerPath() throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    File video = new File(Environment.getExternalStorageDirectory(), "Movies/clip.mp4");
    video.getParentFile().mkdirs();
    Files.write(video.toPath(), new byte[] {0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2'});
    Intent sent = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(video), "video/mp4")
        .addCategory(Intent.CATEGORY_DEFAULT);

    List<ResolveInfo> handlers = app.getPackageManager().queryIntentActivities(sent, PackageManager.MATCH_DEFAULT_ONLY);
    assertTrue(!handlers.isEmpty());
    for (ResolveInfo handler : handlers) {
      assertEquals(MainActivity.class.getName(), handler.activityInfo.name);
    }

    shadowOf(app).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
    Intent routed = new Intent(sent).setClassName(app, handlers.get(0).activityInfo.name);
    MainActivity main = Robolectric.buildActivity(MainActivity.class, routed).setup().get();

    NavHostFragment host = (NavHostFragment) main.getSupportFragmentManager().findFragmentById(R.id.ws);
    SplashFragment splash = (SplashFragment) host.getChildFragmentManager().getPrimaryNavigationFragment();
    assertTrue(splash.vm().getOpenSource() instanceof PullUpOpener);
    PullUpOpener open = (PullUpOpener) splash.vm().getOpenSource();
    assertEquals("system_video", open.getTitle());
    assertEquals(video.getAbsolutePath(), open.getUrl());
  }
}
