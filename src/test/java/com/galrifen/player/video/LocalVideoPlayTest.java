package com.galrifen.player.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.galrifen.pl.ui.controller.views.PlayerControlView;
import com.galrifen.pl.ui.mvp.PlayerPresenter;
import com.galrifen.pl.ui.ui.dialog.VideoSettingDialogFragment;
import com.galrifen.player.common.QuantumApplication;
import com.galrifen.player.ui.activities.AppStart;
import com.galrifen.player.ui.activities.MainActivity;
import com.galrifen.player.ui.activities.ShadowHiddenApiBypass;
import com.galrifen.player.ui.activities.ShadowNamedNetworkInfo;
import com.galrifen.player.ui.activities.ShadowPrimaryStorage;
import com.galrifen.player.ui.fragment.MainFragment;
import com.galrifen.player.ui.fragment.Taps;
import com.veltetor.videoplaymd.R;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

/**
 * J03: a video in the app's folder shows on the home screen's Videos tab; tapped, it plays with its title, position and length
 * on the controls; pause holds the position, a drag on the seek bar moves it, its end plays the list's next video, and both the
 * player's back button and the system Back return to the list; the player's menu sets the loop mode.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = QuantumApplication.class, shadows = {ShadowHiddenApiBypass.class, ShadowNamedNetworkInfo.class, ShadowPrimaryStorage.class})
public class LocalVideoPlayTest {

  @Test
  public void tappedVideoPlays() throws Exception {
    // the list's next video; the clip itself (60 s) is made by playFromVideosTab
    File next = VideoJobs.mp4(new File(VideoJobs.appFolder(), "next.mp4"), 10);
    length(next, 10000);
    length(new File(VideoJobs.appFolder(), "clip.mp4"), 60000);
    MainActivity main = VideoJobs.playFromVideosTab();
    View root = main.getWindow().getDecorView();
    PlayerPresenter player = PlayerPresenter.getCurrentPresenter();
    PlayerControlView controls = controls();
    View view = controls.getView();

    // a tap on the video shows the controls: the title, the position as it plays, the length
    tap(controls.gestureView);
    VideoJobs.await("the position shown", () -> controls.getShowing() && !"00:00".equals(text(view, R.id.m4)));
    assertEquals("clip.mp4", text(view, R.id.ac9));
    assertEquals("01:00", text(view, R.id.im));

    // pause holds the position, play goes on from it
    view.findViewById(R.id.xv).performClick();
    VideoJobs.await("paused", () -> !player.isPlaying());
    long paused = position(player);
    AppStart.idle();
    assertEquals(paused, position(player));
    view.findViewById(R.id.xv).performClick();
    VideoJobs.await("playing again", () -> position(player) > paused);

    // a drag on the seek bar to its end moves the position there; the clip's end plays the next video
    tap(controls.gestureView);
    VideoJobs.await("the controls shown", controls::getShowing);
    assertEquals("clip.mp4", VideoJobs.shown(root, "clip.mp4"));
    drag(controls.seekBar, 0.98f);
    VideoJobs.await("the position moved to the end", () -> position(player) > 50000);
    VideoJobs.await("the next video playing", () -> player.getVideoInfo().getVideoInfo().getPath().equals(next.getPath())
        && player.isPlaying() && position(player) > 0);
    PlayerControlView nextControls = controls();
    tap(nextControls.gestureView);
    VideoJobs.await("the next video's controls shown", nextControls::getShowing);
    assertEquals("next.mp4", text(nextControls.getView(), R.id.ac9));

    // the player's back button returns to the list, the app stays
    nextControls.getView().findViewById(R.id.cd).performClick();
    VideoJobs.await("the list shown again", () -> AppStart.current(main) instanceof MainFragment);
    assertFalse(main.isFinishing());

    // the system Back in a video played from the list returns there too
    Taps.text(root, VideoJobs.shown(root, "clip"));
    VideoJobs.assertPlays();
    main.getOnBackPressedDispatcher().onBackPressed();
    VideoJobs.await("the list shown after Back", () -> AppStart.current(main) instanceof MainFragment);
    assertFalse(main.isFinishing());
    assertTrue(VideoJobs.shown(root, "clip") != null);

    // the player's menu sets the loop mode: Shuffle is stored and the player follows it
    Taps.text(root, VideoJobs.shown(root, "clip"));
    VideoJobs.assertPlays();
    controls().getView().findViewById(R.id.ad9).performClick();
    VideoJobs.await("the player's menu", () -> VideoJobs.find(main, VideoSettingDialogFragment.class) != null);
    Taps.text(VideoJobs.find(main, VideoSettingDialogFragment.class).requireView(), "Shuffle");
    assertEquals(3, PlayerPresenter.getCurrentPresenter().getPlayMode());
  }

  /** Robolectric's metadata reader reads nothing: it gives the file's length, as a device's reader does. */
  private static void length(File file, int ms) {
    for (Uri uri : new Uri[] {Uri.fromFile(file), Uri.parse(file.getPath())}) {
      DataSource source = DataSource.toDataSource(RuntimeEnvironment.getApplication(), uri);
      ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(ms));
    }
  }

  /** The controls on the player now (a video of its own gets controls of its own). */
  private static PlayerControlView controls() {
    return (PlayerControlView) PlayerPresenter.getCurrentPresenter().getPlayerWrapper().iControllerView;
  }

  private static long position(PlayerPresenter player) {
    return player.getPlayerWrapper().playerManager.getCurrentPosition();
  }

  private static String text(View view, int id) {
    return ((TextView) view.findViewById(id)).getText().toString();
  }

  /** A finger taps the middle of the view. */
  private static void tap(View v) {
    long t = SystemClock.uptimeMillis();
    v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, v.getWidth() / 2f, v.getHeight() / 2f, 0));
    v.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, v.getWidth() / 2f, v.getHeight() / 2f, 0));
  }

  /** A finger drags the seek bar from its start to the given share of its length. */
  private static void drag(View bar, float share) {
    long t = SystemClock.uptimeMillis();
    float y = bar.getHeight() / 2f;
    float from = bar.getPaddingLeft();
    float to = from + share * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
    bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, y, 0));
    bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, to, y, 0));
    bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, to, y, 0));
  }
}
