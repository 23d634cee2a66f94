/*
 * Function object that deletes the given file on any result, then forwards that result to the
 * optional callback.
 */
package com.galrifen.fb.custom.net

import java.io.File

/**
 * tip:只删源文件，压缩临时文件在消耗后会自己删掉
 * */
class DeleteFileCallback(private val file: File,
                         private val callback: ((Boolean) -> Unit)?): (Boolean)->Unit{
    override fun invoke(result: Boolean) {
        file.delete()
        callback?.invoke(result)
    }
}
