/*
 * Exception type that carries only a message and is constructed with a SimpleUrl.
 */
package com.galrifen.dl.simple

class FileRenameException(message: String, simpleUrl: SimpleUrl): Exception(message)
