package com.galrifen.player.music;

import static com.galrifen.player.music.MusicLibraryTest.song;
import static com.galrifen.player.music.MusicLibraryTest.titles;
import static com.galrifen.player.music.MusicScreens.await;
import static com.galrifen.player.music.MusicScreens.longPressRow;
import static com.galrifen.player.music.MusicScreens.shown;
import static com.galrifen.player.music.MusicScreens.tapRow;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Environment;

import androidx.recyclerview.widget.RecyclerView;

import com.galrifen.player.common.QuantumApplication;
import com.galrifen.player.music.ui.fragment.AudioHomeFragment;
import com.galrifen.player.music.ui.fragment.AudioListEditFragment;
import com.galrifen.player.ui.activities.AppStart;
import com.galrifen.player.ui.activities.MainActivity;
import com.galrifen.player.ui.activities.ShadowHiddenApiBypass;
import com.galrifen.player.ui.activities.ShadowNamedNetworkInfo;
import com.galrifen.player.ui.activities.ShadowPrimaryStorage;
import com.galrifen.player.ui.fragment.AudioSettingFragment;
import com.veltetor.videoplaymd.R;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * A music folder hidden from its row's menu in the Folders tab leaves the Folders and Songs tabs; its toggle in the music
 * settings (the Folders tab's footer) shows it again, and both tabs list it and its songs; a song hidden from the Songs tab's
 * edit page leaves the Songs tab.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = QuantumApplication.class, shadows = {ShadowHiddenApiBypass.class, ShadowNamedNetworkInfo.class, ShadowPrimaryStorage.class})
public class MusicFolderHideTest {

  private static RecyclerView folders(MainActivity main) {
    return AppStart.mainFragment(main).getMAudioHomeFragment().mFolderListFragment.requireView().findViewById(R.id.zu);
  }

  /** Whether the Folders tab shows Jazz as [jazz] says and the Songs tab lists exactly [songs]. */
  private static boolean listed(MainActivity main, boolean jazz, List<String> songs) {
    AudioHomeFragment home = AppStart.mainFragment(main).getMAudioHomeFragment();
    return home.mFolderListFragment.getView() != null && shown(folders(main)).contains("Jazz") == jazz
        && titles(home.mAudioListFragment).equals(songs);
  }

  @Test
  public void hidesAFolderAndShowsItAgain() throws Exception {
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.MANAGE_EXTERNAL_STORAGE);
    File music = new File(Environment.getExternalStorageDirectory(), "Music");
    song(new File(music, "Rock"), "a.mp3", "Blue", "Ann");
    song(new File(music, "Jazz"), "c.m4a", "Night", "Bob");

    MainActivity main = AppStart.home();
    main.findViewById(R.id.tk).performClick();
    AudioHomeFragment home = AppStart.mainFragment(main).getMAudioHomeFragment();
    await("songs listed", () -> titles(home.mAudioListFragment).equals(List.of("a.mp3", "c.m4a")));
    home.getViewPager().setCurrentItem(2);
    await("folders listed", () -> home.mFolderListFragment.getView() != null && shown(folders(main)).containsAll(List.of("Rock", "Jazz")));

    // the Jazz row's menu: Hide from the list, then the confirmation
    tapRow(folders(main), "Jazz", R.id.pp);
    AppStart.idle();
    tapRow(ShadowDialog.getLatestDialog().findViewById(R.id.zu), "Hide from the list", 0);
    AppStart.idle();
    ShadowDialog.getLatestDialog().findViewById(R.id.aad).performClick();
    await("folder and songs hidden", () -> listed(main, false, List.of("a.mp3")));

    // the Folders tab's footer opens the music settings, where the Jazz row's toggle shows the folder again
    folders(main).findViewById(R.id.as1).performClick();
    AppStart.idle();
    AudioSettingFragment settings = (AudioSettingFragment) AppStart.current(main);
    RecyclerView rows = settings.requireView().findViewById(R.id.zu);
    await("hidden folder in the settings", () -> shown(rows).contains("Jazz"));
    tapRow(rows, "Jazz", R.id.ak_);
    AppStart.idle();
    main.getOnBackPressedDispatcher().onBackPressed();
    AppStart.idle();
    await("folder and songs shown again", () -> listed(main, true, List.of("a.mp3", "c.m4a")));

    // a song hidden from the Songs tab's edit page: a long press on it, More, Hide from the list, then the confirmation
    AudioHomeFragment again = AppStart.mainFragment(main).getMAudioHomeFragment();
    again.getViewPager().setCurrentItem(0);
    longPressRow(again.mAudioListFragment.requireView().findViewById(R.id.zu), "a");
    await("the edit page", () -> AppStart.current(main) instanceof AudioListEditFragment);
    AppStart.current(main).requireView().findViewById(R.id.am3).performClick();
    AppStart.idle();
    tapRow(ShadowDialog.getLatestDialog().findViewById(R.id.zu), "Hide from the list", 0);
    AppStart.idle();
    ShadowDialog.getLatestDialog().findViewById(R.id.aad).performClick();
    AppStart.idle();
    main.getOnBackPressedDispatcher().onBackPressed();
    AppStart.idle();
    await("song hidden", () -> listed(main, true, List.of("c.m4a")));
  }
}
