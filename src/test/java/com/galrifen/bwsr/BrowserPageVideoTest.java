package com.galrifen.bwsr;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebIconDatabase;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.navigation.fragment.NavHostFragment;

import com.galrifen.bwsr.analyze.JsObject;
import com.galrifen.bwsr.helper.BrowserTabManager;
import com.galrifen.bwsr.page.BrowserFragment;
import com.galrifen.bwsr.pojo.BrowserTab;
import com.galrifen.dl.publish.DownloadManager;
import com.galrifen.dl.publish.TaskInfo;
import com.galrifen.player.common.QuantumApplication;
import com.galrifen.player.ui.activities.AppStart;
import com.galrifen.player.ui.activities.MainActivity;
import com.galrifen.player.ui.activities.ShadowHiddenApiBypass;
import com.galrifen.player.ui.activities.ShadowNamedNetworkInfo;
import com.galrifen.player.ui.activities.ShadowPrimaryStorage;
import com.galrifen.player.ui.dialog.AddTaskDialog;
import com.galrifen.player.ui.dialog.DownloadBrowserDialog;
import com.galrifen.player.ui.fragment.BrowserContainerFragment;
import com.galrifen.player.ui.fragment.MainFragment;
import com.sun.net.httpserver.HttpServer;
import com.veltetor.videoplaymd.R;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;


import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

