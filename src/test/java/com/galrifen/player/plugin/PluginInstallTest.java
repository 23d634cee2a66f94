package com.galrifen.player.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;

import com.galrifen.player.common.QuantumApplication;
import com.galrifen.player.ui.activities.AppStart;
import com.galrifen.player.ui.activities.LocalApi;
import com.galrifen.player.ui.activities.MainActivity;
import com.galrifen.player.ui.activities.ShadowHiddenApiBypass;
import com.galrifen.player.ui.activities.ShadowNamedNetworkInfo;
import com.galrifen.player.ui.activities.ShadowPrimaryStorage;
import com.galrifen.player.ui.dialog.NormalTipDialog;
import com.veltetor.videoplaymd.R;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowToast;

/**
 * A magnet link that another app sends offers the BT plug-in; the user confirms, the split server has none (404) and the app
 * says so in its own words; the link again, a confirm, and the split downloads from the split server and installs.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = QuantumApplication.class, shadows = {ShadowHiddenApiBypass.class, ShadowNamedNetworkInfo.class, ShadowPrimaryStorage.class})
public class PluginInstallTest {
  private static final byte[] SPLIT = "PK\3\4 bt split".getBytes(StandardCharsets.ISO_8859_1);
  private static final Uri MAGNET = Uri.parse("magnet:?xt=urn:btih:0123456789abcdef0123456789abcdef01234567&dn=hello.txt");

  private static LocalApi splits;

  /** The split server: the app's API server, with no split at first. */
  @BeforeClass
  public static void serve() throws Exception {
    splits = new LocalApi("{}");
    System.setProperty("split.host", splits.url());
  }

  /** The plug-in tip the link brings up, confirmed. */
  private static void confirmTip(MainActivity main) {
    for (int i = 0; i < 10 && !(ShadowDialog.getLatestDialog() instanceof NormalTipDialog && ShadowDialog.getLatestDialog().isShowing()); i++) AppStart.idle();
    Dialog tip = ShadowDialog.getLatestDialog();
    assertTrue(String.valueOf(tip) + " on " + AppStart.current(main), tip instanceof NormalTipDialog && tip.isShowing());
    assertEquals(main.getString(R.string.a04), ((NormalTipDialog) tip).getMsg().toString());
    tip.findViewById(R.id.aad).performClick();
    AppStart.idle();
  }

  @Test
  public void magnetLinkOffersTheBtPluginAndARetryInstallsIt() throws Exception {
    MainActivity main = AppStart.open(AppStart.view(MAGNET, null));
    // the device is online
    ConnectivityManager cm = main.getSystemService(ConnectivityManager.class);
    NetworkCapabilities online = ShadowNetworkCapabilities.newInstance();
    shadowOf(online).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
    shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), online);
    PluginPresenter bt = PluginPresenter.Companion.getInstance(main, "dynamic_btdownload");
    String failed = String.format(main.getString(R.string.zy), bt.getPluginDisplayName());

    confirmTip(main);
    assertNotNull(splits.await("GET /splits/dynamic_btdownload.apk"));
    for (int i = 0; i < 10 && !failed.equals(ShadowToast.getTextOfLatestToast()); i++) AppStart.idle();
    assertEquals(failed, ShadowToast.getTextOfLatestToast());
    assertFalse(bt.isInstalled());

    splits.answer("/splits/dynamic_btdownload.apk", SPLIT);
    splits.requests.clear();
    AppStart.deliver(AppStart.view(MAGNET, null));
    confirmTip(main);
    File apk = new File(main.getFilesDir(), "qigsaw/splits/dynamic_btdownload.apk");
    for (int i = 0; i < 10 && !PluginPresenter.Companion.getInstance(main, "dynamic_btdownload").isInstalled(); i++) AppStart.idle();
    assertTrue(splits.requests.toString(), PluginPresenter.Companion.getInstance(main, "dynamic_btdownload").isInstalled());
    assertTrue(java.util.Arrays.equals(SPLIT, Files.readAllBytes(apk.toPath())));
  }
}
