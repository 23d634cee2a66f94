package com.galrifen.dl.exception

import java.io.IOException

/** Base of the download SDK's errors; [describe] names what failed (a file, a url) for the exception report. */
open class DownloadException : IOException {
    constructor(message: String?) : super(message)
    constructor(cause: Throwable?) : super(cause)
    constructor(message: String?, cause: Throwable?) : super(message, cause)

    open fun describe(): String = ""
}
