package com.google.android.exoplayer2.extractor.mkv;

import com.google.android.exoplayer2.extractor.DefaultExtractorInput;
import com.google.android.exoplayer2.extractor.ExtractorInput;
import com.google.android.exoplayer2.util.ParsableByteArray;

import java.io.IOException;

/**
 * Utility for reading variable length ints from an input.
 */
public final class VarintDecoder {

  /**
   * A value returned by {@link #getLength(int)} when the first byte has no length marker set.
   */
  static final int STATE_NONE = -1;

  /**
   * A value returned by {@link #readFromBuffer(ParsableByteArray, boolean, int)}
   * and other reading methods in {@link VarintDecoder}.
   *
   * <p>This value means end of stream and there is no more data to read.
   */
  static final int STATE_END_OF_STREAM = -1;

  /**
   * A value returned by {@link #readFromBuffer(ParsableByteArray, boolean, int)}
   * and other reading methods in {@link VarintDecoder}.
   *
   * <p> This value means invalid data was detected: the first byte has no length marker, or
   * the length is greater than the allowed maximum.
   */
  static final int STATE_NEED_CHECK_ELEMENT_ID = -2;

  /**
   * The array contains masks to verify varInt length: {@code 0x80, 0x40, 0x20}, etc.
   */
  public static final long[] lengthMasks = { 0x80, 0x40, 0x20, 0x10,
          0x08, 0x04, 0x02, 0x01 };

  /**
   * Holds the varint being read; 8 bytes covers the longest length getLength can return.
   */
  public final byte[] buffer = new byte[8];
  /**
   * 1 after the first byte is read but before the rest is. If reading the rest throws in
   * readFromStream, state stays 1, so the next call resumes without rereading the first byte.
   */
  public int state;
  public int length;

  /**
   * To parse the data in an input stream.
   *
   * @param source an input stream
   * @param allowEndOfInput whether the end of input may be reached when reading the first byte
   * @param removeLengthInfo true for remove the marker bit
   * @param maxLength the max length to read
   * @return the value read. {@link #STATE_END_OF_STREAM} at the end of input,
   *     {@link #STATE_NEED_CHECK_ELEMENT_ID} if invalid or too long.
   */
  public long readFromStream(ExtractorInput source,
                                    boolean allowEndOfInput, boolean removeLengthInfo, int maxLength)
          throws IOException, InterruptedException {
    DefaultExtractorInput input = (DefaultExtractorInput) source;
    if (state == 0) {
      if (!input.readFully(buffer, 0, 1, allowEndOfInput)) {
        return STATE_END_OF_STREAM;
      }

      length = getLength(buffer[0] & 0xFF);
      if (length == STATE_NONE) {
        return STATE_NEED_CHECK_ELEMENT_ID;
      }

      state = 1;
    }

    // A too-long varint resets state so the next call starts on a fresh first byte.
    if (length > maxLength) {
      state = 0;
      return STATE_NEED_CHECK_ELEMENT_ID;
    }

    if (length != 1) {
      input.readFully(buffer, 1, length - 1, false);
    }
    state = 0;
    return parseValue(buffer, length, removeLengthInfo, 0);
  }

  /**
   * To parse the data in the buffer.
   *
   * @param input an input buffer
   * @param removeLengthInfo true for remove the marker bit
   * @param maxLength the max length to read.
   * @return the value read. {@link #STATE_END_OF_STREAM} if no data is left,
   *     {@link #STATE_NEED_CHECK_ELEMENT_ID} if invalid or too long.
   */
  public long readFromBuffer(ParsableByteArray input,
                                    boolean removeLengthInfo, int maxLength)
          throws IOException, InterruptedException {
    if (state == 0) {
      if (input.bytesLeft() < 1) {
        return STATE_END_OF_STREAM;
      }
      // The first byte is consumed even when it turns out to have no marker.
      buffer[0] = input.getData()[input.getPosition()];
      input.skipBytes(1);

      length = getLength(buffer[0] & 0xFF);
      if (length == STATE_NONE) {
        return STATE_NEED_CHECK_ELEMENT_ID;
      }

      state = 1;
    }

    if (length > maxLength) {
      state = 0;
      return STATE_NEED_CHECK_ELEMENT_ID;
    }

    if (length != 1) {
      // When the rest is not all buffered, the first byte stays consumed and end of stream is
      // returned.
      if (input.bytesLeft() < length - 1) {
        state = 0;
        return STATE_END_OF_STREAM;
      }
      input.readBytes(buffer, 1, length - 1);
    }
    state = 0;
    return parseValue(buffer, length, removeLengthInfo, 0);
  }

  /**
   * Reads length bytes big-endian from offset; length must be 1 to 8. With removeLengthInfo, 0x42
   * 0x86 gives 0x0286 = 646; without it, 0x4286 = 17030.
   */
  public static long parseValue(byte[] array, int length,
                                  boolean removeLengthInfo, int offset) {
    long value = array[offset] & 0xFFL;
    if (removeLengthInfo) {
      value &= ~lengthMasks[length - 1];
    }
    for (int i = 1; i < length; i++) {
      value = (value << 8) | (array[offset + i] & 0xFF);
    }
    return value;
  }

  /**
   * The length is the position of the highest set bit plus one: 0x80 gives 1, 0x1A gives 4 and
   * 0x01 gives 8. A zero byte has no marker.
   */
  public static int getLength(int firstByte) {
    for (int i = 0; i < lengthMasks.length; i++) {
        if ((firstByte & lengthMasks[i]) != 0) {
            // Plus 1 for the first byte.
            return i + 1;
        }
    }
    return STATE_NONE;
  }

}
