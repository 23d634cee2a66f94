/*
 * Skips a header extension object's body by advancing the peek position by size minus 24. Nothing
 * inside it is decoded, and parse always returns true.
 */
package com.google.android.exoplayer2.extractor.wmv;

import com.google.android.exoplayer2.extractor.ExtractorInput;

import java.io.IOException;

/**
 * Header Extension Object
 *
 */
public class HeaderExtensionObject extends AsfObject {

  public HeaderExtensionObject(final long size, final int depth) {
    super("Header Extension", size, depth);
  }

  @Override
  public boolean parse(final ExtractorInput input)
      throws IOException {
    // Skip the object body
    final int nSkip = (int)(this.size - 24);
    input.advancePeekPosition(nSkip, false);

    return true;
  }
}
