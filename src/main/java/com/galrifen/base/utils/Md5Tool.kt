package com.galrifen.base.utils

import android.content.Context
import java.io.File

object Md5Tool {

    @JvmStatic
    fun getMd5String(data: ByteArray) = md5Hex(data)

    @JvmStatic
    fun mkdirsCompat(dir: File, context: Context) = CommonUtils.mkdirsCompat(dir, context)
}
