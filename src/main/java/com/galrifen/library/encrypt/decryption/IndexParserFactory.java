/*
 * Checks and unpacks the 512-byte footer that sits just before a file's twelve-byte trailing tag,
 * then picks the parser for the version found inside it. readFooter must run first, because it
 * sets the version field as a side effect and createParser switches on that field. A factory whose
 * readFooter was never called keeps version 0, and createParser then returns null. Inside the
 * footer, a four-byte length sits at offset 492 and a 16-byte MD5 digest sits at offset 496.
 */
package com.galrifen.library.encrypt.decryption;

import com.galrifen.base.utils.CommonUtils;
import com.galrifen.library.encrypt.EncryptedStream;
import com.galrifen.library.encrypt.log.LogUtil;

import java.io.IOException;

public class IndexParserFactory {
    public static final String TAG = "m";

    // 加密版本
    public int version;

    /**
     * 解析索引数据
     *
     * @param cryptData        加密索引数据
     * @param seekableFileOrUn 可随机读取文件
     * @return 解密后的索引数据，失败时为null
     * @throws IOException io exp
     */
    public final byte[] readFooter(byte[] cryptData, EncryptedStream seekableFileOrUn) throws IOException {
        // The digest is copied from the original 512-byte buffer before any re-read, so it is
        // still valid if cryptData is replaced further down.
        final int DIGEST_LEN = 16;
        byte[] digestByte = CommonUtils.copyRange(cryptData, 496, DIGEST_LEN);

        int INDEX_MARK_LEN_POS = 492;
        final int len = 4;
        byte[] totallen = CommonUtils.copyRange(cryptData, INDEX_MARK_LEN_POS, len);

        // 这个索引总的长度，用于完整性校验
        XorCipher.xorWithSingleByte(totallen, 0, totallen.length);
        int totalmLen = CommonUtils.readInt(totallen);
        // A footer can hold at most 512 bytes, so a larger length is treated as corrupt and thrown
        // instead of being used to size a copy.
        if (totalmLen > 512) {
            throw new IOException("parse mDataLen error=" + totalmLen);
        }
        // The region is totalmLen bytes long and ends at offset 496, so it includes the length
        // field itself. For example, totalmLen 100 gives offset 396, and bytes 396 to 495 are
        // hashed.
        int offset = INDEX_MARK_LEN_POS - (totalmLen - len);
        // The offset goes negative only when totalmLen is above 496, meaning the region starts
        // before the buffer. Only a seekable file can then read it again; the stream path passes
        // null and gets null.
        if (offset < 0) {
            LogUtil.logError(TAG, "over size=" + totalmLen + "--offset=" + offset);
            if (null == seekableFileOrUn) {
                return null;
            }
            // 如果 512个字节没读全，那就需要去再拿一段下了
            byte[] reads = new byte[totalmLen + 16];
            // Reads totalmLen plus 16 bytes that end 12 bytes before the end of the file, which
            // covers the region and the digest. The region then starts at index 0 of the new
            // buffer.
            seekableFileOrUn.seek(seekableFileOrUn.length() - reads.length - 12L);
            seekableFileOrUn.read(reads);
            cryptData = reads;
            offset = 0;
        }

        byte[] ret = CommonUtils.copyRange(cryptData, offset, totalmLen);
        byte[] digestObj = CommonUtils.md5(ret);
        boolean b = false;
        // The check passes only when the two digests are both 16 bytes long and match byte for
        // byte; any difference leaves b false.
        if (null != digestByte && null != digestObj && digestByte.length == 16 && digestByte.length == digestObj.length) {
            b = true;
            for (int i1 = 0; i1 < digestByte.length; i1++) {
                if (digestByte[i1] != digestObj[i1]) {
                    b = false;
                    break;
                }
            }
        }
        // A version of -1 tells createParser to return an ErrorIndexProvider instead of a real
        // parser.
        if (!b) {
            LogUtil.logError(TAG, "MD5 verify fail...");
            version = -1;
        } else {
            XorCipher.xorWithSingleByte(ret, 0, ret.length);
            int end = 4;
            byte[] temp = new byte[end];
            // 加密版本（4字节）
            System.arraycopy(ret, (0), temp, 0, end);
            // After XOR decoding, the first four bytes of the region hold the version.
            // Non-positive versions return null with that value still in version; versions 1 to 4
            // return the decoded region.
            int realmDateLen = CommonUtils.readInt(temp);
            version = realmDateLen;
            if (realmDateLen <= 0) {
                return null;
            }
            if (realmDateLen <= 4) {
                return ret;
            }
            // Versions above 4 are stored as -2 and produce null here, so createParser reports
            // them as unsupported.
            version = -2;
        }
        return null;
    }

    // 解密的明文索引
    public final IndexParser createParser(byte[] plainText) {
        // Codes -1 and -2 give an ErrorIndexProvider that carries the code. Version 2 gives the
        // plain layout parser and version 3 the XOR-scrambled one. Any other value gives null,
        // including 0, 1 and 4.
        switch (version) {
            case -1:
            case -2:
                return new ErrorIndexProvider(version);
            case 2:
                return new PlainIndexParser(plainText);
            case 3:
                return new XorIndexParser(plainText);
            default:
                return null;
        }
    }

}
