/*
 * Decodes a version-3 index region from IndexParserFactory. parseBytes XORs the bytes between the
 * four-byte version and the trailing four-byte length with the eight-byte key, runs reverseBytes
 * over that same span, and then reads the fields in an order different from the plain layout. Both
 * interface methods ignore their argument and parse the array given to the constructor. The
 * decoding changes that array in place, so after a parse it no longer holds the bytes the factory
 * passed in.
 */
package com.galrifen.library.encrypt.decryption;

import com.galrifen.base.utils.CommonUtils;
import com.galrifen.library.encrypt.EncryptIndex;
import com.galrifen.library.encrypt.EncryptedStream;
import com.galrifen.library.encrypt.log.LogUtil;

import java.io.IOException;
import java.io.InputStream;

/**
 * 解析 Xor 加密的索引
 */
public class XorIndexParser extends IntParser implements IndexParser {

    public static final String TAG = "k";

    // 加密索引数据
    public final byte[] data;

    public XorIndexParser(byte[] encryptData) {
        this.data = encryptData;
    }

    /**
     * 解析流
     *
     * @param stream 流
     * @return 加密索引
     * @throws Exception ex
     */
    @Override
    public EncryptIndex parseStream(InputStream stream) throws Exception {
        try {
            return parseBytes(this.data);
        } catch (Exception ex) {
            throw new IOException(ex);
        }
    }

    /**
     * 解析随机访问文件
     *
     * @param f 随机访问文件
     * @return 加密索引
     * @throws Exception ex
     */
    @Override
    public EncryptIndex parseFile(EncryptedStream f) throws Exception {
        try {
            return parseBytes(this.data);
        } catch (Exception ex) {
            throw new IOException(ex);
        }
    }

    /**
     * 解析byte[]
     * @param data 解密数据数组
     * @return 加密索引
     */
    public final EncryptIndex parseBytes(byte[] data) {
        if (null == data) {
            return null;
        }

        //纯文本解密
        int encryptlen = data.length - 4 - 4;
        XorCipher.xorWithKey(data, 4, encryptlen);
        //纯文本解密后，顺序倒置
        CommonUtils.reverseBytes(data, 4, data.length - 4 - 4);

        final EncryptIndex indexobj = new EncryptIndex();
        ByteReader dis = new ByteReader(data);

        //开始解析，顺序要和生成保持一致
        try {
            // 加密版本version
            indexobj.setEncryptVersion(dis.readInt());
            // 视频时长
            indexobj.setVideoDuration(dis.readInt());
            int audioDurtion = dis.readInt();
            // 音频时长
            indexobj.setAudioDuration(audioDurtion);
            int videoWidth = dis.readInt();
            // 视频宽度
            indexobj.setVideoWidth(videoWidth);
            int videoHeight = dis.readInt();
            // 视频高度
            indexobj.setVideoHeight(videoHeight);
            int temp = dis.readInt();
            // 旋转角度
            indexobj.setVideoDegree(temp);
            indexobj.setEncryptVideoLen(dis.readInt());
            long videoLen = dis.readLong();
            // 视频长度
            indexobj.setVideoLen(videoLen);
            // 音频
            indexobj.setAudioAddLen(dis.readInt());
            // 缩略图
            indexobj.setThumbnailAddLen(dis.readInt());

            // The audio and thumbnail lengths take offsets 36 and 40, so the metadata length is at
            // 44 and the string starts at 48.
            int lenmetaStr = dis.readInt();
            if (lenmetaStr > 0) {
                String metaStr = dis.readString(lenmetaStr);
                // 元数据
                indexobj.setMetaData(metaStr);
                String split = ";";
                String[] metaArray = metaStr.split(split);
                for (String mataStr : metaArray) {
                    String split2 = ":";
                    // Pairs whose value contains a colon split into more than two parts and are
                    // skipped. An "ev" pair replaces the version read at offset 0.
                    String[] metaChild = mataStr.split(split2);
                    if (2 == metaChild.length) {
                        if ("vmt".equals(metaChild[0])) {
                            indexobj.setVideoMimeType(metaChild[1]);
                        } else if ("ev".equals(metaChild[0])) {
                            int encryptVersion = parseIntOrDefault(metaChild[1], 0);
                            // 加密版本version
                            indexobj.setEncryptVersion(encryptVersion);
                        } else if ("av".equals(metaChild[0])) {
                            // app版本编码
                            indexobj.setAppVersion(metaChild[1]);
                        } else if ("ac".equals(metaChild[0])) {
                            // app渠道
                            indexobj.setAppChannel(metaChild[1]);
                        } else if ("an".equals(metaChild[0])) {
                            // app名称
                            indexobj.setAppName(metaChild[1]);
                        } else if ("vs".equals(metaChild[0])) {
                            // 视频来源
                            indexobj.setVideoSource(metaChild[1]);
                        } else if ("vi".equals(metaChild[0])) {
                            // 视频id
                            indexobj.setVideoId(metaChild[1]);
                        } else if ("et".equals(metaChild[0])) {
                            // 视频加密时间
                            indexobj.setEncryptTime(metaChild[1]);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any read past the end of the decoded array ends here with null.
            LogUtil.logError(TAG, "error=" + e.toString());
            return null;
        }
        return indexobj;
    }
}
