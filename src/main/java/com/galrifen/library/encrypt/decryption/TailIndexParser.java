/*
 * Parses the index for files that end with the tail tag. In these files the index region sits
 * directly before the twelve-byte tag, and the region's last four bytes are its own length.
 * parseStream works on the 512-byte footer captured by IndexReader, while parseFile seeks within
 * the file. Both find the region from that trailing length and pass it to parseBytes. parseBytes
 * reads the same fixed fields as the plain layout, but with no leading version and no reserved
 * gap, then the semicolon-separated metadata.
 */
package com.galrifen.library.encrypt.decryption;

import com.galrifen.base.utils.CommonUtils;
import com.galrifen.library.encrypt.EncryptIndex;
import com.galrifen.library.encrypt.EncryptedStream;
import com.galrifen.library.encrypt.log.LogUtil;

import java.io.InputStream;

public class TailIndexParser extends IntParser implements IndexParser {
    /**
     * This is null when the no-argument constructor was used, and parseStream then returns null.
     */
    public byte[] data;
    public final String tag = TailIndexParser.class.getSimpleName();

    public TailIndexParser(byte[] tailData) {
        this.data = tailData;
    }

    public TailIndexParser() {}

    @Override
    public EncryptIndex parseStream(InputStream stream) {
        // The stream argument is ignored; only the captured footer is used, and it must be at
        // least 512 bytes long.
        if (null == this.data || this.data.length < 512) {
            return null;
        }
        int plainDataStartPos = this.data.length - 4;
        byte[] plainDataLenByte = CommonUtils.copyRange(this.data, plainDataStartPos, 4);
        final int dataLen = CommonUtils.readInt(plainDataLenByte);
        final String tag = this.tag;
        // The region starts dataLen bytes before the end of the footer. For example, a 512-byte
        // footer with dataLen 120 starts at 392 and ends at 511, including the length field.
        plainDataStartPos -= (dataLen - 4);
        // Rejects a negative length, a start before the footer, or a region past its end, so
        // copyRange never goes out of bounds.
        if (dataLen < 0 || plainDataStartPos < 0 || plainDataStartPos + dataLen > this.data.length) {
            LogUtil.logError(tag, "over size=" + dataLen + "--offset=" + plainDataStartPos);
            return null;
        }
        byte[] dataBytes = CommonUtils.copyRange(this.data, plainDataStartPos, dataLen);
        return this.parseBytes(dataBytes);
    }

    @Override
    public EncryptIndex parseFile(EncryptedStream seekableFile) throws Exception {
        long start = seekableFile.length();
        byte[] dataLenBytes = new byte[4];
        // The length field takes the four bytes just before the twelve-byte tag, 16 bytes from the
        // end of the file.
        seekableFile.seek(start - 12 - 4);
        seekableFile.read(dataLenBytes);
        final int datalen = CommonUtils.readInt(dataLenBytes);
        // Rejects a negative length, or one longer than everything before the tag, before it is
        // used to size an array.
        if (datalen < 0 || start - 12 < datalen) {
            return null;
        }
        byte[] dataBytes = new byte[datalen];
        // The region ends just before the tag, so, as in parseStream, it ends with the length
        // field.
        seekableFile.seek(start - datalen - 12);
        int hasRead = 0;
        int tempRead = 0;
        // Stops at end of file, leaving any bytes it did not fill as zero.
        while (hasRead != dataBytes.length && (tempRead = seekableFile.read(dataBytes, hasRead, dataBytes.length - hasRead)) >= 0) {
            hasRead += tempRead;
        }
        return parseBytes(dataBytes);
    }

    public final EncryptIndex parseBytes(byte[] dataBytes) {
        if (null == dataBytes) {
            return null;
        }
        final EncryptIndex index = new EncryptIndex();
        ByteReader dis = new ByteReader(dataBytes);
        try {
            // This layout has no version field: the encrypted video length is at 0, the eight-byte
            // video length at 4, and seven ints follow up to the rotation at 36. The encrypt
            // version comes only from an "ev" metadata pair.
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

            // The metadata length sits at offset 40 and the string starts at 44. A zero or
            // negative length skips the metadata.
            int metaDataLen = dis.readInt();
            if (metaDataLen > 0) {
                String metaData = dis.readString(metaDataLen);
                index.setMetaData(metaData);
                String splitLabel = ";";
                String[] metaSplits = metaData.split(splitLabel);
                for (String meta : metaSplits) {
                    String[] metaValueLabel = {":"};
                    String[] mimeTypeSplits = meta.split(metaValueLabel[0]);
                    if (2 == mimeTypeSplits.length) {
                        // The longer "videoMimeType" key is accepted alongside "vmt". The continue
                        // statements only skip the remaining comparisons.
                        if ("videoMimeType".equals(mimeTypeSplits[0])) {
                            index.setVideoMimeType(mimeTypeSplits[1]);
                            continue;
                        } else if ("vmt".equals(mimeTypeSplits[0])) {
                            index.setVideoMimeType(mimeTypeSplits[1]);
                            continue;
                        } else if ("ev".equals(mimeTypeSplits[0])) {
                            // 加密版本version
                            int ev = parseIntOrDefault(mimeTypeSplits[1], 0);
                            index.setEncryptVersion(ev);
                            continue;
                        } else if ("av".equals(mimeTypeSplits[0])) {
                            // app版本编码
                            index.setAppVersion(mimeTypeSplits[1]);
                            continue;
                        } else if ("ac".equals(mimeTypeSplits[0])) {
                            // app渠道
                            index.setAppChannel(mimeTypeSplits[1]);
                            continue;
                        } else if ("an".equals(mimeTypeSplits[0])) {
                            // app名称
                            index.setAppName(mimeTypeSplits[1]);
                            continue;
                        }else if("vs".equals(mimeTypeSplits[0])){
                            // 视频来源
                            index.setVideoSource(mimeTypeSplits[1]);
                            continue;
                        }else if("vi".equals(mimeTypeSplits[0])){
                            // 视频id
                            index.setVideoId(mimeTypeSplits[1]);
                            continue;
                        }else if("et".equals(mimeTypeSplits[0])){
                            // 视频加密时间
                            index.setEncryptTime(mimeTypeSplits[1]);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // A truncated region or a bad metadata length ends here with null.
            LogUtil.logError(tag,"error="+e.toString());
            return null;
        }
        return index;
    }
}
