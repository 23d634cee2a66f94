package com.galrifen.player.video;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.galrifen.pl.ui.controller.views.PlayerControlView;
import com.galrifen.pl.ui.mvp.PlayerPresenter;
import com.galrifen.pl.ui.publish.CastPlayHelper;
import com.galrifen.pl.ui.ui.dialog.VideoSettingDialogFragment;
import com.galrifen.pl.ui.ui.fragment.CastDeviceListFragment;
import com.galrifen.pl.ui.ui.widget.CastControllerView;
import com.galrifen.player.common.QuantumApplication;
import com.galrifen.player.ui.activities.MainActivity;
import com.galrifen.player.ui.activities.ShadowHiddenApiBypass;
import com.galrifen.player.ui.activities.ShadowNamedNetworkInfo;
import com.galrifen.player.ui.activities.ShadowPrimaryStorage;
import com.galrifen.player.ui.fragment.Taps;
import com.galrifen.tv.CastDeviceController;
import com.galrifen.tv.listener.CastController;
import com.veltetor.videoplaymd.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.file.Files;
import java.util.concurrent.CompletableFuture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** From a playing video, the player's menu, Cast, the stand-in TV's row: the TV plays that video, fetched from the address it is given (cast list rows, item 11). */
@RunWith(RobolectricTestRunner.class)
@Config(application = QuantumApplication.class, shadows = {ShadowHiddenApiBypass.class, ShadowNamedNetworkInfo.class, ShadowPrimaryStorage.class})
public class CastVideoTest {

  @Test
  public void castsThePlayingVideoToTheTv() throws Exception {
    MainActivity main = VideoJobs.playFromVideosTab();
    View controls = ((PlayerControlView) PlayerPresenter.getCurrentPresenter().getPlayerWrapper().iControllerView).getView();
    controls.findViewById(R.id.ad9).performClick();
    VideoJobs.await("the player's menu", () -> VideoJobs.find(main, VideoSettingDialogFragment.class) != null);
    Taps.text(VideoJobs.find(main, VideoSettingDialogFragment.class).requireView(), "Cast");
    VideoJobs.await("the TV listed", () -> {
      CastDeviceListFragment list = VideoJobs.find(main, CastDeviceListFragment.class);
      return list != null && VideoJobs.shown(list.requireView(), "This device") != null;
    });
    Taps.text(VideoJobs.find(main, CastDeviceListFragment.class).requireView(), "This device");

    CastController tv = CastDeviceController.get();
    VideoJobs.await("the TV playing", () -> tv.getCurrentPlaybackState() == CastDeviceController.STATE_PLAYING);
    // the TV is handed the app's local proxy for the file
    assertTrue(tv.getCurrentCastModel().getUrl(), tv.getCurrentCastModel().getUrl().startsWith("http://127.0.0.1:"));
    assertEquals("This device", tv.getConnectedDevice().getName());
    // the TV fetches the video from that address: the bytes of the playing file
    String url = tv.getCurrentCastModel().getUrl();
    CompletableFuture<byte[]> fetched = CompletableFuture.supplyAsync(() -> {
      try (InputStream in = new URL(url).openStream()) {
        return in.readAllBytes();
      } catch (IOException e) {
        throw new UncheckedIOException(e);
      }
    });
    VideoJobs.await("the video fetched", fetched::isDone);
    assertArrayEquals(url, Files.readAllBytes(new File(VideoJobs.appFolder(), "clip.mp4").toPath()), fetched.get());

    // a tap on the remote's play/pause disc, beside its icon, pauses the TV
    CastControllerView remote = CastPlayHelper.getInstance().getCastControllerDialog().requireView().findViewById(R.id.ea);
    VideoJobs.await("the remote laid out", () -> remote.getWidth() > 0);
    float x = remote.getWidth() * 0.67f;
    float y = remote.getHeight() * 0.5f;
    long t = SystemClock.uptimeMillis();
    remote.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
    remote.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    VideoJobs.await("the TV paused", () -> tv.getCurrentPlaybackState() == CastDeviceController.STATE_PAUSED);
  }
}
