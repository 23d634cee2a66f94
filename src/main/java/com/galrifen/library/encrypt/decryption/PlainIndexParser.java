/*
 * Decodes a version-2 index region that IndexParserFactory has already checked and XOR-decoded. It
 * reads fixed big-endian fields through ByteReader, then a length-prefixed metadata string of
 * key:value pairs separated by semicolons. Both interface methods ignore their argument and parse
 * the array given to the constructor. Any parse failure is logged and turned into null instead of
 * being thrown.
 */
package com.galrifen.library.encrypt.decryption;

import com.galrifen.library.encrypt.EncryptIndex;
import com.galrifen.library.encrypt.EncryptedStream;
import com.galrifen.library.encrypt.log.LogUtil;

import java.io.IOException;
import java.io.InputStream;

public class PlainIndexParser extends IntParser implements IndexParser {
    public static final String TAG = "j";

    // 加密索引明文数据
    public byte[] data;

    public PlainIndexParser(byte[] plainData) {
        this.data = plainData;
    }

    @Override
    public EncryptIndex parseStream(InputStream stream) throws Exception {
        try {
            return parseBytes(this.data);
        } catch (Exception ex) {
            throw new IOException(ex);
        }
    }

    @Override
    public EncryptIndex parseFile(EncryptedStream file) throws Exception {
        try {
            return parseBytes(this.data);
        } catch (Exception ex) {
            throw new IOException(ex);
        }
    }

    public final EncryptIndex parseBytes(byte[] plainData) {
        if (null == plainData) {
            return null;
        }
        final EncryptIndex index = new EncryptIndex();
        ByteReader dis = new ByteReader(plainData);

        //开始解析，顺序要和生成保持一致
        try {
            // 加密版本version
            index.setEncryptVersion(dis.readInt());

            // The fixed fields run from offset 0 to 43: the version, the encrypted video length at
            // 4, an eight-byte video length at 8, then seven ints ending with the rotation at 40.
            index.setEncryptVideoLen(dis.readInt());
            index.setVideoLen(dis.readLong());
            // 音频
            index.setAudioAddLen(dis.readInt());
            // 缩略图
            index.setThumbnailAddLen(dis.readInt());
            // 视频时长
            index.setVideoDuration(dis.readInt());
            // 音频时长
            index.setAudioDuration(dis.readInt());

            index.setVideoWidth(dis.readInt());
            index.setVideoHeight(dis.readInt());
            index.setVideoDegree(dis.readInt());

            // 跳过32字节
            int tempinct = 32;
            // Skips 32 bytes from offset 44 to 76, but only when the result stays within the
            // array. Otherwise pos does not move and the next read throws or reads at 44.
            int pos = dis.pos + tempinct;
            if (pos >= 0 && pos <= dis.limit) {
                dis.pos = pos;
            }
            int metaDataLen = dis.readInt();
            // The metadata string starts at offset 80. A zero or negative length leaves the
            // metadata unset, and only the fixed fields are returned.
            if (metaDataLen > 0) {
                String metaData = dis.readString(metaDataLen);
                index.setMetaData(metaData);
                String splitLabel = ";";
                // Both splits take regular expressions. A pair whose value contains a colon splits
                // into more than two parts and is ignored. For example, "vmt:video/mp4;ev:3" sets
                // the mime type and replaces the version read at offset 0 with 3.
                String[] metaSplits = metaData.split(splitLabel);
                for (String meta : metaSplits) {
                    String[] metaValueLabel = {":"};
                    String[] mimeTypeSplits = meta.split(metaValueLabel[0]);
                    if (2 == mimeTypeSplits.length) {
                        if ("vmt".equals(mimeTypeSplits[0])) {
                            index.setVideoMimeType(mimeTypeSplits[1]);
                        } else if ("ev".equals(mimeTypeSplits[0])) {
                            // 加密版本version
                            int ev = parseIntOrDefault(mimeTypeSplits[1], 0);
                            index.setEncryptVersion(ev);
                        } else if ("av".equals(mimeTypeSplits[0])) {
                            // app版本编码
                            index.setAppVersion(mimeTypeSplits[1]);
                        } else if ("ac".equals(mimeTypeSplits[0])) {
                            // app渠道
                            index.setAppChannel(mimeTypeSplits[1]);
                        } else if ("an".equals(mimeTypeSplits[0])) {
                            // app名称
                            index.setAppName(mimeTypeSplits[1]);
                        } else if ("vs".equals(mimeTypeSplits[0])) {
                            // 视频来源
                            index.setVideoSource(mimeTypeSplits[1]);
                        } else if ("vi".equals(mimeTypeSplits[0])) {
                            // 视频id
                            index.setVideoId(mimeTypeSplits[1]);
                        } else if ("et".equals(mimeTypeSplits[0])) {
                            // 视频加密时间
                            index.setEncryptTime(mimeTypeSplits[1]);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // A truncated array or a metadata length past the end lands here, so the caller sees
            // null instead of a partly filled index.
            LogUtil.logError(TAG, "error=" + e.toString());
            return null;
        }
        return index;
    }
}
