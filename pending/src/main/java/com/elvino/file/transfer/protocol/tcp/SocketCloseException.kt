/*
 * Message-less exception raised when a connection ends or a reply cannot be read.
 */
package com.elvino.file.transfer.protocol.tcp

class SocketCloseException : Exception()
