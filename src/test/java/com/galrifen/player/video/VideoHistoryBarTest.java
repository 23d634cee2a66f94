package com.galrifen.player.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.galrifen.bwsr.helper.BrowserDataHelper;
import com.galrifen.bwsr.pojo.Bookmark;
import com.galrifen.md.database.VideoRepository;
import com.galrifen.player.common.QuantumApplication;
import com.galrifen.player.ui.activities.AppStart;
import com.galrifen.player.ui.activities.MainActivity;
import com.galrifen.player.ui.activities.ShadowHiddenApiBypass;
import com.galrifen.player.ui.activities.ShadowNamedNetworkInfo;
import com.galrifen.player.ui.activities.ShadowPrimaryStorage;
import com.galrifen.player.ui.fragment.MainFragment;
import com.galrifen.player.ui.fragment.Taps;
import com.galrifen.player.ui.fragment.VideoHomeFragment;
import com.galrifen.player.ui.views.HistoryLayout;
import com.galrifen.player.ui.widget.HomeNestedScrollerView;
import com.veltetor.videoplaymd.R;

import java.io.File;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * A video played from the Videos tab and the player left with Back, the History bar at the top of the video home lists it; its
 * delete button and the dialog's Delete clear the history and hide the home's head. With the sites switch on, the home shows each site
 * once, also after two sites are saved one after the other.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = QuantumApplication.class, shadows = {ShadowHiddenApiBypass.class, ShadowNamedNetworkInfo.class, ShadowPrimaryStorage.class})
public class VideoHistoryBarTest {

  @Test
  public void playedVideoInHistoryBar() throws Exception {
    MainActivity main = VideoJobs.playFromVideosTab();
    main.getOnBackPressedDispatcher().onBackPressed();
    VideoJobs.await("the list shown after Back", () -> AppStart.current(main) instanceof MainFragment);

    HistoryLayout bar = VideoJobs.find(main, VideoHomeFragment.class).getView().findViewById(R.id.m8);
    VideoJobs.await("the history bar shows a video", () -> rowsShown(main.getWindow().getDecorView(), bar) == 1);
    assertEquals(new File(VideoJobs.appFolder(), "clip.mp4").getPath(), bar.adapter.getDatas().get(0).getPath());

    // the bar's delete button, then the dialog's Delete: the stored history is disabled (its row keeps the video's player settings),
    // and the home's head goes
    HomeNestedScrollerView home = VideoJobs.find(main, VideoHomeFragment.class).getView().findViewById(R.id.mb);
    assertTrue(home.isShowHeadView());
    bar.findViewById(R.id.pi).performClick();
    AppStart.idle();
    Taps.text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Delete");
    VideoJobs.await("the history deleted", () -> CompletableFuture.supplyAsync(() -> VideoRepository.INSTANCE.getHistoryProxy().findByEnable(true)).join().isEmpty() && !home.isShowHeadView());
    assertEquals(1, CompletableFuture.supplyAsync(VideoRepository.INSTANCE.getHistoryProxy()::getAll).join().size());

    // Me → Settings → General: the sites switch on; back on the video home, the default sites show
    main.findViewById(R.id.ti).performClick(); // the Me tab
    AppStart.idle();
    Taps.text(main.findViewById(R.id.adm), main.getString(R.string.xv));
    Taps.text(AppStart.current(main).requireView(), main.getString(R.string.kj));
    AppStart.current(main).requireView().findViewById(R.id.a4k).performClick();
    main.getNavController().navigateUp();
    main.getNavController().navigateUp();
    AppStart.idle();
    main.findViewById(R.id.ub).performClick(); // the Videos tab
    AppStart.idle();
    List<Object> sites = VideoJobs.find(main, VideoHomeFragment.class).getMVideoHomeViewModel().getMList();
    VideoJobs.await("the default sites shown", () -> sites.size() == 4); // Vimeo, imdb, DailyMotion and the add entry
    // two sites saved from the browser one after the other: the home shows the top four sites once each
    CompletableFuture.runAsync(() -> {
      BrowserDataHelper.INSTANCE.insertBookmark(new Bookmark(0, "http://127.0.0.1/a", "A", null, -1f));
      BrowserDataHelper.INSTANCE.insertBookmark(new Bookmark(0, "http://127.0.0.1/b", "B", null, -1f));
    }).join();
    VideoJobs.await("the saved sites shown", () -> sites.toString().contains("title=B"));
    AppStart.idle();
    assertEquals(sites.toString(), 5, sites.size());
  }

  /** The rows the bar shows with the screen laid out on a phone; none while the bar is hidden. */
  private static int rowsShown(View root, HistoryLayout bar) {
    root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2200, View.MeasureSpec.EXACTLY));
    root.layout(0, 0, 1080, 2200);
    return bar.isShown() ? bar.recyclerView.getChildCount() : 0;
  }
}
