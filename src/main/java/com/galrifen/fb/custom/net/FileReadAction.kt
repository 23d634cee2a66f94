/*
 * Wraps a single read into the buffer. It stores the byte count, or -1 at end of stream, in the
 * shared IntRef and also returns it.
 */
package com.galrifen.fb.custom.net

import java.io.FileInputStream
import kotlin.jvm.internal.Ref

/**
 * Action for reading file into byte array.
 */
internal class FileReadAction(private val readResult: Ref.IntRef, private val stream: FileInputStream, private val buffer: ByteArray) : () -> Int {
    override fun invoke(): Int {
        readResult.element = stream.read(buffer)
        return readResult.element
    }
}
