package com.galrifen.pl.base

import android.content.Context

object StorageUtils {
    /** The app's own folder on the shared storage (its internal files folder when there is none). */
    @JvmStatic
    fun getAppPath(context: Context): String =
        (context.getExternalFilesDir(null) ?: context.filesDir).absolutePath
}
