package com.galrifen.player.plugin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

import com.galrifen.pl.ui.publish.PublishPanel;
import com.galrifen.pl.ui.utils.CastPluginLoader;
import com.galrifen.player.common.QuantumApplication;
import com.galrifen.player.ui.activities.AppStart;
import com.galrifen.player.ui.activities.MainActivity;
import com.galrifen.player.ui.activities.ShadowHiddenApiBypass;
import com.galrifen.player.ui.activities.ShadowNamedNetworkInfo;
import com.galrifen.player.ui.activities.ShadowPrimaryStorage;
import com.galrifen.tv.CastDeviceController;
import com.sun.net.httpserver.HttpServer;
import com.veltetor.videoplaymd.R;

import io.github.prototypez.appjoint.AppJoint;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kotlin.Unit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;

/**
 * J32: the player asks for the cast plug-in; the user confirms the tip, the split downloads from the split server through
 * the app's SplitDownloader, the install step reports it installed and the cast controller loads.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = QuantumApplication.class, shadows = {ShadowHiddenApiBypass.class, ShadowNamedNetworkInfo.class, ShadowPrimaryStorage.class})
public class PluginInstallTest {
  private static final byte[] SPLIT = "PK\3\4 cast split".getBytes(StandardCharsets.ISO_8859_1);
  private HttpServer server;

  @After
  public void stop() {
    server.stop(0);
    System.clearProperty("split.host");
  }

  @Test
  public void castPluginInstallsFromTheSplitServer() throws Exception {
    List<String> requests = Collections.synchronizedList(new ArrayList<>());
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/", exchange -> {
      requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath());
      boolean found = exchange.getRequestURI().getPath().equals("/splits/dynamic_castscreen.apk");
      exchange.sendResponseHeaders(found ? 200 : 404, found ? SPLIT.length : -1);
      try (OutputStream out = exchange.getResponseBody()) {
        if (found) out.write(SPLIT);
      }
    });
    server.start();
    System.setProperty("split.host", "http://127.0.0.1:" + server.getAddress().getPort());

    MainActivity main = AppStart.home();
    // the device is online
    ConnectivityManager cm = main.getSystemService(ConnectivityManager.class);
    NetworkCapabilities online = ShadowNetworkCapabilities.newInstance();
    shadowOf(online).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
    shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), online);
    // the player's cast row asks its host for the cast plug-in
    List<Boolean> granted = new ArrayList<>();
    AppJoint.service(PublishPanel.class).requestPermission(main, ok -> {
      granted.add(ok);
      return Unit.INSTANCE;
    });
    AppStart.idle();
    Dialog tip = ShadowDialog.getLatestDialog();
    tip.findViewById(R.id.aad).performClick();
    for (int i = 0; i < 100 && granted.isEmpty(); i++) AppStart.idle();

    assertEquals(Collections.singletonList(true), granted);
    assertTrue(requests.toString(), requests.contains("GET /splits/dynamic_castscreen.apk"));
    assertArrayEquals(SPLIT, Files.readAllBytes(new File(main.getFilesDir(), "qigsaw/splits/dynamic_castscreen.apk").toPath()));
    assertTrue(PluginPresenter.Companion.getInstance(main, "dynamic_castscreen").isInstalled());
    assertTrue(CastPluginLoader.controller instanceof CastDeviceController);
  }
}
