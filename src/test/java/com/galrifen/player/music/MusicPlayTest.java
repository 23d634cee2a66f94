package com.galrifen.player.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.galrifen.au.player.manager.AudioClientManager;
import com.galrifen.au.player.manager.AudioPlayQueueManager;
import com.galrifen.au.player.manager.AudioPlayerManager;
import com.galrifen.au.player.manager.MediaNotificationHelper;
import com.galrifen.au.player.service.AudioMediaService;
import com.galrifen.au.player.service.AudioPlayerService;
import com.galrifen.au.player.ui.AudioPlayerDetailActivity;
import com.galrifen.au.player.ui.widget.AudioControllerView;
import com.galrifen.pl.base.utils.AudioPreferences;
import com.galrifen.player.common.QuantumApplication;
import static com.galrifen.player.music.MusicScreens.await;
import static com.galrifen.player.music.MusicScreens.rows;
import static com.galrifen.player.music.MusicScreens.shown;
import static com.galrifen.player.music.MusicScreens.tapRow;
import com.galrifen.player.music.ui.fragment.AudioHomeFragment;
import com.galrifen.player.ui.activities.AppStart;
import com.galrifen.player.ui.activities.MainActivity;
import com.galrifen.player.ui.activities.ShadowHiddenApiBypass;
import com.galrifen.player.ui.activities.ShadowNamedNetworkInfo;
import com.galrifen.player.ui.activities.ShadowPrimaryStorage;
import com.veltetor.videoplaymd.R;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaSession;
import org.robolectric.util.ReflectionHelpers.ClassParameter;
import org.robolectric.shadows.util.DataSource;

