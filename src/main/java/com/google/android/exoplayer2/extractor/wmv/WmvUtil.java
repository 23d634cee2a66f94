package com.google.android.exoplayer2.extractor.wmv;

/**
 * GUIDs of the ASF objects, in the byte order they have in a file.
 */
public final class WmvUtil {

  public static final byte[] headerObjectGuid = guid("3026b2758e66cf11a6d900aa0062ce6c");
  public static final byte[] dataObjectGuid = guid("3626b2758e66cf11a6d900aa0062ce6c");
  public static final byte[] simpleIndexObjectGuid = guid("90080033b1e5cf1189f400a0c90349cb");
  public static final byte[] indexObjectGuid = guid("d329e2d6da35d111903400a0c90349be");

  static byte[] guid(String hex) {
    byte[] guid = new byte[16];
    for (int i = 0; i < 16; i++) {
      guid[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
    }
    return guid;
  }
}
