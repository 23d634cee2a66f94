/*
 * Parses frame-based subtitle lines of the form {start}{end}text into timed cues. A line must
 * match the two-tag timing pattern or it is skipped. The two frame numbers become the start and
 * end times, and in the text after the second tag each | becomes a line break and HTML is reduced
 * to plain text. Every line adds a text cue at its start and an empty cue at its end, all stored
 * under one language-derived key with a single track.
 */
package com.galrifen.bpl.subtitle.sub;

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

public class SubParser implements SubtitleParser
{
    public static final String TAG = "a";
    /**
     * Group 1 is exactly two frame tags with their surrounding whitespace, anchored at the start
     * of the line; group 2 is the rest of the line.
     */
    public static final Pattern frameTimingPattern = Pattern.compile("(\\s*\\{\\d+\\}\\s*\\{\\d+\\}\\s*)(.*?)");
    public static final Pattern frameTagPattern = Pattern.compile("\\{\\d+\\}");

    @Override
    public Subtitle parse(InputStream data, String charset, String language)
            throws Exception
    {

        ParsedSubtitle subtitle = new ParsedSubtitle();
        List<Cue> cues = new ArrayList<Cue>();
        InputStreamReader inputStreamReader =
                new InputStreamReader(data, TextUtils.isEmpty(charset) ? "utf-8" : charset);
        BufferedReader reader = new BufferedReader(inputStreamReader);
        String line;

        while((line = reader.readLine()) != null )
        {
            if (line.isEmpty()) {
                continue;
            }

            Matcher matcher = frameTimingPattern.matcher(line);
            if (!matcher.matches()) {
                Log.w(TAG, "Skipping invalid timing: " + line);
                continue;
            }
            // Both times are always overwritten, because group 1 contains exactly two tags.
            long startTime = 0;
            long endTime = 0;
            boolean seach = true;
            int start = 0;
            int count = 0;
            // The first frame tag sets the start time and each later tag overwrites the end time.
            // Only the timing prefix is searched, so start and count end up at the second tag and
            // a "{n}" inside the text stays part of the text.
            Matcher matcher1 = frameTagPattern.matcher(matcher.group(1));
            while(matcher1.find()) {
                String tag = matcher1.group();
                start = matcher1.start();
                count = tag.length();
                tag = tag.replaceAll("\\}", "");
                tag = tag.replaceAll("\\{", "");
                tag = tag.trim();
                // Frame numbers are converted to milliseconds at 24 frames per second.
                if (seach) {
                    // A frame number too long for a long makes Long.valueOf throw
                    // NumberFormatException, which ends the parse.
                    startTime = Long.valueOf(tag);
                    // For example, {48}{96} gives 48 * 1000 / 24 = 2000 ms and 4000 ms. Integer
                    // division truncates, so frame 25 gives 1041 ms.
                    startTime = startTime * 1000 / 24;
                    seach = false;
                } else {
                    endTime = Long.valueOf(tag);
                    endTime = endTime * 1000 / 24;
                }
            }
            // Group 1 begins at index 0 of the line, so a position inside it is also a line
            // position. For {48}{96}Hello the second tag has start 4 and count 4, and substring(8)
            // leaves Hello.
            line = line.substring(start + count);
            if (line.contains("|")) {
                // | separates display lines; it becomes <br>, which Html.fromHtml turns into a
                // newline.
                line = line.replaceAll("\\|", "<br>");
            }
            Spanned spanned = Html.fromHtml(line);
            Cue cue = new Cue(spanned.toString(), startTime);
            cues.add(cue);
            cue = new Cue("", endTime);
            cues.add(cue);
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
