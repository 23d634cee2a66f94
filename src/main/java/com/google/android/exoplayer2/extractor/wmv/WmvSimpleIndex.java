/*
 * Decodes a simple index object by reading its whole body into a buffer. It skips the file id and
 * converts the duration to whole seconds, then collects one entry per indexed packet. The entry
 * count is bounded by the body length before the loop.
 */
package com.google.android.exoplayer2.extractor.wmv;

import com.google.android.exoplayer2.extractor.ExtractorInput;
import com.google.android.exoplayer2.util.ParsableByteArray;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Simple Index Object
 *
 */
public class WmvSimpleIndex extends AsfObject {

  public long durationSeconds;

  public List<SimpleIndexEntry> entries;

  public WmvSimpleIndex(final long size, final int depth) {
    super("Simple Index", size, depth);
  }

  @Override
  public boolean parse(final ExtractorInput input)
      throws IOException {
    // A body that is negative or too large for an int is rejected before the buffer is allocated.
    if (this.size < 24 || this.size - 24 > Integer.MAX_VALUE) {
      return false;
    }
    final int nSkip = (int) (this.size - 24);
    final ParsableByteArray data = new ParsableByteArray(nSkip);
    input.readFully(data.getData(), 0, nSkip, false);
    data.skipBytes(16); // File Id
    // Dividing by 10,000,000 turns 100 ns units into seconds, so 1,234,567,890 becomes 123.
    this.durationSeconds = data.readLittleEndianLong() / 10000000L;
    // This 32-bit field is read only to move past it.
    data.readLittleEndianInt();

    final int nIndexEntries = data.readLittleEndianInt();
    if (nIndexEntries < 0 || nIndexEntries > nSkip) {
      return false;
    }
    this.entries = new ArrayList<WmvSimpleIndex.SimpleIndexEntry>();
    for (int i = 0; i < nIndexEntries; i++) {
      // Each entry is a 32-bit packet number followed by a 16-bit count, 6 bytes in all, and only
      // the packet number is kept.
      this.entries.add(new SimpleIndexEntry(data.readLittleEndianInt(), (short) data.readLittleEndianUnsignedShort()));
    }

    return true;
  }

  public class SimpleIndexEntry {

    public int packetNumber;

    public SimpleIndexEntry(final int number, final short nIndex) {
      this.packetNumber = number;
    }
  }
}
