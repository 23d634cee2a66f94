/*
 * Holds one subtitle line's text together with its start and end times.
 */
package com.galrifen.bpl.subtitle;

public class Cue {
  public String text;
  public long startTime;
  public long endTime;

  public Cue() {
  }

  public Cue(String text, long startTime) {
    this.text = text;
    this.startTime = startTime;
  }
}
