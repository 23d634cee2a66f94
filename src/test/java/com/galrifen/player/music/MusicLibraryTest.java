package com.galrifen.player.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import static com.galrifen.player.music.MusicScreens.await;
import static com.galrifen.player.music.MusicScreens.rows;

import com.galrifen.player.common.QuantumApplication;
import com.galrifen.player.music.data.entity.UIAudioInfo;
import com.galrifen.player.music.ui.fragment.AudioHomeFragment;
import com.galrifen.player.ui.activities.AppStart;
import com.galrifen.player.ui.activities.MainActivity;
import com.galrifen.player.ui.activities.ShadowHiddenApiBypass;
import com.galrifen.player.ui.activities.ShadowNamedNetworkInfo;
import com.galrifen.player.ui.activities.ShadowPrimaryStorage;
import com.veltetor.videoplaymd.R;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

/** J10: from the home screen's music tab, the songs and folders of the audio files the test writes are listed. */
@RunWith(RobolectricTestRunner.class)
@Config(application = QuantumApplication.class, shadows = {ShadowHiddenApiBypass.class, ShadowNamedNetworkInfo.class, ShadowPrimaryStorage.class})
public class MusicLibraryTest {

  private static void song(File dir, String name, String album, String artist) throws IOException {
    dir.mkdirs();
    File file = new File(dir, name);
    // above the library's small-file limit
    Files.write(file.toPath(), new byte[20_000]);
    DataSource source = DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse(file.getPath()));
    ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ALBUM, album);
    ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ARTIST, artist);
  }



  static List<String> titles(Fragment page) {
    List<String> out = new ArrayList<>();
    for (Object row : rows(page)) {
      if (row instanceof UIAudioInfo && ((UIAudioInfo) row).getAudioInfo() != null) {
        out.add(((UIAudioInfo) row).getAudioInfo().getTitle());
      }
    }
    Collections.sort(out);
    return out;
  }




  @Test
  public void listsTheLibrary() throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    // the user has given the app access to all files, so folders are read directly
    shadowOf(app).grantPermissions(Manifest.permission.MANAGE_EXTERNAL_STORAGE);
    File music = new File(Environment.getExternalStorageDirectory(), "Music");
    song(new File(music, "Rock"), "a.mp3", "Blue", "Ann");
    song(new File(music, "Rock"), "b.mp3", "Blue", "Ann");
    song(new File(music, "Jazz"), "c.m4a", "Night", "Bob");

    MainActivity main = AppStart.home();
    main.findViewById(R.id.tk).performClick();
    AudioHomeFragment home = AppStart.mainFragment(main).getMAudioHomeFragment();
    ViewPager pager = home.getViewPager();

    // songs
    await("songs listed", () -> titles(home.mAudioListFragment).equals(List.of("a.mp3", "b.mp3", "c.m4a")));

    // folders
    pager.setCurrentItem(2);
    await("folders listed", () -> rows(home.mFolderListFragment).size() == 2);
  }
}
