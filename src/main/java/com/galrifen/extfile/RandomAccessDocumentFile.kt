/*
 * Reads and seeks a file through a descriptor opened by the content resolver on the file's
 * document entry. open() resolves the entry, opens a descriptor in the given mode, records the
 * length and resets position to zero; read and seek then call Os on that descriptor. On errno
 * failures, read and seek close the descriptor and reopen it, and read also restores the saved
 * position before retrying. Reads and seeks in every instance run under one lock in the companion
 * object, which document writes elsewhere also take.
 */
package com.galrifen.extfile

import android.content.Context
import android.os.Build
import android.system.ErrnoException
import android.system.Os
import android.system.OsConstants
import androidx.annotation.RequiresApi
import java.io.Closeable
import java.io.File
import java.io.FileDescriptor
import java.io.IOException

@RequiresApi(Build.VERSION_CODES.LOLLIPOP)
class RandomAccessDocumentFile(private val context: Context, val file: File, private val mode: String) : Closeable {

    /**
     * Kept by this class rather than queried from the descriptor: read adds the bytes read, seek
     * sets it and open resets it to zero.
     */
    var position: Long = 0

    var fileDescriptor: FileDescriptor? = null
    /**
     * Taken from the document entry when open() runs, so it reflects the size at that moment.
     */
    var fileLength: Long = 0

    /**
     * With closeSilently true, close errors and a missing descriptor are ignored. Otherwise errno
     * failures become IOException and a missing descriptor throws. The field is cleared whenever a
     * descriptor existed.
     */
    fun closeDescriptor(closeSilently: Boolean) {
        if (fileDescriptor != null) {
            try {
                Os.close(fileDescriptor)
            } catch (e: Exception) {
                if (!closeSilently) {
                    when (e) {
                        is ErrnoException -> throw IOException(e)
                        else -> throw e
                    }
                }
            } finally {
                fileDescriptor = null
            }
        } else if (!closeSilently) {
            throw IOException("not open!!!")
        }
    }

    fun open(): Boolean {
        // If no document entry is found, the failure is logged and open returns false without
        // touching the current descriptor.
        val documentFile = ExtFileHelper
            .getDocumentDir(file, context, false)
            ?: ExtFileHelper
                .getDocumentDir(file, context, false)
            ?: run {
                LogDispatcher.warn(
                    "RandomAccessDocumentFileApi21",
                    "DocumentsUtils getDocumentFile return null, file:${file.absolutePath}"
                )
                return false
            }
        val uri = documentFile.uri
        val pfd = context.contentResolver.openFileDescriptor(
            uri,
            mode
        )
        fileLength = documentFile.length()
        // Position restarts at zero, so callers that reopen must seek back themselves, as read
        // does.
        position = 0
        fileDescriptor = pfd!!.fileDescriptor
        return true
    }

    fun seek(newPosition: Long) {
        if (fileDescriptor == null) {
            throw IOException("not open!!!")
        }
        synchronized(lock) {
            var count = 0
            var exception: ErrnoException? = null
            // Always seeks five times; a failure reopens the descriptor before the next attempt
            while (count++ < 5) {
                try {
                    Os.lseek(fileDescriptor, newPosition, OsConstants.SEEK_SET)
                    // A later success clears an earlier failure, so only the outcome of the fifth
                    // attempt decides whether an exception is thrown.
                    exception = null
                } catch (e: ErrnoException) {
                    closeDescriptor(true)
                    // The reopened descriptor is used by the next loop pass.
                    open()
                    exception = e
                }
            }
            exception?.let {
                throw IOException(it.message, it)
            } ?: run {
                position = newPosition
            }
        }
    }

    override fun close() {
        if (fileDescriptor != null) closeDescriptor(false)
    }

    /**
     * Returns the count from Os.read, which is zero at end of file; position advances by that
     * count.
     */
    fun read(buffer: ByteArray, byteOffset: Int, byteCount: Int): Int {
        if (fileDescriptor == null) {
            throw IOException("not open!!!")
        }
        var count = 0
        synchronized(lock) {
            try {
                count = Os.read(fileDescriptor, buffer, byteOffset, byteCount)
            } catch (e: Exception) {
                when (e) {
                    is ErrnoException, is IOException -> {
                        // Saved before reopening because open() resets position to zero. A saved
                        // position of zero needs no seek, since reopening already leaves it there.
                        val savedPosition = position
                        closeDescriptor(true)
                        open()
                        if (savedPosition > 0) {
                            // The lock is reentrant, so seek can take it again while read already
                            // holds it.
                            seek(savedPosition)
                        }
                        try {
                            count = Os.read(fileDescriptor, buffer, byteOffset, byteCount)
                        } catch (e: ErrnoException) {
                            throw IOException(e)
                        }
                    }
                    else -> throw e
                }
            }
        }
        position += count
        return count
    }

    companion object {
        /**
         * Shared by all instances and by the document writes in RandomAccessFileCompat, so
         * descriptor reads, seeks and writes never overlap across files.
         */
        val lock = Object()
    }
}
