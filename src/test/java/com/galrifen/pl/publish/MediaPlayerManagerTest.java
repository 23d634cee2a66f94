package com.galrifen.pl.publish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;

import com.galrifen.pl.host.PlayerHost;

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
 * J03, manager side: MediaPlayerManager makes a system-player core for a file the test writes, starts it, and relays
 * prepared, play, pause, seek and completion to the host in its PlayerConfig.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaPlayerManagerTest {

  @Rule public TemporaryFolder dir = new TemporaryFolder();

  private final List<String> events = new ArrayList<>();

  private static void idle(long ms) {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
  }

  @Test
  public void relaysPreparedPausePlaySeekAndCompletionToItsHost() throws Exception {
    File video = dir.newFile("clip.mp4");
    Files.write(video.toPath(), new byte[1024]);
    ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.fromFile(video), null),
        new ShadowMediaPlayer.MediaInfo(3000, 100));

    PublishConfig2.PlayerConfigBuilder builder = new PublishConfig2.PlayerConfigBuilder();
    // 1001 is the system player; audio mode plays without a video surface
    builder.playerType = 1001;
    builder.isPureAudioMode = true;
    builder.urls = new String[] {video.getPath()};
    builder.callBack = (PlayerHost) Proxy.newProxyInstance(getClass().getClassLoader(),
        new Class<?>[] {PlayerHost.class}, (proxy, method, args) -> {
          events.add(method.getName());
          Class<?> type = method.getReturnType();
          return type == boolean.class ? (Object) Boolean.FALSE : type == int.class ? (Object) 0 : type == long.class ? (Object) 0L : null;
        });

    MediaPlayerManager manager = new MediaPlayerManager(RuntimeEnvironment.getApplication());
    manager.makePlayer(new PublishConfig2.PlayerConfig(builder));
    manager.startPlay(null);
    idle(200);

    assertTrue(events.toString(), events.contains("onSurfaceType"));
    assertTrue(events.contains("onReady"));
    assertEquals(3000, manager.getDuration());
    assertTrue(manager.isPlaying());

    manager.playerPause();
    assertTrue(events.contains("onPlayerPause"));
    assertFalse(manager.isPlaying());

    manager.playerStart();
    assertTrue(manager.isPlaying());

    manager.seekTo(2000);
    idle(10);
    assertTrue(events.contains("onLoadStart"));
    assertTrue(manager.getCurrentPosition() >= 2000);

    idle(1500);
    assertTrue(events.toString(), events.contains("onSurfaceReady"));
  }
}
