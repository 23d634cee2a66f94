/*
 * Provides helpers for libtorrent error codes and for opening a torrent source given as a content
 * URI, a file URI or a plain path.
 */
package com.galrifen.dl.bt

import android.net.Uri
import android.os.ParcelFileDescriptor
import androidx.core.util.Pair
import com.galrifen.bs.CommonEnv
import org.libtorrent4j.ErrorCode
import java.io.FileInputStream
import java.io.FileNotFoundException

object TorrentFileUtils {
    // error code and message pairs that are treated as ignorable
    private val ignoredErrors = arrayOf(
        Pair.create(11, "Try again"),
        Pair.create(22, "Invalid argument"),
    )

    fun describeError(libtorrentException: ErrorCode) : String {
        return "${libtorrentException.message()}, code ${libtorrentException.value()}"
    }

    fun isIgnorableError(error: ErrorCode) : Boolean {
        // A code that is not an error counts as ignorable. Otherwise both the code and the
        // message, compared ignoring case, must match one listed pair.
        if (!error.isError()) {
            return true
        }
        ignoredErrors.forEach { pair ->
            error.let {
                if (it.value() == pair.first && pair.second.equals(it.message(), true)) {
                    return true
                }
            }
        }
        return false
    }

    @Throws(FileNotFoundException::class)
    fun openTorrentStream(torrentPath: String) : FileInputStream? {
        return if (torrentPath.startsWith("content://")) {
            CommonEnv.getContext().contentResolver.openFileDescriptor(Uri.parse(torrentPath), "r")?.let {
                // Closing the returned stream also closes the descriptor.
                ParcelFileDescriptor.AutoCloseInputStream(it)
            }
        } else {
            val path = if (torrentPath.startsWith("file://")) Uri.parse(torrentPath).path else torrentPath
            // A file URI without a path, or an empty string, gives null rather than an exception.
            if (path != null && path.isNotEmpty()) {
                FileInputStream(path)
            } else {
                null
            }
        }

    }
}
