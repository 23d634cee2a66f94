package com.galrifen.player.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.galrifen.bpl.MediaPlayerCore;
import com.galrifen.pl.publish.MediaPlayerManager;
import com.galrifen.pl.ui.LocalMediaPlayerWrapper;
import com.galrifen.pl.ui.controller.views.PlayerControlView;
import com.galrifen.pl.ui.mvp.PlayerPresenter;
import com.galrifen.player.ui.activities.AppStart;
import com.galrifen.player.ui.activities.MainActivity;
import com.galrifen.player.ui.fragment.Taps;
import com.google.android.exoplayer2.ext.ffmpeg.convert.FFmpegHandler;

import java.io.File;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/** What the video job tests share: media files the test makes, waiting for the app's background work, finding a shown fragment. */
public final class VideoJobs {
  private VideoJobs() {}

  /** A small mp4 (MPEG-4 video 64x48 at 10 fps and an AAC tone) of the given seconds, made with the served ffmpeg program. */
  public static File mp4(File file, int seconds) throws Exception {
    file.getParentFile().mkdirs();
    String d = "duration=" + seconds;
    int code = FFmpegHandler.getInstance().execute(new String[] {"ffmpeg", "-y", "-f", "lavfi", "-i", "testsrc=" + d + ":size=64x48:rate=10",
        "-f", "lavfi", "-i", "sine=" + d, "-c:v", "mpeg4", "-c:a", "aac", "-shortest", file.getPath()}, 0, null);
    assertEquals(0, code);
    return file;
  }

  /** The folder of the device's primary storage that the app scans first: its own folder named like the app. */
  public static File appFolder() {
    Application app = RuntimeEnvironment.getApplication();
    return new File(Environment.getExternalStorageDirectory(), app.getApplicationInfo().loadLabel(app.getPackageManager()).toString());
  }

  /** Runs the main looper until the condition holds (background work runs meanwhile), or fails after 20 s. */
  public static void await(String what, BooleanSupplier condition) {
    await(what, () -> false, condition);
  }

  /** The same wait, whose 20 s start again as long as the app shows it is still working (up to 5 minutes in all). */
  public static void await(String what, BooleanSupplier working, BooleanSupplier condition) {
    long start = System.currentTimeMillis();
    long end = start + 20_000;
    while (true) {
      // the clock moves with the wait: frames run as it passes (AppStart pauses the Choreographer)
      shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
      if (condition.getAsBoolean()) return;
      if (working.getAsBoolean()) end = Math.min(System.currentTimeMillis() + 20_000, start + 300_000);
      if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
      try {
        Thread.sleep(20);
      } catch (InterruptedException e) {
        throw new AssertionError(e);
      }
    }
  }

  /** The first fragment of the type anywhere in the activity's fragment tree. */
  public static <T extends Fragment> T find(MainActivity activity, Class<T> type) {
    return find(activity.getSupportFragmentManager(), type);
  }

  private static <T extends Fragment> T find(FragmentManager fm, Class<T> type) {
    for (Fragment f : fm.getFragments()) {
      if (type.isInstance(f)) return type.cast(f);
      if (f.isAdded()) {
        T inner = find(f.getChildFragmentManager(), type);
        if (inner != null) return inner;
      }
    }
    return null;
  }

  /** The video play jobs' start: a 60 s clip.mp4 in the app's folder (all-files access granted), the launcher, the Videos tab's row tapped, playing. */
  public static MainActivity playFromVideosTab() throws Exception {
    return playFromVideosTab("clip", 60);
  }

  /** The same start with the named mp4 of the given seconds (other files the test put beside it stay there). */
  public static MainActivity playFromVideosTab(String name, int seconds) throws Exception {
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.MANAGE_EXTERNAL_STORAGE);
    // as on a device, the primary storage is mounted
    ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    mp4(new File(appFolder(), name + ".mp4"), seconds);
    MainActivity main = AppStart.home();
    View root = main.getWindow().getDecorView();
    String[] title = new String[1];
    await("the video listed", () -> (title[0] = shown(root, name)) != null);
    Taps.text(root, title[0]);
    assertPlays();
    return main;
  }

  /** Waits until the player's position passes 1 s, then checks that its controls sit on the player; returns the session. */
  public static PlayerPresenter assertPlays() {
    await("playback past 1 s", () -> {
      PlayerPresenter p = PlayerPresenter.getCurrentPresenter();
      LocalMediaPlayerWrapper w = p == null ? null : p.getPlayerWrapper();
      MediaPlayerManager m = w == null ? null : w.playerManager;
      return m != null && m.getCurrentPosition() > 1000;
    });
    LocalMediaPlayerWrapper wrapper = PlayerPresenter.getCurrentPresenter().getPlayerWrapper();
    assertTrue(wrapper.iControllerView instanceof PlayerControlView);
    assertTrue(((PlayerControlView) wrapper.iControllerView).getView().getParent() instanceof MediaPlayerCore);
    return PlayerPresenter.getCurrentPresenter();
  }

  /** The text of the first shown TextView under root (laid out on a phone's screen) that starts with the prefix, or null. */
  public static String shown(View root, String prefix) {
    root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2200, View.MeasureSpec.EXACTLY));
    root.layout(0, 0, 1080, 2200);
    return textIn(root, prefix);
  }

  private static String textIn(View v, String prefix) {
    if (v.getVisibility() != View.VISIBLE) return null;
    if (v instanceof TextView && ((TextView) v).getText().toString().startsWith(prefix)) return ((TextView) v).getText().toString();
    for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
      String found = textIn(((ViewGroup) v).getChildAt(i), prefix);
      if (found != null) return found;
    }
    return null;
  }
}
