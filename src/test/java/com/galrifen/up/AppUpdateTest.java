package com.galrifen.up;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.galrifen.bs.AppGlobals;
import com.galrifen.feature.base.host.RecordedEvents;
import com.galrifen.feature.base.host.RequestBuilderFactory;
import com.galrifen.recg.RemoteConfig;
import com.galrifen.up.publish.UpdateManager;
import com.galrifen.up.publish.option.PublishActionHandler;
import com.galrifen.up.ui.UpdateDialog;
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
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDownloadManager;

/**
 * J29 app update: the remote config announces a newer version, the update dialog's download button hands the APK link
 * to DefaultDownloaderImpl's system download, and its completion opens the installer through the program's listener.
 */
@RunWith(RobolectricTestRunner.class)
public class AppUpdateTest {
  private static final byte[] APK = "PK\3\4 not a real apk".getBytes(StandardCharsets.ISO_8859_1);
  private HttpServer server;
  private String base;
  private final List<String> requests = Collections.synchronizedList(new ArrayList<>());
  private final RecordedEvents stats = new RecordedEvents();

  @Before
  public void start() throws Exception {
    AppGlobals.context = RuntimeEnvironment.getApplication();
    AppJoint.register(RequestBuilderFactory.class, stats);
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/", exchange -> {
      String path = exchange.getRequestURI().getPath();
      requests.add(exchange.getRequestMethod() + " " + path);
      byte[] body = path.endsWith(".apk") ? APK : ("{\"data\":" + new com.google.gson.Gson().toJson(config(2, 1, false)) + "}")
          .getBytes(StandardCharsets.UTF_8);
      exchange.sendResponseHeaders(200, body.length);
      try (OutputStream out = exchange.getResponseBody()) {
        out.write(body);
      }
    });
    server.start();
    base = "http://127.0.0.1:" + server.getAddress().getPort();
    // as RemoteConfigTask sets up the remote config
    com.galrifen.recg.publish.RemoteConfig.ConfigBuilder builder =
        new com.galrifen.recg.publish.RemoteConfig.ConfigBuilder(RuntimeEnvironment.getApplication());
    builder.setServerHost(base);
    builder.setServerPath("/api/appconfig/config/get");
    RemoteConfig.setConfig(new com.galrifen.recg.publish.RemoteConfig(builder));
  }

  @After
  public void stop() {
    server.stop(0);
  }

  /** The update section: a version code, whether the silent switch is on and whether the update is forced. */
  private String config(long versionCode, int enable, boolean force) {
    return "{\"update\":{\"switch\":{\"enable\":" + enable + ",\"target_version\":{\"min_verc\":1}},"
        + "\"config\":{\"version_code\":" + versionCode + ",\"version_name\":\"2.0\",\"title\":\"Version 2.0\","
        + "\"description\":\"Faster\",\"force_update\":" + force + ",\"download_url\":\"" + base + "/files/app-2.0.apk\"}}}";
  }

  private static void idle() {
    shadowOf(Looper.getMainLooper()).idle();
  }

  private static UpdateDialog dialogOf(FragmentActivity activity) {
    idle();
    return (UpdateDialog) activity.getSupportFragmentManager().findFragmentByTag("update_dialog");
  }

  @Test
  public void newerVersionIsDownloadedAndOpenedForInstall() throws Exception {
    AtomicBoolean fetched = new AtomicBoolean();
    RemoteConfig.listeners.add(ok -> fetched.set(ok));
    RemoteConfig.fetch();
    for (int i = 0; i < 200 && !fetched.get(); i++) {
      Thread.sleep(20);
      idle();
    }
    assertTrue("config fetched", fetched.get());

    List<String> opened = new ArrayList<>();
    UpdateManager.INSTANCE.getUpdateListeners().add(new PublishActionHandler.PublishActionCallback() {
      @Override
      public void onOpen(Context context, String path) {
        opened.add(path);
      }

      @Override
      public void onShare(Context context, String reason) {
        opened.add("failed: " + reason);
      }
    });
    FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    assertTrue(UpdateManager.INSTANCE.showUpdateDialog(activity));
    UpdateDialog dialog = dialogOf(activity);
    assertNotNull(dialog);
    View download = dialog.requireView().findViewById(R.id.e5);
    assertEquals(View.VISIBLE, download.getVisibility());
    download.performClick();
    idle();

    // the request the program enqueued with the system download manager
    DownloadManager dm = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
    long id;
    try (Cursor c = dm.query(new DownloadManager.Query())) {
      assertTrue(c.moveToFirst());
      id = c.getLong(c.getColumnIndex(DownloadManager.COLUMN_ID));
    }
    ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(dm).getRequest(id));
    assertEquals(base + "/files/app-2.0.apk", request.getUri().toString());
    File apk = new File(activity.getExternalFilesDir(null), "upgrade_2.0.apk");
    assertEquals(apk.getAbsolutePath(), request.getDestination().getPath());

    // the download service fetches the link into the destination and reports completion
    try (InputStream in = new URL(request.getUri().toString()).openStream()) {
      Files.write(apk.toPath(), in.readAllBytes());
    }
    request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
    // Android hands a receiver the context that registered it (here the activity); Robolectric would hand the base context
    Intent complete = new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id);
    for (ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
      if (w.intentFilter.hasAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
        w.broadcastReceiver.onReceive(activity, complete);
      }
    }

    assertTrue(requests.toString(), requests.contains("GET /files/app-2.0.apk"));
    assertEquals(Collections.singletonList(apk.getAbsolutePath()), opened);
    assertTrue(stats.events.toString(), stats.events.contains("updater_state {pkg_from=vid, state=download_suc}"));
    Intent install = shadowOf(activity).getNextStartedActivity();
    assertNotNull(install);
    assertEquals(Intent.ACTION_VIEW, install.getAction());
    assertEquals("application/vnd.android.package-archive", install.getType());
    assertEquals("content://com.veltetor.videoplaymd.fileProvider/upgrade/upgrade_2.0.apk", install.getData().toString());
    assertEquals(APK.length, apk.length());
  }

  @Test
  public void noDialogUnlessSwitchOnAndVersionNewer_forcedDialogCannotBeClosed() {
    FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    RemoteConfig.update(config(1, 1, false));
    assertFalse("same version", UpdateManager.INSTANCE.showUpdateDialog(activity));
    RemoteConfig.update(config(2, 0, false));
    assertFalse("switch off", UpdateManager.INSTANCE.showUpdateDialog(activity));
    assertFalse(UpdateManager.INSTANCE.shouldShowUpdate(activity));

    RemoteConfig.update(config(2, 1, true));
    assertTrue(UpdateManager.INSTANCE.showUpdateDialog(activity));
    UpdateDialog dialog = dialogOf(activity);
    assertFalse(dialog.isCancelable());
    assertEquals(View.GONE, dialog.requireView().findViewById(R.id.fz).getVisibility());
  }
}
