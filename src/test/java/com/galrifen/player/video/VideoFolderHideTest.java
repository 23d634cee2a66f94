package com.galrifen.player.video;

import static com.galrifen.player.music.MusicScreens.longPressRow;
import static com.galrifen.player.music.MusicScreens.rows;
import static com.galrifen.player.music.MusicScreens.shown;
import static com.galrifen.player.music.MusicScreens.tapRow;
import static com.galrifen.player.video.VideoJobs.await;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.Environment;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.galrifen.md.config.IgnorePathRegistry;
import com.galrifen.player.common.QuantumApplication;
import com.galrifen.player.ui.activities.AppStart;
import com.galrifen.player.ui.activities.MainActivity;
import com.galrifen.player.ui.activities.ShadowHiddenApiBypass;
import com.galrifen.player.ui.activities.ShadowNamedNetworkInfo;
import com.galrifen.player.ui.activities.ShadowPrimaryStorage;
import com.galrifen.player.ui.dialog.NotDisplaySonDialog;
import com.galrifen.player.ui.fragment.FolderListFragment;
import com.galrifen.player.ui.fragment.Taps;
import com.galrifen.player.ui.fragment.VideoEditFragment;
import com.veltetor.videoplaymd.R;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The video settings (the Folders tab's footer): a hidden folder's toggle shows it. The Folders tab, a long press on Trip, the edit page's hide button, the sheet listing Trip's path, OK and OK: Trip leaves the tab, Home stays; Home's sheet closes when the device turns. */
@RunWith(RobolectricTestRunner.class)
@Config(application = QuantumApplication.class, shadows = {ShadowHiddenApiBypass.class, ShadowNamedNetworkInfo.class, ShadowPrimaryStorage.class})
public class VideoFolderHideTest {

  @Test
  public void hidesAFolder() throws Exception {
    String trip = VideoFoldersTest.trip().getParent();
    VideoJobs.mp4(new File(Environment.getExternalStorageDirectory(), "Home/garden.mp4"), 2);
    String secret = VideoJobs.mp4(new File(Environment.getExternalStorageDirectory(), ".Secret/note.mp4"), 2).getParent();
    MainActivity main = AppStart.home();
    // the video settings with hidden videos shown list .Secret; with them hidden again, its toggle shows that folder
    settings(main).findViewById(R.id.a4y).performClick();
    main.getOnBackPressedDispatcher().onBackPressed();
    AppStart.idle();
    View page = settings(main);
    RecyclerView rows = page.findViewById(R.id.zu);
    await("the hidden folder in the settings", () -> shown(rows).contains(".Secret"));
    page.findViewById(R.id.a4y).performClick();
    AppStart.idle();
    tapRow(rows, ".Secret", R.id.ak_);
    await(".Secret stored as displayed", () -> IgnorePathRegistry.INSTANCE.getWhitelistVideoFolderConfig().isIgnored(secret));
    main.getOnBackPressedDispatcher().onBackPressed();
    AppStart.idle();
    Taps.text(main.getWindow().getDecorView(), "Folders");
    FolderListFragment folders = VideoJobs.find(main, FolderListFragment.class);
    RecyclerView list = folders.getView().findViewById(R.id.zu);
    await("both folders listed", () -> rows(folders).size() >= 2 && shown(list).contains("Trip") && shown(list).contains("Home"));

    // long press on Trip opens the edit page; its hide button opens the sheet listing Trip
    longPressRow(list, "Trip");
    AppStart.idle();
    VideoEditFragment edit = VideoJobs.find(main, VideoEditFragment.class);
    edit.getView().findViewById(R.id.am6).performClick();
    AppStart.idle();
    DialogFragment sheet = VideoJobs.find(main, NotDisplaySonDialog.class);
    await("the sheet lists Trip's path", () -> shown((RecyclerView) sheet.getView().findViewById(R.id.zu)).contains(trip));
    sheet.getView().findViewById(R.id.am7).performClick();
    AppStart.idle();
    Dialog confirm = ShadowDialog.getLatestDialog();
    assertTrue("the confirmation shows", confirm.isShowing());
    Taps.text(confirm.getWindow().getDecorView(), "OK");
    await("Trip stored as not displayed", () -> IgnorePathRegistry.INSTANCE.getVideoFolderConfig().isIgnored(trip));
    await("Trip hidden, Home shown", () -> shown(list).contains("Home") && !shown(list).contains("Trip"));

    // Home's sheet open as the device turns: the activity is made again and the sheet, its folders and listener gone, closes
    longPressRow(list, "Home");
    AppStart.idle();
    VideoJobs.find(main, VideoEditFragment.class).getView().findViewById(R.id.am6).performClick();
    AppStart.idle();
    assertNotNull(VideoJobs.find(main, NotDisplaySonDialog.class));
    assertNull("the restored sheet closes", VideoJobs.find(AppStart.recreate(), NotDisplaySonDialog.class));
  }

  /** The Folders tab's footer tapped: the video settings page. */
  private static View settings(MainActivity main) {
    Taps.text(main.getWindow().getDecorView(), "Folders");
    RecyclerView list = VideoJobs.find(main, FolderListFragment.class).getView().findViewById(R.id.zu);
    await("the footer", () -> shown(list).contains("Home") && list.findViewById(R.id.as1) != null);
    list.findViewById(R.id.as1).performClick();
    AppStart.idle();
    return AppStart.current(main).requireView();
  }
}
