/*
 * Parses SubStation Alpha events into timed cues. Lines are ignored until one starts with
 * [Events]. After that, a Format line decides which comma-separated columns hold the start, the
 * end and the text, and each Dialogue line is split by that layout, timed and stripped of brace
 * blocks. A dialogue gives a text cue at its start and, when it has an end time, an empty cue at
 * that end. The section flag and column indices are instance fields carried from line to line, and
 * the result holds every cue under one language-derived key with a single track.
 */
package com.galrifen.bpl.subtitle.ssa;

import android.text.TextUtils;

import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.util.Log;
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

/** A {@link SubtitleParser} for SubStation Alpha (.ssa/.ass) subtitles. */
public class SsaParser implements SubtitleParser {
  public static final String TAG = "a";

  /**
   * Hours are optional, and either ':' or '.' may come before the last field. Example:
   * "1:02:03.45" gives 3,600,000 + 120,000 + 3,000 + 450 = 3,723,450.
   */
  public static final Pattern timePattern =
      Pattern.compile("(?:(\\d+):)?(\\d+):(\\d+)(?::|\\.)(\\d+)");

  /**
   * Becomes true once an [Events] header is seen; until then each line is only tested for that
   * header.
   */
  public boolean inEventsSection;
  public int startIndex;
  public int endIndex;
  public int textIndex;
  /**
   * Column count of the current Format line, or 0 when no usable Format has been read, in which
   * case Dialogue lines are skipped.
   */
  public int fieldCount;

  @Override
  public Subtitle parse(InputStream data, String charset, String language)
          throws Exception {
    ParsedSubtitle subtitle = new ParsedSubtitle();
    List<Cue> cues = new ArrayList<Cue>();
    InputStreamReader inputStreamReader =
            new InputStreamReader(data, TextUtils.isEmpty(charset) ? "utf-8" : charset);
    BufferedReader reader = new BufferedReader(inputStreamReader);
    String line;
    ParsableByteArray lineReader = new ParsableByteArray();
    while ((line = reader.readLine()) != null) {
      if (line.isEmpty()) {
        continue;
      }
      lineReader.reset(line.getBytes());
      if (!inEventsSection) {
        String string = lineReader.readLine();
        inEventsSection = string != null && string.startsWith("[Events]");
        continue;
      }
      String lineString = lineReader.readLine();
      if (lineString == null) {
        continue;
      }
      if (lineString.startsWith("Format: ")) {
        // substring(8) drops the "Format: " prefix. Column names are then trimmed and matched
        // without regard to case.
        String[] types = TextUtils.split(lineString.substring(8), ",");
        fieldCount = types.length;
        startIndex = -1;
        endIndex = -1;
        textIndex = -1;
        for (int i = 0; i < fieldCount; i++) {
          String type = types[i].trim().toLowerCase(java.util.Locale.US);
          switch (type) {
            case "start":
              startIndex = i;
              break;
            case "end":
              endIndex = i;
              break;
            case "text":
              textIndex = i;
              break;
            default:
              break;
          }
        }
        if (startIndex == -1 || endIndex == -1 || textIndex == -1) {
          // Couldn't get the format for the events. Skip the Events section.
          fieldCount = 0;
        }
      } else if (lineString.startsWith("Dialogue: ")) {
        if (fieldCount == 0) {
          Log.w(TAG, "Skipping dialogue line before complete format: " + lineString);
          continue;
        }
        // substring(10) drops the "Dialogue: " prefix. The limit of fieldCount keeps any further
        // commas inside the last column, so text with commas stays whole when Text is the final
        // column.
        String[] lineValues = lineString.substring(10).split(",", fieldCount);
        if (lineValues.length != fieldCount) {
          Log.w(TAG,
                  "Skipping dialogue line with fewer columns than format: " + lineString);
          continue;
        }
        long startTime = parseTimestamp(lineValues[startIndex]);
        if (startTime == -9223372036854775807L) {
          Log.w(TAG, "Skipping invalid timing: " + lineString);
          continue;
        }
        // An empty End column leaves endTime at the unparsed value, so the dialogue gets no
        // closing empty cue. A non-empty but malformed End column drops the whole line.
        long endTime = -9223372036854775807L;
        String endTimeString = lineValues[endIndex];
        if (!endTimeString.trim().isEmpty()) {
          endTime = parseTimestamp(endTimeString);
          if (endTime == -9223372036854775807L) {
            Log.w(TAG, "Skipping invalid timing: " + lineString);
            continue;
          }
        }
        // Dialogue whose text ends in {\p0} is logged and skipped.
        if (lineValues[textIndex] == null || lineValues[textIndex].endsWith("{\\p0}")) {
          Log.d(TAG, "p0 dialogue=" + lineValues[textIndex]);

          continue;
        }
        // Every brace block is removed, then the two-character sequences \N and \n become real
        // newlines. For example, {\b1}Hi\Nthere becomes Hi, a newline, then there.
        lineValues[textIndex] =
                lineValues[textIndex].replaceAll("\\{.*?\\}", "").replaceAll("\\\\N", "\n")
                        .replaceAll("\\\\n", "\n");
        Cue cue = new Cue(lineValues[textIndex], startTime);
        cues.add(cue);
        if (endTime != -9223372036854775807L) {
          cue = new Cue("", endTime);
          cues.add(cue);
        }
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

  /**
   * Parses an SSA timestamp of the form (h:)?mm:ss.SS, returning the result in milliseconds.
   *
   * @param timeString The SSA timestamp.
   * @return The parsed time in milliseconds, or -9223372036854775807 if the timestamp could not be
   * parsed.
   */
  public final long parseTimestamp(String timeString) {
    Matcher matcher = timePattern.matcher(timeString);
    // The whole string must match, so a time with surrounding spaces also returns the unparsed
    // value.
    if (!matcher.matches()) {
      return -9223372036854775807L;
    }
    String hours = matcher.group(1);
    long timestamp = hours != null ? Long.parseLong(hours) * 60 * 60 * 1000 : 0;
    timestamp += Long.parseLong(matcher.group(2)) * 60 * 1000;
    timestamp += Long.parseLong(matcher.group(3)) * 1000;
    // The fractional field is padded and cut to three digits: 45 gives 450 ms, 5 gives 500 ms and
    // 456 stays 456 ms. Any digits past the third are dropped.
    timestamp += Long.parseLong((matcher.group(4) + "00").substring(0, 3));
    return timestamp;
  }
}
