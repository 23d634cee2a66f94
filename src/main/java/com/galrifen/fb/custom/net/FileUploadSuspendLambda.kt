package com.galrifen.fb.custom.net

import com.galrifen.fb.custom.network.UploadApiHolder
import com.galrifen.fb.custom.network.UploadService
import com.galrifen.nw.publish.RetrofitClient
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Coroutine body of the upload: asks the server for a put URL for the file,
 * then uploads the file to it on the IO dispatcher. Failures report `false` on the handler.
 */
internal fun FileUploader.uploadTask(callback: (Boolean) -> Unit, file: File): suspend CoroutineScope.() -> Unit = {
    val params = buildCheckParams()
    try {
        val host = uploadParams.host
        // The service is built once with the first host seen. Later host values reuse it.
        if (UploadApiHolder.uploadApi == null) {
            UploadApiHolder.uploadApi = RetrofitClient(host).create(UploadService::class.java)
        }
        val response = UploadApiHolder.uploadApi!!.checkUpload(uploadParams.upLoadFileApi, params).execute()
        if (response.isSuccessful && response.body() != null && response.body()!!.isSuccess) {
            val urlPut = response.body()?.data?.url_put
            if (urlPut.isNullOrEmpty()) {
                // Posting through handler runs the callback on the handler's thread.
                handler.post { callback(false) }
            } else {
                // The file upload runs on the IO dispatcher.
                withContext(Dispatchers.IO) {
                    putFile(file, callback, urlPut, uploadFlag)
                }
            }
        } else {
            handler.post { callback(false) }
        }
    } catch (e: Exception) {
        // Any exception, whether from check or upload, reports false.
        handler.post { callback(false) }
        e.printStackTrace()
    }
}
