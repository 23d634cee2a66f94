/*
 * Keeps BitTorrent tracker and DHT node lists in memory, backed by cache files in the app's files
 * directory. init starts one background job per list. Each job loads the first cached file it
 * finds. It then downloads a fresh copy from a configured URL when there is no cache or the cache
 * is over a week old, and that copy replaces both the old file and the list contents.
 */
package com.galrifen.dl.bt

import com.didiglobal.booster.instrument.c
import com.galrifen.bs.CommonEnv
import com.galrifen.download.DownloadScopes
import com.galrifen.dl.model.DownloadConfig
import com.galrifen.dl.stream.HttpRangeDataSource
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.io.File
import java.io.FileInputStream
import java.io.InputStreamReader

object DhtNodeTrackerProvider {
    private val saveDir: File by lazy {
        File(CommonEnv.getContext().filesDir, "bt_track_dht").apply {
            if (!exists()) {
                mkdirs()
            }
        }
    }

    /**
     * Filled asynchronously by init, one trimmed non-blank line per entry; empty until a load
     * finishes.
     */
    val trackers = arrayListOf<String>()
    val dhtNodes = arrayListOf<String>()

    fun init() {
        DownloadScopes.getBtScope2().launch {
            val localFile = saveDir.listFiles(TrackerFileFilter.INSTANCE)?.let { it.firstOrNull() }
            // The current time after the underscore is what checkLoad later parses to judge the
            // file's age.
            val saveFile = File(saveDir, "tracker_${System.currentTimeMillis()}")
            try {
                checkLoad(localFile, saveFile, DownloadConfig.getBtTracker(), trackers)
            } catch (e: Exception) {
                c.logError("DhtNodeTrackerProvider", "init tracker error, $e")
            }
        }
        DownloadScopes.getBtScope2().launch {
            val localFile = saveDir.listFiles(DhtNodeFileFilter.INSTANCE)?.let { it.firstOrNull() }
            val saveFile = File(saveDir, "dhtNode_${System.currentTimeMillis()}")
            try {
                checkLoad(localFile, saveFile, DownloadConfig.getBtDhtNode(), dhtNodes)
            } catch (e: Exception) {
                c.logError("DhtNodeTrackerProvider", "init dht node error, $e")
            }
        }
    }

    private suspend fun checkLoad(oldFile: File?, newFile: File, url: String, container: ArrayList<String>) {
        if (oldFile?.exists() == true) {
            readNodes(oldFile, container)
        }
        // the file name carries its download time after "_"; refresh once it is older than a week
        val isEnableUpdate = oldFile == null || System.currentTimeMillis() - (oldFile.name?.split("_")?.let { tmp -> if (tmp.size == 2) tmp[1].toLongOrNull() else null } ?: 0L) > 7 * 24 * 60 * 60 * 1000
        // Per the line above, a name that splits on "_" into exactly two parts yields its numeric
        // suffix; anything else counts as 0, so it is always stale. The limit is 604,800,000 ms.
        // An empty URL skips the download.
        if (isEnableUpdate && url.isNotEmpty()) {
            var httpDataSource: HttpRangeDataSource = HttpRangeDataSource("", url, 0L, -1L, null)
            try {
                httpDataSource.open()
            } catch (e: Exception) {
                // retry once after a short pause
                delay(2 * 1000)
                // A second failure propagates to init's catch, leaving the cached entries in
                // place.
                httpDataSource.open()
            }
            httpDataSource.use { httpDataSource2 ->
                val buffer = ByteArray(16 * 1024)
                if (newFile.exists()) {
                    newFile.delete()
                }
                try {
                newFile.outputStream().use {
                    while (true) {
                        val bytesRead = httpDataSource.read(buffer, 0, buffer.size)
                        if (bytesRead == -1) {
                            break
                        }
                        it.write(buffer, 0, bytesRead)
                    }
                }
                } catch (e: Exception) {
                    // A partial download is removed so it is not read as a cache later.
                    newFile.delete()
                    throw e
                }
                if (newFile.exists()) {
                    oldFile?.delete()
                    readNodes(newFile, container)
                }
            }
        }
    }

    private fun readNodes(file: File, container: ArrayList<String>) {
        InputStreamReader(FileInputStream(file)).use {
            val nodes = it.readLines()
            // The list is cleared only when lines exist, so an empty file keeps the previous
            // entries.
            if (nodes.isNotEmpty()) {
                container.clear()
            }
            nodes?.forEach {
                if (it.isNotBlank()) {
                    container.add(it.trim())
                }
            }
        }
    }
}
