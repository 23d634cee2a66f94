/*
 * Fronts the BT download module. Every TorrentManager call is forwarded to an implementation that
 * install looks up, and a fallback answer is given while none is ready. Tasks restored before
 * install are queued in pendingTasks as PendingDownload placeholders. Once install succeeds, a
 * coroutine on the BT scope restores each placeholder through the real implementation, replays its
 * saved state and empties the queue. Both restore and that drain hold the pendingTasks lock, so
 * the list is never changed while it is being iterated.
 */
package com.galrifen.dl.bt

import com.galrifen.download.TaskInfoChangeListener
import com.galrifen.download.DownloadScopes
import com.galrifen.dl.db.DbDownloadInfo
import com.galrifen.dl.db.DownloadDatabase
import com.galrifen.dl.model.DownloadConfig
import com.galrifen.dl.publish.BtTaskParam
import com.galrifen.dl.publish.CheckResult
import com.galrifen.dl.publish.TorrentManager
import kotlinx.coroutines.launch

object BtModuleHelper : TorrentManager {

    // Tasks restored before the BT module was installed; handed over once it is.
    val pendingTasks: MutableList<PendingDownload> by lazy { mutableListOf<PendingDownload>() }

    /**
     * Set only from the implementation's own install result; readiness needs both this flag and a
     * non-null proxy.
     */
    private var installed = false

    /**
     * Implementation found by the lookup in install; null until install runs, or if the lookup
     * finds nothing.
     */
    private var btCallProxy: TorrentManager? = null

    fun isReady() = btCallProxy != null && installed

    /**
     * Without the module, this returns a result with code -2 instead of throwing.
     */
    override suspend fun checkByMagnet(magnet: String, checkBtFiles: Boolean): CheckResult {
        if (!isReady()) {
            return CheckResult(-2, "not install bt module", "", -1L, "application/x-bittorrent", "")
        }
        return btCallProxy!!.checkByMagnet(magnet, checkBtFiles)
    }

    override suspend fun checkByTorrent(torrentPath: String): CheckResult {
        if (!isReady()) {
            return CheckResult(-2, "not install bt module", "", -1L, "application/x-bittorrent", "")
        }
        return btCallProxy!!.checkByTorrent(torrentPath)
    }

    /**
     * Ignored before install; the limit is not kept for later.
     */
    override fun configMaxBtDownloadSpeed(maxSpeed: Int) {
        if (!isReady()) {
            return
        }
        btCallProxy!!.configMaxBtDownloadSpeed(maxSpeed)
    }

    override fun create(
        taskParam: BtTaskParam,
        taskInfoChangeListener: TaskInfoChangeListener,
        downloadDatabase: DownloadDatabase
    ): BtDownloadTask {
        // Unlike restore, creating a new task before install fails with IllegalStateException from
        // check.
        check(isReady()) { "Not install BT download library!" }
        return btCallProxy!!.create(taskParam, taskInfoChangeListener, downloadDatabase)
    }

    override fun restore(
        dbDownloadInfo: DbDownloadInfo,
        taskInfoChangeListener: TaskInfoChangeListener,
        downloadDatabase: DownloadDatabase
    ): BtDownloadTask {
        // Before install, this returns a placeholder that records start, pause and cancel in the
        // database; install later binds it to a real task.
        return synchronized(pendingTasks) {
            if (!isReady()) {
                PendingDownload(dbDownloadInfo, taskInfoChangeListener, downloadDatabase).also {
                    pendingTasks.add(it)
                }
            } else {
                btCallProxy!!.restore(dbDownloadInfo, taskInfoChangeListener, downloadDatabase)
            }
        }
    }

    override fun install(libDirPath: String): Boolean {
        try {
            btCallProxy = io.github.prototypez.appjoint.AppJoint.service(TorrentManager::class.java)
            // A null lookup is turned into ClassNotFoundException so that it goes through the
            // missing-module handling below.
            if (btCallProxy == null) {
                throw ClassNotFoundException("BtCallProxyImpl not found")
            }
            // Even when the proxy is found, a false result from its own install leaves the helper
            // not ready and skips the replay.
            installed = btCallProxy!!.install(libDirPath)
            if (installed) {
                // The replay runs on the BT scope, so install can return before the queued tasks
                // are restored.
                DownloadScopes.getBtScope2().launch {
                    synchronized(pendingTasks) {
                    pendingTasks.forEach { task ->
                        task.activeDelegate = btCallProxy!!.restore(
                            task.dbInfo,
                            task.taskInfoChangeListener,
                            task.downloadDatabase
                        )
                        // Replays the state each placeholder last saved. START starts the task,
                        // PAUSE pauses it, and PENDING, which the placeholder's cancel writes,
                        // cancels it. Any other state leaves the restored task untouched. For
                        // example, a task paused before install is restored and then paused.
                        when (task.dbInfo.state) {
                            "START" -> {
                                task.activeDelegate!!.start()
                            }
                            "PAUSE" -> {
                                task.activeDelegate!!.pause()
                            }
                            "PENDING" -> {
                                task.activeDelegate!!.cancel()
                            }
                        }
                    }
                    // Runs after every placeholder is bound; each placeholder keeps forwarding
                    // through its activeDelegate.
                    pendingTasks.clear()
                    }
                }
            }
        } catch (e: ClassNotFoundException) {
            // Debug builds rethrow; other builds log the error and fall through to return
            // isReady().
            if (DownloadConfig.debug) {
                throw ClassNotFoundException("xdownload-bt module is not implementation", e)
            } else {
                com.didiglobal.booster.instrument.c.logError("BtModuleHelper", "com.flatfish.download.bt.BtCallProxyImpl not found!!!", e)
            }
        } catch (t: Throwable) {
            if (DownloadConfig.debug) {
                throw t
            } else {
                com.didiglobal.booster.instrument.c.logError("BtModuleHelper", "install bt module error!!!", t)
            }
        }
        // Returns readiness rather than the install result alone, so a missing proxy also gives
        // false.
        return isReady()
    }

}
