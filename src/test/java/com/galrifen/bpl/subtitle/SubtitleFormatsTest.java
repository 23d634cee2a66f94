package com.galrifen.bpl.subtitle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galrifen.bpl.subtitle.sbv.SbvParser;
import com.galrifen.bpl.subtitle.srt.SrtParser;
import com.galrifen.bpl.subtitle.ssa.SsaParser;
import com.galrifen.bpl.subtitle.sub.SubParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Subtitle files of each format, written to disk, parsed the way SubtitleParseTask parses them
 * (parser by extension, parse(stream, charset, file name)) into timed cues, each followed by an empty end cue.
 */
@RunWith(RobolectricTestRunner.class)
public class SubtitleFormatsTest {

  @Rule public TemporaryFolder dir = new TemporaryFolder();

  private List<Cue> parse(SubtitleParser parser, String name, String content) throws Exception {
    File file = dir.newFile(name);
    Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
    try (InputStream in = new FileInputStream(file)) {
      ParsedSubtitle subtitle = (ParsedSubtitle) parser.parse(in, "UTF-8", file.getName());
      assertEquals(1, subtitle.cuesByStyle.size());
      return subtitle.cuesByStyle.values().iterator().next();
    }
  }

  private static void assertCue(Cue cue, long time, String text) {
    assertEquals(time, cue.startTime);
    assertEquals(text, cue.text.trim());
  }

  @Test
  public void srt() throws Exception {
    List<Cue> cues = parse(new SrtParser(), "movie.srt",
        "1\n00:00:01,000 --> 00:00:02,500\nHello <i>there</i>\nworld\n\n"
            + "2\n01:02:03,004 --> 01:02:04,000\nSecond\n\n");
    assertEquals(4, cues.size());
    assertCue(cues.get(0), 1000, "Hello there\nworld");
    assertCue(cues.get(1), 2500, "");
    assertCue(cues.get(2), 3723004, "Second");
    assertCue(cues.get(3), 3724000, "");
  }

  @Test
  public void ssaAndAss() throws Exception {
    String ass = "[Script Info]\nTitle: Sample\n\n[Events]\n"
        + "Format: Layer, Start, End, Style, Name, MarginL, MarginR, MarginV, Effect, Text\n"
        + "Dialogue: 0,0:00:01.500,0:00:03.000,Default,,0,0,0,,Hi, you\n"
        + "Dialogue: 0,0:01:00.000,0:01:02.250,Default,,0,0,0,,Bye\n"
        + "Dialogue: 0,0:02:00.50,0:02:03.05,Default,,0,0,0,,Later\n";
    for (String name : new String[] {"movie.ass", "movie.ssa"}) {
      List<Cue> cues = parse(new SsaParser(), name, ass);
      assertEquals(6, cues.size());
      assertCue(cues.get(0), 1500, "Hi, you");
      assertCue(cues.get(1), 3000, "");
      assertCue(cues.get(2), 60000, "Bye");
      assertCue(cues.get(3), 62250, "");
      assertCue(cues.get(4), 120500, "Later");
      assertCue(cues.get(5), 123050, "");
    }
  }

  @Test
  public void subFramesAt24fps() throws Exception {
    List<Cue> cues = parse(new SubParser(), "movie.sub", "{48}{96}Frame text\n{240}{264}Later\n");
    assertEquals(4, cues.size());
    assertCue(cues.get(0), 2000, "Frame text");
    assertCue(cues.get(1), 4000, "");
    assertCue(cues.get(2), 10000, "Later");
    assertCue(cues.get(3), 11000, "");
  }

  @Test
  public void sbv() throws Exception {
    List<Cue> cues = parse(new SbvParser(), "movie.sbv",
        "0:00:01.000,0:00:02.000\nFirst line\n\n0:00:05.500,0:00:07.000\nSecond line\n\n");
    assertEquals(4, cues.size());
    assertCue(cues.get(0), 1000, "First line");
    assertCue(cues.get(1), 2000, "");
    assertCue(cues.get(2), 5500, "Second line");
    assertCue(cues.get(3), 7000, "");
  }

  @Test
  public void srtMalformedBlocksAreSkipped() throws Exception {
    List<Cue> cues = parse(new SrtParser(), "bad.srt",
        "x\n00:00:01,000 --> 00:00:02,000\nno index\n\n"
            + "1\nnot a timing line\nbroken\n\n"
            + "2\n00:00:03,000 --> 00:00:04,000\nGood\n\n");
    assertEquals(2, cues.size());
    assertCue(cues.get(0), 3000, "Good");
  }

  @Test
  public void srtTimeWithoutHours() throws Exception {
    List<Cue> cues = parse(new SrtParser(), "short.srt", "1\n01:02,003 --> 01:03,000\nNo hours\n\n");
    assertTrue(cues.size() >= 1);
    assertCue(cues.get(0), 62003, "No hours");
  }
}
