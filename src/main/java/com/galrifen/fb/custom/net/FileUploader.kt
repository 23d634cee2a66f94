package com.galrifen.fb.custom.net

import android.os.Handler
import android.os.Looper
import com.galrifen.fb.custom.pojo.UploadParams
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import java.io.File
import java.util.UUID

/**
 * Uploads one local file: asks the server for a put URL under a new file name, then puts the file
 * there. The callback gets the result on the main thread.
 */
class FileUploader(val filePath: String, val uploadParams: UploadParams) {
    val handler = Handler(Looper.getMainLooper())

    /** Passed to uploadFile as allowCompress: large files are cut to their first 4 MiB and last 1 MiB. */
    var uploadFlag = false

    private val fileName = UUID.randomUUID().toString() + "." + filePath.substringAfterLast('.', "dat")

    fun buildCheckParams() = fileName

    fun buildUploadPath() = fileName

    suspend fun putFile(file: File, callback: (Boolean) -> Unit, urlPut: String, allowCompress: Boolean) =
        uploadFile(file, callback, urlPut, allowCompress)

    fun uploadLog(callback: (Boolean) -> Unit) {
        GlobalScope.launch(block = uploadTask(callback, File(filePath)))
    }
}
