/*
 * Gives the index bytes at the end of the ftyp atom to the native EngineTool.pauseJni call, which
 * fills a new EncryptIndex. For a stream, those bytes were captured earlier by IndexReader and
 * passed to the constructor. For any other source, parseObject reads the atom header again and
 * fetches the last 272 bytes of the atom itself. Both interface methods hand their argument to
 * parseObject and wrap any failure in an IOException.
 */
package com.galrifen.library.encrypt.decryption;

import com.euler.engine.EngineTool;
import com.galrifen.base.utils.CommonUtils;
import com.galrifen.library.encrypt.EncryptIndex;
import com.galrifen.library.encrypt.EncryptedStream;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

/**
 * 解析 Native 加密的索引
 */
public class NativeIndexParser extends IntParser implements IndexParser {
    /**
     * Holds the bytes captured from a stream; it is null when the parser was created for a
     * seekable file.
     */
    public final byte[] header;

    public NativeIndexParser(byte[] datas) {
        header = datas;
    }

    @Override
    public EncryptIndex parseStream(InputStream stream) throws Exception {
        try {
            return parseObject(stream);
        } catch (Exception ex) {
            throw new IOException(ex);
        }
    }

    @Override
    public EncryptIndex parseFile(EncryptedStream f) throws Exception {
        try {
            return parseObject(f);
        } catch (Exception ex) {
            throw new IOException(ex);
        }
    }

    public final EncryptIndex parseObject(Object fo) throws IOException {
        if (null == fo) {
            return null;
        }
        byte[] buffer = null;
        // A stream is never read here; only the captured header is used, so a stream-built parser
        // with a null header returns null.
        if (fo instanceof InputStream) {
            buffer = header;
        } else {
            byte[] lenBytes = new byte[8];
            // readInto seeks to offset 0 first, so this works wherever the source was positioned.
            if (readInto(fo, lenBytes, 0, 8)) {
                int atomLen = 0; // atom长度
                atomLen = CommonUtils.readIntFromBytes(lenBytes); // atom长度
                if (!"ftyp".equals(CommonUtils.bytesToUtf8(lenBytes, 4, 4))) {
                    return null;
                }
                // For example, atomLen 400 gives 128, so bytes 128 to 399 are read.
                int skipLen = atomLen - 272; // ftyp末尾272字节的起始位置
                buffer = new byte[272];
                if (!readInto(fo, buffer, skipLen, 272)) {
                    return null;
                }
            } else {
                return null;
            }
        }
        if (null == buffer) {
            // 找不到ftyp或cloud的atom标记
            return null;
        }
        EncryptIndex enIndex = new EncryptIndex();
        // pauseJni writes the decoded fields into enIndex, and the object is returned without any
        // check on what was filled.
        EngineTool.pauseJni(buffer,enIndex);
        return enIndex;
    }

    /**
     * Seeks to an absolute position and makes one read call. It returns true for the three
     * supported types whatever count that read returns, and false for any other type, which makes
     * parseObject return null.
     */
    public final boolean readInto(Object fo, final byte[] buffer, int startPos, int size) throws IOException {
        if (fo instanceof RandomAccessFile) {
            RandomAccessFile raf = (RandomAccessFile) fo;
            raf.seek(startPos);
            raf.read(buffer, 0, size);
            return true;
        } else if (fo instanceof FileInputStream) {
            FileInputStream fis = (FileInputStream) fo;
            fis.getChannel().position(startPos);
            fis.read(buffer,0,size);
            return true;
        } else if (fo instanceof EncryptedStream) {
            final EncryptedStream seekFile = (EncryptedStream) fo;
            seekFile.seek(startPos);
            seekFile.read(buffer, 0, size);
            return true;
        }
        return false;
    }
}
