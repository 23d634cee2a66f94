/*
 * Helpers for download files: quiet closing, MIME type resolution and guessing, human-readable
 * byte sizes, filename guessing from HTTP metadata, and picking a non-colliding local filename.
 * resolveMimeType falls back to guessMimeType only for the generic octet-stream type.
 */
package com.galrifen.download

import android.webkit.MimeTypeMap
import android.webkit.URLUtil
import java.io.Closeable
import java.io.File
import java.io.IOException
import java.net.URLConnection
import java.util.Locale
import kotlin.math.ln
import kotlin.math.pow

val SUBTITLE_EXTENSIONS = arrayOf(
    "srt", "sub", "ssa", "ass", "sbv", "smi", "sami", "ttml", "vtt"
)

internal fun Closeable?.closeQuietly() {
    try {
        this?.close()
    } catch (ignore: IOException) {
    }
}

internal fun resolveMimeType(fileName: String, mimeType: String): String {
    return if (mimeType == "application/octet-stream") {
        guessMimeType(fileName)
    } else {
        mimeType
    }
}

internal fun Long.formatFileSize(useSi: Boolean): String {
    val unit = if (useSi) 1000f else 1024f
    val byte = this.toFloat()
    // Values below one unit, negatives included, are printed as a plain byte count, such as "512
    // B".
    if (byte < unit) {
        return toString() + " B"
    }
    // The exponent selects the prefix. For 1536 in binary mode, ln(1536)/ln(1024) ≈ 1.06 gives exp
    // 1, prefix "Ki" and the result "1.5 KiB"; in SI mode, "1.5 kB".
    val exp = (ln(byte) / ln(unit)).toInt()

    val ci = "kMGTPE"[exp - 1]
    val pre = (if (useSi) ci.toString() else ci.uppercaseChar().toString()) + (if (useSi) "" else "i")

    return String.format(
        Locale.ENGLISH,
        "%.1f %sB",
        byte / unit.pow(exp.toFloat()),
        pre
    )
}

internal fun guessMimeType(fileName: String): String {
    // 去掉.tmp和.xdl后缀，按原文件名猜测类型
    val name = fileName.replace(".tmp", "").replace(".xdl", "")
    val ext = URLConnection.guessContentTypeFromName(name)
    if (!ext.isNullOrEmpty()) {
        return ext
    }

    val type = MimeTypeMap.getFileExtensionFromUrl(name)
    // Subtitle extensions are matched exactly against the lowercase list and mapped to
    // "text/<ext>".
    if (SUBTITLE_EXTENSIONS.contains(type)) {
        return "text/$type"
    }


    return "application/octet-stream"
}

internal fun guessFileName(
    url: String?,
    contentDisposition: String?,
    mimeType: String?
): String? {
    if ((url.isNullOrEmpty()) && (contentDisposition.isNullOrEmpty()) && (mimeType.isNullOrEmpty())) {
        return null
    }

    // When the header carries "filename=", the first attempt passes no MIME type, and the call
    // with mimeType is used only if that yields nothing.
    var filename = if (contentDisposition?.contains("filename=") == true) {
        URLUtil.guessFileName(url, contentDisposition, null)
    } else {
        null
    }

    // 没有从contentDisposition得到文件名
    if (filename.isNullOrEmpty()) {
        filename = URLUtil.guessFileName(url, contentDisposition, mimeType)
    }

    return filename
}

fun generateUniqueFileName(parentDir: String, filename: String): String {
    var filenameWithSuf: String
    var suffix: String
    var cnt = 0
    // Path separators, wildcard characters, quotes, angle brackets, whitespace and "#" become "_",
    // so "my video.mp4" becomes "my_video.mp4".
    var filenameWithoutSuf = filename.replace(Regex("[/\\\\:*?|\"<>\\s#]"), "_")
    // The split is at the last dot and the suffix keeps that dot. A name like ".bashrc" gets an
    // empty base.
    if (filenameWithoutSuf.contains(".")) {
        val i = filenameWithoutSuf.lastIndexOf(".")
        val a = filenameWithoutSuf.substring(0, i)
        val b = filenameWithoutSuf.substring(i)
        filenameWithoutSuf = a
        suffix = b
    } else {
        suffix = ""
    }

    val fileNameMaxLen = 60
    // Only the base is capped at 60 characters; the extension and any "(n)" counter are added
    // afterwards.
    if (filenameWithoutSuf.length > fileNameMaxLen) {
        filenameWithoutSuf = filenameWithoutSuf.substring(0, fileNameMaxLen)
    }

    // The counter tries "name.ext", then "name(1).ext", "name(2).ext" and so on. A candidate is
    // skipped if either it or its ".xdl" sibling already exists.
    do {
        val suffixStr = filenameWithoutSuf.let {
            if (cnt == 0) {
                it
            } else {
                "$it($cnt)"
            }
        }
        filenameWithSuf = suffixStr + suffix
        val file = File(parentDir, filenameWithSuf)
        val f2 = File(parentDir, "${filenameWithSuf}.xdl")
        cnt++
    } while (file.exists() || f2.exists())

    return filenameWithSuf
}
