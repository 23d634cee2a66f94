/*
 * Decodes an index object. Its whole body is read into a buffer, then the specifier and
 * stream-index counts are taken from it. For each stream index it builds a rows-by-specifiers
 * table of 32-bit entries. Each count is bounded by the body length before arrays are sized from
 * it.
 */
package com.google.android.exoplayer2.extractor.wmv;

import com.google.android.exoplayer2.extractor.ExtractorInput;
import com.google.android.exoplayer2.util.ParsableByteArray;

import java.io.IOException;
import java.util.Vector;

/**
 * Index Object
 */
public class WmvIndexObject extends AsfObject {

  public Vector<StreamIndex> streamIndexes;

  public Vector<IndexSpecifier> specifiers;

  public WmvIndexObject(final long size, final int depth) {
    super("Index", size, depth);
  }

  @Override
  public boolean parse(final ExtractorInput input)
      throws IOException {
    // Rejects a size whose body would be negative or would not fit an int, because the whole body
    // is buffered in one array.
    if (this.size < 24 || this.size - 24 > Integer.MAX_VALUE) {
      return false;
    }
    final int nSkip = (int) (this.size - 24);
    final ParsableByteArray data = new ParsableByteArray(nSkip);
    // Unlike the header objects, this consumes the body with readFully, and every later field
    // comes from the buffer.
    input.readFully(data.getData(), 0, nSkip, false);

    /* index entry time interval */
    data.readLittleEndianInt();

    final int nSpecifiers = data.readLittleEndianUnsignedShort();
    final int nStreamIndexes = data.readLittleEndianInt();
    if (nSpecifiers < 0 || nSpecifiers > nSkip
        || nStreamIndexes < 0 || nStreamIndexes > nSkip) {
      return false;
    }

    this.specifiers = new Vector<IndexSpecifier>(nSpecifiers);
    this.streamIndexes = new Vector<StreamIndex>(nStreamIndexes);
    // A Vector built with initial capacity n reports capacity n until it grows, so these loops run
    // nSpecifiers and nStreamIndexes times. IndexSpecifier does not keep its two 16-bit fields.
    for (int i = 0; i < this.specifiers.capacity(); i++) {
      this.specifiers.add(new IndexSpecifier((short) data.readLittleEndianUnsignedShort(), (short) data
          .readLittleEndianUnsignedShort()));
    }

    for (int i = 0; i < this.streamIndexes.capacity(); i++) {
      final int nRows = data.readLittleEndianInt();
      // Rows times specifiers must not exceed the body length. With nSkip 1000 and 2 specifiers,
      // up to 500 rows pass.
      if (nRows < 0 || nRows > nSkip
          || (long) nRows * this.specifiers.size() > nSkip) {
        return false;
      }
      this.streamIndexes.add(new StreamIndex(nRows, this.specifiers.size()));
      // One 64-bit offset per specifier is read to move past them, and the local array is then
      // discarded.
      final long[] offsets = new long[this.specifiers.size()];
      for (int iOffset = 0; iOffset < offsets.length; iOffset++) {
        offsets[iOffset] = data.readLittleEndianLong();
      }
      /* byte offset */
      for (int j = 0; j < this.streamIndexes.get(i).entries.length; j++) {
        // The row-major order means each row reads one 32-bit value per specifier. For example, 3
        // rows and 2 specifiers read 6 ints.
        for (int k = 0; k < this.specifiers.size(); k++) {
          final int nOffset = data.readLittleEndianInt();
          this.streamIndexes.get(i).entries[j][k] = nOffset; // stream ->
          // specifier
        }
      }
    }

    return true;
  }

  public class IndexSpecifier {

    public IndexSpecifier(final short streamNumber, final short indexType) {
    }
  }

  public class StreamIndex {

    public int[][] entries;

    public StreamIndex(final int rows, final int cols) {
      this.entries = new int[rows][cols];
    }
  }
}
