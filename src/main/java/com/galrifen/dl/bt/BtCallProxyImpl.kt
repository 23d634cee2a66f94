/*
 * Implements TorrentManager for BitTorrent: native library setup, creating or restoring download
 * tasks, and inspecting a torrent before it downloads. An inspection returns a CheckResult, which
 * has code 10000 with "OK" on success, or -1 with an error message and empty fields on failure. A
 * torrent file, fetched first when given as an http(s) URL, is parsed into TorrentMetaInfo. A
 * magnet is either resolved to a torrent file or handled through the shared LibTorrentSession.
 * Rate limits are forwarded to that same session singleton.
 */
package com.galrifen.dl.bt

import com.didiglobal.booster.instrument.c
import com.galrifen.download.TaskInfoChangeListener
import com.galrifen.dl.db.DbDownloadInfo
import com.galrifen.dl.db.DownloadDatabase
import com.galrifen.dl.publish.BtTaskParam
import com.galrifen.dl.publish.CheckResult
import com.galrifen.dl.publish.TorrentManager
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.IOException
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import org.libtorrent4j.swig.libtorrent_jni

class BtCallProxyImpl : TorrentManager {

    /**
     * Throws FileNotFoundException when the directory or the library file inside it is missing.
     * The jni path property is set before the libtorrent_jni calls that follow, and
     * DhtNodeTrackerProvider is initialised last. The method returns true on every path that does
     * not throw.
     */
    @Throws(FileNotFoundException::class)
    override fun install(libDirPath: String): Boolean {
        if (!File(libDirPath).exists()) throw FileNotFoundException(libDirPath)
        val libName = "libtorrent4j-1.2.3.0.so"
        val libFile = File(libDirPath, libName)
        if (!libFile.exists()) throw FileNotFoundException(libFile.absolutePath)
        System.setProperty("libtorrent4j.jni.path", libFile.absolutePath)
        c.logDebug(
            TAG, "libtorrent init " +
                    "libtorrent version:${libtorrent_jni.version()} " +
                    "and libtorrent4j version:${libtorrent_jni.libtorrent4jVersion()}"
        )
        DhtNodeTrackerProvider.init()
        return true
    }

    override fun create(
        taskParam: BtTaskParam,
        taskInfoChangeListener: TaskInfoChangeListener,
        downloadDatabase: DownloadDatabase
    ): BtDownloadTask? {
        var btTask: BtDownloadTask? = null
        val session = LibTorrentSession.getInstance()
        // Returns null when the session already holds this key, so the same torrent is not added
        // twice.
        if (!session.containsHash(taskParam.taskKey)) {
            btTask =
                BtDownloadTaskImpl(taskInfoChangeListener, downloadDatabase).apply { create(taskParam) }
        }
        return btTask
    }

    override fun restore(
        dbDownloadInfo: DbDownloadInfo,
        taskInfoChangeListener: TaskInfoChangeListener,
        downloadDatabase: DownloadDatabase
    ): BtDownloadTask {
        // Unlike create, restore always builds a new task from the stored row, with no duplicate
        // check against the session.
        val btTask = BtDownloadTaskImpl(taskInfoChangeListener, downloadDatabase).apply { restore(dbDownloadInfo) }
        return btTask
    }

    override suspend fun checkByTorrent(path: String): CheckResult {
        var filePath = path
        var checkResData: CheckResult?
        var metaInfo: TorrentMetaInfo? = null
        var inputStream: FileInputStream? = null
        var errMsg = ""

        // 判断是否为 http
        if (filePath.startsWith("http://") || filePath.startsWith("https://")) {
            // If the fetch returns a null file or throws, errMsg is left set and the check below
            // returns a failure instead of parsing.
            try {
                val torrentFile = fetchTorrentFromUrl(filePath)
                if (torrentFile != null) {
                    filePath = torrentFile.absolutePath
                } else {
                    errMsg = "TorrentDownloader.downloadByHttp return null"
                }
            } catch (e: Exception) {
                errMsg = e.message ?: e.toString()
            }
            if (errMsg.isNotEmpty()) {
                // 下载 torrent 文件失败
                return CheckResult(
                    -1,
                    errMsg, "", -1, "", ""
                )
            }
        }

        try {
            // A null stream leaves metaInfo null, so the result is a failure whose message is
            // empty. The stream is closed here only when parsing throws.
            inputStream = TorrentFileUtils.openTorrentStream(filePath)
            if (inputStream != null) {
                metaInfo = TorrentMetaInfo(inputStream)
            }
        } catch (e: Exception) {
            errMsg = e.message ?: e.toString()
            if (inputStream != null) {
                try {
                    inputStream.close()
                } catch (ignore: IOException) {
                }
            }
        }
        if (metaInfo != null) {
            checkResData = CheckResult(
                10000,
                "OK",
                metaInfo.sha1Hash,
                metaInfo.totalSize,
                "application/x-bittorrent",
                metaInfo.torrentName
            )
            // Only a parsed torrent file supplies the per-file list.
            checkResData.btFileList = metaInfo.getFileList()
        } else {
            checkResData = CheckResult(
                -1,
                errMsg, "", -1, "", ""
            )
        }
        return checkResData
    }

