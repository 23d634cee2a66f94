/*
 * Checks a download URL before its task starts and returns a CheckResult with the resolved URL,
 * content length, MIME type and file name. prepare first lets the task callback claim the URL and
 * probe its own stream. Otherwise it routes by scheme: http(s) goes to an HTTP probe, magnet links
 * go to the BT helper, and anything else is treated as a torrent. The HTTP probe opens the URL and
 * falls back to the torrent route when the response looks like a torrent. It rejects HLS playlists
 * that fail to fetch and caches the open result in MetadataCache before naming the file.
 */
package com.galrifen.dl.model

import com.galrifen.base.utils.md5Hex
import com.galrifen.base.utils.CommonUtils
import com.galrifen.dl.bt.BtModuleHelper
import com.galrifen.download.closeQuietly
import com.galrifen.download.guessFileName
import com.galrifen.dl.hls.HlsUtils
import com.galrifen.dl.publish.CheckResult
import com.galrifen.dl.publish.DownloadUrl
import com.galrifen.download.resolveMimeType
import com.galrifen.dl.stream.DataSource
import com.galrifen.dl.stream.HttpRangeDataSource
import kotlinx.coroutines.withTimeoutOrNull

internal object UrlPrepareModel {
    suspend fun prepare(downloadUrl: DownloadUrl): CheckResult {
        var origin = downloadUrl.url
        val taskHost = DownloadConfig.taskCallback
        // When the callback accepts this URL, its stream is opened from offset 0 with length -1,
        // and the result is returned directly without the scheme checks below.
        if (taskHost != null && taskHost.isPublishable(downloadUrl)) {
            val service = PublishServiceHolder.publishService!!
            val url = service.resolveUrl(downloadUrl)
            val dataSourceHost = DownloadConfig.taskCallback!!
            val source = dataSourceHost.openStream(url, downloadUrl, 0, -1L)
            val result = try {
                source.open()
            } catch (e: Exception) {
                null
            }
            source.closeQuietly()
            // A throwing open gives code -1, and success reports length -1 because no length is
            // read here.
            return if (result == null) {
                CheckResult(-1, "check fail", url, -1, "", "")
            } else {
                val hostLocator = DownloadConfig.taskCallback!!
                val fileName = hostLocator.buildUrl(downloadUrl)
                CheckResult(10000, "OK", url, -1, result.contentType, fileName)
            }
        }

        if (origin.startsWith("https://") || origin.startsWith("http://")) {
            return prepareHttp(downloadUrl)
        } else if (origin.startsWith("magnet:?xt=")) {
            return BtModuleHelper.checkByMagnet(origin, true)
        } else {
            return BtModuleHelper.checkByTorrent(origin)
        }
    }

    private suspend fun prepareHttp(downloadUrl: DownloadUrl): CheckResult {
        val service = PublishServiceHolder.publishService!!
        val url = service.resolveUrl(downloadUrl)
        var origin = downloadUrl.url

        val httpSource = HttpRangeDataSource(
            "",
            origin,
            0,
            -1,
            downloadUrl.requestHeader
        )
        val result: DataSource.OpenResult? = try {
            // The open is bounded to 8 seconds, and a timeout gives null just as an exception
            // does, which later yields the "check fail" result.
            withTimeoutOrNull(8 * 1000) {
                httpSource.open()
            }
        } catch (e: Exception) {
            null
        }

        var disposition: String? = null
        result?.ext?.let {
            disposition = CommonUtils.getHeaderIgnoreCase(it, "Content-Disposition")
        }

        // The URL suffix test applies even when the open failed, so a URL ending in .torrent
        // always goes to checkByTorrent.
        if (result?.contentType == "application/x-bittorrent" ||
            result != null && disposition?.contains(".torrent") == true ||
            downloadUrl.url.endsWith(".torrent")
        ) {
            // bt
            httpSource.closeQuietly()
            return BtModuleHelper.checkByTorrent(downloadUrl.url)
        } else {
            httpSource.closeQuietly()

            val resultUrl = result?.actualUrl ?: ""
            val contentType = result?.contentType ?: ""
            // This is true only for an m3u8 response whose playlist fetch is not valid, and such a
            // response is then reported as a failure.
            val isHits =
                HlsUtils.isM3u8(resultUrl, contentType) &&
                    !HlsUtils.fetchPlaylist(resultUrl, downloadUrl.requestHeader, 2).isValid
            // hls
            val check = if (isHits) null else result
            if (check == null) {
                return CheckResult(-1, "check fail", url, -1, "", "")
            } else {
                // The cached headers are read again by FileProcessor to find the expected MD5.
                MetadataCache.saveOpenResult(downloadUrl, check)

                val actualUrl = check.actualUrl
                val ext = check.ext
                // If no name can be guessed from the URL, Content-Disposition and content type,
                // the MD5 hex of the actual URL is used.
                var filename = guessFileName(
                    actualUrl,
                    ext?.let {
                        CommonUtils.getHeaderIgnoreCase(
                            it,
                            "Content-Disposition"
                        )
                    },
                    check.contentType
                ) ?: md5Hex(check.actualUrl.toByteArray())

                val result = resolveMimeType(
                    filename, check.contentType
                )

                return CheckResult(
                    10000, "OK", url,
                    check.contentLength,
                    result, filename
                )
            }
        }
    }
}
