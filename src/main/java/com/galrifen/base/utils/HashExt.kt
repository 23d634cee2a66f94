package com.galrifen.base.utils

import java.io.File

fun md5Hex(data: ByteArray): String = CommonUtils.md5(data).joinToString("") { "%02x".format(it) }

fun hashString(data: ByteArray) = md5Hex(data)

fun md5OfPath(path: String) = CommonUtils.md5OfFile(File(path))

fun toJson(obj: Any?): String = GsonUtils.toJson(obj)
