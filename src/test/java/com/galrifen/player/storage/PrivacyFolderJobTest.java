package com.galrifen.player.storage;

import static com.galrifen.player.music.MusicScreens.tapRow;
import static com.galrifen.player.video.VideoFoldersTest.videos;
import static com.galrifen.player.video.VideoJobs.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.galrifen.pl.ui.ui.fragment.CastDeviceListFragment;
import com.galrifen.player.common.QuantumApplication;
import com.galrifen.player.music.MusicScreens;
import com.galrifen.player.music.ui.fragment.VideoSelectListFragment;
import com.galrifen.player.ui.activities.AppStart;
import com.galrifen.player.ui.activities.MainActivity;
import com.galrifen.player.ui.activities.ShadowHiddenApiBypass;
import com.galrifen.player.ui.activities.ShadowNamedNetworkInfo;
import com.galrifen.player.ui.activities.ShadowPrimaryStorage;
import com.galrifen.player.ui.fragment.MainFragment;
import com.galrifen.player.ui.fragment.PrivacyFragment;
import com.galrifen.player.ui.fragment.Taps;
import com.galrifen.player.ui.fragment.VideoHomeFragment;
import com.galrifen.player.ui.fragment.VideoListFragment;
import com.galrifen.player.video.VideoJobs;
import com.veltetor.videoplaymd.R;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Me → Privacy; a video picked with the add button moves in (it leaves its folder, the private list shows it), and the edit
 * page a long press opens moves it out again (to the app's Videos folder; the list empties); the more menu sets a 4-digit password;
 * back home and in again, a wrong password is refused, the right one opens the folder; the cast icon there, as on the video home,
 * shows the TV connected from its list and no longer once disconnected.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = QuantumApplication.class, shadows = {ShadowHiddenApiBypass.class, ShadowNamedNetworkInfo.class, ShadowPrimaryStorage.class})
public class PrivacyFolderJobTest {

  private static void type(View keypad, String digits) {
    for (char c : digits.toCharArray()) Taps.text(keypad, String.valueOf(c));
  }

  private static PrivacyFragment openPrivacy(MainActivity main) {
    main.findViewById(R.id.ti).performClick(); // the Me tab
    AppStart.idle();
    Taps.text(AppStart.current(main).requireView(), "Privacy");
    return (PrivacyFragment) AppStart.current(main);
  }

  private static void backHome(MainActivity main) {
    main.getOnBackPressedDispatcher().onBackPressed();
    AppStart.idle();
    assertTrue(String.valueOf(AppStart.current(main)), AppStart.current(main) instanceof MainFragment);
  }

  private static VideoListFragment privateList(MainActivity main) {
    return (VideoListFragment) AppStart.current(main).getChildFragmentManager().findFragmentById(R.id.g8);
  }

  /** The add button, the folder picker's folder, the video's row, the confirm button. */
  private static void moveIn(MainActivity main, PrivacyFragment page, String folder) {
    page.requireView().findViewById(R.id.of).performClick();
    AppStart.idle();
    Fragment folders = AppStart.current(main).getChildFragmentManager().findFragmentById(R.id.k8);
    await("folder listed", () -> folders.getView() != null && !MusicScreens.rows(folders).isEmpty());
    tapRow(folders.requireView().findViewById(R.id.zu), folder, 0);
    AppStart.idle();
    await("videos listed", () -> VideoJobs.find(main, VideoSelectListFragment.class) != null
        && !videos(VideoJobs.find(main, VideoSelectListFragment.class)).isEmpty());
    VideoListFragment pick = VideoJobs.find(main, VideoSelectListFragment.class);
    tapRow(pick.requireView().findViewById(R.id.zu), videos(pick).get(0).getVideo().getTitle(), 0);
    pick.requireView().findViewById(R.id.ahl).performClick();
    AppStart.idle();
  }

  @Test
  public void setsAPasswordAndAsksForItOnReturn() throws Exception {
    // the private folder the host's FileObserver watches (a device's observer fails silently when it is missing)
    new File(Environment.getExternalStorageDirectory(), "PLAYit/p/r/i/v/a/c/y").mkdirs();
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.MANAGE_EXTERNAL_STORAGE);
    File clip = VideoJobs.mp4(new File(Environment.getExternalStorageDirectory(), "Trip/clip1.mp4"), 2);
    MainActivity main = AppStart.home();
    PrivacyFragment page = openPrivacy(main);
    moveIn(main, page, "Trip");
    await("moved in and listed", () -> !clip.exists() && videos(privateList(main)).size() == 1);
    // a long press on the video's row opens the edit page with it selected; its Move out button, then OK
    RecyclerView list = privateList(main).requireView().findViewById(R.id.zu);
    MusicScreens.longPressRow(list, videos(privateList(main)).get(0).getVideo().getTitle());
    AppStart.idle();
    AppStart.current(main).requireView().findViewById(R.id.am4).performClick();
    AppStart.idle();
    ShadowDialog.getLatestDialog().findViewById(R.id.aad).performClick();
    File out = new File(Environment.getExternalStorageDirectory(), "PLAYit/Videos/clip1.mp4");
    await("moved out", () -> out.exists() && AppStart.current(main) instanceof PrivacyFragment && videos(privateList(main)).isEmpty());
    assertFalse(new File(Environment.getExternalStorageDirectory(), "PLAYit/p/r/i/v/a/c/y/clip1.mp4.playit").exists());

    page = (PrivacyFragment) AppStart.current(main);
    page.requireView().findViewById(R.id.qs).performClick(); // the more menu
    AppStart.idle();
    Taps.text(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "Set password");
    View create = AppStart.current(main).requireView();
    type(create, "1234");
    type(create, "1"); // once more to confirm: the prompt stays while the user types
    assertEquals("Enter the password again", ((TextView) create.findViewById(R.id.abl)).getText().toString());
    type(create, "234");
    assertTrue(AppStart.current(main) instanceof PrivacyFragment);
    backHome(main);

    page = openPrivacy(main);
    assertTrue(page.getPasswordFragment().isAdded());
    View overlay = page.getPasswordFragment().requireView();
    type(overlay, "9999");
    assertEquals("Wrong password, try again", ((TextView) overlay.findViewById(R.id.abl)).getText().toString());
    assertTrue(page.getPasswordFragment().isAdded());
    type(overlay, "1234");
    assertFalse(page.getPasswordFragment().isAdded());

    // the cast icon's list, the TV's row: the icon shows the connection; the list's Disconnect: it shows none; so too on the video home
    Taps.text(castList(main, page.getIvCast()), "This device");
    assertTrue(page.getIvCast().isSelected());
    castList(main, page.getIvCast()).findViewById(R.id.a13).performClick();
    assertFalse(page.getIvCast().isSelected());
    backHome(main);
    main.findViewById(R.id.ub).performClick(); // the Videos tab
    AppStart.idle();
    View homeCast = VideoJobs.find(main, VideoHomeFragment.class).requireView().findViewById(R.id.ox);
    Taps.text(castList(main, homeCast), "This device");
    assertTrue(homeCast.isSelected());
    castList(main, homeCast).findViewById(R.id.a13).performClick();
    assertFalse(homeCast.isSelected());
  }

  /** The cast icon tapped: the device list that opens, once it lists the TV. */
  private static View castList(MainActivity main, View icon) {
    icon.performClick();
    await("the TV listed", () -> VideoJobs.find(main, CastDeviceListFragment.class) != null
        && VideoJobs.shown(VideoJobs.find(main, CastDeviceListFragment.class).requireView(), "This device") != null);
    return VideoJobs.find(main, CastDeviceListFragment.class).requireView();
  }
}
