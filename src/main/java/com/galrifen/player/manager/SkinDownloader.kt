/*
 * Downloads skin files over HTTP into a skin folder under the app's files directory, and keeps a
 * file only when its MD5 matches the expected value. The shared instance holds one OkHttp client
 * and the call in flight, and starting a download cancels the earlier one. The response body is
 * written to a .tmp file, hashed, then renamed to the final name taken from the URL's last path
 * segment. Checksum and write outcomes reach the listener through ListenerNotifier posted to
 * TaskExecutor, while network failures call the listener directly from OkHttp's callback.
 */
package com.galrifen.player.manager

import android.content.Context
import com.galrifen.bs.CommonEnv
import com.galrifen.bs.utils.concurrent.TaskExecutor
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.math.BigInteger
import java.security.MessageDigest
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

class SkinDownloader {
    val client = OkHttpClient()
    /**
     * Only the latest download is tracked, because download cancels this call before replacing it.
     */
    var currentCall: Call? = null

    companion object {
        private val instanceLazy by lazy { SkinDownloader() }
        fun getInstance() = instanceLazy

        fun getSkinFile(url: String): File {
            val dir = getSkinDir(CommonEnv.getContext())
            return File(dir, fileNameFromUrl(url))
        }

        fun getTempFile(url: String): File {
            val dir = getSkinDir(CommonEnv.getContext())
            return File(dir, "${fileNameFromUrl(url)}.tmp")
        }

        /**
         * Keeps everything after the last slash, so a/b/skin.zip gives skin.zip. With no slash,
         * lastIndexOf returns -1 and the whole string is kept.
         */
        fun fileNameFromUrl(url: String): String =
            url.substring(url.lastIndexOf("/") + 1)

        /**
         * Returns false when the file is missing, since fileMd5 then returns null, and also when
         * the hash differs from md5.
         */
        fun isSkinDownloaded(url: String, md5: String): Boolean {
            val file = getSkinFile(url)
            val fileMd5 = fileMd5(file)
            return file.exists() && (md5 == fileMd5)
        }

        fun getSkinDir(context: Context): File {
            val dir = File(context.filesDir, "skin")
            if (!dir.exists()) {
                dir.mkdirs()
            }
            return dir
        }

        /**
         * Hashes the file in 1024-byte chunks and returns the digest as lowercase hex from a
         * positive BigInteger. Returns null for a path that is not a regular file or on any read
         * error.
         */
        fun fileMd5(file: File): String? {
            if (!file.isFile) {
                return null
            }
            val digest: MessageDigest
            var len: Int
            try {
                val buffer = ByteArray(1024)
                digest = MessageDigest.getInstance("MD5")
                val input = FileInputStream(file)
                while (input.read(buffer, 0, 1024).also { len = it } != -1) {
                    digest.update(buffer, 0, len)
                }
                input.close()
            } catch (e: Exception) {
                e.printStackTrace()
                return null
            }
            val bigInt = BigInteger(1, digest.digest())
            return bigInt.toString(16)
        }
    }

    fun download(
        url: String,
        md5: String,
        listener: DownloadListener2
    ) {
        val request = Request.Builder()
            .url(url)
            .build()
        // After this cancel, OkHttp may report the earlier call through its onFailure, which calls
        // that download's listener.
        currentCall?.cancel()
        currentCall = client.newCall(request)
        currentCall!!.enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                listener.onFailure2()
            }

            override fun onResponse(call: Call, response: Response) {
                writeResponse(url, md5, listener, response)
            }
        })
    }

    /**
     * Streams the body into the temp file while reporting progress. Returns true only when the
     * checksum matched and the rename was attempted.
     */
    fun writeResponse(
        url: String,
        md5: String,
        listener: DownloadListener2?,
        response: Response
    ): Boolean {
        val buf = ByteArray(2048)
        var len = 0
        var ins: InputStream? = null
        var fos: FileOutputStream? = null
        var isWriteSuccess = false

        try {
            ins = response.body()!!.byteStream()
            val total: Long = response.body()!!.contentLength()
            val tempFile = getTempFile(url)
            fos = FileOutputStream(tempFile)
            var progress = 0L
            while (ins.read(buf).also { len = it } != -1) {
                fos.write(buf, 0, len)
                progress += len
                // contentLength is -1 when unknown, so progress is reported only for a known
                // length. For example, 512 of 2048 bytes gives 25.
                if (total > 0) {
                    listener?.onProgress(((1.0f * progress / total) * 100).toInt())
                }
            }
            // Only keep the download when its checksum matches the expected one
            if (md5 == fileMd5(tempFile)) {
                tempFile.renameTo(getSkinFile(url))
                fos.flush()
                isWriteSuccess = true
                TaskExecutor.execute(2, ListenerNotifier(ListenerNotifier.SUCCESS, listener))
            } else {
                TaskExecutor.execute(2, ListenerNotifier(ListenerNotifier.FAIL, listener))
            }
            return isWriteSuccess
        } catch (e: Exception) {
            TaskExecutor.execute(2, ListenerNotifier(ListenerNotifier.ERROR, listener))
            return isWriteSuccess
        } finally {
            try {
                ins?.close()
            } catch (e: IOException) {
            }
            try {
                fos?.close()
            } catch (e: IOException) {
            }
        }
    }

    /**
     * Runnable that maps a result kind onto one listener call. Any kind other than the three
     * constants throws.
     */
    class ListenerNotifier(private val kind: Int, private val listener: DownloadListener2?) : Runnable {
        companion object {
            const val SUCCESS = 0
            const val FAIL = 1
            const val ERROR = 2
        }

        override fun run() {
            when(kind) {
                ListenerNotifier.SUCCESS -> listener?.onSuccess()
                ListenerNotifier.FAIL -> listener?.onFailure2()
                ListenerNotifier.ERROR -> listener?.onFailure2()
                else -> throw NullPointerException()
            }
        }
    }

    interface DownloadListener2 {
        fun onSuccess()
        fun onFailure2()
        fun onProgress(progress:Int)
    }
}
