/*
 * XOR helpers that work in place on index bytes. One uses a single key byte repeated over the
 * range; the other cycles through an eight-byte key starting at startPos. Both change and return
 * the given array. When the array is null or the range runs past its end, both return null and
 * leave the array untouched.
 */
package com.galrifen.library.encrypt.decryption;

public class XorCipher {
    public static byte[] singleKey = new byte[]{0x00};
    public static final byte[] keyBytes = new byte[]{0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};

    /**
     * 单字节加密
     *
     * @param indexBytes 待加密数据
     * @param startPos   起始索引
     * @param len        加密长度
     */
    public static byte[] xorWithSingleByte(byte[] indexBytes, int startPos, int len) {
        if (indexBytes == null || startPos + len > indexBytes.length) {
            return null;
        }
        int end = startPos + len;
        for (int i = startPos; i < end; ++i) {
            // j is fixed at 0, so every byte in the range is XORed with singleKey[0].
            int j = 0;
            indexBytes[i] = (byte) (indexBytes[i] ^ singleKey[j]);
        }
        return indexBytes;
    }

    /**
     * 多字节加密
     *
     * @param indexBytes 待加密数据
     * @param startPos   起始索引
     * @param len        加密长度
     */
    public static byte[] xorWithKey(byte[] indexBytes, int startPos, int len) {
        if (indexBytes == null || startPos + len > indexBytes.length) {
            return null;
        }
        int end = startPos + len;
        int keyLen = keyBytes.length;
        for (int i = startPos; i < end; ++i) {
            // The key index counts from startPos, not from 0. With startPos 4, bytes 4 and 12 both
            // use keyBytes[0].
            indexBytes[i] = (byte) (indexBytes[i] ^ keyBytes[(i - startPos) % keyLen]);
        }
        return indexBytes;
    }
}
