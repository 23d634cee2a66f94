package com.galrifen.player.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.galrifen.pl.ui.controller.views.PlayerControlView;
import com.galrifen.pl.ui.mvp.PlayerPresenter;
import com.galrifen.pl.ui.ui.VideoPlayerService;
import com.galrifen.player.common.QuantumApplication;
import com.galrifen.player.ui.activities.AppStart;
import com.galrifen.player.ui.activities.ShadowHiddenApiBypass;
import com.galrifen.player.ui.activities.ShadowNamedNetworkInfo;
import com.galrifen.player.ui.activities.ShadowPrimaryStorage;
import com.veltetor.videoplaymd.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** In the player's audio mode, pressing Home keeps the video playing as sound, with the background service's notification posted (the video's title on it). */
@RunWith(RobolectricTestRunner.class)
@Config(application = QuantumApplication.class, shadows = {ShadowHiddenApiBypass.class, ShadowNamedNetworkInfo.class, ShadowPrimaryStorage.class})
public class AudioModeTest {

  @Test
  public void audioModePlaysWithTheNotification() throws Exception {
    VideoJobs.playFromVideosTab();
    ((PlayerControlView) PlayerPresenter.getCurrentPresenter().getPlayerWrapper().iControllerView).getView().findViewById(R.id.wo).performClick();
    AppStart.background();
    // the system starts the service the player asked for (Robolectric only records the request)
    Intent started;
    do {
      started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
    } while (!VideoPlayerService.class.getName().equals(started.getComponent().getClassName()) || !started.getBooleanExtra("is_foreground", false));
    Robolectric.buildService(VideoPlayerService.class, started).create().startCommand(0, 1);
    NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    VideoJobs.await("the service's notification", () -> !shadowOf(notifications).getAllNotifications().isEmpty());
    // the notification shows the video's title (its own view, as the system draws it)
    Notification posted = shadowOf(notifications).getAllNotifications().get(0);
    View shown = posted.contentView.apply(RuntimeEnvironment.getApplication(), new FrameLayout(RuntimeEnvironment.getApplication()));
    assertEquals("clip.mp4", ((TextView) shown.findViewById(R.id.c3)).getText().toString());
    assertTrue(PlayerPresenter.getCurrentPresenter().isAudioMode());
    // the service asked the session whether it plays (item 7: that question went round in circles); it still plays
    assertTrue(PlayerPresenter.getCurrentPresenter().isPlaying());
  }
}
