package com.galrifen.base.utils

import java.io.File

/** A scoped entry is a content Uri string, not a file path. */
fun isScoped(path: String?): Boolean = CommonUtils.isContentUri(path)

/** A plain file path that exists, read through the file system and MediaStore rather than a Uri. */
fun File.isUseMediaStore(): Boolean = !CommonUtils.isContentUri(path) && exists()
