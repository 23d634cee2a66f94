/*
 * Gives random access to a file through java.io.RandomAccessFile when it opens, and otherwise
 * through RandomAccessDocumentFile for files under the external root. Construction creates missing
 * parent directories and then opens the file. Each later call uses randomAccessFile if it is set,
 * else documentAccess, else throws. This class's position follows seeks, reads and writes, and
 * document writes take the same shared lock as document reads and seeks.
 */
package com.galrifen.extfile

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.system.ErrnoException
import android.system.Os
import com.galrifen.base.utils.CommonUtils
import java.io.Closeable
import java.io.File
import java.io.FileDescriptor
import java.io.IOException
import java.io.RandomAccessFile

class RandomAccessFileCompat(private val context: Context, private val file: File, private val mode: String) : Closeable {

    /**
     * Set when the plain open succeeds; while non-null, it takes precedence over documentAccess in
     * every operation.
     */
    private var randomAccessFile: RandomAccessFile? = null

    private var documentAccess: RandomAccessDocumentFile? = null

    private var position: Long = 0

    private val tag = "RandomAccessFileCompat"

    init {
        val parent = file.parentFile
        if (parent != null && !parent.exists()) {
            CommonUtils.mkdirsCompat(parent, context)
        }
        // One retry is allowed; a failure that survives the retry propagates out of the
        // constructor.
        open(true)
    }

    @SuppressLint("NewApi")
    fun getFileDescriptor(): FileDescriptor {
        return randomAccessFile?.let {
            it.fd
        } ?: documentAccess?.let {
            it.fileDescriptor ?: throw IOException("not open!!!")
        } ?: throw IOException("RandomAccessFileCompat error, randomAccessFile is null")
    }

    @SuppressLint("NewApi")
    @Throws(IOException::class)
    fun length(): Long {
        return randomAccessFile?.let {
            it.length()
        } ?: documentAccess?.let {
            if (it.fileDescriptor == null) {
                throw IOException("not open!!!")
            } else {
                // The length recorded when the document was opened, not a fresh query of the
                // descriptor.
                it.fileLength
            }
        } ?: throw IOException("RandomAccessFileCompat error, randomAccessFile is null")
    }

    /**
     * Tries RandomAccessFile first. After a failure with canReTry, it calls itself once with false
     * and returns early, so the nested call decides the result. Example: open(true) fails, the
     * document open succeeds, then open(false) fails the plain open again, reopens the document,
     * sees success and leaves randomAccessFile null with documentAccess in use.
     */
    fun open(canReTry: Boolean) {
        randomAccessFile = try {
            RandomAccessFile(file, mode)
        } catch (e: Exception) {
            LogDispatcher.warn(tag, "openRandomAccessFile error, file:${file.absolutePath} $e")
            var success = false
            try {
                // Fall back to document file access when the plain file cannot be opened
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && ExtFileHelper.isUnderExternalRoot(file, context)) {
                    // Any earlier document access is closed before it is replaced, so the retry
                    // does not leave two descriptors open.
                    documentAccess?.close()
                    documentAccess = RandomAccessDocumentFile(context, file, mode)
                    success = documentAccess!!.open()
                }
            } catch (e: Exception) {
                LogDispatcher.warn(
                    tag,
                    "try to openRandomAccessDocumentFile error, file:${file.absolutePath}, $e"
                )
                success = false
            }
            if (canReTry) {
                open(false)
                return
            } else if (!success) {
                // Reached only when the document fallback was not possible or failed, rethrowing
                // the plain open's exception.
                throw e
            }
            null
        }
    }

    override fun close() {
        // Only one backend is closed: the plain file if it is set, otherwise the document access.
        randomAccessFile?.let {
            try {
                it.close()
            } catch (e: Exception) {
                throw e
            }
        } ?: documentAccess?.let {
            try {
                it.close()
            } catch (e: Exception) {
                throw e
            }
        }
    }

    @SuppressLint("NewApi")
    @Throws(IOException::class)
    fun seek(newPosition: Long) {
        // Each backend's seek returns Unit, so the elvis chain falls through only when a field is
        // null.
        randomAccessFile?.run {
            seek(newPosition)
        } ?: documentAccess?.run {
            seek(newPosition)
        } ?: throw IOException("RandomAccessFileCompat error, randomAccessFile is null")
        position = newPosition
    }

    @SuppressLint("NewApi")
    fun write(buffer: ByteArray, byteOffset: Int, byteCount: Int) {
        randomAccessFile?.run {
            write(buffer, byteOffset, byteCount)
        } ?: documentAccess?.run {
            if (fileDescriptor == null) {
                throw IOException("not open!!!")
            } else {
                // Takes the same lock as document reads and seeks, so a write does not interleave
                // with their reopen and seek.
                synchronized(RandomAccessDocumentFile.lock) {
                    var writeCount = 0
                    // Example: failures on attempts one and two and success on attempt three give
                    // three Os.write calls; a fifth failure throws instead of looping.
                    do {
                        writeCount++
                        // -101 marks a failed attempt after the descriptor has been reopened
                        val ret = try {
                            Os.write(fileDescriptor, buffer, byteOffset, byteCount)
                        } catch (e: Exception) {
                            when (e) {
                                is ErrnoException, is IOException -> {
                                    LogDispatcher.warn(
                                        "RandomAccessDocumentFileApi21",
                                        "write sdcard error!! current write count = $writeCount, " +
                                            "error = $e, file:${file.absolutePath}"
                                    )

                                    if (writeCount >= 5) {
                                        throw IOException(e)
                                    }

                                    // Inside this run block, position is the document access's own
                                    // field, which open() resets, so it is saved first.
                                    val savedPosition = position
                                    closeDescriptor(true)
                                    open()
                                    if (savedPosition > 0) {
                                        seek(savedPosition)
                                    }
                                    -101
                                }
                                else -> throw e
                            }
                        }
                    } while (ret == -101)
                }
                // Advances the document access's position; the statement after the elvis chain
                // advances this class's position.
                position += byteCount
            }
        } ?: throw IOException("RandomAccessFileCompat error, randomAccessFile is null")
        // Runs for either backend, since a missing backend has already thrown.
        position += byteCount
    }

    @SuppressLint("NewApi")
    @Throws(IOException::class)
    fun read(buffer: ByteArray, byteOffset: Int, byteCount: Int): Int {
        // A plain read returns -1 at end of file and a document read returns 0, so only positive
        // counts advance position.
        return (randomAccessFile?.run {
            read(buffer, byteOffset, byteCount)
        } ?: documentAccess?.run {
            read(buffer, byteOffset, byteCount)
        } ?: throw IOException("RandomAccessFileCompat error, randomAccessFile is null")).apply {
            if (this > 0) {
                position += this
            }
        }
    }
}
