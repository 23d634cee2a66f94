/*
 * Suspending upload of one file by HTTP PUT, with up to three retries, whose result goes both to
 * the callback on the main thread and to the return value. For a zip file, its path and URL are
 * saved in preferences before sending and cleared only after a 200 response, so a remaining entry
 * marks a log upload that has not finished. When compression is allowed and the file exceeds 5 MB,
 * a cut copy in the cache directory is sent instead, then deleted after success or final failure.
 */
package com.galrifen.fb.custom.net

import com.didiglobal.booster.instrument.c
import com.galrifen.bs.CommonEnv
import com.galrifen.base.utils.IOUtils
import com.galrifen.fb.custom.utils.PreferenceHolder
import com.galrifen.network.okhttp.HttpManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.util.UUID
import java.util.concurrent.TimeUnit

private const val TAG = "custom_feedback"

suspend fun uploadFile(
    originFile: File,
    callback: (Boolean) -> Unit,
    urlPath: String,
    allowCompress: Boolean
): Boolean {
    // A missing file fails at once, with no preference write and no request.
    if (!originFile.exists()) {
        withContext(Dispatchers.Main) {
            callback.invoke(false)
        }
        return false
    }
    c.logDebug(TAG, "start upload file = ${originFile.absolutePath}")
    val path = originFile.absolutePath
    // 用来区分log有没有上传完。
    if (path.endsWith(".zip")) {
        PreferenceHolder.preferences
            ?.edit()
            ?.putString("log_path", originFile.absolutePath)
            ?.putString("log_url", urlPath)
            ?.apply()
    }
    // 5 * 1024 * 1024 = 5,242,880 bytes; files at or under this size, or any file when compression
    // is off, are sent unchanged.
    val compress = allowCompress && originFile.length() > 5 * 1024 * 1024
    val compressFile = if (compress) {
        // Text after the last dot of the path, or empty when there is none, becomes the temp
        // file's extension.
        val files = originFile.absolutePath.substringAfterLast(".", "")
        val temp = File(CommonEnv.getContext().cacheDir, UUID.randomUUID().toString() + "." + files)
        if (temp.createNewFile()) {
            val output = FileOutputStream(temp)
            val input = FileInputStream(originFile)
            val data = ByteArray(1024)
            var length = -1
            val valueLength = originFile.length()
            try {
                var read = 0
                // cut makes the marker and skip happen once; read is not advanced by the skip, so
                // every later chunk takes the write branch.
                var cut = false
                while (input.read(data).also { length = it } != -1) {
                    read += length
                    // 保留前4M和最后1M，中间用标记隔开
                    if (read > 4L * 1024 * 1024 && !cut) {
                        output.write("$==$".toByteArray())
                        // For a 10,485,760-byte file with full 1024-byte reads, the chunk ending
                        // at 4,195,328 is dropped for the marker and 5,241,856 bytes are skipped,
                        // so the output is the first 4,194,304 bytes, the marker, then the last
                        // 1,048,576.
                        input.skip(valueLength - 1L * 1024 * 1024 - read)
                        cut = true
                    } else {
                        output.write(data, 0, length)
                    }
                }
            } catch (e: Exception) {
                // A copy error is only logged; the partly written temp file is still the one
                // uploaded.
                e.printStackTrace()
            } finally {
                IOUtils.closeQuietly(output)
                IOUtils.closeQuietly(input)
            }
        }
        temp
    } else {
        originFile
    }
    val request = Request.Builder()
        .url(urlPath)
        .put(FileRequestBody(compressFile))
        .build()

    val builder = OkHttpClient
        .Builder()
        .connectTimeout(60, TimeUnit.SECONDS)
        .readTimeout(60, TimeUnit.SECONDS)
        .writeTimeout(300, TimeUnit.SECONDS)
    HttpManager.getInstance().applySsl(builder)
    val client = builder.build()

    var successful = false
    var response: Response? = null
    var code = -1
    //本次请求+重试3次共4次
    var retryCount = 0
    try {
        do {
            if (retryCount > 0) {
                // Waits 10 s before the first retry, 20 s before the second and 30 s before the
                // third.
                delay(retryCount * 10 * 1000L)
            }
            // Closes the previous attempt's response before it is replaced.
            response?.close()
            response = try {
                client.newCall(request).execute()
            } catch (e: IOException) {
                // A network failure counts as a failed attempt instead of ending the loop.
                null
            }
            // Only status 200 counts as success; any other code is retried.
            successful = response?.code() == 200
        } while (!successful && retryCount++ < 3)
        // code stays -1 in the log when the last attempt threw.
        code = response?.code() ?: -1
        if (response?.code() == 200) {
            //上传成功到时候删掉临时文件
            if (compress) {
                compressFile.delete()
            }
            if (originFile.absolutePath.endsWith(".zip")) {//避免上传的不是zip被删掉了
                PreferenceHolder.preferences
                    ?.edit()
                    ?.putString("log_path", null)
                    ?.putString("log_url", null)
                    ?.apply()
            }
            c.logDebug(TAG, "upload success -> file path = ${originFile.absolutePath}")
            withContext(Dispatchers.Main) {
                callback.invoke(true)
            }
            return true
        }
    } catch (e: IOException) {
        e.printStackTrace()
    } finally {
        response?.close()
    }
    //上传失败时删除临时文件
    c.logDebug(TAG, "upload fail code = $code  file path = ${originFile.absolutePath}")
    // Reached for a non-200 after all four attempts or an IOException from the block; the zip
    // preference entries are left in place here.
    withContext(Dispatchers.Main) {
        if (compress){
            compressFile.delete()
        }
        callback.invoke(false)
    }
    return false
}
