package com.galrifen.player.ui.activities;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.GZIPInputStream;

/**
 * The app's API on a local server that a job test starts before the app (in its @BeforeClass): the host setting (api.host) points
 * the app at it. It serves the remote config the test gives, answers the paths the test names (anything else: 404) and records
 * each request as "METHOD /path body" (a form body decoded). It runs as long as the test's process (one a test class).
 */
public final class LocalApi {
  public final List<String> requests = Collections.synchronizedList(new ArrayList<>());
  private final Map<String, byte[]> answers = new ConcurrentHashMap<>();
  private final HttpServer server;

  public LocalApi(String config) throws IOException {
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/", this::handle);
    answer("/api/appconfig/config/get", "{\"data\":" + new Gson().toJson(config) + "}");
    server.start();
    System.setProperty("api.host", url());
  }

  public String url() {
    return "http://127.0.0.1:" + server.getAddress().getPort();
  }

  public LocalApi answer(String path, String body) {
    return answer(path, body.getBytes(StandardCharsets.UTF_8));
  }

  public LocalApi answer(String path, byte[] body) {
    answers.put(path, body);
    return this;
  }

  /** The first request whose line starts with the text, once it has come (the app runs meanwhile); null after about 30 s. */
  public String await(String start) {
    for (int i = 0; i < 10; i++) {
      synchronized (requests) {
        for (String r : requests) if (r.startsWith(start)) return r;
      }
      AppStart.idle();
    }
    return null;
  }

  private void handle(HttpExchange exchange) throws IOException {
    String path = exchange.getRequestURI().getPath();
    InputStream in = exchange.getRequestBody();
    // the statistics client sends its form gzipped
    if ("gzip".equals(exchange.getRequestHeaders().getFirst("Content-Encoding"))) in = new GZIPInputStream(in);
    String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
    try {
      body = URLDecoder.decode(body, "UTF-8");
    } catch (IllegalArgumentException notForm) {
      // a file's bytes stay as they are
    }
    requests.add(exchange.getRequestMethod() + " " + path + " " + body);
    byte[] answer = answers.get(path);
    exchange.sendResponseHeaders(answer == null ? 404 : 200, answer == null || answer.length == 0 ? -1 : answer.length);
    try (OutputStream out = exchange.getResponseBody()) {
      if (answer != null) out.write(answer);
    }
  }
}
