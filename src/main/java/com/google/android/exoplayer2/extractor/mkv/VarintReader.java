package com.google.android.exoplayer2.extractor.mkv;

import com.google.android.exoplayer2.extractor.DefaultExtractorInput;
import com.google.android.exoplayer2.extractor.ExtractorInput;
import com.google.android.exoplayer2.util.ParsableByteArray;

import java.io.IOException;

/**
 * Utility for reading variable length ints from an input.
 */
public final class VarintReader {

  public final ParsableByteArray buffer;

  public int bytesRead;

  public VarintReader() {
    buffer = new ParsableByteArray(8);
  }

  /**
   * Reads one varint and keeps the marker bit out of the result. A zero first byte has no marker
   * and returns Long.MIN_VALUE. Example: 0x40 0x01 means one extra byte, and the value is 1.
   */
  public final long readVarint(ExtractorInput input) throws IOException, InterruptedException {

    ((DefaultExtractorInput) input).readFully(buffer.getData(), 0, 1, false);

    // Parse the number of bytes in the varint from the most significant set bit.
    int markerByte = buffer.getData()[0] & 0xFF;
    if (markerByte == 0) {
      return Long.MIN_VALUE;
    }
    int mask = 0x80;
    int varintLength = 0;
    while ((markerByte & mask) == 0) {
      mask >>= 1;
      varintLength++;
    }
    markerByte &= ~mask;

    // Read the remaining bytes.
    ((DefaultExtractorInput) input).readFully(buffer.getData(), 1, varintLength, false);
    long varint = markerByte;
    for (int i = 0; i < varintLength; i++) {
      // Shift to make space for the next byte.
      varint <<= 8;
      // Or in the next byte.
      varint |= buffer.getData()[1 + i] & 0xFF;
    }

    // Counts the marker byte plus the extra bytes read.
    bytesRead += 1 + varintLength;
    return varint;
  }

}
