/*
 * Parses SBV text, where a line of two comma-separated timestamps starts a block whose text runs
 * to a blank line or the end of the stream. Text lines are trimmed, stripped of {\...} tags,
 * joined with <br> and rendered to plain text. Each block adds its text as a cue at the start time
 * and an empty cue at the end time, all in one list keyed like the single default track. Other
 * lines are logged and skipped.
 */
package com.galrifen.bpl.subtitle.sbv;

import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;

import com.google.android.exoplayer2.util.Log;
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

public class SbvParser implements SubtitleParser {
  public static final String TAG = "a";
  public static final Pattern SBV_TIMING_PATTERN = Pattern.compile("\\s*((?:(\\d+):)?(\\d+):(\\d+).(\\d+))\\s*,\\s*((?:(\\d+):)?(\\d+):(\\d+).(\\d+))\\s*");
  public static final Pattern STYLE_TAG_PATTERN = Pattern.compile("\\{\\\\.*?\\}");
  public final StringBuilder textBuilder = new StringBuilder();
  public final ArrayList<String> tags = new ArrayList<>();


  /**
   * The four groups after groupIndex are optional hours, minutes, seconds and the trailing digits,
   * added as plain milliseconds: 1:02:03.450 gives 3600000 + 120000 + 3000 + 450 = 3723450.
   */
  public static long parseTimestamp(Matcher matcher, int groupIndex) {
    String hours = matcher.group(groupIndex + 1);
    long durationMs = hours != null ? Long.parseLong(hours) * 60 * 60 * 1000 : 0;
    durationMs += Long.parseLong(matcher.group(groupIndex + 2)) * 60 * 1000;
    durationMs += Long.parseLong(matcher.group(groupIndex + 3)) * 1000;
    durationMs += Long.parseLong(matcher.group(groupIndex + 4));
    return durationMs;
  }

  @Override
  public Subtitle parse(InputStream inputStream, String charset, String subtitleFileName) throws Exception {
    ParsedSubtitle parsedSubtitle = new ParsedSubtitle();
    ArrayList<Cue> cues = new ArrayList<>();
    InputStreamReader reader = new InputStreamReader(inputStream, TextUtils.isEmpty(charset) ? "utf-8" : charset);
    BufferedReader bufferedReader = new BufferedReader(reader);
    String line;

    while ((line = bufferedReader.readLine()) != null) {
      if (line.isEmpty()) {
        continue;
      }

      Matcher matcher = SBV_TIMING_PATTERN.matcher(line);


      if (matcher.matches()) {
        long startTime = parseTimestamp(matcher, 1);
        long endTime = parseTimestamp(matcher, 6);
        // The shared builders are cleared so text and tags of the previous block do not carry
        // over.
        textBuilder.setLength(0);
        tags.clear();

        // A blank line or the null at end of stream ends the block.
        while (!TextUtils.isEmpty((line = bufferedReader.readLine()))) {

          if (textBuilder.length() > 0) {
            textBuilder.append("<br>");
          }

          // Extract and strip specific tags in one go.
          String trim = line.trim();
          StringBuilder stringBuilder = new StringBuilder(trim);

          Matcher matcher1 = STYLE_TAG_PATTERN.matcher(trim);
          int removed = 0;

          while (matcher1.find()) {
            String group = matcher1.group();
            tags.add(group);
            // Match offsets index the unchanged trimmed line while the builder shrinks, so removed
            // is subtracted: in {\i1}Hi{\i0} the second tag, found at 7, is cut at 7 - 5 = 2,
            // leaving Hi.
            int start = matcher1.start() - removed;
            int tagLength = group.length();
            int end = start + tagLength;
            stringBuilder.replace(start, end, "");
            removed += tagLength;
          }

          textBuilder.append(stringBuilder.toString());
        }

        Spanned htmlContent = Html.fromHtml(textBuilder.toString());
        Cue cue = new Cue(htmlContent.toString(), startTime);
        Cue cue1 = new Cue("", endTime);
        cues.add(cue);
        cues.add(cue1);

      } else {
        Log.w(TAG, "Skipping invalid timing: " + line);
      }
    }
    // The key, a hash of the file name, is also the track's language, so the track finds its cues.
    String hashOf = parsedSubtitle.hashOf(subtitleFileName);
    HashMap<String, List<Cue>> hashMap = new HashMap<>();
    hashMap.put(hashOf, cues);
    parsedSubtitle.cuesByStyle = hashMap;
    parsedSubtitle.title = subtitleFileName;
    ArrayList<SubtitleTrack> tracks = new ArrayList<>();
    tracks.add(new SubtitleTrack(subtitleFileName, hashOf, subtitleFileName, true));
    parsedSubtitle.styles = tracks;

    return parsedSubtitle;
  }
}
