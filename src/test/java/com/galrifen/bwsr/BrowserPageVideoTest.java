package com.galrifen.bwsr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentResolver;
import android.view.View;
import android.webkit.WebIconDatabase;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.galrifen.browser.BrowserHost;
import com.galrifen.bs.AppGlobals;
import com.galrifen.bwsr.analyze.ApiService;
import com.galrifen.bwsr.analyze.BrowserAnalyzer;
import com.galrifen.bwsr.analyze.JsObject;
import com.galrifen.bwsr.analyze.UpdateResourceContinuationKt;
import com.galrifen.bwsr.db.BrowserDatabase;
import com.galrifen.bwsr.helper.BizDispatcher;
import com.galrifen.bwsr.helper.BrowserTabManager;
import com.galrifen.bwsr.page.BrowserFragment;
import com.galrifen.bwsr.page.BrowserFragmentArgs;
import com.galrifen.bwsr.pojo.BrowserTab;
import com.galrifen.bwsr.pojo.VideoParseInfo;
import com.galrifen.bwsr.publish.BrowserEventListener;
import com.galrifen.bwsr.publish.BrowserPageCallback;
import com.galrifen.bwsr.publish.BrowserStateListener;
import com.galrifen.bwsr.publish.ListenerRegistry;
import com.galrifen.feature.base.host.RequestBuilderFactory;
import com.galrifen.feature.base.host.RequestBuilder;
import com.sun.net.httpserver.HttpServer;
import com.veltetor.videoplaymd.R;

import io.github.prototypez.appjoint.AppJoint;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.Dispatchers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