/**
 * A song tapped in the music tab plays; the mini bar pauses and resumes it; the player page's controls (next, previous,
 * seek, repeat mode, speed, sleep timer, equalizer) act.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = QuantumApplication.class,
    shadows = {ShadowHiddenApiBypass.class, ShadowNamedNetworkInfo.class, ShadowPrimaryStorage.class,
        MusicPlayTest.Session.class, MusicPlayTest.Controller.class, MusicPlayTest.Transport.class})
public class MusicPlayTest {

  private static MediaSession.Callback sessionCallback;

  /** The system's part of a media session: it keeps the callback the app sets. */
  @Implements(MediaSession.class)
  public static class Session extends ShadowMediaSession {
    @RealObject MediaSession real;

    @Implementation
    protected void setCallback(MediaSession.Callback callback, Handler handler) {
      sessionCallback = callback;
      Shadow.directlyOn(real, MediaSession.class, "setCallback",
          ClassParameter.from(MediaSession.Callback.class, callback), ClassParameter.from(Handler.class, handler));
    }
  }

  /** The system hands a controller's media button to the session's callback. */
  @Implements(MediaController.class)
  public static class Controller {
    @Implementation
    protected boolean dispatchMediaButtonEvent(KeyEvent event) {
      Intent button = new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, event);
      new Handler(Looper.getMainLooper()).post(() -> sessionCallback.onMediaButtonEvent(button));
      return true;
    }
  }

  /** The system hands a controller's transport request to the session's callback. */
  @Implements(MediaController.TransportControls.class)
  public static class Transport {
    private static void post(Runnable r) {
      new Handler(Looper.getMainLooper()).post(r);
    }

    @Implementation protected void playFromMediaId(String mediaId, Bundle extras) {
      post(() -> sessionCallback.onPlayFromMediaId(mediaId, extras));
    }

    @Implementation protected void play() {
      post(() -> sessionCallback.onPlay());
    }

    @Implementation protected void pause() {
      post(() -> sessionCallback.onPause());
    }

    @Implementation protected void skipToNext() {
      post(() -> sessionCallback.onSkipToNext());
    }

    @Implementation protected void skipToPrevious() {
      post(() -> sessionCallback.onSkipToPrevious());
    }
  }


  private static File song(File dir, String name) throws Exception {
    dir.mkdirs();
    File file = new File(dir, name);
    Files.write(file.toPath(), new byte[20_000]);
    Application app = RuntimeEnvironment.getApplication();
    ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(3000, 100);
    ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), info);
    ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.fromFile(file), null), info);
    return file;
  }

  private static String playing() {
    return AudioClientManager.Companion.getInstance().getCurrentAudioInfo() == null ? null
        : new File(AudioClientManager.Companion.getInstance().getCurrentAudioInfo().getPath()).getName();
  }

  private static int state() {
    return AudioClientManager.Companion.getInstance().getPlayState();
  }

  @Test
  public void playsASongFromTheMusicTab() throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    shadowOf(app).grantPermissions(Manifest.permission.MANAGE_EXTERNAL_STORAGE);
    File dir = new File(Environment.getExternalStorageDirectory(), "Music");
    song(dir, "a.mp3");
    song(dir, "b.mp3");
    song(dir, "c.mp3");

    // the system's part: binding the media browser service and the player service hands out their binders
    AudioMediaService media = Robolectric.buildService(AudioMediaService.class).create().get();
    shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioMediaService.class),
        media.onBind(new Intent("android.media.browse.MediaBrowserService")));
    AudioPlayerService service = Robolectric.buildService(AudioPlayerService.class).create().get();
    shadowOf(app).setComponentNameAndServiceForBindService(
        new ComponentName(app, AudioPlayerService.class), service.onBind(new Intent()));

    MainActivity main = AppStart.home();
    main.findViewById(R.id.tk).performClick();
    AudioHomeFragment home = AppStart.mainFragment(main).getMAudioHomeFragment();
    Fragment songs = home.mAudioListFragment;
    await("songs listed", () -> rows(songs).size() >= 3);
    RecyclerView list = songs.requireView().findViewById(R.id.zu);

    // tap the first song: it plays and the player page opens
    list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
    list.layout(0, 0, 1080, 4000);
    list.getChildAt(0).performClick();
    await("playing", () -> state() == 2);
    String first = playing();
    assertNotNull(first);

    // the mini bar pauses and resumes
    ViewGroup bar = main.findViewById(R.id.audio_controller);
    AudioControllerView mini = findController(bar);
    assertNotNull("mini bar", mini);
    mini.findViewById(R.id.q7).performClick();
    await("paused", () -> state() != 2);
    mini.findViewById(R.id.q7).performClick();
    await("playing again", () -> state() == 2);

    // the player page
    Intent detailIntent = shadowOf(main).getNextStartedActivity();
    while (detailIntent != null && !AudioPlayerDetailActivity.class.getName().equals(detailIntent.getComponent().getClassName())) {
      detailIntent = shadowOf(main).getNextStartedActivity();
    }
    assertNotNull("player page opened", detailIntent);
    AudioPlayerDetailActivity detail = Robolectric.buildActivity(AudioPlayerDetailActivity.class, detailIntent).setup().get();
    AppStart.idle();

    detail.findViewById(R.id.q6).performClick();
    await("next song", () -> !first.equals(playing()) && state() == 2);
    detail.findViewById(R.id.q9).performClick();
    await("previous song", () -> first.equals(playing()) && state() == 2);

    SeekBar seek = detail.findViewById(R.id.a29);
    seek.setProgress(1500);
    shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
    await("seeked", () -> AudioPlayerManager.Companion.getCurrentPosition() >= 1500);

    // the queue: removing a song's row takes that song out of the player's queue
    String other = first.equals("c.mp3") ? "b" : "c";
    detail.findViewById(R.id.q5).performClick();
    RecyclerView queue = ShadowDialog.getLatestDialog().findViewById(R.id.zu);
    await("queue listed", () -> shown(queue).contains(other));
    tapRow(queue, other, R.id.p6);
    await("removed from the queue", () -> AudioPlayQueueManager.Companion.getInstance().getPlayQueue().stream()
        .noneMatch(a -> a.getPath().endsWith("/" + other + ".mp3")));
    ShadowDialog.getLatestDialog().dismiss();

    int mode = AudioPreferences.getInt("loop_mode", 1);
    detail.findViewById(R.id.q8).performClick();
    assertEquals(mode == 1 ? 2 : mode == 2 ? 3 : 1, AudioPreferences.getInt("loop_mode", 1));

    // speed: the more menu, "Speed", 1.5x; the page shows the new speed
    detail.findViewById(R.id.qj).performClick();
    tapRow(ShadowDialog.getLatestDialog().findViewById(R.id.zu), detail.getString(R.string.b6), 0);
    AppStart.idle();
    tapRow(ShadowDialog.getLatestDialog().findViewById(R.id.zu), "1.5x", 0);
    await("speed", () -> AudioClientManager.Companion.getInstance().getSpeed() == 1.5f);

    detail.findViewById(R.id.c1).performClick();
    AppStart.idle();
    assertTrue("sleep timer", detail.getSupportFragmentManager().getFragments().stream()
        .anyMatch(f -> f.getClass().getSimpleName().equals("SleepDialogFragment")));
    detail.findViewById(R.id.bx).performClick();
    AppStart.idle();
    assertTrue("equalizer", detail.getSupportFragmentManager().getFragments().stream()
        .anyMatch(f -> f.getClass().getSimpleName().equals("EqualizerDialogFragment")));
  }

  private static AudioControllerView findController(View view) {
    if (view instanceof AudioControllerView) {
      return (AudioControllerView) view;
    }
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        AudioControllerView found = findController(((ViewGroup) view).getChildAt(i));
        if (found != null) {
          return found;
        }
      }
    }
    return null;
  }
}
