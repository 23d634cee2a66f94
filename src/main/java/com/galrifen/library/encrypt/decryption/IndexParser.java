package com.galrifen.library.encrypt.decryption;

import com.galrifen.library.encrypt.EncryptIndex;
import com.galrifen.library.encrypt.EncryptMarker;
import com.galrifen.library.encrypt.EncryptedStream;

import java.io.InputStream;

/**
 * 解析加密索引
 */
public interface IndexParser extends EncryptMarker {

    /**
     * 解析流
     *
     * @param stream 流
     * @return 加密索引
     * @throws Exception ex
     */
    EncryptIndex parseStream(InputStream stream) throws Exception;

    /**
     * 解析随机访问文件
     *
     * @param seekableFile 文件
     * @return 加密索引
     * @throws Exception ex
     */
    EncryptIndex parseFile(EncryptedStream seekableFile) throws Exception;
}
