package com.galrifen.player.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.view.View;

import com.galrifen.pl.ui.controller.views.PlayerControlView;
import com.galrifen.pl.ui.controller.views.VideoClipperView;
import com.galrifen.pl.ui.controller.views.VideoRecorderView;
import com.galrifen.pl.ui.mvp.PlayerPresenter;
import com.galrifen.pl.ui.ui.dialog.VideoSettingDialogFragment;
import com.galrifen.player.common.QuantumApplication;
import com.galrifen.player.editor.CutVideoTask;
import com.galrifen.player.editor.FFmpegProgressListener;
import com.galrifen.player.ui.activities.AppStart;
import com.galrifen.player.ui.activities.LocalApi;
import com.galrifen.player.ui.activities.MainActivity;
import com.galrifen.player.ui.activities.ShadowHiddenApiBypass;
import com.galrifen.player.ui.activities.ShadowNamedNetworkInfo;
import com.galrifen.player.ui.activities.ShadowPrimaryStorage;
import com.galrifen.player.ui.dialog.NormalTipDialog;
import com.galrifen.player.ui.fragment.Taps;
import com.google.android.exoplayer2.ext.ffmpeg.convert.FFmpegHandler;
import com.veltetor.videoplaymd.R;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.util.DataSource;

/**
 * The player's menu, Cut, the ffmpeg plug-in installed from the split server on the user's confirm, then the recorder's
 * Save: a video cut of the default range (from the position to the end), on disk with that length. The second Cut, the plug-in
 * now installed, opens the recorder at once, and its GIF Save makes a GIF of the GIF range.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = QuantumApplication.class, shadows = {ShadowHiddenApiBypass.class, ShadowNamedNetworkInfo.class, ShadowPrimaryStorage.class})
public class CutGifTest {

  private static PlayerControlView controls() {
    return (PlayerControlView) PlayerPresenter.getCurrentPresenter().getPlayerWrapper().iControllerView;
  }

  /** The seconds of the range the recorder panel picked (whole seconds reach ffmpeg). */
  private static long picked;

  /** The menu's Cut: the player's menu, its Cut row. */
  private static void cut(MainActivity main) {
    controls().getView().findViewById(R.id.ad9).performClick();
    VideoJobs.await("the player's menu", () -> VideoJobs.find(main, VideoSettingDialogFragment.class) != null);
    Taps.text(VideoJobs.find(main, VideoSettingDialogFragment.class).requireView(), "Cut");
  }

  /** The recorder panel on screen (its range bar; the panel is there once the app has opened it). */
  private static boolean recorderPanel() {
    View range = controls().getView().findViewById(R.id.ad5);
    return range != null && range.isShown();
  }

  /** In the open recorder panel, the kind picked and Save tapped: once the recorder has its result, the file. */
  private static File record(int kind) {
    controls().obtainRepeatView().findViewById(kind).performClick();
    VideoClipperView range = controls().obtainRepeatView().findViewById(R.id.ad5);
    picked = (range.getEndDuration() - range.getStartDuration()) / 1000;
    VideoRecorderView recorder = controls().obtainRecorderView();
    String before = recorder.getMSuccessFilePath();
    controls().obtainRepeatView().findViewById(R.id.a8p).performClick();
    // ffmpeg runs as a program of its own: the wait goes on while the recorder shows its progress
    VideoJobs.await("the recorder's result", () -> recorder.isShown() && recorder.findViewById(R.id.yx).isShown(),
        () -> !Objects.equals(before, recorder.getMSuccessFilePath()));
    assertNotEquals("the recorder failed", "", recorder.getMSuccessFilePath());
    return new File(recorder.getMSuccessFilePath());
  }

  /** The file's length in seconds: its video decoded to 8x8 grey frames at 10 fps, 640 bytes a second. */
  private static double seconds(File media) throws Exception {
    File raw = new File(media.getParentFile(), "check.raw");
    assertEquals(0, FFmpegHandler.getInstance().execute(new String[] {"ffmpeg", "-y", "-i", media.getPath(), "-vf", "fps=10",
        "-s", "8x8", "-pix_fmt", "gray", "-f", "rawvideo", raw.getPath()}, 0, null));
    return raw.length() / 640.0;
  }

  /** The launcher, the clip playing (its length and size from the platform's metadata reader), the device online. */
  private static MainActivity play() throws Exception {
    LocalApi splits = new LocalApi("{}").answer("/splits/ffmpeg.apk", "PK\3\4 ffmpeg split".getBytes(StandardCharsets.ISO_8859_1));
    System.setProperty("split.host", splits.url());
    // Robolectric's metadata reader reads nothing: it gives the clip's length and size, as a device's does
    File clip = new File(VideoJobs.appFolder(), "clip.mp4");
    for (Uri uri : new Uri[] {Uri.fromFile(clip), Uri.parse(clip.getPath())}) {
      DataSource source = DataSource.toDataSource(RuntimeEnvironment.getApplication(), uri);
      ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, "60000");
      ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "64");
      ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "48");
    }
    MainActivity main = VideoJobs.playFromVideosTab();
    ConnectivityManager cm = main.getSystemService(ConnectivityManager.class);
    NetworkCapabilities online = ShadowNetworkCapabilities.newInstance();
    shadowOf(online).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
    shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), online);
    return main;
  }

  @Test
  public void cutsTheVideoThenAGif() throws Exception {
    MainActivity main = play();
    cut(main);
    Dialog tip = ShadowDialog.getLatestDialog();
    assertTrue(tip instanceof NormalTipDialog && tip.isShowing());
    tip.findViewById(R.id.aad).performClick();
    VideoJobs.await("the recorder panel", CutGifTest::recorderPanel);
    File clip = record(R.id.zi);
    assertTrue(clip.getPath(), clip.getName().startsWith("clip_") && clip.getName().endsWith(".mp4"));
    assertTrue(picked > 50);
    assertEquals(picked, seconds(clip), 1.0);
    // the recorder's OK: back to the player
    controls().obtainRecorderView().findViewById(R.id.a8p).performClick();
    AppStart.idle();

    cut(main);
    assertFalse(ShadowDialog.getLatestDialog().isShowing());
    assertTrue(recorderPanel());
    File gif = record(R.id.za);
    assertTrue(gif.getPath(), gif.getName().startsWith("clip_") && gif.getName().endsWith(".gif"));
    assertTrue(picked >= 1);
    assertEquals(picked, seconds(gif), 1.0);

    // a cut's progress: 100 while running is held back, the completion's 100 still reaches the recorder
    List<Integer> shown = new ArrayList<>();
    FFmpegProgressListener listener = new FFmpegProgressListener(2, (progress, total) -> shown.add(progress));
    listener.task = new CutVideoTask(listener);
    listener.onProgress(99, 100, 0);
    listener.onProgress(100, 100, 0);
    listener.onProgress(100, 100, 2);
    assertEquals(List.of(99, 100), shown);
  }
}
