package com.galrifen.player.utils

import com.galrifen.bs.AppGlobals
import com.galrifen.extfile.ExtFileHelper
import java.io.File

/** The storage root a path lies on: the external root (SD card) holding it, else the primary storage. */
object StoragePathHelper {
    fun getRootPath(path: String?): String =
        path?.let { ExtFileHelper.getRootPathFor(File(it), AppGlobals.context) } ?: ExtFileHelper.externalStoragePath()
}
