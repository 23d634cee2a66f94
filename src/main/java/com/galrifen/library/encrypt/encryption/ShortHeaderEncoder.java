/*
 * Builds a fixed 36-byte version-4 header that ignores the index. Two ints (version 4 and a text
 * start of 8) are XORed with a single byte. The MD5 of those 8 XORed bytes follows at offsets
 * 8–23, and the 12-byte marker fills 24–35.
 */
package com.galrifen.library.encrypt.encryption;

import com.galrifen.base.utils.CommonUtils;
import com.galrifen.library.encrypt.EncryptIndex;
import com.galrifen.library.encrypt.decryption.XorCipher;

/**
 * 短头编码器
 */
public class ShortHeaderEncoder implements HeaderEncoder {

    @Override
    public byte[] encode(EncryptIndex index) {
        // 8 + md5 16 + 固定内容 12
        int totalLen = 36;
        byte[] data = new byte[totalLen];

        //version int
        System.arraycopy(CommonUtils.intToBytes(4), 0, data, 0, 4); //4

        //txtStart int
        System.arraycopy(CommonUtils.intToBytes(8), 0, data, 4, 4); //4
        //xor
        XorCipher.xorWithSingleByte(data, 0, 8);

        byte[] temp = new byte[8];
        System.arraycopy(data, 0, temp, 0, 8);
        byte[] md5 = CommonUtils.md5(temp);
        // On a null or wrong-length digest, offsets 8–23 stay zero.
        if (md5 != null && md5.length == 16) {
            //md5 16
            System.arraycopy(md5, 0, data, 8, md5.length);
        }
        //固定内容
        String thumFlag = "56d3fbd2a209";
        byte[] thumFlagBytes = thumFlag.getBytes();
        System.arraycopy(thumFlagBytes, 0, data, 24, 12);

        return data;
    }

}
