/*
 * Resolves torrent files for HTTP URLs and magnet links, caching each in the app cache directory
 * as name.torrent. The name is the info hash when the text contains "btih:", and otherwise the MD5
 * of the whole URI. Because of this, fetchTorrentFromUrl, fetchTorrentFromMagnet and
 * getCachedTorrent all find the same file for the same input. A cached file is returned as is.
 * Otherwise the content is streamed to disk, and a failed write deletes the partial file before
 * the error is rethrown.
 */
package com.galrifen.dl.bt

import android.util.Base64
import android.util.Base64InputStream
import com.galrifen.bs.CommonEnv
import com.galrifen.base.utils.Md5Tool
import com.galrifen.dl.stream.HttpRangeDataSource
import java.io.File
import java.io.RandomAccessFile

fun fetchTorrentFromUrl(url: String): File? {
    // Only text starting with "http" is fetched here; magnet links go through
    // fetchTorrentFromMagnet.
    if (!url.startsWith("http")) {
        return null
    }
    val infoHash = getInfoHash(url)
    val md5 = infoHash ?: System.currentTimeMillis().toString()
    val cacheDir = CommonEnv.getContext().cacheDir.apply {
        if (!exists()) {
            Md5Tool.mkdirsCompat(this, CommonEnv.getContext())
        }
    }
    val file = torrentCacheFile(cacheDir, md5) ?: return null
    if (file.exists()) {
        return file
    }
    // Opened before the try, so an open failure throws before any file is created.
    val httpDataSource = HttpRangeDataSource(md5, url, 0L, -1L, null).apply {
        open()
    }
    try {
        RandomAccessFile(file, "rw").use { raf ->
            val buffer = ByteArray(16 * 1024)
            while (true) {
                val bytesRead = httpDataSource.read(buffer, 0, buffer.size)
                if (bytesRead == -1) {
                    break
                }
                raf.write(buffer, 0, bytesRead)
            }
        }
    } catch (e: Throwable) {
        file.delete()
        throw e
    } finally {
        httpDataSource.close()
    }
    return file
}

fun fetchTorrentFromMagnet(magnetUri: String): File? {
    // A "btih:" with nothing after it gives an empty hash and no lookup.
    val infoHash = getInfoHash(magnetUri).takeIf { !it.isNullOrEmpty() } ?: return null
    val cacheDir = CommonEnv.getContext().cacheDir.apply {
        if (!exists()) {
            Md5Tool.mkdirsCompat(this, CommonEnv.getContext())
        }
    }
    val file = torrentCacheFile(cacheDir, infoHash) ?: return null
    if (file.exists()) {
        return file
    }
    // Any unsuccessful response, missing data map, missing torrent_url or empty body falls through
    // to the final null.
    val response = BtInfoService.api.getTorrentInfo(infoHash).execute()
    if (response.isSuccessful) {
        response.body()?.data?.let {
            it["torrent_url"]?.let { downloadLink ->
                val downLoadResp = BtInfoService.api.downloadFile(downloadLink).execute()
                if (downLoadResp.isSuccessful) {
                    val body = downLoadResp.body()
                    // the torrent content is delivered Base64-encoded
                    val inputStream = body?.byteStream()?.let { input -> Base64InputStream(input, Base64.NO_WRAP) }
                    if (inputStream != null) {
                        inputStream.use {
                            try {
                            RandomAccessFile(file, "rw").use { raf ->
                                val buffer = ByteArray(16 * 1024)
                                while (true) {
                                    val bytesRead = it.read(buffer, 0, buffer.size)
                                    if (bytesRead == -1) {
                                        break
                                    }
                                    raf.write(buffer, 0, bytesRead)
                                }
                            }
                            } catch (e: Throwable) {
                                file.delete()
                                throw e
                            }
                            return file
                        }
                    }
                }
            }
        }
    }
    return null
}

fun getCachedTorrent(uri: String): File? {
    // Uses the same naming as the fetch functions, so this only reports files they already wrote.
    val md5 = getInfoHash(uri) ?: System.currentTimeMillis().toString()
    val cacheDir = CommonEnv.getContext().cacheDir.apply {
        if (!exists()) {
            Md5Tool.mkdirsCompat(this, CommonEnv.getContext())
        }
    }
    val file = torrentCacheFile(cacheDir, md5) ?: return null
    return if (!file.exists()) return null else file
}

private fun torrentCacheFile(cacheDir: File, name: String): File? {
    val file = File(cacheDir, "$name.torrent")
    val basePath = cacheDir.canonicalPath + File.separator
    // Rejects names that escape the cache directory: a name such as ../x resolves outside basePath
    // and yields null. The trailing separator also rejects a sibling directory whose name starts
    // with the cache directory's name.
    return if (file.canonicalPath.startsWith(basePath)) file else null
}

fun getInfoHash(uri: String): String {
    return if (uri.contains("btih:")) {
        uri.split("btih:").let {
            if (it.size >= 2) {
                // Takes the text after the first "btih:" up to the next "&"; for
                // xt=urn:btih:ABC&dn=y this gives ABC.
                it[1].split("&")[0]
            } else {
                ""
            }
        }
    } else {
        Md5Tool.getMd5String(uri.toByteArray())
    }
}
