/*
 * Holds a ParamLookup whose channel is fixed to "ATV" and whose lookup reverses a hex-plus-XOR
 * encoding of a parameter value.
 */
package com.galrifen.ch.logic;

import com.galrifen.ch.publish.ParamLookup;

public class KeyCipherHolder {
    public static volatile KeyCipherHolder instance;
    public ParamLookup cipher = new ParamLookup() {
        @Override
        public String getChannel() {
            return "ATV";
        }

        // Decodes the hex string and XORs the bytes with the repeating key.
        @Override
        public String lookup(String encrypted) {
            int length = encrypted.length();
            // Each pair of hex digits becomes one byte, so an odd length throws. A 6-character
            // input gives 3 bytes, XORed with key bytes 0, 1 and 2.
            if (length % 2 == 0) {
                byte[] byteData = new byte[(length / 2)];
                int index = 0;
                for (int pos = 0; pos < length; pos += 2) {
                    // A non-hex pair makes parseInt throw NumberFormatException.
                    byteData[pos / 2] = (byte) Integer.parseInt(encrypted.substring(pos, pos + 2), 16);
                }
                byte[] keys = "KeyInformation!!".getBytes();
                byte[] bytes = new byte[byteData.length];
                while (index < byteData.length) {
                    // The key index wraps with modulo, so byte 16 of the input reuses key byte 0.
                    bytes[index] = (byte) (byteData[index] ^ keys[index % keys.length]);
                    index++;
                }
                // getBytes and new String both use the platform default charset.
                return new String(bytes);
            }
            throw new IllegalArgumentException("Hex string has odd number of characters");
        }
    };
}
