/*
 * Holds a parse's tracks, title and cue lists keyed by style; hashOf turns a string's hash code
 * into such a key.
 */
package com.galrifen.bpl.subtitle;

import java.util.HashMap;
import java.util.List;

public class ParsedSubtitle implements Subtitle {
  public List<SubtitleTrack> styles;
  public String title;
  public HashMap<String, List<Cue>> cuesByStyle;

  public String hashOf(String lang) {
    int hash = lang.hashCode();
    return "" + hash;
  }
}
