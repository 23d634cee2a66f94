package com.galrifen.bpl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;

import com.galrifen.bpl.local.NativeMediaPlayer;
import com.galrifen.bpl.local.system.SystemMediaPlayer;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * J03, engine side: MediaPlayerCore builds the system player through PlayerStrategy, and its state machine prepares,
 * plays, pauses, seeks and completes a file the test writes, reporting each step to the PlayerListener.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaybackEngineTest {

  @Rule public TemporaryFolder dir = new TemporaryFolder();

  private final List<String> events = new ArrayList<>();

  private static void idle(long ms) {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
  }

  @Test
  public void preparesPlaysPausesSeeksAndCompletes() throws Exception {
    File video = dir.newFile("clip.mp4");
    Files.write(video.toPath(), new byte[1024]);
    ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.fromFile(video), null),
        new ShadowMediaPlayer.MediaInfo(3000, 100));

    MediaPlayerCore core = new MediaPlayerCore(RuntimeEnvironment.getApplication());
    core.setMediaPlayerCallback((PlayerListener) Proxy.newProxyInstance(getClass().getClassLoader(),
        new Class<?>[] {PlayerListener.class}, (proxy, method, args) -> {
          events.add(method.getName());
          return method.getReturnType() == boolean.class ? Boolean.FALSE
              : method.getReturnType() == int.class ? 0 : null;
        }));
    core.setMediaUrl(new String[] {video.getPath()});
    // 1001 is the system player, and a surface type of -1 plays without a video surface
    core.createPlayer(1001, -1, false, false);
    core.playerState.dispatch(12289);
    assertEquals(1, core.getCurrState());
    assertTrue(((NativeMediaPlayer) core.player).mPlayer instanceof SystemMediaPlayer);

    idle(200);
    // prepared, then the state machine starts playback at once
    assertTrue(events.toString(), events.contains("onSurfaceType"));
    assertTrue(events.contains("onReady"));
    assertEquals(3, core.getCurrState());
    assertEquals(3000, core.getDuration());
    assertTrue(core.isPlaying());

    core.playerState.dispatch(12291);
    assertEquals(4, core.getCurrState());
    assertTrue(events.contains("onPlayerPause"));
    assertFalse(core.isPlaying());

    core.playerState.dispatch(12290);
    assertEquals(3, core.getCurrState());
    assertTrue(core.isPlaying());

    core.seekTo(2000);
    idle(10);
    assertTrue(events.contains("onLoadStart"));
    assertTrue(core.getCurrentPosition() >= 2000);

    idle(1500);
    // completion: the core reports it and the state machine moves to its complete state
    assertTrue(events.toString(), events.contains("onSurfaceReady"));
    assertEquals(5, core.getCurrState());
  }
}
