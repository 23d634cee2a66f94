package com.galrifen.tl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galrifen.tl.translator.BingParser;
import com.galrifen.tl.translator.BingTranslator;
import com.galrifen.tl.translator.TransResult;
import com.galrifen.tl.translator.TranslateProcessChain;
import com.galrifen.tl.translator.handler.TranslateResultHandler;
import com.galrifen.tl.translator.model.TranslateData;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A subtitle cue translated through the translator chain, against a local translate server on 127.0.0.1
 * that answers in the Bing web format. The translator's URL parameter points it there.
 */
@RunWith(RobolectricTestRunner.class)
public class SubtitleTranslateTest {

  private HttpServer server;
  private final List<String> forms = Collections.synchronizedList(new ArrayList<>());
  private int status = 200;

  @Before
  public void start() throws Exception {
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/ttranslatev3", exchange -> {
      String form = URLDecoder.decode(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), "UTF-8");
      forms.add(form);
      String text = form.replaceAll(".*text=([^&]*).*", "$1");
      byte[] body = ("[{\"detectedLanguage\":{\"language\":\"en\",\"score\":1.0},"
          + "\"translations\":[{\"text\":\"[fr] " + text + "\",\"to\":\"fr\"}]}]").getBytes(StandardCharsets.UTF_8);
      exchange.sendResponseHeaders(status, status == 200 ? body.length : -1);
      if (status == 200) {
        try (OutputStream out = exchange.getResponseBody()) {
          out.write(body);
        }
      }
      exchange.close();
    });
    server.start();
  }

  @After
  public void stop() {
    server.stop(0);
  }

  private TransResult translate(String cueText) throws Exception {
    String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/ttranslatev3";
    TranslateProcessChain chain = new TranslateProcessChain(
        Collections.singletonList(new BingTranslator(url, new BingParser())), 0, new TranslateResultHandler());
    TranslateData data = new TranslateData(cueText, "en", "fr", "com.veltetor.videoplaymd");
    return (TransResult) BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, cont) -> chain.process(data, cont));
  }

  @Test
  public void translatesCueText() throws Exception {
    TransResult result = translate("Hello there");
    assertEquals(200, result.getStatusCode());
    assertEquals("[fr] Hello there", result.getResult());
    assertEquals("en", result.getSourceLan());
    assertTrue(forms.get(0).contains("to=fr"));
    assertTrue(forms.get(0).contains("fromLang=auto-detect"));
  }

  @Test
  public void serverRefusalIsRetriedAndReported() throws Exception {
    status = 429;
    TransResult result = translate("Hello");
    assertEquals(429, result.getStatusCode());
    assertEquals(5, forms.size());
  }
}
