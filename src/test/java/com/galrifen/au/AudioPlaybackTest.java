package com.galrifen.au;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

import com.galrifen.au.player.entity.AudioInfoBean;
import com.galrifen.au.player.service.AudioMediaService;
import com.galrifen.au.player.service.AudioPlayerService;
import com.galrifen.audio.player.AudioPlayerApplication;
import com.galrifen.bs.AppGlobals;
import com.galrifen.feature.base.host.RecordedEvents;
import com.galrifen.feature.base.host.RequestBuilderFactory;
import com.google.android.material.internal.c;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import io.github.prototypez.appjoint.AppJoint;

import kotlin.Unit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaSession;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * J11, data side: the audio client (AudioClientManager, AudioPlayerClient) binds the player service, which plays a file
 * the test writes through AudioPlayerManager and the system player; the observer that c.N0 registers sees "playing" (2).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AudioPlayerApplication.class,
    shadows = {AudioPlaybackTest.Session.class, AudioPlaybackTest.Transport.class})
public class AudioPlaybackTest {

  @Rule public TemporaryFolder dir = new TemporaryFolder();

  private static MediaSession.Callback sessionCallback;

  /** Robolectric's session with the system's part: it keeps the callback the app sets. */
  @Implements(MediaSession.class)
  public static class Session extends ShadowMediaSession {
    @Implementation
    protected void setCallback(MediaSession.Callback callback, Handler handler) {
      sessionCallback = callback;
    }
  }

  /** The system's part of a controller: it hands a transport request to the session's callback. */
  @Implements(MediaController.TransportControls.class)
  public static class Transport {
    @Implementation
    protected void playFromMediaId(String mediaId, Bundle extras) {
      new Handler(Looper.getMainLooper()).post(() -> sessionCallback.onPlayFromMediaId(mediaId, extras));
    }
  }

  private static class Owner implements LifecycleOwner {
    final LifecycleRegistry registry = new LifecycleRegistry(this);

    @NonNull @Override public Lifecycle getLifecycle() {
      return registry;
    }
  }

  @Test
  public void playsAFileAndTellsThePlayingState() throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    AppGlobals.context = app;
    AppJoint.register(RequestBuilderFactory.class, new RecordedEvents());
    File song = dir.newFile("song.mp3");
    Files.write(song.toPath(), new byte[2048]);
    ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(3000, 100);
    ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song.getPath()), info);
    ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.fromFile(song), null), info);

    // the system's part: binding the media browser service and the player service hands out their binders
    AudioMediaService media = Robolectric.buildService(AudioMediaService.class).create().get();
    shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioMediaService.class),
        media.onBind(new Intent("android.media.browse.MediaBrowserService")));
    AudioPlayerService service = Robolectric.buildService(AudioPlayerService.class).create().get();
    shadowOf(app).setComponentNameAndServiceForBindService(
        new ComponentName(app, AudioPlayerService.class), service.onBind(new Intent()));

    Owner owner = new Owner();
    owner.registry.setCurrentState(Lifecycle.State.RESUMED);
    List<Integer> states = new CopyOnWriteArrayList<>();
    c.N0(owner, (state, audio) -> {
      states.add(state);
      return Unit.INSTANCE;
    });

    AudioInfoBean song1 = new AudioInfoBean();
    song1.setId("song-1");
    song1.setPath(song.getPath());
    song1.setTitle("song");
    song1.setDuration(3000);
    c.F().play(song1, false);

    for (int i = 0; i < 150 && !states.contains(2); i++) {
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
      Thread.sleep(5);
    }
    assertTrue(states.toString(), states.contains(2));
    assertTrue(c.F().getPlayState() == 2);
  }
}
