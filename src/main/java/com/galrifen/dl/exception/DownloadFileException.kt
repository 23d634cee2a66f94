/*
 * Carries the file that a download failure relates to, plus a numeric code that stays 0 unless the
 * message-and-code constructor is used. describe() reports only the file.
 */
package com.galrifen.dl.exception

import java.io.File

class DownloadFileException : DownloadException {

    val file: File
    var code: Int = 0

    constructor(file: File, message: String) : super(message) {
        this.file = file
    }

    constructor(file: File, message: String, code: Int) : super(message) {
        this.file = file
        this.code = code
    }

    constructor(file: File, message: String, cause: Throwable) : super(message, cause) {
        this.file = file
    }

    constructor(file: File, cause: Throwable) : super(cause) {
        this.file = file
    }

    override fun describe(): String {
        return "$file"
    }

}
