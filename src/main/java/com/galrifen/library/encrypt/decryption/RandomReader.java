package com.galrifen.library.encrypt.decryption;

import java.io.IOException;

public interface RandomReader {
    /**
     *
     * @param fileName 文件名字
     */
    void open(String fileName) throws IOException;

    /**
     * 当前读取的位置
     *
     * @param position 位置
     * @return 位置
     */
    long seek(long position) throws IOException;

    /**
     * 读取
     *
     * @param buffer 字节数组
     * @param offset 起始位置
     * @param length 读取长度
     * @return 读取长度
     * @throws IOException ex
     */
    int read(byte[] buffer, int offset, int length) throws IOException;

    /**
     * 长度
     *
     * @return 长度
     */
    long available();

    /**
     * 关闭
     *
     * @throws IOException ex
     */
    void close() throws IOException;
}
