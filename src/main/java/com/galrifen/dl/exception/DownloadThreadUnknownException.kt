/*
 * Records the url and file of a failure, and describe() reports both.
 */
package com.galrifen.dl.exception

import java.io.File

class DownloadThreadUnknownException(
    val url: String,
    val file: File,
    message: String,
    cause: Throwable
) : DownloadException(message, cause) {

    override fun describe(): String {
        return "url=$url,file=$file"
    }
}
