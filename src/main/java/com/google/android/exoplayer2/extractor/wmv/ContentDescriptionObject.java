/*
 * Passes over a content description object undecoded. parse advances the peek position by size
 * minus 24, which covers the GUID and size bytes the caller already peeked, and always returns
 * true.
 */
package com.google.android.exoplayer2.extractor.wmv;

import com.google.android.exoplayer2.extractor.ExtractorInput;

import java.io.IOException;

/**
 * Content Description Object
 *
 */
public class ContentDescriptionObject extends AsfObject {

  public ContentDescriptionObject(final long size, final int depth) {
    super("Content Description", size, depth);
  }

  @Override
  public boolean parse(final ExtractorInput input)
      throws IOException {
    // Skip the object body
    final int nSkip = (int) (this.size - 24);
    input.advancePeekPosition(nSkip, false);

    return true;
  }
}
