package com.galrifen.bwsr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.galrifen.bs.AppGlobals;
import com.galrifen.bwsr.analyze.ApiService;
import com.galrifen.bwsr.analyze.FileUtil;
import com.galrifen.bwsr.analyze.JsObject;
import com.galrifen.bwsr.analyze.PdataFileNamer;
import com.galrifen.bwsr.analyze.StringCipher;
import com.galrifen.bwsr.analyze.UpdateResourceContinuationKt;
import com.galrifen.bwsr.db.JsDatabase;
import com.galrifen.bwsr.parse.ParseDialogCallback;
import com.galrifen.bwsr.pojo.JsCheckData;
import com.galrifen.bwsr.pojo.VideoParseInfo;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.Dispatchers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * On the analyzer side: a local page with a video and a local analysis API on 127.0.0.1. The parse script is
 * fetched from the API, stored the way the app stores it and read back; the API tells the page's parse type; the
 * script's answer through the page bridge ("vbrowser") reaches the browser's parse callback with the page's video.
 */
@RunWith(RobolectricTestRunner.class)
public class BrowserAnalyzeTest {
  private static final String SCRIPT = "function vid_mate_check(){var v=document.querySelector('video');"
      + "vbrowser.setVideoInfo(JSON.stringify({title:document.title,files:[{fid:'1',url:v.src}]}));}";
  private HttpServer server;
  private String base;
  private final List<String> requests = new ArrayList<>();

  private void serve(String path, String type, String body) {
    server.createContext(path, exchange -> {
      requests.add(exchange.getRequestURI().toString());
      byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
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
    serve("/api/analyze/check", "application/json", "{\"status\":1,\"data\":{\"check_type\":\"html5\",\"support\":true}}");
    serve("/api/analyze/update_list", "application/json",
        "{\"status\":1,\"data\":[{\"u_id\":\"7\",\"lasttime\":1700000000,\"u_type\":\"script_html5\"}]}");
    serve("/api/analyze/script", "application/json",
        "{\"status\":1,\"data\":" + new com.google.gson.Gson().toJson(SCRIPT) + "}");
    server.setExecutor(Executors.newSingleThreadExecutor());
    server.start();
    Application app = RuntimeEnvironment.getApplication();
    AppGlobals.context = app;
    ApiService.setBaseUrl(base);
    ApiService.setService(null);
  }

  @After
  public void stopServer() {
    server.stop(0);
  }

  @Test
  public void updatesScriptChecksPageAndOffersItsVideo() throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    String pageUrl = base + "/v.html";

    // the script update runs as the app runs it at start (off the main thread)
    Executors.newSingleThreadExecutor().submit(() ->
        BuildersKt.runBlocking(Dispatchers.getIO(), (scope, cont) -> UpdateResourceContinuationKt.updateResource(app, cont))).get();
    assertTrue(requests.contains("/api/analyze/script?u_id=7"));
    File stored = PdataFileNamer.getDataFile(app, "script_html5");
    assertTrue(stored.exists());
    String text = FileUtil.INSTANCE.readFile(stored, null);
    // stored encoded, read back by the analyzer's decoder
    assertTrue(!text.contains("vid_mate_check"));
    assertEquals(SCRIPT, StringCipher.xorDecode(text));
    assertEquals(0, Executors.newSingleThreadExecutor().submit(() ->
        JsDatabase.Companion.getDatabase(app).jsDao().getAllRecords().size()).get().intValue());

    // the API tells the page's parse type
    JsCheckData check = Executors.newSingleThreadExecutor().submit(() -> ApiService.INSTANCE.requestCheckType(pageUrl)).get();
    assertEquals("html5", check.getCheckType());
    assertTrue(check.getSupport());

    // what the injected script finds on the page comes back through the page bridge
    String page = new String(readAll(new URL(pageUrl).openStream()), StandardCharsets.UTF_8);
    Matcher m = Pattern.compile("<video src=\"([^\"]+)\"").matcher(page);
    assertTrue(m.find());
    String videoUrl = new URL(new URL(pageUrl), m.group(1)).toString();
    final VideoParseInfo[] offered = new VideoParseInfo[1];
    final List<String> called = new CopyOnWriteArrayList<>();
    JsObject bridge = new JsObject(new ParseDialogCallback() {
      @Override public void dismissAnalyzeDialog(String url) { }
      @Override public void callWebView(String action) { called.add(action); }
      @Override public void showParseDialog(VideoParseInfo parseInfo) { offered[0] = parseInfo; }
      @Override public void onDownloadBtnStateChange(boolean enabled) { }
    });
    bridge.setVideoInfo("{\"title\":\"Small\",\"files\":[{\"fid\":\"1\",\"url\":\"" + videoUrl + "\"}]}");
    ShadowLooper.idleMainLooper();
    assertNotNull(offered[0]);
    assertEquals("Small", offered[0].getTitle());
    assertEquals(base + "/small.mp4", offered[0].getFiles().get(0).getUrl());

    // a script's batch with a link that can't be reached still answers the script, that link with an empty body;
    // a single request that can't be reached answers with no body
    bridge.httpBeginGetAll();
    bridge.httpAddUrl(pageUrl);
    bridge.httpAddUrl("http://127.0.0.1:1/gone");
    bridge.httpGetAll("allDone()");
    awaitCalls(called, 1);
    assertEquals(List.of("javascript:allDone()"), called);
    assertEquals("", bridge.httpGetResAtIndex(1));
    bridge.httpReq("http://127.0.0.1:1/gone", "oneDone()");
    awaitCalls(called, 2);
    assertEquals(List.of("javascript:allDone()", "javascript:oneDone()"), called);
    assertNull(bridge.getHttpRes());
  }

  private static void awaitCalls(List<String> called, int count) throws InterruptedException {
    for (long until = System.currentTimeMillis() + 10_000; called.size() < count && System.currentTimeMillis() < until; Thread.sleep(20)) {
      ShadowLooper.idleMainLooper();
    }
  }

  private static byte[] readAll(InputStream in) throws Exception {
    try (InputStream s = in) {
      return s.readAllBytes();
    }
  }
}
