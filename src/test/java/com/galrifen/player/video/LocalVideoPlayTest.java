package com.galrifen.player.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.pm.ActivityInfo;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Parcel;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galrifen.bpl.local.NativeMediaPlayer;
import com.galrifen.bpl.local.exo.ExoMediaPlayer;
import com.galrifen.md.database.entity.video.VideoInfo;
import com.galrifen.pl.ui.controller.views.PlayerControlView;
import com.galrifen.pl.base.sleep.SleepHelper;
import com.galrifen.pl.ui.mvp.PlayerModel;
import com.galrifen.pl.ui.mvp.PlayerPresenter;
import com.galrifen.pl.ui.subtitle.ui.AudioTrackDialogFragment;
import com.galrifen.pl.ui.ui.dialog.VideoSettingDialogFragment;
import com.galrifen.player.common.QuantumApplication;
import com.galrifen.player.music.MusicScreens;
import com.galrifen.player.ui.activities.AppStart;
import com.galrifen.player.ui.activities.MainActivity;
import com.galrifen.player.ui.activities.ShadowHiddenApiBypass;
import com.galrifen.player.ui.activities.ShadowNamedNetworkInfo;
import com.galrifen.player.ui.activities.ShadowPrimaryStorage;
import com.galrifen.player.ui.dialog.VideoOperationDialog;
import com.galrifen.player.ui.fragment.MainFragment;
import com.galrifen.player.ui.fragment.Taps;
import com.galrifen.player.ui.fragment.VideoListFragment;
import com.google.android.exoplayer2.BaseRenderer;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.veltetor.videoplaymd.R;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

