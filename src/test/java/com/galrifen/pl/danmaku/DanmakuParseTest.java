package com.galrifen.pl.danmaku;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galrifen.bpl.MediaPlayerCore;
import com.galrifen.bpl.danmaku.controller.DanmakuRenderer;
import com.galrifen.bpl.danmaku.model.TextMeasurer;
import com.galrifen.bpl.danmaku.view.ZGDanmakuView;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Bullet comments: a comment page as the server sends it is parsed, and each comment is queued on the danmaku
 * view with a five-second show window from its offset; the id-less and null-message items are dropped.
 */
@RunWith(RobolectricTestRunner.class)
public class DanmakuParseTest {

  @Test
  public void parsesAPageAndQueuesEachCommentWithItsShowWindow() {
    String page = "{\"status\":\"1\",\"size\":4,\"total\":1,\"start_time\":0,\"end_time\":60000,\"data\":["
        + "{\"id\":\"11\",\"offset_time\":12000,\"msg\":\"first!\",\"role\":0},"
        + "{\"id\":\"12\",\"offset_time\":3000,\"msg\":\"hello\",\"role\":5},"
        + "{\"id\":\"x\",\"offset_time\":5000,\"msg\":\"bad id\",\"role\":0},"
        + "{\"id\":\"13\",\"offset_time\":7000,\"msg\":null,\"role\":0}]}";

    DanmakuController controller = new DanmakuController();
    DanmakuInputPanel panel = new DanmakuInputPanel();
    panel.player = new MediaPlayerCore(RuntimeEnvironment.getApplication());
    panel.danmakuView = new ZGDanmakuView(RuntimeEnvironment.getApplication(), null);
    controller.view = panel;
    controller.player = panel.player;

    new DanmakuParseRunnable(controller, page).run();

    Map<String, TextMeasurer> queued = new HashMap<>();
    for (TextMeasurer item : ((DanmakuRenderer) panel.danmakuView.controller).pool.pending) {
      queued.put(item.text, item);
    }
    assertEquals(queued.keySet().toString(), 2, queued.size());
    TextMeasurer first = queued.get("first!");
    assertEquals(12000L, first.startTime);
    assertEquals(17000L, first.endTime);
    assertEquals(11L, first.id);
    TextMeasurer hello = queued.get("hello");
    assertEquals(3000L, hello.startTime);
    assertEquals(8000L, hello.endTime);
    // role 5 comments carry an icon and a background
    assertTrue(hello.iconRes != 0 && hello.backgroundRes != 0);
    assertTrue(hello.getWidth() > first.getWidth());
  }
}
