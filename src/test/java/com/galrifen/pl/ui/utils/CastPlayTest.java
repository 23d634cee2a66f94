package com.galrifen.pl.ui.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.galrifen.tv.listener.CastConnectListener;
import com.galrifen.tv.listener.CastController;
import com.galrifen.tv.listener.PlayCallback;
import com.galrifen.tv.listener.PlayerStatusListener;
import com.galrifen.tv.model.CastDeviceModel;
import com.galrifen.tv.model.CastStatusModel;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * J06: the cast path through CastPluginLoader, which finds the controller class by reflection (here the stand-in
 * that offers this machine as the one device): search devices, connect, play a URL, pause, seek.
 */
@RunWith(RobolectricTestRunner.class)
public class CastPlayTest {

  @Test
  public void findsDeviceConnectsAndPlaysUrl() {
    Context context = RuntimeEnvironment.getApplication();
    CastController controller = CastPluginLoader.INSTANCE.getCastDeviceController(context);
    assertTrue(controller.isCastEnable());
    assertTrue(!(controller instanceof CastPluginLoader.NoOpCastController));

    List<String> events = new ArrayList<>();
    controller.addOnCastDeviceChangeListener(() -> events.add("devices"));
    controller.addOnCastConnectListener(new CastConnectListener() {
      @Override public void onConnected(CastDeviceModel device) { events.add("connected " + device.getName()); }
      @Override public void onDisconnected(CastDeviceModel device) { events.add("disconnected"); }
    });
    List<Integer> states = new ArrayList<>();
    controller.addOnCastPlayerStatusListener(new PlayerStatusListener() {
      @Override public void onChangePlaybackState(int playbackState) { states.add(playbackState); }
      @Override public void onSuccess(CastStatusModel status) { }
    });

    controller.startSearchDevices();
    shadowOf(Looper.getMainLooper()).idle();
    List<CastDeviceModel> devices = controller.getCastDeviceList();
    assertEquals(1, devices.size());

    controller.connectedDevice(devices.get(0), true, "test");
    assertTrue(controller.isConnectedDevice());
    assertEquals(devices.get(0), controller.getConnectedDevice());

    List<String> played = new ArrayList<>();
    PlayCallback callback = new PlayCallback() {
      @Override public void onError(String message, Integer code, Bundle extras) { played.add("error " + message); }
      @Override public void onSuccess(String sessionId, Bundle extras) { played.add("ok " + sessionId); }
    };
    controller.play("http://127.0.0.1:8080/movie.mp4", "video/mp4", "Movie", "A movie", "test", 0L, 60000L,
        null, null, null, "s1", callback);
    assertEquals("ok s1", played.get(0));
    assertEquals(1, controller.getCurrentPlaybackState());
    assertEquals("http://127.0.0.1:8080/movie.mp4", controller.getCurrentCastModel().getUrl());

    controller.togglePlayback("test");
    assertEquals(2, controller.getCurrentPlaybackState());
    controller.seek(30000L, callback, "test");
    assertEquals(30000L, controller.getCurrentPosition());
    assertEquals("[1, 2]", states.toString());
    assertEquals("[devices, connected " + devices.get(0).getName() + "]", events.toString());

    controller.disconnectedDevice(true, "test");
    assertEquals(null, controller.getConnectedDevice());
    assertNotNull(events.get(2));
  }
}
