/*
 * Stands in for any header child whose GUID WmvHeaderObject does not match. It skips size minus 24
 * bytes of peeked body.
 */
package com.google.android.exoplayer2.extractor.wmv;

import com.google.android.exoplayer2.extractor.ExtractorInput;

import java.io.IOException;

/**
 * Unknown Object
 *
 */
public class UnknownObject extends AsfObject {

  public UnknownObject(final long size, final int depth) {
    super("Unknown", size, depth);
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
