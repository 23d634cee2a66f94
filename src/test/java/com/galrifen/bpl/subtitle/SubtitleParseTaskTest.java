package com.galrifen.bpl.subtitle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.galrifen.bpl.MediaPlayerCore;
import com.galrifen.bpl.PlayerListener;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** SubtitleParseTask parses subtitle files the test writes and hands the cues to the player core and its listener. */
@RunWith(RobolectricTestRunner.class)
public class SubtitleParseTaskTest {

  @Rule public TemporaryFolder dir = new TemporaryFolder();

  private final List<ParseResult> parsed = new ArrayList<>();

  private ParseResult parse(MediaPlayerCore core, String name, String content) throws Exception {
    File file = dir.newFile(name);
    Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
    new SubtitleParseTask(file.getPath(), core).run();
    ParseResult result = parsed.get(parsed.size() - 1);
    assertEquals(file.getPath(), result.path);
    assertSame(result.subtitle, core.getCC());
    return result;
  }

  private static List<Cue> cues(ParseResult result) {
    ParsedSubtitle subtitle = (ParsedSubtitle) result.subtitle;
    assertEquals(1, subtitle.cuesByStyle.size());
    return subtitle.cuesByStyle.values().iterator().next();
  }

  @Test
  public void parsesSrtAndAssFilesIntoCues() throws Exception {
    MediaPlayerCore core = new MediaPlayerCore(RuntimeEnvironment.getApplication());
    core.setMediaPlayerCallback((PlayerListener) Proxy.newProxyInstance(getClass().getClassLoader(),
        new Class<?>[] {PlayerListener.class}, (proxy, method, args) -> {
          if (method.getName().equals("onSubtitleParsed")) {
            parsed.add((ParseResult) args[0]);
          }
          return method.getReturnType() == boolean.class ? Boolean.FALSE
              : method.getReturnType() == int.class ? 0 : null;
        }));

    ParseResult srt = parse(core, "movie.srt",
        "1\n00:00:01,000 --> 00:00:02,500\nHello there\n\n2\n00:01:00,000 --> 00:01:01,000\nBye\n\n");
    assertEquals(0, srt.resultCode);
    assertEquals("srt", srt.format);
    List<Cue> cues = cues(srt);
    assertEquals(4, cues.size());
    assertEquals(1000, cues.get(0).startTime);
    assertEquals("Hello there", cues.get(0).text.trim());
    assertEquals(60000, cues.get(2).startTime);
    assertEquals("Bye", cues.get(2).text.trim());

    ParseResult ass = parse(core, "movie.ass", "[Script Info]\nTitle: Sample\n\n[Events]\n"
        + "Format: Layer, Start, End, Style, Name, MarginL, MarginR, MarginV, Effect, Text\n"
        + "Dialogue: 0,0:00:01.500,0:00:03.000,Default,,0,0,0,,Hi, you\n");
    assertEquals(0, ass.resultCode);
    assertEquals("ass", ass.format);
    assertEquals(1500, cues(ass).get(0).startTime);
    assertEquals("Hi, you", cues(ass).get(0).text.trim());

    ParseResult unknown = parse(core, "notes.txt", "just text\n");
    assertEquals(-4, unknown.resultCode);
    assertEquals("just text", unknown.content);
  }
}
