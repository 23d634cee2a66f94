package com.galrifen.player.video;

import static org.junit.Assert.assertEquals;

import com.galrifen.pl.ui.controller.views.PlayerControlView;
import com.galrifen.pl.ui.mvp.PlayerPresenter;
import com.galrifen.player.common.QuantumApplication;
import com.galrifen.player.ui.activities.ShadowHiddenApiBypass;
import com.galrifen.player.ui.activities.ShadowNamedNetworkInfo;
import com.galrifen.player.ui.activities.ShadowPrimaryStorage;
import com.google.android.exoplayer2.ext.ffmpeg.convert.FFmpegHandler;
import com.veltetor.videoplaymd.R;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * J08: in audio mode, the player's MP3 button converts the playing video (the day's free conversion for an unpaid user) to an
 * mp3 of its length, moved into place under the path the success message names.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = QuantumApplication.class, shadows = {ShadowHiddenApiBypass.class, ShadowNamedNetworkInfo.class, ShadowPrimaryStorage.class})
public class Mp3ConvertTest {

  private static PlayerControlView controls() {
    return (PlayerControlView) PlayerPresenter.getCurrentPresenter().getPlayerWrapper().iControllerView;
  }

  @Test
  public void convertsThePlayingVideo() throws Exception {
    VideoJobs.playFromVideosTab();
    controls().getView().findViewById(R.id.wo).performClick();
    VideoJobs.await("audio mode", () -> PlayerPresenter.getCurrentPresenter().isAudioMode());
    controls().getView().findViewById(R.id.a9b).performClick();
    VideoJobs.await("the success message", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).endsWith(".mp3"));
    String message = ShadowToast.getTextOfLatestToast();
    File mp3 = new File(message.substring(message.indexOf('/')));

    // its length: decoded to 8 kHz mono 16-bit samples, 16000 bytes a second
    File raw = new File(mp3.getParentFile(), "check.raw");
    assertEquals(0, FFmpegHandler.getInstance().execute(new String[] {"ffmpeg", "-y", "-i", mp3.getPath(), "-ac", "1", "-ar", "8000",
        "-f", "s16le", raw.getPath()}, 0, null));
    assertEquals(60, raw.length() / 16000.0, 1.0);
  }
}