/**
 * A video in the app's folder shows on the home screen's Videos tab; tapped, it plays with its title, position and length
 * on the controls; pause holds the position, a drag on the seek bar moves it, its end plays the list's next video, and both the
 * player's back button and the system Back return to the list; a double tap on the right seeks on with its hint, two fingers
 * zoom; the row's menu plays without sound and no A-B repeat panel; the player's menu sets the loop mode, its sleep timer row
 * counts down, its rows follow the video played next while it is open, and its audio sync steps up and back leave the timing as it was.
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

    // a double tap on the right third shows the forward hint on the right; when its arrows end, the video is 10 s on
    long before = position(player);
    doubleTap(controls.gestureView);
    assertEquals("the forward seek hint", "10 s", VideoJobs.shown(root, "10 s"));
    TextView hint = view.findViewById(R.id.y5);
    int[] at = new int[2];
    hint.getLocationInWindow(at);
    assertTrue("the hint on the right half, x = " + at[0], at[0] >= 540);
    VideoJobs.await("the hint gone after the seek", () -> VideoJobs.shown(root, "10 s") == null);
    long after = position(player);
    assertTrue("moved on by one step: " + before + " -> " + after, after >= before + 10000 && after < before + 20000);

    // two fingers spread apart zoom the picture in and show the ratio; a tap leaves the zoom
    pinchOut(controls.gestureView);
    assertEquals(2f, controls.presenter.getZoomScale(), 0.001f);
    assertEquals(View.VISIBLE, controls.getRatioView().getVisibility());
    tap(controls.gestureView);
    VideoJobs.await("the zoom left", () -> controls.presenter.getZoomScale() == 1f && controls.getRatioView().getVisibility() == View.GONE);

    // a drag on the seek bar to its end moves the position there; the clip's end plays the next video
    tap(controls.gestureView);
    VideoJobs.await("the controls shown", controls::getShowing);
    assertEquals("clip.mp4", VideoJobs.shown(root, "clip.mp4"));
    drag(controls.seekBar, 0.98f);
    VideoJobs.await("the position moved to the end", () -> position(player) > 50000);
    VideoJobs.await("the next video playing", () -> player.getVideoInfo().getVideoInfo().getPath().equals(next.getPath())
        && player.isPlaying() && position(player) > 0);
    // the playing video handed on in a parcel keeps its id, path and title
    VideoInfo playing = player.getVideoInfo().getVideoInfo();
    Parcel parcel = Parcel.obtain();
    parcel.writeParcelable(playing, 0);
    parcel.setDataPosition(0);
    VideoInfo copy = parcel.readParcelable(VideoInfo.class.getClassLoader());
    assertEquals(List.of(playing.getId(), playing.getPath(), playing.getTitle()), List.of(copy.getId(), copy.getPath(), copy.getTitle()));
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

    // the row's menu plays the video without sound: the A-B repeat panel stays closed, and Back returns to the list
    RecyclerView rows = VideoJobs.find(main, VideoListFragment.class).requireView().findViewById(R.id.zu);
    MusicScreens.tapRow(rows, MusicScreens.shown(rows).stream().filter(t -> t.startsWith("clip")).findFirst().get(), R.id.pp);
    VideoJobs.await("the row's menu", () -> ShadowDialog.getLatestDialog() instanceof VideoOperationDialog
        && ShadowDialog.getLatestDialog().isShowing());
    ShadowDialog.getLatestDialog().findViewById(R.id.video_op_mute_play).performClick();
    VideoJobs.assertPlays();
    assertFalse("the A-B repeat panel open", controls().isShowAbRepeat());
    main.getOnBackPressedDispatcher().onBackPressed();
    VideoJobs.await("the list shown after Back from the play without sound", () -> AppStart.current(main) instanceof MainFragment);

    // the player's menu sets the loop mode: Shuffle is stored and the player follows it (a 100 s sleep timer runs as it opens)
    Taps.text(root, VideoJobs.shown(root, "clip"));
    VideoJobs.assertPlays();
    SleepHelper.INSTANCE.startSleep(System.currentTimeMillis(), 100_000);
    controls().getView().findViewById(R.id.ad9).performClick();
    VideoJobs.await("the player's menu", () -> VideoJobs.find(main, VideoSettingDialogFragment.class) != null);
    Taps.text(VideoJobs.find(main, VideoSettingDialogFragment.class).requireView(), "Shuffle");
    assertEquals(3, PlayerPresenter.getCurrentPresenter().getPlayMode());

    // a turn of the screen to upright (as this one is) keeps the player upright
    PlayerPresenter.getCurrentPresenter().onConfigurationChanged();
    assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, main.getRequestedOrientation());

    // the open menu's sleep timer row counts the time down
    View menu = VideoJobs.find(main, VideoSettingDialogFragment.class).requireView();
    String left = VideoJobs.shown(menu, "01:");
    assertNotNull("the sleep timer row", left);
    VideoJobs.await("the sleep timer row counting down from " + left, () -> !VideoJobs.shown(menu, "01:").equals(left));
    SleepHelper.INSTANCE.stopSleep(false);

    // the other video played from the player's list with the menu open, its length not read yet: the menu's rows drop AB repeat
    PlayerModel model = PlayerPresenter.getCurrentPresenter().getPlayerModel();
    int other = model.getCurrentPos() == 0 ? 1 : 0;
    assertEquals("AB repeat", VideoJobs.shown(menu, "AB repeat"));
    model.getVideoInfos().get(other).getVideoInfo().setDurationTime(0);
    model.playAt(other);
    AppStart.idle();
    assertNull("AB repeat still shown", VideoJobs.shown(menu, "AB repeat"));

    // the menu's Audio track: two taps on plus and two on minus show 0.0s again and leave the renderers' timing as it was
    VideoJobs.assertPlays();
    Taps.text(menu, "Audio track");
    VideoJobs.await("the audio track panel", () -> VideoJobs.find(main, AudioTrackDialogFragment.class) != null);
    View sync = VideoJobs.find(main, AudioTrackDialogFragment.class).requireView();
    List<Long> offsets = streamOffsets();
    tap(sync.findViewById(R.id.z3));
    assertEquals("0.1s", text(sync, R.id.abg));
    for (int id : new int[] {R.id.z3, R.id.z4, R.id.z4}) tap(sync.findViewById(id));
    assertEquals("0.0s", text(sync, R.id.abg));
    assertEquals(offsets, streamOffsets());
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

  /** The playing ExoPlayer's audio and video renderers' stream offsets (µs), read as the player's audio sync sets them. */
  private static List<Long> streamOffsets() throws Exception {
    SimpleExoPlayer exo = ((ExoMediaPlayer) ((NativeMediaPlayer) PlayerPresenter.getCurrentPresenter().getPlayerWrapper().playerManager.player.player).mPlayer).exoPlayer;
    Field renderers = SimpleExoPlayer.class.getDeclaredField("renderers"), offset = BaseRenderer.class.getDeclaredField("streamOffsetUs");
    renderers.setAccessible(true);
    offset.setAccessible(true);
    List<Long> offsets = new ArrayList<>();
    for (Object r : (Object[]) renderers.get(exo)) if (((BaseRenderer) r).getTrackType() == 1 || ((BaseRenderer) r).getTrackType() == 2) offsets.add(offset.getLong(r));
    return offsets;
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

  /** A finger taps twice, 100 ms apart, in the right third of the screen (the touch view splits the screen's width in thirds). */
  private static void doubleTap(View v) {
    float x = v.getResources().getDisplayMetrics().widthPixels * 5 / 6f;
    float y = v.getHeight() / 2f;
    long t = SystemClock.uptimeMillis();
    for (long down : new long[] {t, t + 150}) {
      v.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
      v.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0));
    }
  }

  /** Two fingers on the middle of the view spread from 100 px to 200 px apart. */
  private static void pinchOut(View v) {
    float x = v.getWidth() / 2f;
    float y = v.getHeight() / 2f;
    long t = SystemClock.uptimeMillis();
    int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
    v.dispatchTouchEvent(fingers(t, t, MotionEvent.ACTION_DOWN, x, y, 50, 1));
    v.dispatchTouchEvent(fingers(t, t + 20, MotionEvent.ACTION_POINTER_DOWN | second, x, y, 50, 2));
    v.dispatchTouchEvent(fingers(t, t + 40, MotionEvent.ACTION_MOVE, x, y, 50, 2));
    v.dispatchTouchEvent(fingers(t, t + 60, MotionEvent.ACTION_MOVE, x, y, 100, 2));
    v.dispatchTouchEvent(fingers(t, t + 80, MotionEvent.ACTION_POINTER_UP | second, x, y, 100, 2));
    v.dispatchTouchEvent(fingers(t, t + 100, MotionEvent.ACTION_UP, x, y, 100, 1));
  }

  /** A touch event of one finger left of (x, y) by half, or of two fingers half either side of it. */
  private static MotionEvent fingers(long down, long at, int action, float x, float y, float half, int count) {
    MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[count];
    MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
    for (int i = 0; i < count; i++) {
      ids[i] = new MotionEvent.PointerProperties();
      ids[i].id = i;
      ids[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
      coords[i] = new MotionEvent.PointerCoords();
      coords[i].x = i == 0 ? x - half : x + half;
      coords[i].y = y;
      coords[i].pressure = 1;
      coords[i].size = 1;
    }
    return MotionEvent.obtain(down, at, action, count, ids, coords, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0);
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
