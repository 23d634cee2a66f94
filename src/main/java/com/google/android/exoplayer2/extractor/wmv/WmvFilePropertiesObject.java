/*
 * Decodes the file properties body. It tracks the bytes it has peeked in nSkip and skips whatever
 * remains. It stores creationDate, playDuration and maxBitrate, and peeks the other fields without
 * keeping them.
 */
package com.google.android.exoplayer2.extractor.wmv;

import com.google.android.exoplayer2.extractor.ExtractorInput;

import java.io.IOException;

/**
 * File Properties Object
 *
 */
public class WmvFilePropertiesObject extends AsfObject {

  public long creationDate;
  public long playDuration;
  public int maxBitrate;

  public WmvFilePropertiesObject(final long size, final int depth) {
    super("File Properties", size, depth);
  }

  @Override
  public boolean parse(final ExtractorInput input)
      throws IOException {
    // Skip file id, read file size
    long nSkip = this.size - 24;
    input.advancePeekPosition(16, false);
    nSkip -= 16;
    AsfUtil.readUInt64(input);
    nSkip -= 8;

    input.advancePeekPosition(16, false);
    nSkip -= 16;
    // This value is divided by 10 before storing. The next value, held as packets, is divided the
    // same way and not kept.
    this.creationDate = AsfUtil.readUInt64(input) / 10;
    nSkip -= 8;

    final long packets = AsfUtil.readUInt64(input) / 10;
    nSkip -= 8;

    /* duration in 100ns */
    this.playDuration = AsfUtil.readUInt64(input);
    nSkip -= 8;

    AsfUtil.readUInt32(input);
    nSkip -= 4;

    AsfUtil.readUInt32(input);
    nSkip -= 4;

    // The third of four 32-bit values is the only one kept.
    this.maxBitrate = AsfUtil.readUInt32(input);
    nSkip -= 4;

    AsfUtil.readUInt32(input);
    nSkip -= 4;

    // The fields above total 80 bytes, so an 80-byte body leaves nothing to skip, and any larger
    // body's tail is passed over.
    input.advancePeekPosition((int) nSkip, false);

    return true;
  }
}
