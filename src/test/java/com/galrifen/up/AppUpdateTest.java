package com.galrifen.up;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;

import com.galrifen.feature.base.host.RecordedEvents;
import com.galrifen.feature.base.host.RequestBuilderFactory;
import com.galrifen.player.common.QuantumApplication;
import com.galrifen.player.ui.activities.AppStart;
import com.galrifen.player.ui.activities.MainActivity;
import com.galrifen.player.ui.activities.ShadowHiddenApiBypass;
import com.galrifen.player.ui.activities.ShadowNamedNetworkInfo;
import com.galrifen.player.ui.activities.ShadowPrimaryStorage;
import com.galrifen.up.ui.UpdateDialog;
import com.google.gson.Gson;
import com.sun.net.httpserver.HttpServer;
import com.veltetor.videoplaymd.R;
import io.github.prototypez.appjoint.AppJoint;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDownloadManager;

/**
 * App update: the app starts, its remote config (from the local API server) announces a newer version, the home screen
 * shows the update dialog, its download button hands the APK link to the system download, and its completion opens
 * the installer.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = QuantumApplication.class, shadows = {ShadowHiddenApiBypass.class, ShadowNamedNetworkInfo.class, ShadowPrimaryStorage.class})
public class AppUpdateTest {
  private static final byte[] APK = "PK\3\4 not a real apk".getBytes(StandardCharsets.ISO_8859_1);
  private static HttpServer server;
  private static String base;
  private static final List<String> requests = Collections.synchronizedList(new ArrayList<>());

  /** The API server answers the config request with an update section; the APK host serves the file. */
  @BeforeClass
  public static void startServer() throws Exception {
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/", exchange -> {
      String path = exchange.getRequestURI().getPath();
      requests.add(exchange.getRequestMethod() + " " + path);
      String update = "{\"update\":{\"switch\":{\"enable\":1,\"target_version\":{\"min_verc\":1}},"
          + "\"config\":{\"version_code\":2,\"version_name\":\"2.0\",\"title\":\"Version 2.0\","
          + "\"description\":\"Faster\",\"force_update\":false,\"download_url\":\"" + base + "/files/app-2.0.apk\"}}}";
      byte[] body = path.endsWith(".apk") ? APK : ("{\"data\":" + new Gson().toJson(update) + "}").getBytes(StandardCharsets.UTF_8);
      exchange.sendResponseHeaders(200, body.length);
      try (OutputStream out = exchange.getResponseBody()) {
        out.write(body);
      }
    });
    server.start();
    base = "http://127.0.0.1:" + server.getAddress().getPort();
    System.setProperty("api.host", base);
  }

  @AfterClass
  public static void stopServer() {
    server.stop(0);
    System.clearProperty("api.host");
  }

  @Test
  public void homeOffersTheNewerVersionAndDownloadsIt() throws Exception {
    RecordedEvents stats = new RecordedEvents();
    AppJoint.register(RequestBuilderFactory.class, stats);
    MainActivity main = AppStart.home();
    assertTrue(requests.toString(), requests.contains("GET /api/appconfig/config/get"));

    UpdateDialog dialog = (UpdateDialog) main.getSupportFragmentManager().findFragmentByTag("update_dialog");
    assertNotNull(dialog);
    View download = dialog.requireView().findViewById(R.id.e5);
    assertEquals(View.VISIBLE, download.getVisibility());
    download.performClick();
    AppStart.idle();

    // the request the app enqueued with the system download manager
    DownloadManager dm = (DownloadManager) main.getSystemService(Context.DOWNLOAD_SERVICE);
    long id;
    try (Cursor c = dm.query(new DownloadManager.Query())) {
      assertTrue(c.moveToFirst());
      id = c.getLong(c.getColumnIndex(DownloadManager.COLUMN_ID));
    }
    ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(dm).getRequest(id));
    assertEquals(base + "/files/app-2.0.apk", request.getUri().toString());
    File apk = new File(main.getExternalFilesDir(null), "upgrade_2.0.apk");
    assertEquals(apk.getAbsolutePath(), request.getDestination().getPath());

    // the download service fetches the link into the destination and reports completion
    try (InputStream in = new URL(request.getUri().toString()).openStream()) {
      Files.write(apk.toPath(), in.readAllBytes());
    }
    request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
    // Android hands a receiver the context that registered it (here the application); Robolectric would hand the base context
    Intent complete = new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id);
    for (ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
      if (w.intentFilter.hasAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
        w.broadcastReceiver.onReceive(RuntimeEnvironment.getApplication(), complete);
      }
    }

    assertTrue(requests.toString(), requests.contains("GET /files/app-2.0.apk"));
    assertTrue(stats.events.toString(), stats.events.contains("updater_state {pkg_from=vid, state=download_suc}"));
    Intent install = shadowOf(main).getNextStartedActivity();
    assertNotNull(install);
    assertEquals(Intent.ACTION_VIEW, install.getAction());
    assertEquals("application/vnd.android.package-archive", install.getType());
    assertEquals("content://com.veltetor.videoplaymd.fileProvider/upgrade/upgrade_2.0.apk", install.getData().toString());
    assertEquals(APK.length, apk.length());
  }
}
