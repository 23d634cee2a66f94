package com.galrifen.player.video;

import static com.galrifen.player.music.MusicScreens.rows;
import static com.galrifen.player.music.MusicScreens.shown;
import static com.galrifen.player.music.MusicScreens.tapRow;
import static com.galrifen.player.video.VideoJobs.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.galrifen.player.bean.ui.VideoListItem;
import com.galrifen.player.common.QuantumApplication;
import com.galrifen.player.ui.activities.AppStart;
import com.galrifen.player.ui.activities.MainActivity;
import com.galrifen.player.ui.activities.ShadowHiddenApiBypass;
import com.galrifen.player.ui.activities.ShadowNamedNetworkInfo;
import com.galrifen.player.ui.activities.ShadowPrimaryStorage;
import com.galrifen.player.ui.fragment.CommonVideoListFragment;
import com.galrifen.player.ui.fragment.FolderListFragment;
import com.galrifen.player.ui.fragment.Taps;
import com.galrifen.player.ui.fragment.VideoEditFragment;
import com.galrifen.player.ui.fragment.VideoListFragment;
import com.veltetor.videoplaymd.R;

import java.io.File;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * The Folders tab lists a folder of real mp4s, the folder opens to its videos, a row's menu deletes and renames a file (the row
 * shows the new name, and a video moved in afterwards is listed), a long press opens the edit page, and back on the folder the renamed
 * row plays.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = QuantumApplication.class, shadows = {ShadowHiddenApiBypass.class, ShadowNamedNetworkInfo.class, ShadowPrimaryStorage.class})
public class VideoFoldersTest {

  public static List<VideoListItem> videos(VideoListFragment page) {
    return rows(page).stream().map(VideoListItem.class::cast).filter(v -> v.getVideo() != null).collect(Collectors.toList());
  }

  /** With all-files access, a folder "Trip" of two mp4s where a user keeps them; returns the first, beach.mp4. */
  static File trip() throws Exception {
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.MANAGE_EXTERNAL_STORAGE);
    File trip = new File(Environment.getExternalStorageDirectory(), "Trip");
    VideoJobs.mp4(new File(trip, "hill.mp4"), 2);
    return VideoJobs.mp4(new File(trip, "beach.mp4"), 2);
  }

  /** Waits for the scan to list the folder, then taps it. */
  static void openTrip(Fragment folders) {
    await("folder listed", () -> !rows(folders).isEmpty());
    tapRow(folders.getView().findViewById(R.id.zu), "Trip", 0);
    AppStart.idle();
  }

  @Test
  public void browsesAFolderAndDeletesAVideo() throws Exception {
    File a = trip();
    MainActivity main = AppStart.home();
    Taps.text(main.getWindow().getDecorView(), "Folders");
    openTrip(VideoJobs.find(main, FolderListFragment.class));

    CommonVideoListFragment folder = VideoJobs.find(main, CommonVideoListFragment.class);
    VideoListFragment list = folder.getVideoListFragment();
    await("the folder's videos", () -> videos(list).size() == 2);

    // the row's menu: Delete, then the confirmation
    RecyclerView rv = list.getView().findViewById(R.id.zu);
    VideoListItem beach = videos(list).stream().filter(v -> a.getPath().equals(v.getVideo().getPath())).findFirst().get();
    tapRow(rv, beach.getVideo().getTitle(), R.id.pp);
    AppStart.idle();
    ShadowDialog.getLatestDialog().findViewById(R.id.video_op_delete).performClick();
    AppStart.idle();
    Dialog confirm = ShadowDialog.getLatestDialog();
    confirm.findViewById(R.id.aad).performClick();
    await("file deleted", () -> !a.exists() && videos(list).size() == 1);

    // the row's menu: Rename, a new name, Done
    tapRow(rv, videos(list).get(0).getVideo().getTitle(), R.id.pp);
    AppStart.idle();
    ShadowDialog.getLatestDialog().findViewById(R.id.video_op_rename).performClick();
    AppStart.idle();
    Dialog rename = ShadowDialog.getLatestDialog();
    ((EditText) rename.findViewById(R.id.j1)).setText("valley");
    rename.findViewById(R.id.a_z).performClick();
    File valley = new File(a.getParentFile(), "valley.mp4");
    await("file renamed", () -> valley.exists() && !new File(a.getParentFile(), "hill.mp4").exists());
    await("the row renamed", () -> shown(rv).contains("valley.mp4") && !shown(rv).contains("hill.mp4"));
    // a video moved into the folder after the rename is listed: the folder's watcher is heard again
    File lake = VideoJobs.mp4(new File(a.getParentFile().getParentFile(), "lake.mp4"), 1);
    assertTrue(lake.renameTo(new File(a.getParentFile(), "lake.mp4")));
    await("the moved-in video listed", () -> shown(rv).contains("lake.mp4"));

    // long press opens the edit page with the rows
    String title = videos(list).get(0).getVideo().getTitle();
    rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
    rv.layout(0, 0, 1080, 4000);
    for (int i = 0; i < rv.getChildCount(); i++) {
      TextView name = rv.getChildAt(i).findViewById(R.id.ac0);
      if (name != null && title.contentEquals(name.getText())) rv.getChildAt(i).performLongClick();
    }
    AppStart.idle();
    assertTrue(String.valueOf(AppStart.current(main)), AppStart.current(main) instanceof VideoEditFragment);
    assertFalse(rows(AppStart.current(main)).isEmpty());

    // back on the folder, the renamed row plays the renamed file
    main.getOnBackPressedDispatcher().onBackPressed();
    AppStart.idle();
    Taps.text(main.getWindow().getDecorView(), "valley.mp4");
    assertEquals(valley.getPath(), VideoJobs.assertPlays().getPlayerModel().getCurrentVideo().getVideoInfo().getPath());
  }
}
