/*
 * Low-level decoding helpers for ASF parsing. GUIDs are compared on their first 16 bytes, and
 * integers are assembled little-endian from raw bytes. Methods named read* only peek, advancing
 * the input's peek position. peekUInt32, peekUInt64 and peekUIntN read with readFully and so
 * consume input. Callers that walk the header, such as WmvHeaderObject and WmvStream, use the
 * peeking forms so that all header fields advance one shared peek position.
 */
package com.google.android.exoplayer2.extractor.wmv;

import com.google.android.exoplayer2.extractor.ExtractorInput;

import java.io.IOException;

/**
 * ASF utility class.
 */
public class AsfUtil {

  public static final byte[] HEADER_GUID = WmvUtil.guid("3026b2758e66cf11a6d900aa0062ce6c");

  public static final byte[] GUID_B = {};

  public static final byte[] GUID_C = {};

  public static final byte[] GUID_D = {};

  public static final byte[] FILE_PROPERTIES_GUID = WmvUtil.guid("a1dcab8c47a9cf118ee400c00c205365");

  public static final byte[] STREAM_PROPERTIES_GUID = WmvUtil.guid("9107dcb7b7a9cf118ee600c00c205365");

  public static final byte[] CODEC_LIST_GUID = WmvUtil.guid("4052d1861d31d011a3a400a0c90348f6");

  public static final byte[] HEADER_EXTENSION_GUID = WmvUtil.guid("b503bf5f2ea9cf118ee300c00c205365");

  public static final byte[] CONTENT_DESCRIPTION_GUID = WmvUtil.guid("3326b2758e66cf11a6d900aa0062ce6c");

  public static final byte[] EXTENDED_CONTENT_DESCRIPTION_GUID = WmvUtil.guid("40a4d0d207e3d21197f000a0c95ea850");

  public static final byte[] AUDIO_STREAM_GUID = WmvUtil.guid("409e69f84d5bcf11a8fd00805f5c442b");

  public static final byte[] VIDEO_STREAM_GUID = WmvUtil.guid("c0ef19bc4d5bcf11a8fd00805f5c442b");

  /**
   * Compares the first 16 bytes of two GUIDs.
   */
  public static boolean matches(final byte[] guid_A, final byte[] guid_B) {
    // Both arrays must hold at least 16 bytes. Any bytes past the sixteenth are ignored.
    for (int i = 0; i < 16; i++) {
      if (guid_A[i] != guid_B[i]) {
        return false;
      }
    }
    return true;
  }

  /**
   * Reads a 16-byte GUID into the given array.
   */
  public static boolean readGuid(final ExtractorInput input, final byte[] guid) throws IOException {
      // The boolean from peekFully is not checked, so this method always returns true. If input
      // ends before any byte is read, guid keeps its earlier contents.
      input.peekFully(guid, 0, 16, true);

    return true;
  }

  /**
   * Reads a little-endian 32-bit value.
   */
  public static int readUInt32(final ExtractorInput input)
      throws IOException {
    final byte[] b = new byte[4];
    input.peekFully(b, 0, 4, true);

    int n = 0;
    // This loop starts at the last byte, so bytes 01 02 03 04 give 0x04030201. Values of 2^31 and
    // above come back negative in the int.
    for (int i = 3; i >= 0; i--) {
      n = (n << 8) | (b[i] & 0xff);
    }

    return n;
  }

  /**
   * Peeks a little-endian 32-bit value.
   */
  public static int peekUInt32(final ExtractorInput input)
      throws IOException {
    final byte[] b = new byte[4];
    // Unlike readUInt32, this uses readFully, which consumes the four bytes rather than peeking
    // them.
    input.readFully(b, 0, 4, true);

    int n = 0;
    for (int i = 3; i >= 0; i--) {
      n = (n << 8) | (b[i] & 0xff);
    }

    return n;
  }

  /**
   * Reads a little-endian 64-bit value.
   */
  public static long readUInt64(final ExtractorInput input) throws IOException {
    final byte[] b = new byte[8];
    input.peekFully(b, 0, 8, true);

    long l = 0;
    // Bytes are assembled in little-endian order into a signed long, so values of 2^63 and above
    // come back negative.
    for (int i = 7; i >= 0; i--) {
      l = (l << 8) | (b[i] & 0xff);
    }

    return l;
  }

  /**
   * Peeks a little-endian 64-bit value.
   */
  public static long peekUInt64(final ExtractorInput input) throws IOException {
    final byte[] b = new byte[8];
    input.readFully(b, 0, 8, true);

    long l = 0;
    for (int i = 7; i >= 0; i--) {
      l = (l << 8) | (b[i] & 0xff);
    }

    return l;
  }

  /**
   * Reads a little-endian 16-bit value.
   */
  public static short readUInt16(final ExtractorInput input) throws IOException {
    final byte[] b = new byte[2];
    input.peekFully(b, 0, 2, true);

    short n = (short) 0;
      // Bytes 34 12 give 0x1234. Results of 0x8000 and above are negative in the short.
      n = (short) (((short) ((short) b[1] & 0xff) << 8) | ((short) b[0] & 0xff));

    return n;
  }

  /**
   * Peeks a little-endian value of the given number of bytes.
   */
  public static int peekUIntN(final ExtractorInput input, final int length)
      throws IOException {
    final byte[] b = new byte[length];
    input.readFully(b, 0, length, true);

    int n = 0;
    // Only lengths up to 4 fit in the int. With length 3, bytes 01 02 03 give 0x030201.
    for (int i = length - 1; i >= 0; i--) {
      n = (n << 8) | (b[i] & 0xff);
    }

    return n;
  }
}
