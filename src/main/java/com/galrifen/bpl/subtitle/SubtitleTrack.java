/*
 * Describes one subtitle track by its language and whether it is the default.
 */
package com.galrifen.bpl.subtitle;

public class SubtitleTrack {
  public String language;
  public boolean isDefault;

  public SubtitleTrack() {
  }

  public SubtitleTrack(String title, String language, String path, boolean isDefault) {
    this.language = language;
    this.isDefault = isDefault;
  }
}
