package com.galrifen.player.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galrifen.au.player.ui.dialog.BottomListDialog;
import com.galrifen.player.common.QuantumApplication;
import com.galrifen.player.music.MusicScreens;
import com.galrifen.player.ui.activities.AppStart;
import com.galrifen.player.ui.activities.MainActivity;
import com.galrifen.player.ui.activities.ShadowHiddenApiBypass;
import com.galrifen.player.ui.activities.ShadowNamedNetworkInfo;
import com.galrifen.player.ui.activities.ShadowPrimaryStorage;
import com.galrifen.player.ui.fragment.MeFragment;
import com.galrifen.player.ui.fragment.MediaManagerFragment;
import com.galrifen.player.ui.fragment.MediaManagerListFragment;
import com.galrifen.player.ui.fragment.Taps;
import com.galrifen.player.video.VideoJobs;
import com.veltetor.videoplaymd.R;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Me → Media manager lists the videos the user has; a video's menu deletes it, from the list and from the disk; its Music row opens the
 * largest songs, where a song renamed from its menu keeps its extension and shows its new name; back on Me, its rows show once. */
@RunWith(RobolectricTestRunner.class)
@Config(application = QuantumApplication.class, shadows = {ShadowHiddenApiBypass.class, ShadowNamedNetworkInfo.class, ShadowPrimaryStorage.class})
public class MediaManagerJobTest {

  @Test
  public void listsTheVideosAndDeletesOne() throws Exception {
    File beach = VideoJobs.mp4(new File(VideoJobs.appFolder(), "Beach.mp4"), 7);
    VideoJobs.mp4(new File(VideoJobs.appFolder(), "Forest.mp4"), 7);
    File tune = new File(VideoJobs.appFolder(), "tune.mp3");
    Files.write(tune.toPath(), new byte[20_000]);
    MainActivity main = AppStart.home();
    main.findViewById(R.id.ti).performClick(); // the Me tab
    AppStart.idle();
    int meRows = VideoJobs.find(main, MeFragment.class).getMMeAdapter().getData().size();
    Taps.text(AppStart.current(main).requireView(), "Media manager");
    MediaManagerFragment page = (MediaManagerFragment) AppStart.current(main);
    RecyclerView list = page.requireView().findViewById(R.id.zu);
    VideoJobs.await("both videos listed", () -> titles(list).size() == 2);
    assertTrue(titles(list).toString(), titles(list).get(0).startsWith("Beach") || titles(list).get(1).startsWith("Beach"));

    row(list, "Beach").findViewById(R.id.pp).performClick(); // the row's menu
    AppStart.idle();
    Taps.text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Delete");
    ShadowDialog.getLatestDialog().findViewById(R.id.aad).performClick(); // "Deleted files cannot be recovered": confirm
    VideoJobs.await("the deleted video leaves the list", () -> titles(list).size() == 1);
    assertFalse(beach.exists());
    assertTrue(titles(list).get(0).startsWith("Forest"));

    // Music opens the largest songs; a song renamed from its menu keeps its extension and shows its new name
    page.requireView().findViewById(R.id.ag_).performClick();
    AppStart.idle();
    RecyclerView songs = ((MediaManagerListFragment) AppStart.current(main)).audioListFragment.requireView().findViewById(R.id.zu);
    VideoJobs.await("the song listed", () -> MusicScreens.shown(songs).contains("tune"));
    MusicScreens.tapRow(songs, "tune", R.id.pp);
    VideoJobs.await("song menu", () -> ShadowDialog.getLatestDialog() instanceof BottomListDialog && ShadowDialog.getLatestDialog().isShowing());
    MusicScreens.tapRow(ShadowDialog.getLatestDialog().findViewById(R.id.zu), "Rename", 0);
    AppStart.idle();
    ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.j1)).setText("song");
    ShadowDialog.getLatestDialog().findViewById(R.id.a_z).performClick();
    VideoJobs.await("the renamed song shown", () -> new File(tune.getParentFile(), "song.mp3").exists() && MusicScreens.shown(songs).contains("song"));
    main.getOnBackPressedDispatcher().onBackPressed();
    AppStart.idle();

    main.getOnBackPressedDispatcher().onBackPressed(); // back to Me: each of its rows once
    AppStart.idle();
    assertEquals(meRows, VideoJobs.find(main, MeFragment.class).getMMeAdapter().getData().size());
  }

  private static List<String> titles(RecyclerView list) {
    list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2200, View.MeasureSpec.EXACTLY));
    list.layout(0, 0, 1080, 2200);
    List<String> titles = new ArrayList<>();
    for (int i = 0; i < list.getChildCount(); i++) titles.add(((TextView) list.getChildAt(i).findViewById(R.id.ac0)).getText().toString());
    return titles;
  }

  private static View row(RecyclerView list, String title) {
    for (int i = 0; i < list.getChildCount(); i++) {
      View row = list.getChildAt(i);
      if (((TextView) row.findViewById(R.id.ac0)).getText().toString().startsWith(title)) return row;
    }
    throw new AssertionError("no row " + title);
  }
}
