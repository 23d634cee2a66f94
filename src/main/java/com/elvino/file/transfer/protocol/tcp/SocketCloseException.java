package com.elvino.file.transfer.protocol.tcp;

/**
 * 表示套接字已关闭的特殊异常
 */
public final class SocketCloseException extends Exception {
}
