package com.galrifen.pl.base.utils

import android.webkit.MimeTypeMap
import java.util.Locale

/** MIME types from file names, as Android's MimeTypeMap knows their extensions. */
object MimeTypeUtils {
    /** The MIME type of [path]'s extension; "" when the extension is missing or unknown. */
    @JvmStatic
    fun getMimeType(path: String?): String {
        val ext = path?.substringAfterLast('/')?.substringAfterLast('.', "")?.lowercase(Locale.ENGLISH).orEmpty()
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext) ?: ""
    }
}

fun String.getMimeType(): String? = MimeTypeUtils.getMimeType(this)
