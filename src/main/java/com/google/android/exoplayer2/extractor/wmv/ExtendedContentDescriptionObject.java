/*
 * Skips an extended content description object: parse always returns true and moves the peek
 * position past the body. For example, an object of size 124 skips 100 bytes after its 24-byte
 * prefix.
 */
package com.google.android.exoplayer2.extractor.wmv;

import com.google.android.exoplayer2.extractor.ExtractorInput;

import java.io.IOException;

/**
 * Extended Content Description Object
 */
public class ExtendedContentDescriptionObject extends AsfObject {

  public ExtendedContentDescriptionObject(final long size, final int depth) {
    super("Extended Content Description", size, depth);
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
