/*
 * Parses SAMI text into cue lists per language. Lines are read one at a time and, once one carries
 * a Title, style or SYNC tag, gathered in scanBuffer until that block is complete; the block is
 * then consumed and any text after it is put back into the buffer for the next pass. A Title block
 * sets the title, a style block turns class rules into tracks with an empty cue list per language,
 * and each SYNC block becomes a cue with a start time and plain text, filed under its class or
 * that class's language.
 */
package com.galrifen.bpl.subtitle.smi;

import android.text.Html;
import android.text.TextUtils;

import com.galrifen.bpl.subtitle.Cue;
import com.galrifen.bpl.subtitle.ParsedSubtitle;
import com.galrifen.bpl.subtitle.Subtitle;
import com.galrifen.bpl.subtitle.SubtitleParser;
import com.galrifen.bpl.subtitle.SubtitleTrack;
import com.galrifen.bpl.utils.MediaLog;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SmiParser implements SubtitleParser {
  public final String tag = SmiParser.class.getSimpleName();
  public static final Pattern STYLE_PATTERN = Pattern.compile("\\{.*?\\}");

  @Override
  public Subtitle parse(InputStream inputStream, String charset, String fName) throws Exception {
    MediaLog.info(tag, "parser available=" + inputStream.available() + " fName=" + fName);
    ParsedSubtitle parsedSubtitle = new ParsedSubtitle();
    HashMap<String, List<Cue>> cuesByStyle = new HashMap<>();
    ArrayList<SubtitleTrack> styles = new ArrayList<>();
    HashMap<String, String> classLanguageMap = new HashMap<>();

    int pos = 0;
    boolean bScan = false;
    boolean bFinished = false;
    StringBuilder scanBuffer = new StringBuilder();
    InputStreamReader reader = new InputStreamReader(inputStream, TextUtils.isEmpty(charset) ? "utf-8" : charset);
    BufferedReader bufferedReader = new BufferedReader(reader);
    String line = null;
    // Past the end of the stream line is null and readLine keeps returning null, so the loop ends
    // once the buffer is empty.
    while ((line = bufferedReader.readLine()) != null || scanBuffer.length() > 0) {
      // Only these exact spellings are lowered, and later checks look for lowercase style and body
      // tags only; SYNC, Title and P are matched as written.
      if (line != null && line.contains("<Style")) {
        line = line.replace("<Style", "<style");
      }

      if (line != null && line.contains("<STYLE")) {
        line = line.replace("<STYLE", "<style");
      }

      if (line != null && line.contains("</Style>")) {
        line = line.replace("</Style>", "</style>");
      }

      if (line != null && line.contains("</STYLE>")) {
        line = line.replace("</STYLE>", "</style>");
      }

      if (line != null && line.contains("</BODY>")) {
        line = line.replace("</BODY>", "</body>");
      }

      if (line != null && line.contains("</Body>")) {
        line = line.replace("</Body>", "</body>");
      }

      // Buffering starts on a Title, style or SYNC tag, or whenever text is left over; other lines
      // are ignored.
      if ((line != null && (line.contains("<Title") || line.contains("<style") || line.contains("<SYNC"))) || scanBuffer.length() != 0) {
        bScan = true;
      }


      if (bScan) {
        // The end of the stream closes the body, so a last SYNC left open is still complete.
        scanBuffer.append(line != null ? line : "</body>");
      }
      if (bScan || scanBuffer.length() != 0) {

        String lineAnalysis = scanBuffer.toString();
        // keep buffering until the current Title, style or SYNC block is complete
        if (!lineAnalysis.contains("<Title") || lineAnalysis.contains("</Title>")) {
          if (lineAnalysis.contains("<Title")) {
            bFinished = true;
          }
          if (bFinished || !lineAnalysis.contains("<style") || lineAnalysis.contains("</style>")) {
            if (lineAnalysis.contains("<style")) {
              bFinished = true;
            }
            if (!bFinished && lineAnalysis.contains("<SYNC") && lineAnalysis.contains("</body>")) {
              bFinished = true;
            }

            // A lone SYNC waits for a second SYNC or a closing body tag; a buffer holding none of
            // the three tags passes straight through, matches no branch below and is discarded.
            if (bFinished || !lineAnalysis.contains("<SYNC")
                    || lineAnalysis.indexOf("<SYNC") != lineAnalysis.lastIndexOf("<SYNC")) {
              scanBuffer.setLength(0);

              if (!TextUtils.isEmpty(lineAnalysis)) {
                if (lineAnalysis.contains("<Title>")) {
                  // The title is the text between <Title> and the last </Title>, URL-decoded; a
                  // '+' stays a plus, and a title that is no valid URL encoding is kept as written.
                  int iStartTag = lineAnalysis.indexOf("<Title>") + "<Title>".length();
                  int iEndTag = lineAnalysis.lastIndexOf("</Title>");
                  String title = lineAnalysis.substring(iStartTag, iEndTag);
                  try {
                    title = URLDecoder.decode(title.replace("+", "%2B"), "UTF-8");
                  } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                    e.printStackTrace();
                  }
                  parsedSubtitle.title = title;
                  // Text after the last closing title tag, such as a style tag on the same line,
                  // is re-buffered for the next pass.
                  pos = iEndTag + "</Title>".length();
                  if (pos < lineAnalysis.length()) {
                    scanBuffer.append(lineAnalysis.substring(pos));
                  }
                } else //style 정보
                  if (lineAnalysis.contains("<style")) {
                  int iStartTag = lineAnalysis.indexOf("<style");
                  int iEndTag = lineAnalysis.indexOf("</style>");
                  String scanData = lineAnalysis.substring(iStartTag, iEndTag);
                  // Brace offsets index scanData, which starts at <style. For example, .KRCC
                  // {Name:Korean; lang:ko-KR; SAMIType:CC;} gives class KRCC.
                  Matcher braceMatcher = STYLE_PATTERN.matcher(scanData);
                  while (braceMatcher.find()) {
                    String data = braceMatcher.group();
                    if (data.contains("Name:") && data.contains("lang:") && data.contains("SAMIType:")) {
                      String subdata = scanData.substring(0, braceMatcher.start());
                      subdata = subdata.trim();
                      iStartTag = subdata.lastIndexOf(".");
                      String cls = subdata.substring(iStartTag + 1);
                      cls = cls.trim();
                      MediaLog.info(tag, "parser ccTag=" + cls);
                      // Splitting {Name:Korean; lang:ko-KR; SAMIType:CC;} on ';' gives
                      // {Name:Korean, lang:ko-KR with a leading space, SAMIType:CC and }; only the
                      // Name and lang tokens act, and lang yields ko-KR.
                      String[] tokens = data.split(";");
                      SubtitleTrack subtitleTrack = null;
                      for (int i = 0; i < tokens.length; i++) {
                        String token = tokens[i];
                        String name = null;
                        String lang = null;
                        if (token != null && token.contains("Name:")) {
                          if (subtitleTrack == null) {
                            subtitleTrack = new SubtitleTrack();
                          }
                          name = token.substring(token.indexOf("Name:") + "Name:".length());
                          try {
                            name = URLDecoder.decode(name, "UTF-8");
                          } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                            e.printStackTrace();
                          }
                          MediaLog.info(tag, "parser ccTag=" + cls + " name=" + name);
                        } else if (token != null && token.contains("lang:")) {
                          if (subtitleTrack == null) {
                            subtitleTrack = new SubtitleTrack();
                          }
                          // The value is everything after lang: in its token, URL-decoded; an
                          // empty value falls back to the class name, so that class is then its
                          // own key.
                          lang = token.substring(token.indexOf("lang:") + "lang:".length());
                          MediaLog.info(tag, "parser ccTag=" + cls + " lang=" + lang);
                          try {
                            lang = URLDecoder.decode(lang, "UTF-8");
                          } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                            e.printStackTrace();
                          }
                          if (TextUtils.isEmpty(lang)) {
                            lang = cls;
                          }

                          // A track is completed at its lang token: the class maps to the
                          // language, the first track added overall is the default, and the
                          // language gets a fresh empty list, replacing any earlier list for the
                          // same language.
                          classLanguageMap.put(cls, lang);
                          subtitleTrack.language = lang;
                          if (styles.size() == 0) {
                            subtitleTrack.isDefault = true;
                          }
                          styles.add(subtitleTrack);

                          cuesByStyle.put(lang, new ArrayList<Cue>());
                          subtitleTrack = null;
                        }
                      }
                    }
                  }

                  parsedSubtitle.styles = styles;
                  // Everything after the last closing style tag is re-buffered, so a SYNC on the
                  // same line is still parsed.
                  iEndTag = lineAnalysis.lastIndexOf("</style>") + "</style>".length();
                  if (iEndTag < lineAnalysis.length()) {
                    scanBuffer.append(lineAnalysis.substring(iEndTag));
                  }
                } else if (lineAnalysis.contains("<SYNC")) {
                  // Index 0 holds the text before the first SYNC tag, which has no Start= and is
                  // skipped. Without a closing body tag the last fragment may be incomplete and is
                  // held back: for <SYNC Start=1000><P Class=KRCC>Hi<SYNC Start=2000>... the split
                  // has three parts, times is 2, and only the 1000 cue is made.
                  String[] syncData = lineAnalysis.split("\\<SYNC");
                  if (syncData.length > 1 || lineAnalysis.contains("</body>")) {
                    int times = syncData.length - 1;
                    if (lineAnalysis.contains("</body>")) {
                      times = syncData.length;
                    }

                    for (int i = 0; i < times; i++) {
                      String data = syncData[i];
                      if (data.contains("Start=")) {
                        if (data.contains("Class=")) {
                          data = data.replace("Class=", "class=");
                        }

                        if (data.contains("CLASS=")) {
                          data = data.replace("CLASS=", "class=");
                        }


                        // The start is the text between Start= and the first '>', read as a float
                        // and truncated, so 1000.7 gives 1000.
                        int iName = data.indexOf("Start=") + "Start=".length();
                        int iEndTag = data.indexOf(">");
                        String startTime = data.substring(iName, iEndTag);
                        long value = (long) Float.valueOf(startTime).floatValue();

                        // The text follows the first '>' after <P, and the class runs from class=
                        // to that same '>': <P Class=KRCC>Hi, once Class= is lowered, gives class
                        // KRCC and text Hi.
                        int iBodyStart = data.indexOf("<P");
                        String body = data.substring(iBodyStart);
                        iBodyStart = body.indexOf(">");
                        String text = body.substring(iBodyStart + 1);

                        int iStartTag = body.indexOf("class=") + "class=".length();
                        iEndTag = body.indexOf(">");
                        String classTag = body.substring(iStartTag, iEndTag);
                        // Only a value starting with a single quote is unquoted, by removing every
                        // single quote; a double-quoted class keeps its quotes.
                        if (classTag.startsWith("'")) {
                          classTag = classTag.replaceAll("'", "");
                        }

                        // times equals the fragment count only when a closing body tag is present,
                        // and then the tag and all after it are cut from the text.
                        if (times == syncData.length && text.contains("</body>")) {
                          int lastLineStart = text.indexOf("</body>");
                          text = text.substring(0, lastLineStart);
                        }

                        // Tags are dropped, <br> becomes a line break and entities are decoded.
                        text = Html.fromHtml(text).toString();

                        Cue cue = new Cue();
                        cue.startTime = value;
                        cue.text = text;

                        // Lists are keyed by language, so a class is tried first as a key and then
                        // through its language: KRCC finds the ko-KR list. A cue whose class has
                        // neither is dropped.
                        List<Cue> cues = cuesByStyle.get(classTag);
                        if (cues == null) {
                          cues = cuesByStyle.get(classLanguageMap.get(classTag));
                        }
                        if (cues != null) {
                          cues.add(cue);
                        }
                        MediaLog.info("SubtitleSmiParser", "start =" + value + " classTag=" + classTag + " text=" + text);

                      }

                    }
                  }

                  if (syncData.length > 1 && !lineAnalysis.contains("</body>")) {
                    // The last, possibly incomplete SYNC is re-buffered from its tag, to be
                    // completed by later lines.
                    scanBuffer.append(lineAnalysis.substring(lineAnalysis.lastIndexOf("<SYNC")));
                  }
                }
              }
              // With the block consumed, buffering resumes only on a new tag or leftover text.
              bScan = false;
              bFinished = false;
            }
          }
        }
      }
      // A block still open after the end of the stream can never complete, so it is dropped.
      if (line == null && bScan) {
        scanBuffer.setLength(0);
      }
    }

    // Cue lists exist only for languages from a style block, so a file without one gets an empty
    // map and loses every cue.
    parsedSubtitle.cuesByStyle = cuesByStyle;
    if (classLanguageMap.size() > 0) {
      ArrayList<String> vals = new ArrayList<>();
      for (Map.Entry<String, String> entry : classLanguageMap.entrySet()) {
        vals.add(entry.getValue());
      }
    }
    return parsedSubtitle;
  }
}
