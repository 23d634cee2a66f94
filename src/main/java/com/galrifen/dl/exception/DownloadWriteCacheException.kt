/*
 * Wraps a cause with an optional file; describe() prints the file, or null when it is absent.
 */
package com.galrifen.dl.exception

import java.io.File

class DownloadWriteCacheException(val file: File?, cause: Throwable) : DownloadException(cause) {
    override fun describe(): String {
        return "$file"
    }
}
