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

/** App update, its rules: no dialog unless the switch is on and the version newer; a forced update can't be closed. */
@RunWith(RobolectricTestRunner.class)
public class UpdateRulesTest {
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
