/*
 * Passes over a codec list object without decoding it, by advancing the peek position by size
 * minus the 24 GUID and size bytes the caller already peeked.
 */
package com.google.android.exoplayer2.extractor.wmv;

import com.google.android.exoplayer2.extractor.ExtractorInput;

import java.io.IOException;

/**
 * Codec List Object
 */
public class CodecListObject extends AsfObject {

  public CodecListObject(final long size, final int depth) {
    super("Codec List", size, depth);
  }

  @Override
  public boolean parse(final ExtractorInput input)
      throws IOException {
    final int nSkip = (int) (this.size - 24);
    input.advancePeekPosition(nSkip, false);

    return true;
  }
}
