/*
 * Builds the version-3 file header from an EncryptIndex: 48 bytes of fixed-width fields, a
 * key:value string, a 4-byte header size, a 16-byte MD5 and a 12-byte trailing marker. The bytes
 * from the first field after the version int through the end of the string are reversed and then
 * key-XORed. Next, everything up to and including the size field is XORed with a single byte. Only
 * after that is the MD5 taken, so it covers the transformed bytes.
 */
package com.galrifen.library.encrypt.encryption;

import com.galrifen.base.utils.CommonUtils;
import com.galrifen.library.encrypt.EncryptIndex;
import com.galrifen.library.encrypt.decryption.XorCipher;

/**
 * 全文件头编码器
 * 编码规则：版本3
 */
public class FullHeaderEncoder implements HeaderEncoder {

    @Override
    public byte[] encode(EncryptIndex index) {
        StringBuilder stringBuilder = new StringBuilder();
        // Each text field is appended only when its isNullOrEmpty check is false, together with
        // its short key; every key but vmt is preceded by ';', so mime "video/mp4" and id "42"
        // give "vmt:video/mp4;vi:42".
        if (!com.didiglobal.booster.instrument.c.isNullOrEmpty(index.getVideoMimeType())) {
            stringBuilder.append("vmt:").append(index.getVideoMimeType());
        }
        if (!com.didiglobal.booster.instrument.c.isNullOrEmpty(index.getAppVersion())) {
            stringBuilder.append(";").append("av:").append(index.getAppVersion());
        }
        if (!com.didiglobal.booster.instrument.c.isNullOrEmpty(index.getAppChannel())) {
            stringBuilder.append(";").append("ac:").append(index.getAppChannel());
        }
        if (!com.didiglobal.booster.instrument.c.isNullOrEmpty(index.getAppName())) {
            stringBuilder.append(";").append("an:").append(index.getAppName());
        }
        if (!com.didiglobal.booster.instrument.c.isNullOrEmpty(index.getVideoSource())) {
            stringBuilder.append(";").append("vs:").append(index.getVideoSource());
        }
        if (!com.didiglobal.booster.instrument.c.isNullOrEmpty(index.getVideoId())) {
            stringBuilder.append(";").append("vi:").append(index.getVideoId());
        }
        if (!com.didiglobal.booster.instrument.c.isNullOrEmpty(index.getEncryptTime())) {
            stringBuilder.append(";").append("et:").append(index.getEncryptTime());
        }
        String encryptStr = stringBuilder.toString();
        // getBytes() uses the platform default charset; x in the size comments is this byte
        // length, not the char count.
        byte[] strBytes = encryptStr.getBytes();
        // 48 + x + 头大小 4 + md5 16 + 固定内容 12
        int totalLen = 80 + strBytes.length;
        int index_begin = 0; //index: [0,size]
        // For a 20-byte string, totalLen is 100: fields occupy 0–47, the string 48–67, the header
        // size 68–71 (holding 72), the MD5 72–87 and the marker 88–99.
        byte[] data = new byte[totalLen];
        //version int
        System.arraycopy(CommonUtils.intToBytes(3), 0, data, 0, 4); //4
        //videoDuration int
        System.arraycopy(CommonUtils.intToBytes(index.getVideoDuration()), 0, data, 4, 4); //4
        //audioDuration int
        System.arraycopy(CommonUtils.intToBytes(index.getAudioDuration()), 0, data, 8, 4); //4
        //videoWidth int
        System.arraycopy(CommonUtils.intToBytes(index.getVideoWidth()), 0, data, 12, 4); //4
        //videoHeight int
        System.arraycopy(CommonUtils.intToBytes(index.getVideoHeight()), 0, data, 16, 4); //4
        //videoDegree int
        System.arraycopy(CommonUtils.intToBytes(index.getVideoDegree()), 0, data, 20, 4); //4
        //encryptVideoLen int
        System.arraycopy(CommonUtils.intToBytes(index.getEncryptVideoLen()), 0, data, 24, 4); //4
        //videoLen long
        System.arraycopy(CommonUtils.longToBytes(index.getVideoLen()), 0, data, 28, 8); //8
        //audioAddLen int
        System.arraycopy(CommonUtils.intToBytes(index.getAudioAddLen()), 0, data, 36, 4); //4
        //thumbnailAddLen int
        System.arraycopy(CommonUtils.intToBytes(index.getThumbnailAddLen()), 0, data, 40, 4); //4
        //encryptStrLen int
        System.arraycopy(CommonUtils.intToBytes(strBytes.length), 0, data, 44, 4); //4
        index_begin = 44 + 4; //index: [48,size]
        //encryptStr
        if (strBytes.length > 0) {
            System.arraycopy(strBytes, 0, data, index_begin, strBytes.length); //x
            index_begin += strBytes.length;
        }

        // 从第4字节开始反转并异或可变部分
        CommonUtils.reverseBytes(data, 4, strBytes.length + 44);
        // 44 + x equals the number of bytes from offset 4 to the end of the string; starting at
        // offset 4 keeps the version int out of the reverse and the key XOR.
        XorCipher.xorWithKey(data, 4, strBytes.length + 44);

        //头大小
        System.arraycopy(CommonUtils.intToBytes(index_begin + 4), 0, data, index_begin, 4);
        index_begin += 4;
        // Covers offset 0 to the end of the size field, version included: 72 bytes for a 20-byte
        // string.
        XorCipher.xorWithSingleByte(data, 0, index_begin);

        byte[] temp = new byte[index_begin];
        System.arraycopy(data, 0, temp, 0, index_begin);
        byte[] md5 = CommonUtils.md5(temp);
        // On a null or wrong-length digest the 16-byte slot stays zero, but the offset still
        // advances so the marker lands at the end.
        if (md5 != null && md5.length == 16) {
            //md5 16
            System.arraycopy(md5, 0, data, index_begin, md5.length);
        }
        index_begin += 16;
        //固定内容
        String thumFlag = "56d3fbd2a209";
        byte[] thumFlagBytes = thumFlag.getBytes();
        System.arraycopy(thumFlagBytes, 0, data, index_begin, thumFlagBytes.length);

        return data;
    }

}
