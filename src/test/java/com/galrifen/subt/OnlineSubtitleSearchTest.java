package com.galrifen.subt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.galrifen.subt.datasource.OpenSubtitleDataSource;
import com.galrifen.subt.datasource.RpcSubtitleDataSource;
import com.galrifen.subt.language.SubLanguage;
import com.galrifen.subt.model.OSubtitle;
import com.galrifen.subt.rpc.RpcClient;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import kotlin.Unit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The subtitle search's rules beside its job test (SubtitlesTest, the REST search from the player): the XML-RPC source, which the
 * search falls back to, logs in before it searches, and a refused login or an unreachable server reports a failure. Against a
 * local OpenSubtitles server on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public class OnlineSubtitleSearchTest {

  private HttpServer server;
  private volatile boolean refuseLogin;
  private final List<String> requests = Collections.synchronizedList(new ArrayList<>());
  private final List<SubLanguage> english =
      Collections.singletonList(new SubLanguage("eng", "en", "English", true, true));

  private static String member(String name, String value) {
    return "<member><name>" + name + "</name><value><string>" + value + "</string></value></member>";
  }

  private static String reply(String struct) {
    return "<?xml version=\"1.0\"?><methodResponse><params><param><value><struct>" + struct
        + "</struct></value></param></params></methodResponse>";
  }

  private static final String FOUND = "<struct>" + member("SubFileName", "Movie.Title.2020.srt")
      + member("SubFormat", "srt") + member("SubSize", "2048") + member("LanguageName", "English")
      + member("MovieTimeMS", "5400000") + member("SubDownloadLink", "DOWNLOAD_LINK") + "</struct>";

  @Before
  public void start() throws Exception {
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/xml-rpc", exchange -> {
      String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
      requests.add(body);
      String answer;
      if (body.contains("<methodName>LogIn</methodName>") && refuseLogin) {
        answer = reply(member("token", "") + member("status", "401 Unauthorized"));
      } else if (body.contains("<methodName>LogIn</methodName>")) {
        answer = reply(member("token", "tok123") + member("status", "200 OK"));
      } else if (body.contains("movie title") && body.contains("tok123")) {
        answer = reply(member("status", "200 OK")
            + "<member><name>data</name><value><array><data><value>"
            + FOUND.replace("DOWNLOAD_LINK", "http://127.0.0.1:" + server.getAddress().getPort() + "/dl/1.gz")
            + "</value></data></array></value></member>");
      } else {
        answer = reply(member("status", "200 OK") + "<member><name>data</name><value><boolean>0</boolean></value></member>");
      }
      send(exchange, "text/xml", answer);
    });
    server.start();
    String base = "http://127.0.0.1:" + server.getAddress().getPort();
    RpcClient.serverUrl = base + "/xml-rpc";
    com.galrifen.subt.rpc.SubtitleSearcher.lastLoginTime = 0;
  }

  private static void send(com.sun.net.httpserver.HttpExchange exchange, String type, String answer) throws java.io.IOException {
    byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
    exchange.getResponseHeaders().add("Content-Type", type);
    exchange.sendResponseHeaders(200, bytes.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(bytes);
    }
  }

  @After
  public void stop() {
    server.stop(0);
  }

  private static void await(AtomicReference<?> ref) throws InterruptedException {
    long end = System.currentTimeMillis() + 15000;
    while (ref.get() == null && System.currentTimeMillis() < end) {
      shadowOf(Looper.getMainLooper()).idle();
      Thread.sleep(20);
    }
  }

  @Test
  public void rpcSearchLogsInThenFindsSubtitles() throws Exception {
    AtomicReference<Object[]> got = new AtomicReference<>();
    RpcSubtitleDataSource.INSTANCE.fetchSubtitles("movie title", english, (list, ok) -> {
      got.set(new Object[] {list, ok});
      return Unit.INSTANCE;
    });
    await(got);
    assertTrue((Boolean) got.get()[1]);
    @SuppressWarnings("unchecked") List<OSubtitle> subtitles = (List<OSubtitle>) got.get()[0];
    assertEquals(1, subtitles.size());
    OSubtitle subtitle = subtitles.get(0);
    assertEquals("Movie.Title.2020.srt", subtitle.getSubFileName());
    assertEquals("srt", subtitle.getSubFormat());
    assertEquals(5400000L, subtitle.getMovieTimeMS());
    assertEquals("English", subtitle.getLanguageName());
    assertEquals("2048", subtitle.getSubSize());
    assertTrue(requests.stream().anyMatch(r -> r.contains("<methodName>SearchSubtitles</methodName>") && r.contains("eng")));

  }

  @Test
  public void rpcRefusedLoginReportsFailure() throws Exception {
    refuseLogin = true;
    AtomicReference<Object[]> got = new AtomicReference<>();
    RpcSubtitleDataSource.INSTANCE.fetchSubtitles("movie title", english, (list, ok) -> {
      got.set(new Object[] {list, ok});
      return Unit.INSTANCE;
    });
    await(got);
    assertFalse((Boolean) got.get()[1]);
    assertTrue(((List<?>) got.get()[0]).isEmpty());
    assertTrue(requests.stream().noneMatch(r -> r.contains("SearchSubtitles")));
  }

  @Test
  public void restSearchFailureReportsFalse() throws Exception {
    OpenSubtitleDataSource.baseUrl = "http://127.0.0.1:1/search";
    AtomicReference<Object[]> got = new AtomicReference<>();
    OpenSubtitleDataSource.INSTANCE.fetchSubtitles("gone", english, (list, ok) -> {
      got.set(new Object[] {list, ok});
      return Unit.INSTANCE;
    });
    await(got);
    assertFalse((Boolean) got.get()[1]);
    assertTrue(((List<?>) got.get()[0]).isEmpty());
  }
}
