package com.elvino.file.transfer.protocol.thread;

import java.io.Closeable;

/**
 * 可关闭线程基类
 */
public abstract class CloseableThread extends Thread implements Closeable {
}
