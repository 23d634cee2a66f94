/*
 * Parses one subtitle file on its own thread and hands a ParseResult to the listener, which is
 * cast to MediaPlayerCore, so a listener of any other type fails at the cast. A parser is chosen
 * by comparing the format string obtained from the path, and the file is read in the charset
 * obtained for it. The code is -1 for an empty or missing path, 0 when some cue list is non-empty,
 * -3 when none is, -4 when no parser matches and -2 when parsing throws. For codes below -1 the
 * start of the file's text is attached as content.
 */
package com.galrifen.bpl.subtitle;

import android.os.SystemClock;
import android.text.TextUtils;

import com.google.android.material.internal.c;
import com.galrifen.bpl.MediaPlayerCore;
import com.galrifen.bpl.utils.MediaLog;
import com.google.android.exoplayer2.util.Util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.List;

public class SubtitleParseTask extends Thread {
  public final String tag = SubtitleParseTask.class.getSimpleName();
  public String path;
  public ParseListener listener;

  public SubtitleParseTask(String path, ParseListener listener) {
    this.path = path;
    this.listener = listener;
  }

  @Override
  public void run() {
    ParseResult result = new ParseResult();
    result.path = path;
    // An empty or missing path is reported at once with code -1 and no format, time, subtitle or
    // content.
    if (TextUtils.isEmpty(path)) {
      result.resultCode = -1;
      if (listener != null) {
        ((MediaPlayerCore) listener).setSubtitle(result);
      }
      return;
    }
    File file = new File(path);
    if (!file.exists()) {
      result.resultCode = -1;
      if (listener != null) {
        ((MediaPlayerCore) listener).setSubtitle(result);
      }
      return;
    }
    String fileName = path;
    String format = c.getFileSuffix(fileName);
    long start = SystemClock.uptimeMillis();
    String fileCharset;
    // If the charset lookup throws, UTF-8 is used both for parsing and for the content excerpt.
    try {
      fileCharset = c.detectCharset(file);
    } catch (Exception e) {
      MediaLog.error(tag, "detectEncode error=" + e);
      fileCharset = "UTF-8";
    }
    FileInputStream in = null;
    SubtitleParser subtitleParser = null;
    Subtitle parsedSubtitle = null;
    try {
      in = new FileInputStream(file);
      // Formats are compared case-insensitively, so SRT or Ass also match; xml and any other
      // format leave the parser null, which gives -4.
      if (format != null && !format.isEmpty()) {
        if ("smi".equalsIgnoreCase(format) || "sami".equalsIgnoreCase(format)) {
          subtitleParser = new com.galrifen.bpl.subtitle.smi.SmiParser();
        } else if ("srt".equalsIgnoreCase(format)) {
          subtitleParser = new com.galrifen.bpl.subtitle.srt.SrtParser();
        } else if ("ssa".equalsIgnoreCase(format) || "ass".equalsIgnoreCase(format)) {
          subtitleParser = new com.galrifen.bpl.subtitle.ssa.SsaParser();
        } else if ("sub".equalsIgnoreCase(format)) {
          subtitleParser = new com.galrifen.bpl.subtitle.sub.SubParser();
        } else if ("sbv".equalsIgnoreCase(format)) {
          subtitleParser = new com.galrifen.bpl.subtitle.sbv.SbvParser();
        } else if (format.toLowerCase().contains("xml")) {
          // xml subtitles have no parser
        }
      }

      if (subtitleParser != null) {
        parsedSubtitle = subtitleParser.parse(in, fileCharset, file.getName());
        boolean bAvailable = false;
        // Code 0 needs at least one style with a non-empty cue list; an empty map, or lists that
        // are all empty, gives -3. The cast needs the parser to return a ParsedSubtitle.
        if (!((ParsedSubtitle) parsedSubtitle).cuesByStyle.isEmpty()) {
          HashMap<String, List<Cue>> cuesByStyle = ((ParsedSubtitle) parsedSubtitle).cuesByStyle;
          if (cuesByStyle != null) {
            for (String key : cuesByStyle.keySet()) {
              List<Cue> cues = cuesByStyle.get(key);
              if (cues != null && !cues.isEmpty()) {
                bAvailable = true;
                break;
              }
            }
          }
        }
        result.resultCode = bAvailable ? 0 : -3;

      } else {
        result.resultCode = -4;
      }
    } catch (Throwable e) {
      result.resultCode = -2;
      result.errorMessage = MediaLog.stackTraceToString(e);
    } finally {
      Util.closeQuietly(in);
    }
    // The elapsed time covers charset lookup, opening and parsing, measured on the uptime clock.
    long parsedTime = SystemClock.uptimeMillis() - start;
    MediaLog.info(tag, "parsedTime = " + parsedTime);
    if (listener != null) {
      // Codes -2, -3 and -4 attach an excerpt with line breaks dropped; the 1024-character check
      // runs after each whole line, so two 600-character lines give 1200 characters. If opening or
      // reading fails, content stays null.
      if (result.resultCode < -1) {
        FileInputStream fileStream = null;
        String subtitle = null;
        try {
          fileStream = new FileInputStream(file);
          StringBuilder sb = new StringBuilder();
          BufferedReader br = new BufferedReader(new InputStreamReader(fileStream, fileCharset));
          String s;

          while ((s = br.readLine()) != null) {
            sb.append(s);
            if (sb.length() >= 1024) {
              break;
            }
          }
          subtitle = sb.toString();
        } catch (FileNotFoundException e) {
          e.printStackTrace();
        } catch (IOException e) {
          e.printStackTrace();
        } finally {
          Util.closeQuietly(fileStream);
        }
        result.content = subtitle;
      }
      // These fields, like the callback itself, are only filled when a listener is present.
      result.parseTime = parsedTime;
      result.format = format;
      result.subtitle = parsedSubtitle;
      ((MediaPlayerCore) listener).setSubtitle(result);
    }
  }
}
