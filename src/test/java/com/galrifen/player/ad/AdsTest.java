package com.galrifen.player.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import com.galrifen.feature.base.host.RecordedEvents;
import com.galrifen.feature.base.host.RequestBuilderFactory;
import com.galrifen.player.coins.page.CoinsCenterFragment;
import com.galrifen.player.coins.task.CoinsPageController;
import com.galrifen.player.common.QuantumApplication;
import com.galrifen.player.ui.activities.AppStart;
import com.galrifen.player.ui.activities.LocalApi;
import com.galrifen.player.ui.activities.MainActivity;
import com.galrifen.player.ui.activities.OpenAdActivity;
import com.galrifen.player.ui.activities.ShadowHiddenApiBypass;
import com.galrifen.player.ui.activities.ShadowNamedNetworkInfo;
import com.galrifen.player.ui.activities.ShadowPrimaryStorage;
import com.galrifen.player.ui.fragment.MainFragment;
import com.galrifen.player.video.VideoJobs;
import com.torrono.sdk.ui.activity.InterstitialAdActivity;
import com.veltetor.videoplaymd.R;

import io.github.prototypez.appjoint.AppJoint;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The running app's ads through its own placements, the bundled mediation config and the served config: an app-open ad
 * when the user returns to the app; the video list's native ad row, whose placements the exit ad on the home screen's back then
 * shows; Me -> exchange opens the coins centre, whose game asks for its interstitial (on the ad network's full-screen page)
 * and its reward video, whose reward is granted.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = QuantumApplication.class, shadows = {ShadowHiddenApiBypass.class, ShadowNamedNetworkInfo.class, ShadowPrimaryStorage.class})
public class AdsTest {

  /** The mediation's show reports (imp, close) of a placement, in order. */
  private static List<String> shows(RecordedEvents stats, String placement) {
    List<String> acts = new ArrayList<>();
    for (String e : stats.events) {
      if (e.startsWith("ad_mediator_action ") && e.contains("placeid=" + placement + ",")) acts.add(e.replaceAll(".*act=(\\w+).*", "$1"));
    }
    return acts;
  }

  private static final String CONFIG = "{\"app_ad_control\":{\"ad_open_native\":{\"back_ad_switch\":1}},"
      + "\"buss\":{\"ad\":{\"video_feed_interval\":1,\"video_feed_first_show_line\":1}}}";
  private static LocalApi api;

  @BeforeClass
  public static void serve() throws Exception {
    api = new LocalApi(CONFIG);
  }

  @Test
  public void appOpenListNativeExitInterstitialAndRewardShow() throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    RecordedEvents stats = new RecordedEvents();
    AppJoint.register(RequestBuilderFactory.class, stats);
    File videos = VideoJobs.mp4(new File(VideoJobs.appFolder(), "a.mp4"), 1);
    for (String name : new String[] {"b.mp4", "c.mp4"}) Files.copy(videos.toPath(), new File(videos.getParentFile(), name).toPath());
    MainActivity main = AppStart.home();
    assertNotNull(api.await("GET /api/appconfig/config/get"));
    // the user sees the video list, its feed ad row among the videos
    VideoJobs.await("the videos listed", () -> VideoJobs.shown(main.getWindow().getDecorView(), "c") != null);

    // the user leaves the app and comes back: the app-open ad shows
    AppStart.background();
    AppStart.foreground();
    Intent open = shadowOf(main).getNextStartedActivity();
    assertEquals(OpenAdActivity.class.getName(), open.getComponent().getClassName());
    OpenAdActivity openAd = Robolectric.buildActivity(OpenAdActivity.class, open).setup().get();
    AppStart.idle();
    assertTrue(openAd.isFinishing());
    assertEquals(List.of("imp", "close"), shows(stats, "app_open_ad"));

    // the video list's native ad row asks for its placements; back on the home screen then shows the exit ad
    MainFragment home = AppStart.mainFragment(main);
    AppStart.idle();
    main.onBackPressed();
    AppStart.idle();
    assertNotNull(stats.events.toString(), home.adLayout);
    assertFalse(main.isFinishing());

    // Me -> exchange: the coins centre opens and loads its interstitial and reward video
    ((ViewGroup) home.requireView().findViewById(R.id.sr)).getChildAt(3).performClick();
    AppStart.idle();
    main.findViewById(R.id.arv).performClick();
    AppStart.idle();
    assertTrue(String.valueOf(AppStart.current(main)), AppStart.current(main) instanceof CoinsCenterFragment);
    // its web game asks (through the page's bridge) for the interstitial, on the ad network's own full-screen page
    CoinsPageController coins = AppJoint.service(CoinsPageController.class);
    coins.refresh();
    Intent full = shadowOf(app).getNextStartedActivity();
    assertEquals(InterstitialAdActivity.class.getName(), full.getComponent().getClassName());
    InterstitialAdActivity interstitial = Robolectric.buildActivity(InterstitialAdActivity.class, full).setup().get();
    assertEquals("Torrono ad", ((TextView) interstitial.findViewById(R.id.aic).findViewById(R.id.aiy)).getText().toString());
    assertEquals(View.VISIBLE, interstitial.findViewById(R.id.aib).getVisibility());
    assertEquals(List.of("imp"), shows(stats, "lucky_spin_interstitial"));
    interstitial.findViewById(R.id.aig).performClick();
    assertTrue(interstitial.isFinishing());
    assertEquals(List.of("imp", "close"), shows(stats, "lucky_spin_interstitial"));

    // its reward video plays to the end: the reward is granted
    List<Boolean> rewarded = new ArrayList<>();
    BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, continuation) -> coins.checkAd(earned -> {
      rewarded.add(earned);
      return Unit.INSTANCE;
    }, continuation));
    assertEquals(List.of(true), rewarded);
    assertEquals(List.of("imp", "close"), shows(stats, "lucky_spin_rewardvideo"));
  }
}
