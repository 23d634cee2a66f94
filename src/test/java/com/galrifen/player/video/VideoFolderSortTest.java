package com.galrifen.player.video;

import static com.galrifen.player.video.VideoFoldersTest.videos;
import static com.galrifen.player.video.VideoJobs.await;

import android.view.View;
import android.view.ViewGroup;

import com.galrifen.player.common.QuantumApplication;
import com.galrifen.player.ui.activities.AppStart;
import com.galrifen.player.ui.activities.MainActivity;
import com.galrifen.player.ui.activities.ShadowHiddenApiBypass;
import com.galrifen.player.ui.activities.ShadowNamedNetworkInfo;
import com.galrifen.player.ui.activities.ShadowPrimaryStorage;
import com.galrifen.player.ui.fragment.CommonVideoListFragment;
import com.galrifen.player.ui.fragment.FolderListFragment;
import com.galrifen.player.ui.fragment.Taps;
import com.galrifen.player.ui.fragment.VideoListFragment;
import com.veltetor.videoplaymd.R;

import java.io.File;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** A folder of three videos, the page's sort button, Name and Z-A, OK: the folder lists its rows in reverse name order. */
@RunWith(RobolectricTestRunner.class)
@Config(application = QuantumApplication.class, shadows = {ShadowHiddenApiBypass.class, ShadowNamedNetworkInfo.class, ShadowPrimaryStorage.class})
public class VideoFolderSortTest {

  @Test
  public void sortsAFolderByName() throws Exception {
    VideoJobs.mp4(new File(VideoFoldersTest.trip().getParentFile(), "cave.mp4"), 2);
    MainActivity main = AppStart.home();
    Taps.text(main.getWindow().getDecorView(), "Folders");
    VideoFoldersTest.openTrip(VideoJobs.find(main, FolderListFragment.class));
    CommonVideoListFragment folder = VideoJobs.find(main, CommonVideoListFragment.class);
    VideoListFragment list = folder.getVideoListFragment();
    await("the folder's videos", () -> videos(list).size() == 3);

    // the page's sort button, then Name, Z-A, OK
    ((ViewGroup) folder.getView().findViewById(R.id.tu)).getChildAt(1).performClick();
    AppStart.idle();
    View sort = ShadowDialog.getLatestDialog().getWindow().getDecorView();
    for (String word : new String[] {"Name", "Z-A", "OK"}) Taps.text(sort, word);
    List<String> zToA = List.of("hill.mp4", "cave.mp4", "beach.mp4");
    await("rows Z-A", () -> videos(list).stream().map(v -> new File(v.getVideo().getPath()).getName()).collect(Collectors.toList()).equals(zToA));
  }
}