/**
 * Sites → the address box → a page on 127.0.0.1 that holds a video opens in the browser; the page's analysis (the analysis
 * API and its scripts on the same server) finds the video, the download button offers it in the app's download dialog, it is
 * downloaded, and back returns to the home screen's Sites tab.
 * Robolectric's web view runs no JavaScript: the test answers for the page script through the "vbrowser" bridge.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = QuantumApplication.class, shadows = {ShadowHiddenApiBypass.class, ShadowNamedNetworkInfo.class,
    ShadowPrimaryStorage.class, BrowserPageVideoTest.ShadowWebIconDatabase.class})
public class BrowserPageVideoTest {
  /** Robolectric has no web view provider for the page view's icon database; a device's keeps no icons (no-ops). */
  @Implements(WebIconDatabase.class)
  public static class ShadowWebIconDatabase {
    @Implementation
    protected static WebIconDatabase getInstance() {
      return new WebIconDatabase() {
        @Override public void open(String path) { }
        @Override public void close() { }
        @Override public void removeAllIcons() { }
        @Override public void requestIconForPageUrl(String url, IconListener listener) { }
        @Override public void bulkRequestIconForPageUrl(ContentResolver cr, String where, IconListener listener) { }
        @Override public void retainIconForPageUrl(String url) { }
        @Override public void releaseIconForPageUrl(String url) { }
      };
    }
  }

  private static final String SCRIPT = "function vid_mate_check(){vbrowser.setCanDownload(!!document.querySelector('video'));}";
  private static final byte[] VIDEO = "\u0000\u0000\u0000\u0018ftypmp42 small video".getBytes(StandardCharsets.ISO_8859_1);
  private static HttpServer server;
  private static String base;

  private static void serve(String path, String type, String body) {
    server.createContext(path, exchange -> {
      String query = exchange.getRequestURI().getQuery();
      String text = body;
      if (path.endsWith("/script")) {
        String script = query.endsWith("u_id=1") ? "var vid_mate_base=1;" : SCRIPT;
        text = "{\"status\":1,\"data\":" + new com.google.gson.Gson().toJson(script) + "}";
      }
      byte[] bytes = text.getBytes(type.startsWith("video") ? StandardCharsets.ISO_8859_1 : StandardCharsets.UTF_8);
      exchange.getResponseHeaders().add("Content-Type", type);
      exchange.sendResponseHeaders(200, bytes.length);
      try (OutputStream out = exchange.getResponseBody()) {
        out.write(bytes);
      }
    });
  }

  /** The API server is set (api.host) before the app starts, as on a device: the analysis API takes its host at start. */
  @BeforeClass
  public static void startServer() throws Exception {
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    base = "http://127.0.0.1:" + server.getAddress().getPort();
    serve("/api/app-api/com/check_link/url", "application/json", "{\"status\":1}");
    serve("/small.mp4", "video/mp4", new String(VIDEO, StandardCharsets.ISO_8859_1));
    serve("/v.html", "text/html", "<html><head><title>Small</title></head><body><video src=\"small.mp4\"></video></body></html>");
    serve("/api/analyze/check", "application/json", "{\"status\":1,\"data\":{\"check_type\":\"html5\",\"support\":true}}");
    serve("/api/analyze/update_list", "application/json", "{\"status\":1,\"data\":["
        + "{\"u_id\":\"1\",\"lasttime\":1700000000,\"u_type\":\"script_base\"},"
        + "{\"u_id\":\"7\",\"lasttime\":1700000000,\"u_type\":\"script_html5\"}]}");
    serve("/api/analyze/script", "application/json", "");
    server.setExecutor(Executors.newSingleThreadExecutor());
    server.start();
    System.setProperty("api.host", base);
  }

  @AfterClass
  public static void stopServer() {
    server.stop(0);
    System.clearProperty("api.host");
  }

  @Test
  public void pageVideoIsFoundDownloadedAndBackReturnsHome() throws Exception {
    String pageUrl = base + "/v.html";

    MainActivity main = AppStart.home();
    View home = AppStart.mainFragment(main).requireView();
    ((LinearLayout) home.findViewById(R.id.sr)).getChildAt(2).performClick();
    AppStart.idle();
    home.findViewById(R.id.fj).performClick();
    waitFor(() -> AppStart.current(main) instanceof BrowserContainerFragment);
    BrowserContainerFragment container = (BrowserContainerFragment) AppStart.current(main);
    NavHostFragment host = (NavHostFragment) container.getChildFragmentManager().findFragmentById(R.id.wr);
    AppCompatEditText address = host.getChildFragmentManager().getPrimaryNavigationFragment().requireView().findViewById(R.id.edit_search);
    address.setText(pageUrl);
    address.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
    waitFor(() -> host.getChildFragmentManager().getPrimaryNavigationFragment() instanceof BrowserFragment);
    BrowserFragment fragment = (BrowserFragment) host.getChildFragmentManager().getPrimaryNavigationFragment();

    // the page's tab opens, its web view loads the page and reports the load; the analysis injects the parse script
    waitFor(() -> {
      BrowserTab tab = BrowserTabManager.INSTANCE.getActiveTab();
      return tab != null && tab.getWebView() != null && pageUrl.equals(shadowOf((WebView) tab.getWebView().getWebView()).getLastLoadedUrl());
    });
    WebView web = BrowserTabManager.INSTANCE.getActiveTab().getWebView().getWebView();
    ShadowWebView shadow = shadowOf(web);
    WebViewClient client = shadow.getWebViewClient();
    client.onPageStarted(web, pageUrl, null);
    client.doUpdateVisitedHistory(web, pageUrl, false);
    client.onPageFinished(web, pageUrl);
    waitFor(() -> SCRIPT.equals(fragment.vm().getForegroundAnalyze().getJsCache().get("html5")));

    // the script finds the video: the download button shows; a tap asks the page for the video's details
    JsObject bridge = (JsObject) shadow.getJavascriptInterface("vbrowser");
    bridge.setCanDownload(true);
    waitFor(() -> Boolean.TRUE.equals(fragment.vm().getCanDownload()));
    View button = fragment.requireView().findViewById(R.id.e4);
    waitFor(() -> button.getVisibility() == View.VISIBLE);
    button.performClick();
    waitFor(() -> String.valueOf(shadow.getLastEvaluatedJavascript()).startsWith("javascript:vid_mate_get_video_info("));

    // the script's answer is offered in the app's download dialog; its file is downloaded
    bridge.setVideoInfo("{\"title\":\"Small\",\"files\":[{\"fid\":\"1\",\"url\":\"" + base + "/small.mp4\"}]}");
    waitFor(() -> fragment.getChildFragmentManager().findFragmentByTag("download_browser_dialog") != null);
    DownloadBrowserDialog dialog = (DownloadBrowserDialog) fragment.getChildFragmentManager().findFragmentByTag("download_browser_dialog");
    waitFor(() -> dialog.getView() != null);
    assertEquals("Small", ((TextView) dialog.requireView().findViewById(R.id.download_browser_title)).getText().toString());
    TextView file = (TextView) ((LinearLayout) dialog.requireView().findViewById(R.id.download_browser_list)).getChildAt(0);
    assertTrue(file.getText().toString(), file.getText().toString().contains(base + "/small.mp4"));
    file.performClick();
    waitFor(() -> ShadowDialog.getLatestDialog() instanceof AddTaskDialog);
    shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1)); // past the button's double-click guard
    ShadowDialog.getLatestDialog().findViewById(R.id.t6).performClick();
    waitFor(() -> DownloadManager.INSTANCE.getTasks().stream().anyMatch(t -> "SUCCESS".equals(t.getState())));
    TaskInfo task = DownloadManager.INSTANCE.getTasks().get(0);
    assertArrayEquals(VIDEO, Files.readAllBytes(new File(task.getFileDir(), task.getFileName()).toPath()));

    // back leaves the browser for the home screen and its Sites tab
    for (int i = 0; i < 5 && !(AppStart.current(main) instanceof MainFragment); i++) {
      main.getOnBackPressedDispatcher().onBackPressed();
      AppStart.idle();
    }
    assertTrue(AppStart.current(main) instanceof MainFragment);
    // the Sites tab binds its badge of running downloads (none now) to its layout again
    View badge = AppStart.mainFragment(main).getMSitesFragment().requireView().findViewById(R.id.a9d);
    assertEquals(View.GONE, badge.getVisibility());
  }

  private static void waitFor(BooleanSupplier done) throws InterruptedException {
    for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
      shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
      Thread.sleep(20);
    }
    assertTrue(done.getAsBoolean());
  }
}
