package com.galrifen.player.video;

import static com.galrifen.player.music.MusicScreens.shown;
import static com.galrifen.player.music.MusicScreens.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import androidx.recyclerview.widget.RecyclerView;

import com.galrifen.player.common.QuantumApplication;
import com.galrifen.player.music.ui.fragment.Mp3ConvertFragment;
import com.galrifen.player.music.ui.fragment.VideoSelectFragment;
import com.galrifen.player.ui.activities.AppStart;
import com.galrifen.player.ui.activities.MainActivity;
import com.galrifen.player.ui.activities.ShadowHiddenApiBypass;
import com.galrifen.player.ui.activities.ShadowNamedNetworkInfo;
import com.galrifen.player.ui.activities.ShadowPrimaryStorage;
import com.galrifen.player.ui.fragment.FolderSelectFragment;
import com.galrifen.player.ui.fragment.Taps;
import com.google.android.exoplayer2.ext.ffmpeg.convert.FFmpegHandler;
import com.veltetor.videoplaymd.R;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Me → MP3 converter, its add button, a folder and a video picked (the pick changed once), converted (the day's free conversion for an unpaid user)
 * to an mp3 of the video's length under the path the success message names; the converter page then lists it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = QuantumApplication.class, shadows = {ShadowHiddenApiBypass.class, ShadowNamedNetworkInfo.class, ShadowPrimaryStorage.class})
public class Mp3ConvertTest {

  @Test
  public void convertsAPickedVideoAndListsIt() throws Exception {
    // as on a device, the primary storage is mounted
    ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    File beach = VideoFoldersTest.trip();
    MainActivity main = AppStart.home();
    main.findViewById(R.id.ti).performClick(); // the Me tab
    AppStart.idle();
    Taps.text(AppStart.current(main).requireView(), "MP3 converter");
    assertTrue(String.valueOf(AppStart.current(main)), AppStart.current(main) instanceof Mp3ConvertFragment);
    AppStart.current(main).requireView().findViewById(R.id.of).performClick(); // add
    AppStart.idle();

    // pick the folder, then the video, then convert
    FolderSelectFragment folders = (FolderSelectFragment) AppStart.current(main);
    VideoFoldersTest.openTrip(folders.getChildFragmentManager().findFragmentById(R.id.k8));
    VideoSelectFragment select = (VideoSelectFragment) AppStart.current(main);
    RecyclerView videos = select.getVideoListFragment().getView().findViewById(R.id.zu);
    VideoJobs.await("the folder's videos", () -> shown(videos).contains(beach.getName()));
    // the user picks hill first, then changes the pick to beach
    tapRow(videos, "hill.mp4", 0);
    tapRow(videos, beach.getName(), 0);
    select.getVideoListFragment().getView().findViewById(R.id.ahl).performClick();
    VideoJobs.await("the success message", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).endsWith(".mp3"));
    String message = ShadowToast.getTextOfLatestToast();
    File mp3 = new File(message.substring(message.indexOf('/')));

    // its length: decoded to 8 kHz mono 16-bit samples, 16000 bytes a second
    File raw = new File(mp3.getParentFile(), "check.raw");
    assertEquals(0, FFmpegHandler.getInstance().execute(new String[] {"ffmpeg", "-y", "-i", mp3.getPath(), "-ac", "1", "-ar", "8000",
        "-f", "s16le", raw.getPath()}, 0, null));
    assertEquals(2, raw.length() / 16000.0, 0.5);

    // the converter page lists it, under its name
    String name = mp3.getName().substring(0, mp3.getName().lastIndexOf('.'));
    VideoJobs.await("the mp3 listed", () -> AppStart.current(main) instanceof Mp3ConvertFragment
        && shown(AppStart.current(main).requireView().findViewById(R.id.zu)).contains(name));
  }
}
