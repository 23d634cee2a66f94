/*
 * Looks at an encrypted media file and returns the parser that matches its markers, or null when
 * none matches. For a seekable file it first checks whether the leading ftyp atom ends in a
 * twelve-byte tag with a type byte just before it, then falls back to the twelve-byte tag at the
 * very end of the file. For a plain stream it does the same checks in one forward pass, skipping
 * instead of seeking, and ends by reading the last 524 bytes: a 512-byte footer followed by the
 * tag. Each constructor sets only one source, and the seekable file is checked first.
 */
package com.galrifen.library.encrypt.decryption;

import com.galrifen.base.utils.CommonUtils;
import com.galrifen.library.encrypt.EncryptMarker;
import com.galrifen.library.encrypt.EncryptedStream;
import com.galrifen.library.encrypt.log.LogUtil;
import com.redefine.stringprog.ext.StringExt;

import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.channels.FileChannel;

public class IndexReader {
    public static final String TAG = "h";

    public InputStream stream;
    public EncryptedStream seekableFile;

    public IndexReader(InputStream stream) {
        this.stream = stream;
    }

    public IndexReader(EncryptedStream file) {
        this.seekableFile = file;
    }

    public EncryptMarker parse() throws Exception {
        if (null != seekableFile) {
            long size = seekableFile.length();
            // 文件太小则没有加密索引
            if (size >= 16) {
                // No seek comes before these reads, so the file must be at offset 0 for the atom
                // size and type to be read correctly.
                byte[] lenBytes = new byte[4];
                int atomLen = 0; // atom长度
                seekableFile.read(lenBytes);
                atomLen = CommonUtils.readIntFromBytes(lenBytes); // atom长度
                seekableFile.read(lenBytes);
                int atom = CommonUtils.readIntFromBytes(lenBytes);
                long readSize = 12;
                // 1718909296 即 "ftyp" 的整数值
                if (atom == 1718909296) {
                    // For example, atomLen 300 gives skipLen 288, so the twelve bytes at 288 to
                    // 299 are compared with the tag.
                    int skipLen = atomLen - 12; // ftyp末尾12字节的起始位置
                    String playerVedio = null;
                    if (skipLen > 8) {
                        byte[] bytes = new byte[12];
                        seekableFile.seek(skipLen);
                        seekableFile.read(bytes);
                        playerVedio = CommonUtils.bytesToUtf8(bytes, 0, 12);
                    }
                    // native加密
                    if ("we31to41get0".equals(playerVedio)) {
                        // 自定义的ftyp的标志
                        seekableFile.seek(skipLen - 1);
                        byte[] typeByte = new byte[1];
                        seekableFile.read(typeByte);
                        // The byte just before the tag selects the scheme. Type 4 keeps the index
                        // inside the atom, and NativeIndexParser reads it from the file itself,
                        // which is why it gets a null header.
                        int cloudType = typeByte[0] & 0xff;
                        EncryptMarker parser;
                        if (cloudType == 4) {
                            parser = new NativeIndexParser(null);
                        } else {
                            // 不支持的类型
                            parser = new ErrorIndexProvider(cloudType > 4 ? -2 : cloudType);
                        }
                        // An ErrorIndexProvider built for another type is dropped here, and the
                        // code falls through to the tail-tag checks below.
                        if (parser instanceof NativeIndexParser) {
                            return parser;
                        }
                    }
                    seekableFile.seek(size - readSize);
                    byte[] atomBytes = new byte[12];
                    seekableFile.read(atomBytes);
                    String atmVal = CommonUtils.bytesToUtf8(atomBytes, 0, 12);
                    // This tag means a 512-byte footer sits just before the tag. The file must be
                    // longer than 524 bytes for both to fit.
                    if ("56d3fbd2a209".equals(atmVal)) {
                        IndexParserFactory factory = new IndexParserFactory();
                        long totalSzie = seekableFile.length();
                        byte[] actPlain;
                        if (totalSzie > 512 + 12) {
                            seekableFile.seek(totalSzie - 512 - readSize);
                            byte[] bayBytes = new byte[512];
                            int hasRead = 0;
                            int tempReaded = 0;
                            // Reads until the buffer is full or read reports end of file, because
                            // a single read may return fewer bytes than asked for.
                            while (hasRead != bayBytes.length && (tempReaded = seekableFile.read(bayBytes, hasRead, bayBytes.length - hasRead)) >= 0) {
                                hasRead += tempReaded;
                            }
                            // The file is passed along so readFooter can read again a region
                            // longer than the 512-byte buffer.
                            actPlain = factory.readFooter(bayBytes, seekableFile);
                        } else {
                            actPlain = null;
                        }
                        // When the file is too small, actPlain is null and the factory's version
                        // is still 0, so createParser returns null.
                        return factory.createParser(actPlain);
                    }
                    if (StringExt.decode("OFNP!FODSZQU").equals(atmVal)) {
                        // No footer bytes are given here; the parser reads the index from the file
                        // in parseFile.
                        return new TailIndexParser();
                    }
                }
            }
            // 找不到ftyp或cloud的atom标记
        } else if (null != stream) {
            // Only a FileInputStream exposes a size, through its channel, so only it can skip to
            // the tail. Any other stream is read as it is and must already be 524 bytes before its
            // end.
            if (stream instanceof FileInputStream) {
                FileChannel channel = ((FileInputStream) stream).getChannel();
                long fileSize = null != channel ? channel.size() : 0;
                if (fileSize <= 524) {
                    return null;
                }
                byte[] lenBytes = new byte[8];
                stream.read(lenBytes);
                int atomLen = CommonUtils.readIntFromBytes(lenBytes); // atom长度
                final int MP4_HEADER_MIN_SIZE = 272;
                // skipLen counts the bytes between the 8-byte atom header and the atom's last 272
                // bytes. For example, atomLen 400 gives 120, and 8 + 120 + 272 = 400.
                int skipLen = atomLen - MP4_HEADER_MIN_SIZE - 8;
                String ftyp = CommonUtils.bytesToUtf8(lenBytes, 4, 4);
                if ("ftyp".equals(ftyp) && skipLen > 0) {
                    // skip may move less than asked; a short skip would misalign every later read,
                    // so the method returns null.
                    long hasSKip = stream.skip(skipLen);
                    if (hasSKip != skipLen) {
                        return null;
                    }
                    byte[] headByte = new byte[MP4_HEADER_MIN_SIZE];
                    int headRead = 0;
                    int tempHeadRead = 0;
                    while (headRead != headByte.length && (tempHeadRead = stream.read(headByte, headRead, headByte.length - headRead)) >= 0) {
                        headRead += tempHeadRead;
                    }
                    byte[] bytes = new byte[12];
                    // The last 12 of the 272 bytes hold the tag. The first 260 become the header
                    // handed to NativeIndexParser, and index 259 is the type byte.
                    System.arraycopy(headByte, MP4_HEADER_MIN_SIZE - 12, bytes, 0, 12);
                    String playerVedio = CommonUtils.bytesToUtf8(bytes, 0, 12);
                    byte[] tempByte = new byte[MP4_HEADER_MIN_SIZE - 12];
                    System.arraycopy(headByte, 0, tempByte, 0, MP4_HEADER_MIN_SIZE - 12);
                    if ("we31to41get0".equals(playerVedio)) {
                        // 自定义的ftyp的标志
                        int cloudType = tempByte[MP4_HEADER_MIN_SIZE - 13] & 0xff;
                        EncryptMarker marker;
                        if (cloudType == 4) {
                            marker = new NativeIndexParser(tempByte);
                        } else {
                            // 不支持的类型
                            marker = new ErrorIndexProvider(cloudType > 4 ? -2 : cloudType);
                        }
                        // 存在标志
                        if (marker instanceof NativeIndexParser) {
                            return marker;
                        }
                    }
                }
                // 没有ftyp的话只跳过已读的8个字节，定位到尾部524字节
                long newSkip = fileSize - ("ftyp".equals(ftyp) && skipLen > 0 ? (long) atomLen : 8) - 512 - 12;
                long hasSKip = stream.skip(newSkip);
                if (hasSKip != newSkip) {
                    LogUtil.logError(TAG, "skipLen=" + newSkip + "--hasSkip=" + hasSKip);
                    return null;
                }
            }
            byte[] tailBytes = new byte[524];
            int hasRead = 0;
            int tempReaded = 0;
            while (hasRead != tailBytes.length && (tempReaded = stream.read(tailBytes, hasRead, tailBytes.length - hasRead)) >= 0) {
                hasRead += tempReaded;
            }
            if (hasRead == tailBytes.length) {
                byte[] lastBytes = new byte[12];
                // Bytes 512 to 523 are the tag and bytes 0 to 511 are the footer.
                System.arraycopy(tailBytes, 512, lastBytes, 0, 12);
                String cloudKey = CommonUtils.bytesToUtf8(lastBytes, 0, 12);

                byte[] footerByte = new byte[512];
                System.arraycopy(tailBytes, 0, footerByte, 0, 512);
                if (StringExt.decode("OFNP!FODSZQU").equals(cloudKey)) {
                    return new TailIndexParser(footerByte);
                } else if ("56d3fbd2a209".equals(cloudKey)) {
                    IndexParserFactory parserFactory = new IndexParserFactory();
                    // With no file to read again, readFooter returns null when the region is
                    // longer than the footer can hold.
                    byte[] plainText = parserFactory.readFooter(footerByte, null);
                    return parserFactory.createParser(plainText);
                }
                return null;
            } else {
                LogUtil.logError(TAG, "tailData.length=" + tailBytes.length + "--hasRead=" + hasRead);
                return null;
            }
        }
        // Reached when the file is shorter than 16 bytes, carries no known tag, or both sources
        // are null.
        return null;
    }
}
