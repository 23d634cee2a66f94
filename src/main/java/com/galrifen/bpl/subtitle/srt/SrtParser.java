/*
 * Parses SubRip text into timed cues. It skips lines until one parses as an integer, reads the
 * next line as a start and end timing, then joins the following non-empty lines as the cue text.
 * Each entry adds two cues: one at the start time that carries the text, and an empty one at the
 * end time. Every cue is stored under a single key derived from the language, with one matching
 * track. The textBuilder and lineReader fields are reset on each use but belong to the instance,
 * so one instance handles one parse at a time.
 */
package com.galrifen.bpl.subtitle.srt;

import android.text.Html;
import android.text.TextUtils;

import com.google.android.exoplayer2.util.ParsableByteArray;
import com.galrifen.bpl.subtitle.Cue;
import com.galrifen.bpl.subtitle.ParsedSubtitle;
import com.galrifen.bpl.subtitle.Subtitle;
import com.galrifen.bpl.subtitle.SubtitleParser;
import com.galrifen.bpl.subtitle.SubtitleTrack;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SrtParser implements SubtitleParser {
  /**
   * Matches brace blocks that begin with a backslash, such as {\i1}; these are removed from each
   * text line.
   */
  public static final Pattern tagPattern = Pattern.compile("\\{\\\\.*?\\}");
  /**
   * Group 1 is the whole start time, with its hours, minutes, seconds and milliseconds in groups 2
   * to 5. Group 6 is the whole end time, with its parts in groups 7 to 10.
   */
  public static final Pattern timingPattern = Pattern.compile(
          "\\s*((?:(\\d+):)?(\\d+):(\\d+),(\\d+))\\s*-->\\s*((?:(\\d+):)?(\\d+):(\\d+),(\\d+))\\s*");
  public final StringBuilder textBuilder = new StringBuilder();
  public ParsableByteArray lineReader = new ParsableByteArray();

  /** Parses a time of the form (hh:)?mm:ss,mmm, returning the result in milliseconds. */
  public static long parseSrtTime(Matcher matcher, int baseGroupIndex) {
    // baseGroupIndex names the whole-time group, so the parts sit at +1 to +4. For example,
    // 01:02:03,456 gives 3,600,000 + 120,000 + 3,000 + 456 = 3,723,456.
    String hours = matcher.group(baseGroupIndex + 1);
    long timestamp = hours != null ? Long.parseLong(hours) * 60 * 60 * 1000 : 0;
    timestamp += Long.parseLong(matcher.group(baseGroupIndex + 2)) * 60 * 1000;
    timestamp += Long.parseLong(matcher.group(baseGroupIndex + 3)) * 1000;
    timestamp += Long.parseLong(matcher.group(baseGroupIndex + 4));
    return timestamp;
  }

  @Override
  public Subtitle parse(InputStream data, String charset, String language)
          throws Exception {
    ParsedSubtitle subtitle = new ParsedSubtitle();
    List<Cue> cues = new ArrayList<Cue>();
    InputStreamReader inputStreamReader =
            new InputStreamReader(data, TextUtils.isEmpty(charset) ? "utf-8" : charset);
    BufferedReader srtReader = new BufferedReader(inputStreamReader);
    String currentLine;
    while ((currentLine = srtReader.readLine()) != null) {
      if (currentLine.length() == 0) {
        continue;
      }
      lineReader.reset(currentLine.getBytes());
      String lineString = lineReader.readLine();
      try {
        // Only a line that parses as an integer counts as a cue number; any other text between
        // entries is skipped.
        Integer.parseInt(lineString);
      } catch (NumberFormatException e) {
        // Swallow the exception and continue.
        continue;
      }
      currentLine = srtReader.readLine();
      if (currentLine == null) {
        break;
      }
      // A timing line that does not match has already been read, so scanning resumes on the line
      // after it.
      Matcher matcher = timingPattern.matcher(currentLine);
      if (matcher.matches()) {
        Cue cue = new Cue();
        cue.startTime = parseSrtTime(matcher, 1);

        Cue endCue = new Cue();
        endCue.startTime = parseSrtTime(matcher, 6);
        textBuilder.setLength(0);
        // parse the subtitle text
        while (true) {
          String textLine = srtReader.readLine();
          // A blank line or the end of input ends the cue text.
          if (TextUtils.isEmpty(textLine)) {
            break;
          }
          if (textBuilder.length() > 0) {
            // Lines are joined with <br> so that Html.fromHtml below turns them into line breaks.
            textBuilder.append("<br>");
          }
          textLine = textLine.trim();
          StringBuilder pattern = new StringBuilder(textLine);
          Matcher matcher1 = tagPattern.matcher(textLine);
          int off = 0;
          // off is the total length removed so far; it maps match positions in the unchanged
          // textLine onto the shrinking builder. In {\i1}Hi{\i0} the second tag, found at 7, is
          // removed at 7 - 5 = 2, which leaves Hi.
          while (matcher1.find()) {
            String tag = matcher1.group();
            int start = matcher1.start() - off;
            int count = tag.length();
            pattern.replace(start, start + count, "");
            off += count;
          }
          textLine = pattern.toString();
          textBuilder.append(textLine);
        }
        // Html.fromHtml turns <br> into newlines and reduces the remaining markup to plain text.
        String string = Html.fromHtml(textBuilder.toString()).toString();
        cue.text = string;
        endCue.text = "";
        cues.add(cue);
        cues.add(endCue);
      }
    }
    String hash = subtitle.hashOf(language);
    HashMap<String, List<Cue>> cuesMap = new HashMap<String, List<Cue>>();
    cuesMap.put(hash, cues);
    subtitle.cuesByStyle = cuesMap;
    subtitle.title = language;
    List<SubtitleTrack> styles = new ArrayList<SubtitleTrack>();
    styles.add(new SubtitleTrack(language, hash, language, true));
    subtitle.styles = styles;

    return subtitle;
  }
}
