package com.galrifen.player.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;

import com.galrifen.md.database.VideoRepository;
import com.galrifen.md.database.entity.video.VideoInfo;
import com.galrifen.pl.ui.FloatPlayer;
import com.galrifen.pl.ui.mvp.PlayerPresenter;
import com.galrifen.player.common.QuantumApplication;
import com.galrifen.player.ui.fragment.MainFragment;
import com.galrifen.player.ui.fragment.PlayerFragment;
import com.galrifen.player.video.VideoJobs;

import java.io.File;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSettings;

/**
 * A video file another app sends with VIEW is routed by the manifest to MainActivity, whose splash hands it to the player, which
 * plays it; a YouTube link sent with SEND opens in the float player.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = QuantumApplication.class, shadows = {ShadowHiddenApiBypass.class, ShadowNamedNetworkInfo.class, ShadowPrimaryStorage.class})
public class SentFileTest {

  @Test
  public void videoSentByViewOpensThePlayer() throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    File video = VideoJobs.mp4(new File(Environment.getExternalStorageDirectory(), "Movies/clip.mp4"), 5);
    Intent sent = AppStart.view(Uri.fromFile(video), "video/mp4").addCategory(Intent.CATEGORY_DEFAULT);

    List<ResolveInfo> handlers = app.getPackageManager().queryIntentActivities(sent, PackageManager.MATCH_DEFAULT_ONLY);
    assertTrue(!handlers.isEmpty());
    for (ResolveInfo handler : handlers) {
      assertEquals(MainActivity.class.getName(), handler.activityInfo.name);
    }

    MainActivity main = AppStart.open(new Intent(sent).setClassName(app, handlers.get(0).activityInfo.name));
    assertTrue(String.valueOf(AppStart.current(main)), AppStart.current(main) instanceof PlayerFragment);
    VideoJobs.assertPlays();

    // then a plain text shared to the running app: the home page opens from the player (item 13)
    AppStart.deliver(new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "hello"));
    assertTrue(String.valueOf(AppStart.current(main)), AppStart.current(main) instanceof MainFragment);
    // the library stored the sent video as new; played, it is new no more
    VideoJobs.await("the played video no longer new", () -> {
      VideoInfo stored = CompletableFuture.supplyAsync(() -> VideoRepository.INSTANCE.getVideoProxy().findByPath(video.getPath())).join();
      return stored != null && !stored.isNew();
    });

    // then a YouTube link shared with the overlay allowed: the float player opens on it (no network here: it need not play)
    ShadowSettings.setCanDrawOverlays(true);
    String link = "https://youtu.be/aBcDeFgHiJk";
    AppStart.deliver(new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, link));
    VideoJobs.await("the float player", FloatPlayer::isFloatShowing);
    assertEquals(link, PlayerPresenter.getCurrentPresenter().getPlayerModel().getCurrentVideo().getVideoInfo().getPath());
  }
}
