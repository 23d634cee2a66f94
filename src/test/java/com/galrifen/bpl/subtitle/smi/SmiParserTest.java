package com.galrifen.bpl.subtitle.smi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galrifen.bpl.subtitle.Cue;
import com.galrifen.bpl.subtitle.ParsedSubtitle;
import com.veltetor.videoplaymd.R;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.Timeout;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SmiParserTest {

  // a parse that never returns fails its case instead of hanging the run
  @Rule public final Timeout timeout = new Timeout(20, TimeUnit.SECONDS);

  private static final String SAMI = "<SAMI>\n<HEAD>\n<Title>Sample</Title>\n<STYLE TYPE=\"text/css\">\n<!--\n"
      + ".ENCC {Name:English; lang:en-US; SAMIType:CC;}\n-->\n</STYLE>\n</HEAD>\n<BODY>\n"
      + "<SYNC Start=1000><P Class=ENCC>Hello<br>world\n"
      + "<SYNC Start=2500><P Class=ENCC>Second &amp; last\n"
      + "</BODY>\n</SAMI>\n";

  @Test
  public void parsesTitleTrackAndTimedCues() throws Exception {
    // the app's own resources are linked in
    assertEquals("Video Player", RuntimeEnvironment.getApplication().getString(R.string.app_name));

    ParsedSubtitle subtitle = (ParsedSubtitle) new SmiParser()
        .parse(new ByteArrayInputStream(SAMI.getBytes(StandardCharsets.UTF_8)), "utf-8", "sample.smi");

    assertEquals("Sample", subtitle.title);
    assertEquals(1, subtitle.styles.size());
    assertTrue(subtitle.styles.get(0).isDefault);
    List<Cue> cues = subtitle.cuesByStyle.get(subtitle.styles.get(0).language);
    assertEquals(2, cues.size());
    assertEquals(1000, cues.get(0).startTime);
    assertEquals("Hello\nworld", cues.get(0).text.trim());
    assertEquals(2500, cues.get(1).startTime);
    assertEquals("Second & last", cues.get(1).text.trim());
  }

  @Test
  public void fileCutOffWithABlockStillOpenEndsTheParse() throws Exception {
    // cut before </BODY>: the last SYNC still ends at the end of the file
    List<Cue> cues = parse(SAMI.substring(0, SAMI.indexOf("</BODY>"))).cuesByStyle.get("en-US");
    assertEquals(2, cues.size());
    assertEquals("Second & last", cues.get(1).text.trim());
    // cut inside the title: nothing more to read, but the parse returns
    assertTrue(parse("<SAMI>\n<HEAD>\n<Title>Sample\n").cuesByStyle.isEmpty());
  }

  @Test
  public void indentedStyleTagStillNamesTheClass() throws Exception {
    List<Cue> cues = parse(SAMI.replace("<STYLE", "  <STYLE")).cuesByStyle.get("en-US");
    assertEquals(2, cues.size());
  }

  @Test
  public void titleAndNameKeepPercentAndPlusSigns() throws Exception {
    assertEquals("Romeo + Juliet", parse(SAMI.replace("Sample", "Romeo + Juliet")).title);
    ParsedSubtitle subtitle = parse(SAMI.replace("Sample", "100% Love").replace("Name:English", "Name:English 100%"));
    assertEquals("100% Love", subtitle.title);
    assertEquals(2, subtitle.cuesByStyle.get("en-US").size());
  }

  private static ParsedSubtitle parse(String text) throws Exception {
    return (ParsedSubtitle) new SmiParser()
        .parse(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)), "utf-8", "cut.smi");
  }
}