/**
 * J16 through the browser page: BrowserFragment opens a page served on 127.0.0.1 that holds a video; the web view's
 * own client callbacks start the page's analysis (the analysis API and its scripts on the same server), and the
 * page script's answers through the "vbrowser" bridge show the download button and offer the page's video.
 * Robolectric's web view runs no JavaScript: the test answers for the script with what it finds in the page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = BrowserPageVideoTest.ShadowWebIconDatabase.class)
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
  private HttpServer server;
  private String base;

  private void serve(String path, String type, String body) {
    server.createContext(path, exchange -> {
      String query = exchange.getRequestURI().getQuery();
      String text = body;
      if (path.endsWith("/script")) {
        String script = query.endsWith("u_id=1") ? "var vid_mate_base=1;" : SCRIPT;
        text = "{\"status\":1,\"data\":" + new com.google.gson.Gson().toJson(script) + "}";
      }
      byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
      exchange.getResponseHeaders().add("Content-Type", type);
      exchange.sendResponseHeaders(200, bytes.length);
      try (OutputStream out = exchange.getResponseBody()) {
        out.write(bytes);
      }
    });
  }

  @Before
  public void startServer() throws Exception {
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    base = "http://127.0.0.1:" + server.getAddress().getPort();
    serve("/v.html", "text/html", "<html><head><title>Small</title></head><body><video src=\"small.mp4\"></video></body></html>");
    serve("/small.mp4", "video/mp4", "\u0000\u0000\u0000\u0018ftypmp42");
    serve("/api/analyze/check", "application/json", "{\"status\":1,\"data\":{\"check_type\":\"html5\",\"support\":true}}");
    serve("/api/analyze/update_list", "application/json", "{\"status\":1,\"data\":["
        + "{\"u_id\":\"1\",\"lasttime\":1700000000,\"u_type\":\"script_base\"},"
        + "{\"u_id\":\"7\",\"lasttime\":1700000000,\"u_type\":\"script_html5\"}]}");
    serve("/api/analyze/script", "application/json", "");
    server.setExecutor(Executors.newSingleThreadExecutor());
    server.start();
    AppGlobals.context = RuntimeEnvironment.getApplication();
    ApiService.setBaseUrl(base);
    ApiService.setService(null);
    // a fresh start: no tabs, and the browser database of this test's app (not one an earlier test opened)
    BrowserTabManager.INSTANCE.getTabs().clear();
    BrowserTabManager.INSTANCE.assignActiveTab(null);
    BrowserDatabase.Companion.setINSTANCE(null);
  }

  @After
  public void stopServer() {
    server.stop(0);
  }

  @Test
  public void opensPageFindsAndOffersItsVideo() throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    String pageUrl = base + "/v.html";
    // the parse scripts come from the API as the app fetches them at start
    Executors.newSingleThreadExecutor().submit(() ->
        BuildersKt.runBlocking(Dispatchers.getIO(), (scope, cont) -> UpdateResourceContinuationKt.updateResource(app, cont))).get();

    // the page's biz listeners, registered the way the app's ListenerRegistry does
    final VideoParseInfo[] offered = new VideoParseInfo[1];
    BrowserPageCallback biz = (BrowserPageCallback) Proxy.newProxyInstance(getClass().getClassLoader(),
        new Class<?>[] {BrowserPageCallback.class}, (proxy, method, args) -> {
          if (method.getName().equals("onVideoParsed")) offered[0] = (VideoParseInfo) args[0];
          return method.getReturnType() == boolean.class ? false : null;
        });
    AppJoint.register(ListenerRegistry.class, new ListenerRegistry() {
      @Override public void addStateListener(BrowserStateListener listener) { }
      @Override public void addEventListener(BrowserEventListener listener) { ((BizDispatcher) listener).addBiz(biz); }
    });
    AppJoint.register(BrowserHost.class, new BrowserAnalyzer());
    // the app's events, kept here instead of going to the statistics upload
    final List<Map<String, String>> events = new ArrayList<>();
    AppJoint.register(RequestBuilderFactory.class, name -> new RequestBuilder() {
      final Map<String, String> fields = new HashMap<>(Collections.singletonMap("event", name));
      @Override public void build() { synchronized (events) { events.add(fields); } }
      @Override public RequestBuilder put(String key, String val) { fields.put(key, val); return this; }
      @Override public RequestBuilder putAll(Map<String, String> map) { fields.putAll(map); return this; }
      @Override public void setMode(int mode) { build(); }
    });

    ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
    controller.get().setTheme(R.style.Theme_MaterialComponents_Light_NoActionBar);
    AppCompatActivity activity = controller.setup().get();
    BrowserFragment fragment = new BrowserFragment();
    // auto analyze (1), single window without stored tabs (16)
    fragment.setArguments(new BrowserFragmentArgs(pageUrl, "test", 1 | 16).toBundle());
    activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();

    // the page's tab opens and its web view loads the page
    waitFor(() -> {
      BrowserTab tab = BrowserTabManager.INSTANCE.getActiveTab();
      return tab != null && tab.getWebView() != null && pageUrl.equals(shadowOf((WebView) tab.getWebView().getWebView()).getLastLoadedUrl());
    });
    WebView web = BrowserTabManager.INSTANCE.getActiveTab().getWebView().getWebView();
    ShadowWebView shadow = shadowOf(web);

    // the web view reports the load to its client; the page's analysis checks it and injects the parse script
    WebViewClient client = shadow.getWebViewClient();
    client.onPageStarted(web, pageUrl, null);
    client.doUpdateVisitedHistory(web, pageUrl, false);
    client.onPageFinished(web, pageUrl);
    waitFor(() -> SCRIPT.equals(fragment.vm().getForegroundAnalyze().getJsCache().get("html5")));
    ShadowLooper.idleMainLooper();
    assertEquals("javascript:vid_mate_check();", shadow.getLastEvaluatedJavascript());
    synchronized (events) {
      assertTrue(events.stream().anyMatch(e -> "end_script".equals(e.get("item_status")) && "suc".equals(e.get("result"))
          && "fore_analyze".equals(e.get("item_type")) && pageUrl.equals(e.get("item_src"))));
    }

    // the script finds the video: the download button shows and the page is asked for the video's details
    String page = new String(readAll(new URL(pageUrl).openStream()), StandardCharsets.UTF_8);
    Matcher m = Pattern.compile("<video src=\"([^\"]+)\"").matcher(page);
    assertTrue(m.find());
    JsObject bridge = (JsObject) shadow.getJavascriptInterface("vbrowser");
    bridge.setCanDownload(true);
    waitFor(() -> Boolean.TRUE.equals(fragment.vm().getCanDownload()));
    waitFor(() -> String.valueOf(shadow.getLastEvaluatedJavascript()).startsWith("javascript:vid_mate_get_video_info("));
    View button = fragment.requireView().findViewById(R.id.e4);
    assertEquals(View.VISIBLE, button.getVisibility());

    // the script's answer is offered to the page's listeners with the page's address
    String videoUrl = new URL(new URL(pageUrl), m.group(1)).toString();
    bridge.setVideoInfo("{\"title\":\"Small\",\"files\":[{\"fid\":\"1\",\"url\":\"" + videoUrl + "\"}]}");
    waitFor(() -> offered[0] != null);
    assertEquals(base + "/small.mp4", offered[0].getFiles().get(0).getUrl());
    assertEquals(pageUrl, offered[0].getUrl());
    byte[] video = readAll(new URL(offered[0].getFiles().get(0).getUrl()).openStream());
    assertEquals("ftypmp42", new String(video, 4, 8, StandardCharsets.ISO_8859_1));
    assertNotNull(fragment.getView());
  }

  private static void waitFor(BooleanSupplier done) throws InterruptedException {
    for (int i = 0; i < 1500 && !done.getAsBoolean(); i++) {
      ShadowLooper.idleMainLooper();
      Thread.sleep(20);
    }
    assertTrue(done.getAsBoolean());
  }

  private static byte[] readAll(InputStream in) throws Exception {
    try (InputStream s = in) {
      return s.readAllBytes();
    }
  }
}
