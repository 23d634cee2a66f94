package com.galrifen.player.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;

import com.galrifen.bpl.local.NativeMediaPlayer;
import com.galrifen.bpl.local.exo.ExoMediaPlayer;
import com.galrifen.bpl.subtitle.Cue;
import com.galrifen.pl.publish.MediaPlayerManager;
import com.galrifen.pl.ui.controller.views.PlayerControlView;
import com.galrifen.pl.ui.mvp.PlayerPresenter;
import com.galrifen.pl.ui.subtitle.SubtitleController;
import com.galrifen.pl.ui.subtitle.SubtitleRenderer;
import com.galrifen.pl.ui.subtitle.ui.SubtitleOnlineDialog;
import com.galrifen.pl.ui.subtitle.ui.SubtitleOnlineSelectDialog;
import com.galrifen.pl.ui.subtitle.ui.SubtitleSettingDialogFragment;
import com.galrifen.player.common.QuantumApplication;
import com.galrifen.player.ui.activities.LocalApi;
import com.galrifen.player.ui.activities.MainActivity;
import com.galrifen.player.ui.activities.ShadowHiddenApiBypass;
import com.galrifen.player.ui.activities.ShadowNamedNetworkInfo;
import com.galrifen.player.ui.activities.ShadowPrimaryStorage;
import com.galrifen.player.ui.fragment.Taps;
import com.veltetor.videoplaymd.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.GZIPOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * A video with a same-name .srt beside it shows the srt's first cue in the player's subtitle view at the cue's time; the
 * subtitle menu's online search sends the video's title to the subtitle server (a local one) and lists the subtitles it answers;
 * the one the user picks and downloads (a gzipped .srt) replaces it in the player.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = QuantumApplication.class, shadows = {ShadowHiddenApiBypass.class, ShadowNamedNetworkInfo.class, ShadowPrimaryStorage.class})
public class SubtitlesTest {

  private static final String SRT = "1\n00:00:02,000 --> 00:00:03,200\nHello from the srt\n\n"
      + "2\n00:00:20,200 --> 00:00:25,100\n<i>Second cue here</i>\n";
  private static final String FOUND = "1\n00:00:02,000 --> 00:00:06,000\nFound online\n";

  @Test
  public void showsTheSrtAndSearchesOnline() throws Exception {
    LocalApi server = new LocalApi("{}");
    ByteArrayOutputStream gz = new ByteArrayOutputStream();
    try (GZIPOutputStream out = new GZIPOutputStream(gz)) {
      out.write(FOUND.getBytes(StandardCharsets.UTF_8));
    }
    server.answer("/search/query-movie/sublanguageid-eng", "[{\"SubFileName\":\"Movie.Found.srt\",\"SubFormat\":\"srt\","
        + "\"SubSize\":\"512\",\"LanguageName\":\"English\",\"MovieTimeMS\":\"40000\",\"SubDownloadLink\":\"" + server.url()
        + "/download/Movie.Found.srt.gz\"}]").answer("/download/Movie.Found.srt.gz", gz.toByteArray());
    File srt = new File(VideoJobs.appFolder(), "movie.srt");
    srt.getParentFile().mkdirs();
    Files.writeString(srt.toPath(), SRT);
    MainActivity main = VideoJobs.playFromVideosTab("movie", 40);
    View root = main.getWindow().getDecorView();

    // Robolectric's video renderer draws no frame: the test reports the first one, as a device's renderer does
    MediaPlayerManager manager = PlayerPresenter.getCurrentPresenter().getPlayerWrapper().playerManager;
    ((ExoMediaPlayer) ((NativeMediaPlayer) manager.player.player).mPlayer).onRenderedFirstFrame();
    VideoJobs.await("the first cue", () -> VideoJobs.shown(root, "Hello from the srt") != null);
    long at = manager.getCurrentPosition();
    assertTrue("shown at " + at, at >= 2000 && at <= 3200);

    // the subtitle button, then the online search with the video's title
    PlayerControlView controls = (PlayerControlView) PlayerPresenter.getCurrentPresenter().getPlayerWrapper().iControllerView;
    controls.getView().findViewById(R.id.qx).performClick();
    VideoJobs.await("the subtitle menu", () -> VideoJobs.find(main, SubtitleSettingDialogFragment.class) != null);
    VideoJobs.find(main, SubtitleSettingDialogFragment.class).requireView().findViewById(R.id.aa1).performClick();
    VideoJobs.await("the search's language", () -> ShadowDialog.getLatestDialog() instanceof SubtitleOnlineDialog
        && VideoJobs.shown(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "English") != null);
    ShadowDialog.getLatestDialog().findViewById(R.id.aap).performClick();

    assertNotNull(server.await("GET /search/query-movie/sublanguageid-eng"));
    VideoJobs.await("the answer listed", () -> ShadowDialog.getLatestDialog() instanceof SubtitleOnlineSelectDialog
        && VideoJobs.shown(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Movie.Found.srt") != null);

    // the user picks the row and taps Download: the player shows the downloaded subtitle's first cue at its time
    View list = ShadowDialog.getLatestDialog().getWindow().getDecorView();
    Taps.text(list, "Movie.Found.srt");
    list.findViewById(R.id.a_z).performClick();
    VideoJobs.await("the downloaded subtitle's first cue", () -> VideoJobs.shown(root, "Found online") != null);
    at = manager.getCurrentPosition();
    assertTrue("shown at " + at, at >= 2000 && at <= 6000);

    // a cue's wake that comes before its renderer waits (the cue ends at once) still lets the next cue show
    List<String> cues = new CopyOnWriteArrayList<>();
    long[] now = {1500};
    SubtitleController controller = new SubtitleController(main, null, new LinearLayout(main), 0) {
      @Override public long getCurrPosition() { return now[0]; }
      @Override public long getDuration() { return 10000; }
      @Override public void onDisplay(String lang, long dur, String text) {
        cues.add(text);
        now[0] = 2500;
        Message wake = Message.obtain(null, 17);
        wake.getData().putString("lang", lang);
        trackHandlers.get(lang).handleMessage(wake);
      }
    };
    controller.langEnabled.put("en", true);
    controller.trackHandlers.put("en", new SubtitleController.SubtitleHandler(controller));
    SubtitleRenderer renderer = new SubtitleRenderer(Arrays.asList(new Cue("one", 1000), new Cue("two", 2000)), controller, controller.langEnabled, "en");
    controller.trackThreads.put("en", renderer);
    renderer.setDaemon(true);
    renderer.start();
    renderer.join(5000);
    assertEquals(Arrays.asList("one", "two"), cues);
  }
}
