package com.galrifen.base.sp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Process;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.galrifen.md.config.MediaConfig;
import com.galrifen.pl.base.utils.AudioPreferences;
import com.galrifen.pl.base.utils.LocaleUtils;
import com.galrifen.player.common.QuantumApplication;
import com.galrifen.player.ui.activities.AppStart;
import com.galrifen.player.ui.activities.LauncherActivity;
import com.galrifen.player.ui.activities.MainActivity;
import com.galrifen.player.ui.activities.ShadowHiddenApiBypass;
import com.galrifen.player.ui.activities.ShadowNamedNetworkInfo;
import com.galrifen.player.ui.activities.ShadowPrimaryStorage;
import com.galrifen.player.ui.fragment.AboutFragment;
import com.galrifen.player.ui.fragment.DebugFragment;
import com.galrifen.player.ui.fragment.SettingFragment;
import com.galrifen.player.ui.fragment.SubSettingFragment;
import com.galrifen.player.ui.fragment.Taps;
import com.veltetor.videoplaymd.R;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileWriter;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

/** Me → Settings → General: the push switch reaches the reminder workers, the language choice is the restarted app's locale; Settings → Audio: the ignore-short-audio duration picked is stored; Me → About shows the version, opens the privacy policy and, in dev mode, the Debug page. */
@RunWith(RobolectricTestRunner.class)
public class SettingsStorageTest {

  @Rule public TemporaryFolder tmp = new TemporaryFolder();

  @Test
  @Config(application = QuantumApplication.class, shadows = {ShadowHiddenApiBypass.class, ShadowNamedNetworkInfo.class, ShadowPrimaryStorage.class})
  public void settingsLanguageAboutAndDebug() throws Exception {
    // The debug-mode server: it answers that this app may turn dev mode on.
    HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/app_debug", exchange -> {
      byte[] body = "{\"debug\":1}".getBytes(StandardCharsets.UTF_8);
      exchange.sendResponseHeaders(200, body.length);
      try (OutputStream out = exchange.getResponseBody()) {
        out.write(body);
      }
    });
    server.start();
    System.setProperty("api.host", "http://127.0.0.1:" + server.getAddress().getPort());
    MainActivity main = AppStart.home();
    main.findViewById(R.id.ti).performClick(); // the Me tab
    AppStart.idle();
    Taps.text(main.findViewById(R.id.adm), main.getString(R.string.xv));
    SettingFragment settings = (SettingFragment) AppStart.current(main);
    Taps.text(settings.requireView(), main.getString(R.string.kj));
    SubSettingFragment general = (SubSettingFragment) AppStart.current(main);

    SwitchCompat push = general.requireView().findViewById(R.id.aqh);
    assertTrue(push.isChecked());
    push.performClick();
    assertFalse(AudioPreferences.getBoolean2("receive_push", true));
    assertEquals(WorkInfo.State.CANCELLED, reminderState(main));
    push.performClick();
    assertTrue(AudioPreferences.getBoolean2("receive_push", false));
    assertEquals(WorkInfo.State.ENQUEUED, reminderState(main));

    general.requireView().findViewById(R.id.a4v).performClick();
    AppStart.idle();
    Dialog languages = ShadowDialog.getLatestDialog();
    Taps.text(languages.getWindow().getDecorView(), "العربية");
    assertEquals("ar", LocaleUtils.getSavedLocale(main).getLanguage());
    Intent restart = shadowOf(main).getNextStartedActivity();
    assertEquals(LauncherActivity.class.getName(), restart.getComponent().getClassName());
    assertTrue(ShadowProcess.wasKilled(Process.myPid()));

    // Settings → Audio: the scan-duration entry's dialog, 90s picked and OK, is the stored ignore-short-audio duration.
    main.getNavController().navigateUp();
    AppStart.idle();
    Taps.text(settings.requireView(), main.getString(R.string.xg));
    SubSettingFragment audio = (SubSettingFragment) AppStart.current(main);
    audio.requireView().findViewById(R.id.a0m).performClick();
    AppStart.idle();
    View durations = ShadowDialog.getLatestDialog().getWindow().getDecorView();
    Taps.text(durations, "90s");
    Taps.text(durations, main.getString(R.string.ok));
    assertEquals(90_000L, MediaConfig.INSTANCE.getPreferences().getLong("key_ignore_duration_audio", 0));
    assertEquals("90s", ((TextView) audio.requireView().findViewById(R.id.arh)).getText().toString());

    main.getNavController().navigateUp();
    main.getNavController().navigateUp();
    AppStart.idle();
    Taps.text(main.findViewById(R.id.adm), main.getString(R.string.z_));
    AboutFragment about = (AboutFragment) AppStart.current(main);
    String version = main.getPackageManager().getPackageInfo(main.getPackageName(), 0).versionName;
    assertEquals(version, ((TextView) about.requireView().findViewById(R.id.ad3)).getText().toString());
    about.requireView().findViewById(R.id.ys).performClick();
    assertEquals("http://www.app-site.example/privacy.html", shadowOf(main).getNextStartedActivity().getDataString());

    View icon = about.requireView().findViewById(R.id.oc);
    for (int i = 0; i < 10; i++) {
      icon.performClick();
    }
    View debugEntry = about.requireView().findViewById(R.id.sz);
    for (int i = 0; i < 50 && debugEntry.getVisibility() != View.VISIBLE; i++) {
      AppStart.idle();
    }
    debugEntry.performClick();
    AppStart.idle();
    SwitchCompat proxy = ((DebugFragment) AppStart.current(main)).requireView().findViewById(R.id.a4n);
    assertFalse(proxy.isChecked());
    proxy.performClick();
    assertTrue(AudioPreferences.getBoolean2("disable_play_proxy", false));
    server.stop(0);

    // The app restarted through the launcher runs in Arabic, right to left.
    MainActivity restarted = AppStart.open(restart);
    assertEquals("ar", restarted.getResources().getConfiguration().getLocales().get(0).getLanguage());
    assertEquals(View.LAYOUT_DIRECTION_RTL, restarted.getResources().getConfiguration().getLayoutDirection());
    assertEquals(180, restarted.getResources().getInteger(R.integer.c));
  }

  private static WorkInfo.State reminderState(MainActivity main) throws Exception {
    WorkInfo.State state = null;
    for (int i = 0; i < 50 && state != WorkInfo.State.ENQUEUED && state != WorkInfo.State.CANCELLED; i++) {
      AppStart.idle();
      List<WorkInfo> infos = WorkManager.getInstance(main).getWorkInfosForUniqueWork("SpaceWorker").get();
      state = infos.isEmpty() ? null : infos.get(infos.size() - 1).getState();
    }
    return state;
  }

  @Test
  public void fileStoreLoadsOnceAndCreatesItsFile() throws Exception {
    File file = new File(tmp.getRoot(), "store.prop");
    SpStore store = new SpStore(file.getPath());
    new FileInitTask(store).run();
    assertTrue(file.exists());
    assertTrue(store.watcher != null);

    try (FileWriter w = new FileWriter(file)) {
      w.write("volume=7\n");
    }
    new CloseTask(store).run();
    assertTrue(store.loaded);
    assertEquals("7", store.values.getProperty("volume"));

    // already loaded: a second close task reads nothing new
    try (FileWriter w = new FileWriter(file)) {
      w.write("volume=9\n");
    }
    new CloseTask(store).run();
    assertEquals("7", store.values.getProperty("volume"));
  }
}