    override suspend fun checkByMagnet(magnetUri: String, downloadTorrent: Boolean): CheckResult {
        var errMsg = "Can't parse bt info"
        // First the magnet is resolved to a torrent file, so that checkByTorrent can produce a
        // full result with its file list. If that throws or yields null, the code falls through to
        // the session paths below.
        if (downloadTorrent) {
            val torrentFile = try {
                fetchTorrentFromMagnet(magnetUri)
            } catch (e: Exception) {
                c.logError(TAG, "private torrent download error, $e")
                null
            }
            if (torrentFile != null) {
                return checkByTorrent(torrentFile.absolutePath)
            }
        }

        // The continuation must be resumed exactly once. The metadata path resumes it later from
        // MagnetCallback, while the parse-only path resumes it before returning.
        return suspendCoroutine { continuation ->
            val session = LibTorrentSession.getInstance()
            if (downloadTorrent) {
                session.fetchMagnetMetadata(magnetUri, MagnetCallback(continuation))
            } else {
                val torrentInfo = try {
                    session.parseMagnetUri(magnetUri)
                } catch (e: Exception) {
                    errMsg = e.message ?: e.toString()
                    c.logError(TAG, "parseMagnetUri error $e")
                    null
                }
                // A parsed magnet gives a hash and a name but a size of -1 and no file list. If
                // parseMagnetUri returns null without throwing, the default errMsg is kept.
                val results = if (torrentInfo != null) {
                    CheckResult(
                        10000,
                        "OK",
                        torrentInfo.infoHash,
                        -1,
                        "application/x-bittorrent",
                        torrentInfo.name
                    )
                } else {
                    CheckResult(
                        -1,
                        errMsg,
                        "",
                        -1,
                        "",
                        ""
                    )
                }
                continuation.resume(results)
            }
        }
    }

    /**
     * Bridges session events back to the suspended checkByMagnet call. Only one of its two methods
     * may fire per instance, because resuming a continuation a second time throws
     * IllegalStateException.
     */
    class MagnetCallback(private val continuation: Continuation<CheckResult>): TorrentEventListener {
        override fun onMetaInfoReceived(hash: String, torrentMetaInfo: TorrentMetaInfo) {
            c.logInfo(TAG, "hash = $hash, " +
                    " torrentMetaInfo = $torrentMetaInfo")
            val checkRes = CheckResult(
                10000,
                "OK",
                torrentMetaInfo.sha1Hash,
                torrentMetaInfo.totalSize,
                "application/x-bittorrent",
                torrentMetaInfo.torrentName
            )
            checkRes.btFileList = torrentMetaInfo.getFileList()
            continuation.resume(checkRes)
        }

        override fun onTorrentError(hash: String, errMsg: String) {
            c.logError(TAG, "hash = $hash,  errMsg = $errMsg")
            val checkRes = CheckResult(
                -1,
                errMsg,
                "",
                -1,
                "",
                ""
            )
            continuation.resume(checkRes)
        }
    }

    override fun configMaxBtDownloadSpeed(speed: Int) {
        LibTorrentSession.getInstance().setDownloadRateLimit(speed)
    }

    /**
     * This method is not part of TorrentManager, so callers need the concrete type to use it.
     */
    fun configMaxBtUploadSpeed(speed: Int) {
        LibTorrentSession.getInstance().setUploadRateLimit(speed)
    }

    companion object {
        private const val TAG = "BtCallProxyImpl"
    }

}
