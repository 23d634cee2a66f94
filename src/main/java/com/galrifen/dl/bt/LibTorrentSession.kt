/*
 * Runs one libtorrent4j session for the whole process and adds torrents to it from cached
 * metadata, http or local .torrent sources, magnet links or resume data. The session is configured
 * and started once, when the companion object builds its instance. Adding, removing and alert
 * handling lock the session object and share three lazily created collections: the keys of
 * torrents added for download, fetched metadata bytes by hex info hash, and the listeners waiting
 * for a magnet's metadata. A magnet fetch adds a torrent with no storage; its METADATA_RECEIVED
 * alert caches the bytes and notifies the waiting listeners, and a later addTorrent for that key
 * reads them from the cache. The add methods call ensureReady, which throws until onAfterStart has
 * set running, while the fetch methods return without doing anything.
 */
package com.galrifen.dl.bt

import android.text.TextUtils
import com.galrifen.bs.AppGlobals
import com.galrifen.base.utils.CommonUtils
import com.galrifen.dl.bt.exception.SessionAlertErrorException
import com.galrifen.dl.exception.TorrentException
import com.galrifen.download.formatFileSize
import com.galrifen.dl.model.DownloadConfig
import com.galrifen.dl.model.ExceptionReporter
import com.galrifen.dl.publish.BtFile
import com.galrifen.dl.publish.BtTaskParam
import org.libtorrent4j.Vectors
import org.libtorrent4j.TorrentHandle
import org.libtorrent4j.TorrentInfo
import org.libtorrent4j.alerts.AlertType.ADD_TORRENT
import org.libtorrent4j.alerts.AlertType.DHT_LOG
import org.libtorrent4j.alerts.AlertType.LISTEN_FAILED
import org.libtorrent4j.alerts.AlertType.LOG
import org.libtorrent4j.alerts.AlertType.METADATA_RECEIVED
import org.libtorrent4j.alerts.AlertType.PEER_LOG
import org.libtorrent4j.alerts.AlertType.PORTMAP_ERROR
import org.libtorrent4j.alerts.AlertType.PORTMAP_LOG
import org.libtorrent4j.alerts.AlertType.SESSION_ERROR
import org.libtorrent4j.alerts.AlertType.STATS
import org.libtorrent4j.alerts.AlertType.TORRENT_LOG
import org.libtorrent4j.alerts.ListenFailedAlert
import org.libtorrent4j.alerts.LogAlert
import org.libtorrent4j.alerts.SessionErrorAlert
import org.libtorrent4j.alerts.MetadataReceivedAlert
import org.libtorrent4j.alerts.DhtLogAlert
import org.libtorrent4j.alerts.PeerLogAlert
import org.libtorrent4j.alerts.TorrentLogAlert
import org.libtorrent4j.alerts.PortmapErrorAlert
import org.libtorrent4j.alerts.PortmapLogAlert
import org.libtorrent4j.swig.add_torrent_params
import org.libtorrent4j.swig.alert
import org.libtorrent4j.swig.alert_category_t
import org.libtorrent4j.swig.byte_vector
import org.libtorrent4j.swig.create_torrent
import org.libtorrent4j.swig.error_code
import org.libtorrent4j.swig.libtorrent
import org.libtorrent4j.swig.remove_flags_t
import org.libtorrent4j.swig.settings_pack
import org.libtorrent4j.swig.torrent_handle
import org.libtorrent4j.swig.torrent_info
import java.io.File
import java.io.IOException
import java.nio.channels.FileChannel
import java.util.ArrayList
import java.util.concurrent.locks.ReentrantLock

class LibTorrentSession : org.libtorrent4j.SessionManager() {

    /**
     * This is a single instance: onAfterStart registers it and onBeforeStop removes it, so both
     * calls must receive this same object.
     */
    val alertListener = AlertListener()
    /**
     * Maps a hex info hash to the listeners waiting for that magnet's metadata. The metadata alert
     * removes the entry, and so does a failed add of the fetch torrent.
     */
    val magnetFetchListeners by lazy { MagnetFetchListenersFactory() }
    /**
     * Holds metadata bytes by hex info hash, written by the METADATA_RECEIVED handler. addTorrent
     * reads an entry by task key and removes it after a successful add; fetchMetadata answers
     * straight from it.
     */
    val loadedMagnetsDataCache by lazy { LoadedMagnetsDataCacheFactory() }
    /**
     * Holds the keys of torrents added for download. A repeated add of the same key fails with
     * code 901, and the metadata alert handler checks this set so that it does not delete a
     * torrent that is also a download.
     */
    val downloadHashId by lazy { DownloadHashIdsFactory() }
    /**
     * onAfterStart sets this to true and onBeforeStop sets it to false; isSessionNotReady needs it
     * to be true and the native session to be non-null.
     */
    var running = false
    /**
     * Makes the find-then-add sequence in fetchMetadata one step. This lock is separate from the
     * monitor on this that the add methods use.
     */
    val lock = ReentrantLock()

    companion object {
        // Built and started once, when the companion is initialized. getInstance returns this same
        // object and never restarts it.
        private val instance = LibTorrentSession().apply {
            // On a new instance running is still false, so the block always builds the settings
            // and calls start.
            if (!(swig() != null && running)) {
                // A negative configured speed is clamped to 0 before it is used as a rate limit,
                // so -1 becomes 0.
                val maxDownload = DownloadConfig.maxBtDownloadSpeed.coerceAtLeast(0)
                val maxUpload = DownloadConfig.maxBtUploadSpeed.coerceAtLeast(0)

                val settingsPack = org.libtorrent4j.SettingsPack()
                settingsPack.swig().apply {
                    // Queue limits: at most 4 active downloads and 4 active seeds, and 6 active
                    // torrents in total.
                    set_int(settings_pack.int_types.active_downloads.swigValue(), 4)
                    set_int(settings_pack.int_types.active_seeds.swigValue(), 4)
                    set_int(settings_pack.int_types.active_limit.swigValue(), 6)
                    set_int(settings_pack.int_types.max_peerlist_size.swigValue(), 200)
                    set_int(settings_pack.int_types.tick_interval.swigValue(), 1000)
                    set_int(settings_pack.int_types.inactivity_timeout.swigValue(), 60)
                    set_int(settings_pack.int_types.connections_limit.swigValue(), 200)
                    val inetAddress = "0.0.0.0"
                    set_str(
                        settings_pack.string_types.listen_interfaces.swigValue(),
                        String.format(
                            if (inetAddress == "0.0.0.0") "0.0.0.0:%1\$d,[::]:%1\$d" else (if (inetAddress.contains(":")) "[$inetAddress]" else inetAddress) + ":%1\$d",
                            37000
                        )
                    )
                    set_int(settings_pack.int_types.max_retry_port_bind.swigValue(), 20010)
                    set_bool(settings_pack.bool_types.enable_dht.swigValue(), true)
                    set_bool(settings_pack.bool_types.broadcast_lsd.swigValue(), true)
                    set_bool(settings_pack.bool_types.enable_incoming_utp.swigValue(), true)
                    set_bool(settings_pack.bool_types.enable_outgoing_utp.swigValue(), true)
                    set_bool(settings_pack.bool_types.enable_upnp.swigValue(), true)
                    set_bool(settings_pack.bool_types.enable_natpmp.swigValue(), true)
                    // pe_enabled lets both incoming and outgoing peers connect either encrypted or
                    // in plain text.
                    val encPolicy = settings_pack.enc_policy.pe_enabled.swigValue()
                    set_int(settings_pack.int_types.in_enc_policy.swigValue(), encPolicy)
                    set_int(settings_pack.int_types.out_enc_policy.swigValue(), encPolicy)
                    set_int(settings_pack.int_types.download_rate_limit.swigValue(), maxDownload)
                    set_int(settings_pack.int_types.upload_rate_limit.swigValue(), maxUpload)
                    set_bool(settings_pack.bool_types.anonymous_mode.swigValue(), false)
                    set_bool(settings_pack.bool_types.seeding_outgoing_connections.swigValue(), true)
                    // every alert category except the log notifications
                    val mask: alert_category_t = alert.all_categories.and_(
                        alert.session_log_notification.or_(alert.torrent_log_notification)
                            .or_(alert.peer_log_notification)
                            .or_(alert.dht_log_notification)
                            .or_(alert.port_mapping_log_notification)
                            .or_(alert.picker_log_notification)
                            .inv()
                    )
                    set_int(settings_pack.int_types.alert_mask.swigValue(), mask.to_int())
                    set_int(
                        settings_pack.int_types.proxy_type.swigValue(),
                        settings_pack.proxy_type_t.none.swigValue()
                    )
                }
                // The calls below edit the settings held by sessionParams after the pack has been
                // passed to it, so they also take effect through start(sessionParams).
                val sessionParams = org.libtorrent4j.SessionParams(settingsPack)
                val settings = sessionParams.swig().settings
                // The bootstrap list is comma-joined: three fixed routers, then
                // DhtNodeTrackerProvider.dhtNodes, then one extra host.
                settings.set_str(
                    settings_pack.string_types.dht_bootstrap_nodes.swigValue(), mutableListOf(
                        "dht.libtorrent.org:25401",
                        "router.bittorrent.com:6881",
                        "dht.transmissionbt.com:6881"
                    ).apply {
                        addAll(DhtNodeTrackerProvider.dhtNodes)
                        add("outer.silotis.us:6881")
                    }.joinToString(",")
                )
                settings.set_bool(settings_pack.bool_types.enable_ip_notifier.swigValue(), false)
                settings.set_int(settings_pack.int_types.stop_tracker_timeout.swigValue(), 0)
                // A bigger alert queue makes it less likely that alerts are dropped during bursts,
                // mostly when the debug log types are subscribed.
                settings.set_int(settings_pack.int_types.alert_queue_size.swigValue(), 5000)
                settings.set_bool(settings_pack.bool_types.upnp_ignore_nonrouters.swigValue(), true)
                // Sets the peer id prefix from the client name and version 1.0.0.0.
                settings.set_str(
                    settings_pack.string_types.peer_fingerprint.swigValue(),
                    libtorrent.generate_fingerprint("xdownload", 1, 0, 0, 0)
                )
                settings.set_str(settings_pack.string_types.user_agent.swigValue(), String.format("xdownloadBt"))
                // After start, onAfterStart sets running and registers alertListener; until then
                // every add method throws 903.
                start(sessionParams)
            }
        }

        // The alert types the listener subscribes to when DownloadConfig.debug is false.
        val alertTypes = intArrayOf(
            ADD_TORRENT.swig(),
            METADATA_RECEIVED.swig(),
            SESSION_ERROR.swig(),
            PORTMAP_ERROR.swig(),
            LISTEN_FAILED.swig()
        )

        // Adds the log and stats types; AlertListener.a picks this set when DownloadConfig.debug
        // is true.
        val debugAlertTypes = intArrayOf(
            ADD_TORRENT.swig(),
            METADATA_RECEIVED.swig(),
            SESSION_ERROR.swig(),
            PORTMAP_ERROR.swig(),
            LISTEN_FAILED.swig(),
            LOG.swig(),
            DHT_LOG.swig(),
            PEER_LOG.swig(),
            PORTMAP_LOG.swig(),
            TORRENT_LOG.swig(),
            STATS.swig()
        )

        // Always returns the single instance, which was started eagerly.
        fun getInstance(): LibTorrentSession {
            return instance
        }
    }

    override fun onBeforeStart() {
    }

    /**
     * Makes ensureReady pass from now on and subscribes alertListener to the types it returns.
     */
    override fun onAfterStart() {
        running = true
        addListener(alertListener)
    }

    /**
     * Clears the flag before the session stops, so new adds fail with 903 while it shuts down.
     */
    override fun onBeforeStop() {
        running = false
        removeListener(alertListener)
    }

    /**
     * Not synchronized itself; fetchMetadata calls it while holding lock. It creates the list for
     * a hash on first use and skips a listener that is already in it, so each listener gets one
     * callback per fetch.
     */
    fun addMagnetFetchListener(hash: String, listener: TorrentEventListener) {
        var torrentListeners = magnetFetchListeners[hash]
        if (torrentListeners == null) {
            torrentListeners = ArrayList()
            magnetFetchListeners[hash] = torrentListeners
        }
        if (!torrentListeners.contains(listener)) {
            torrentListeners.add(listener)
        }
    }

    /**
     * Chooses the torrent source in this order: cached metadata for the task key, then an http url
     * (the file from getCachedTorrent, or else one from fetchTorrentFromUrl), then a magnet link
     * (a cached file, or else an immediate paused magnet add), and otherwise the url itself as a
     * path. Throws 901 for a key that is already added, 906 for a failed http fetch, and
     * IOException when the file cannot be opened.
     */
    fun addTorrent(taskParam: BtTaskParam): TorrentHandle {
        synchronized(this) {
            ensureReady()
            // The duplicate check and the add below run under the same monitor, so two concurrent
            // adds of one key cannot both pass the check.
            if (containsHash(taskParam.taskKey)) {
                throw TorrentException(901, "torrent already add by hash(${taskParam.taskKey})")
            }

            // This entry exists once a magnet fetch for this key has finished; when present, it
            // overrides the url.
            val cacheBytes = loadedMagnetsDataCache[taskParam.taskKey]

            var torrent = taskParam.downloadUrl.url
            if (cacheBytes == null && taskParam.downloadUrl.url
                    .startsWith("http")
            ) {
                val cacheTorrent = getCachedTorrent(
                    taskParam.downloadUrl.url
                )
                if (cacheTorrent == null) {
                    val file =
                        fetchTorrentFromUrl(taskParam.downloadUrl.url)
                    // A null download result becomes error 906.
                    torrent = file?.absolutePath ?: throw TorrentException(
                        906,
                        "http torrent download error!!!"
                    )
                } else {
                    torrent = cacheTorrent.absolutePath
                }
            } else if (cacheBytes == null && taskParam.downloadUrl.url
                    .startsWith("magnet:?xt=")
            ) {
                val cacheTorrent = getCachedTorrent(
                    taskParam.downloadUrl.url
                )
                if (cacheTorrent == null) {
                    // A magnet with no cached file goes through addMagnetTorrent with true, which
                    // adds it paused. This path returns early and skips the tracker and .xdl steps
                    // below.
                    val resumedHandle = addMagnetTorrent(
                        taskParam.downloadUrl.url, resolveSaveFile(
                            taskParam
                        ), true
                    )
                    // The alert handler looks up the hex info hash in this set, so the torrent is
                    // kept after its metadata arrives only when the task key is that hash.
                    downloadHashId.add(taskParam.taskKey)
                    return org.libtorrent4j.TorrentHandle(resumedHandle)
                } else {
                    torrent = cacheTorrent.absolutePath
                }
            }

            // Cached metadata is parsed directly. Otherwise the whole file is memory-mapped
            // read-only and parsed from that mapping.
            val ti = if (cacheBytes != null) {
                org.libtorrent4j.TorrentInfo(cacheBytes)
            } else {
                val stream = TorrentFileUtils.openTorrentStream(torrent)
                    ?: throw IOException("open torrent file error")
                // use closes the stream once the TorrentInfo has been built from the mapping.
                stream.use {
                    val channel = stream.channel
                    org.libtorrent4j.TorrentInfo(
                        channel.map(
                            FileChannel.MapMode.READ_ONLY,
                            0L, channel.size()
                        )
                    )
                }
            }
            // Appends the extra trackers to the parsed info; toList copies the collection into a
            // new list before the loop runs.
            DhtNodeTrackerProvider.trackers.toList().forEach {
                ti.swig().add_tracker(it)
            }

            val fs = ti.files()
            val size = fs.numFiles()

            // every file gets the .xdl suffix
            for (index in 0 until size) {
                val path = fs.filePath(index)
                // For example, "a/b.mkv" is renamed "a/b.mkv.xdl". A path that already ends in
                // .xdl is left alone, so the suffix is never doubled.
                if (!path.endsWith(".xdl")) {
                    ti.swig().rename_file(index, "$path.xdl")
                }
            }

            val savePath = resolveSaveFile(taskParam)
            // checkBtFiles becomes the per-file priority marks. Passing true for
            // overwriteFileIfExist and deleteTempFiles makes addTorrentInfo add the torrent for
            // sequential download and paused.
            val torrentHandle = addTorrentInfo(
                ti, savePath,
                taskParam.checkBtFiles, true, true, null
            )
            // Cached metadata is dropped only after a successful add; if addTorrentInfo throws,
            // the entry stays for the next attempt.
            loadedMagnetsDataCache.remove(taskParam.taskKey)
            downloadHashId.add(taskParam.taskKey)
            return org.libtorrent4j.TorrentHandle(torrentHandle)
        }
    }

    /**
     * When needsAllFilesAccess is true, a parentDir already under filesDir is used as it is, and
     * any other path is placed beneath filesDir, so "Downloads" becomes filesDir/Downloads.
     * Otherwise parentDir is used unchanged.
     */
    fun resolveSaveFile(taskParam: BtTaskParam) =
        if (CommonUtils.needsAllFilesAccess()) {
            val path = taskParam.parentDir
            if (path.startsWith(AppGlobals.context.filesDir!!.absolutePath)) {
                File(path)
            } else {
                File(AppGlobals.context.filesDir, path)
            }
        } else {
            File(taskParam.parentDir)
        }

    /**
     * The hex hash is removed from downloadHashId even when the handle is invalid or there is no
     * native session, so the same key can be added again later.
     */
    fun removeTorrent(handle: TorrentHandle, flags: remove_flags_t) {
        synchronized(this) {
            downloadHashId.remove(handle.infoHash().toHex())
            val ptr = swig()
            if (ptr != null && handle.isValid()) {
                ptr.remove_torrent(handle.swig(), flags)
            }
        }
    }

    /**
     * Copies the resume bytes one at a time into a native vector and parses them. A parse failure
     * throws with the native error value. The torrent is then added and its raw native handle is
     * returned.
     */
    @Throws(TorrentException::class)
    fun addTorrentByResumeData(resumeData: ByteArray): torrent_handle {
        synchronized(this) {
            ensureReady()
            val ec = error_code()
            val resumeVector = byte_vector()
            for (value in resumeData) {
                resumeVector.push_back(value)
            }
            val atp = add_torrent_params.read_resume_data(resumeVector, ec)
            checkError(ec, "Unable to read the resume data")
            // Clears NEED_SAVE_RESUME and AUTO_MANAGED and sets PAUSED, so libtorrent's queuing
            // does not start the restored torrent on its own.
            atp.flags = atp.flags.and_(org.libtorrent4j.TorrentFlags.NEED_SAVE_RESUME.inv())
                .and_(org.libtorrent4j.TorrentFlags.AUTO_MANAGED.inv())
                .or_(org.libtorrent4j.TorrentFlags.PAUSED)
            val addEc = error_code()
            val torrentHandle = swig()!!.add_torrent(atp, addEc)
            checkError(addEc, "Unable to add torrent by resumeData")
            return torrentHandle
        }
    }

    /**
     * A value of 0 means success. Any other value becomes a TorrentException with that code and
     * the given message, or with the native message when none is given.
     */
    fun checkError(errorCode: error_code, errorMessage: String? = null) {
        if (errorCode.value() != 0) {
            throw TorrentException(
                errorCode.value(),
                errorMessage ?: "LibTorrentSession: ${errorCode.message()}"
            )
        }
    }

    /**
     * Throws 903 while there is no native session or before onAfterStart has run.
     */
    @Throws(TorrentException::class)
    fun ensureReady() {
        if (isSessionNotReady()) {
            throw TorrentException(903, "torrent session not ready, operation not allowed")
        }
    }

    /**
     * Uses the same monitor as addTorrent; the call inside addTorrent simply re-enters it.
     */
    fun containsHash(hash: String): Boolean {
        synchronized(this) {
            return downloadHashId.contains(hash)
        }
    }

    /**
     * Applies only this one setting through a fresh pack. A negative value is clamped, so -5
     * becomes 0. Does nothing while there is no native session.
     */
    fun setDownloadRateLimit(downloadRateLimit: Int) {
        val rateLimit = downloadRateLimit.coerceAtLeast(0)
        if (swig() != null) {
            val pack = settings_pack()
            pack.set_int(settings_pack.int_types.download_rate_limit.swigValue(), rateLimit)
            swig()?.apply_settings(pack)
        }
    }

    /**
     * Works the same way as setDownloadRateLimit, but for the upload limit.
     */
    fun setUploadRateLimit(uploadRateLimit: Int) {
        val rateLimit = uploadRateLimit.coerceAtLeast(0)
        if (swig() != null) {
            val pack = settings_pack()
            pack.set_int(settings_pack.int_types.upload_rate_limit.swigValue(), rateLimit)
            swig()?.apply_settings(pack)
        }
    }

    /**
     * Rebuilds a .torrent from the metadata of a torrent that already exists, adds the url seeds
     * and trackers from atp, and returns the bencoded bytes. Returns null when the session is not
     * ready or there is no metadata.
     */
    fun generateTorrentFile(atp: add_torrent_params, ti: torrent_info?): ByteArray? {
        if (isSessionNotReady() || ti == null) {
            return null
        }
        val t = create_torrent(ti).apply {
            val seeds = atp.get_url_seeds()
            for (i in 0 until seeds.size().toInt()) {
                add_url_seed(seeds[i])
            }
            val trackers = atp.get_trackers()
            val tires = atp.get_tracker_tiers()
            // Tracker i gets tier i, so the tier list needs at least as many entries as the
            // tracker list.
            for (i in 0 until trackers.size().toInt()) {
                add_tracker(trackers[i], tires[i])
            }
        }
        return Vectors.byte_vector2bytes(t.generate().bencode())
    }

    /**
     * Adds a magnet as a torrent without metadata. If a valid handle for the same info hash
     * already exists, it returns that handle without changing it. overwriteFileIfExist only
     * decides whether the new torrent is added paused (true) or running.
     */
    @Suppress("SameParameterValue")
    @Throws(TorrentException::class)
    fun addMagnetTorrent(
        magnetLink: String, saveFile: File, overwriteFileIfExist: Boolean
    ): torrent_handle {
        synchronized(this) {
            ensureReady()
            val ec = error_code()
            val atp = add_torrent_params.parse_magnet_uri(magnetLink, ec)
            checkError(ec)
            val hash = atp.info_hash
            // Error 904: the uri parsed, but it has no info hash.
            if (hash == null) {
                throw TorrentException(904, "parse magnet uri error, return empty info_hash")
            } else {
                var torrentHandle = swig()!!.find_torrent(hash)
                if (torrentHandle == null || !torrentHandle.is_valid()) {
                    atp.save_path = saveFile.absolutePath

                    // A magnet with no name is named by its hex info hash.
                    if (TextUtils.isEmpty(atp.name)) {
                        atp.name = hash.to_hex()
                    }
                    // Clearing AUTO_MANAGED keeps libtorrent's queuing from overriding the paused
                    // choice below.
                    atp.flags = atp.flags.and_(org.libtorrent4j.TorrentFlags.AUTO_MANAGED.inv())
                    atp.flags =
                        if (overwriteFileIfExist) atp.flags.or_(org.libtorrent4j.TorrentFlags.PAUSED) else atp.flags.and_(
                            org.libtorrent4j.TorrentFlags.PAUSED.inv()
                        )

                    val ec = error_code()
                    torrentHandle = swig()!!.add_torrent(atp, ec)
                    checkError(ec, "Unable to add torrent by magnetPath")
                }
                return torrentHandle
            }
        }
    }

    /**
     * Adds parsed torrent info with optional per-file priorities. If a valid handle for the same
     * info hash already exists, it is returned unchanged. torrentResumeData is never read. Throws
     * 905 when the info is invalid.
     */
    @Throws(TorrentException::class)
    fun addTorrentInfo(
        ti: TorrentInfo,
        saveFile: File,
        marks: List<BtFile>?,
        overwriteFileIfExist: Boolean,
        deleteTempFiles: Boolean,
        torrentResumeData: List<Any>? = null
    ): torrent_handle {
        synchronized(this) {
            ensureReady()
            if (!ti.swig().is_valid()) {
                throw TorrentException(905, "Torrent info not valid")
            }
            var torrentHandle = swig()!!.find_torrent(ti.swig().info_hash())
            if (torrentHandle == null || !torrentHandle.is_valid()) {

                val atp = add_torrent_params.create_instance().apply {
                    set_ti(ti.swig())
                    save_path = saveFile.absolutePath
                    val fileSet = ti.files()
                    // With marks, every file starts at 4 and each mark overrides its own index; 3
                    // files with one mark on index 1 give [4, p, 4]. With null marks, no
                    // priorities are set.
                    if (marks != null) {
                        val marksVector = byte_vector().apply {
                            val numFiles = fileSet.numFiles()
                            for (index in 0 until numFiles) {
                                push_back(4.toByte())
                            }
                            for (mark in marks) {
                                // A priority value that is not in the map falls back to
                                // Priority.DEFAULT.
                                val priority = FilePriorityMapper.libtorrentPriorities[mark.priority.value]
                                    ?: org.libtorrent4j.Priority.DEFAULT
                                set(mark.index, priority.swig().toByte())
                            }
                        }
                        set_file_priorities2(marksVector)
                    }

                    // Every add through this method sets NEED_SAVE_RESUME and clears AUTO_MANAGED.
                    flags = flags.or_(org.libtorrent4j.TorrentFlags.NEED_SAVE_RESUME)
                        .and_(org.libtorrent4j.TorrentFlags.AUTO_MANAGED.inv())
                    // overwriteFileIfExist controls sequential download and deleteTempFiles
                    // controls paused. Despite their names, neither flag touches files.
                    flags =
                        if (overwriteFileIfExist) flags.or_(org.libtorrent4j.TorrentFlags.SEQUENTIAL_DOWNLOAD) else flags.and_(
                            org.libtorrent4j.TorrentFlags.SEQUENTIAL_DOWNLOAD.inv()
                        )
                    flags =
                        if (deleteTempFiles) flags.or_(org.libtorrent4j.TorrentFlags.PAUSED) else flags.and_(
                            org.libtorrent4j.TorrentFlags.PAUSED.inv()
                        )
                }

                val ec = error_code()
                torrentHandle = swig()!!.add_torrent(atp, ec)
                checkError(ec, "Unable to add torrent by torrentInfo")
            }
            return torrentHandle
        }
    }

    /**
     * Parses the magnet while holding the session monitor and passes it to fetchMetadata. A parse
     * error throws, while a session that is not ready returns without calling the listener.
     */
    @Synchronized
    fun fetchMagnetMetadata(magnetLink: String, listener: TorrentEventListener) {
        if (isSessionNotReady()) {
            return
        }
        val ec = error_code()
        val atp = add_torrent_params.parse_magnet_uri(magnetLink, ec)
        checkError(ec)
        fetchMetadata(org.libtorrent4j.AddTorrentParams(atp), listener)
    }

    /**
     * Gets metadata without writing content in one of four ways: straight from
     * loadedMagnetsDataCache; by joining a torrent still in DOWNLOADING_METADATA; by rebuilding it
     * from an existing torrent; or by adding a storage-less torrent whose result comes later
     * through METADATA_RECEIVED. If there is no info hash, the listener is never called.
     */
    fun fetchMetadata(params: org.libtorrent4j.AddTorrentParams, listener: TorrentEventListener) {
        if (isSessionNotReady()) {
            return;
        }
        val atp = params.swig()
        // With storage disabled, the fetch torrent creates no files.
        atp.set_disabled_storage()
        val infoHash = atp.info_hash
        if (infoHash != null) {
            var tempHandle: torrent_handle? = null
            val hash = infoHash.to_hex()
            val bytes = loadedMagnetsDataCache[hash]
            if (bytes != null) {
                listener.onMetaInfoReceived(hash, TorrentMetaInfo(bytes))
                return
            }
            var needReset = false
            try {
                // Held from the find to the add, so two fetches of the same hash in this method
                // cannot both add a torrent.
                lock.lock()
                tempHandle = swig()!!.find_torrent(infoHash)
                if (tempHandle != null
                    && tempHandle.is_valid()
                    && org.libtorrent4j.TorrentHandle(tempHandle).status().state() == org.libtorrent4j.TorrentStatus.State.DOWNLOADING_METADATA
                ) {
                    addMagnetFetchListener(hash, listener)
                    com.didiglobal.booster.instrument.c.logInfo(
                        "LibTorrentSession",
                        "magnet fetch task is exits!"
                    )
                    // The new listener gets its callback when the running fetch's alert arrives.
                    return
                } else if (tempHandle != null && tempHandle.is_valid()) {
                    // A torrent that exists but is past the metadata stage gets its metadata
                    // rebuilt and delivered right away; nothing is added.
                    val v = generateTorrentFile(atp, tempHandle.torrent_file_ptr())
                    if (v != null) {
                        listener.onMetaInfoReceived(hash, TorrentMetaInfo(v))
                    } else {
                        listener.onTorrentError(hash, "meta data is empty")
                    }
                } else {
                    needReset = true
                }
                if (needReset) {
                    addMagnetFetchListener(hash, listener)
                    if (TextUtils.isEmpty(atp.name)) {
                        atp.name = hash
                    }
                    // The fetch torrent is not auto-managed, is in upload mode and stops when
                    // ready, so it does not download content after the metadata arrives.
                    atp.flags = atp.flags
                        .and_(org.libtorrent4j.TorrentFlags.AUTO_MANAGED.inv())
                        .or_(org.libtorrent4j.TorrentFlags.UPLOAD_MODE)
                        .or_(org.libtorrent4j.TorrentFlags.STOP_WHEN_READY)

                    val ec = error_code()
                    tempHandle = swig()!!.add_torrent(atp, ec)
                    // A failed add drops every listener waiting on this hash, not only the current
                    // one.
                    if (!tempHandle.is_valid() || ec.failed()) {
                        magnetFetchListeners.remove(hash)
                    }
                    tempHandle.resume()
                }
            } catch (e: Exception) {
                // Removes only a torrent that this call added. A handle found already in the
                // session is left alone, and needReset with a null handle removes nothing.
                if (needReset && tempHandle != null && tempHandle.is_valid()) {
                    swig()!!.remove_torrent(tempHandle)
                }
                // Removes only this listener and drops the entry once its list is empty; other
                // callers waiting on the hash keep their listeners.
                if (magnetFetchListeners.containsKey(hash)) {
                    magnetFetchListeners[hash]?.remove(listener)
                    if (magnetFetchListeners[hash]?.isEmpty() != false) {
                        magnetFetchListeners.remove(hash)
                    }
                }
                // The error goes only to this caller's listener.
                listener.onTorrentError(hash, e.message ?: e.toString())
            } finally {
                lock.unlock()
            }
        }
    }

    /**
     * For session, listen and port-map errors, throws SessionAlertErrorException with the native
     * error value unless TorrentFileUtils.isIgnorableError accepts the error. Every other alert
     * type passes through silently.
     */
    @Throws(SessionAlertErrorException::class)
    fun handleAlertError(alert: org.libtorrent4j.alerts.Alert<*>) {;
        val type: org.libtorrent4j.alerts.AlertType? = alert.type()
        when (type) {
            SESSION_ERROR -> {
                val err = org.libtorrent4j.ErrorCode((alert as SessionErrorAlert).swig().getError())
                val errDes = "SessionErrorAlert: ${TorrentFileUtils.describeError(err)}"
                if (TorrentFileUtils.isIgnorableError(err)) {
                } else {
                    throw SessionAlertErrorException(err.value(), errDes)
                }
            }
            LISTEN_FAILED -> {
                val err = org.libtorrent4j.ErrorCode((alert as ListenFailedAlert).swig().getError())
                val errDes = "ListenFailedAlert: ${TorrentFileUtils.describeError(err)}"
                if (TorrentFileUtils.isIgnorableError(err)) {

                } else {
                    throw SessionAlertErrorException(err.value(), errDes)
                }
            }
            PORTMAP_ERROR -> {
                val err = org.libtorrent4j.ErrorCode((alert as PortmapErrorAlert).swig().getError())
                val errDes = "PortmapErrorAlert: ${TorrentFileUtils.describeError(err)}"
                if (TorrentFileUtils.isIgnorableError(err)) {

                } else {
                    throw SessionAlertErrorException(err.value(), errDes)
                }

            }
            else -> {}
        }
    }

    /**
     * Returns true until the native session exists and onAfterStart has run.
     */
    fun isSessionNotReady(): Boolean {
        return swig() == null || !running
    }

    /**
     * Parses without using the session. The name falls back to the hex info hash, and each file
     * priority keeps its position: a known value maps to its BtFile.Priority, an unknown one to
     * DEFAULT, and a null one stays null.
     */
    fun parseMagnetUri(magnetUri: String): MagnetInfo {
        synchronized(this) {
            val params = org.libtorrent4j.AddTorrentParams.parseMagnetUri(magnetUri)
            val infoHash = params.swig().info_hash.to_hex()
            val name = if (TextUtils.isEmpty(params.swig().name)) infoHash else params.swig().name
            val filePriorities = params.filePriorities()
            val priorities = Array<BtFile.Priority?>(filePriorities.size) { index ->
                val priority = filePriorities[index]
                if (priority == null) {
                    null
                } else {
                    FilePriorityMapper.filePriorities[priority.swig()] ?: BtFile.Priority.DEFAULT
                }
            }
            val marks = priorities.toList()
            return MagnetInfo(magnetUri, infoHash, name, marks)
        }
    }

    /**
     * Handles metadata completion for magnet fetches, passes error alerts to handleAlertError and
     * turns log alerts into text messages.
     */
    inner class AlertListener : org.libtorrent4j.AlertListener {

        /**
         * The subscription set depends on DownloadConfig.debug.
         */
        override fun types(): IntArray {
            return if (DownloadConfig.debug) debugAlertTypes else alertTypes
        }

        override fun alert(alert: org.libtorrent4j.alerts.Alert<*>) {
            var msg: String? = null
            val type: org.libtorrent4j.alerts.AlertType? = alert.type()
            when (type) {
                // For a hash with waiting listeners, it caches the metadata, notifies each
                // listener and then deletes the fetch torrent unless the hash is also a download.
                // Without waiting listeners, a downloading hash is left alone and any other
                // torrent is removed with its files.
                METADATA_RECEIVED -> {
                    val metadataAlert = alert as MetadataReceivedAlert
                    // Uses the same monitor as addTorrent and removeTorrent, so it cannot
                    // interleave with either.
                    synchronized(this@LibTorrentSession) {
                        val handle = metadataAlert.handle()
                        val hash: String = handle.infoHash().toHex()
                        if (!magnetFetchListeners.keys.contains(hash)) {
                            if (downloadHashId.contains(hash)) {
                                return
                            }
                        } else {
                            var metadata: ByteArray? = null
                            // A size of 0 or above the cap leaves metadata null, and the listeners
                            // get an error instead of the bytes.
                            val size = metadataAlert.metadataSize()
                            // metadata larger than 2 MiB is not read
                            if (size in 1..2097152) {
                                metadata = metadataAlert.torrentData(true)
                            }
                            // The entry is removed whatever the outcome, so each waiting listener
                            // gets exactly one callback.
                            val listener = magnetFetchListeners.remove(hash)
                            if (metadata != null) {
                                // Cached so that a later addTorrent or fetchMetadata for this hash
                                // uses the bytes without fetching them again.
                                loadedMagnetsDataCache[hash] = metadata
                                if (listener != null) {
                                    for (torrentEventListener in listener) {
                                        torrentEventListener.onMetaInfoReceived(
                                            hash,
                                            TorrentMetaInfo(metadata)
                                        )
                                    }
                                }
                            } else if (listener != null) {
                                for (torrentEventListener in listener) {
                                    torrentEventListener.onTorrentError(
                                        hash, "MetadataReceivedAlert data is null"
                                    )
                                }
                            }
                            // A fetch whose hash is also a download keeps its torrent; any other
                            // fetch torrent goes on to removal.
                            if (downloadHashId.contains(hash)) {
                                return
                            }
                        }
                        // DELETE_FILES removes the torrent together with anything it wrote.
                        removeTorrent(handle, org.libtorrent4j.SessionHandle.DELETE_FILES)
                    }
                }
                LOG -> msg = "Session: ${(alert as LogAlert).swig().log_message()}"
                TORRENT_LOG -> msg = "Torrent: ${(alert as TorrentLogAlert).swig().log_message()}"
                PEER_LOG -> {
                    val peerLogAlert = alert as PeerLogAlert
                    val swigValue = peerLogAlert.swig().direction.swigValue()
                    // A native direction value with no match becomes UNKNOWN instead of failing.
                    val direction = PeerLogAlert.Direction.values().firstOrNull { it.swig() == swigValue } ?: PeerLogAlert.Direction.UNKNOWN
                    msg =
                        "Peer: [$direction] [${peerLogAlert.swig().get_event_type()}] ${peerLogAlert.swig().log_message()}"
                }
                PORTMAP_LOG -> {
                    val portmapLogAlert = alert as PortmapLogAlert
                    val swigValue = portmapLogAlert.swig().map_transport.swigValue()
                    // Unlike the peer and DHT cases, a transport value with no match throws
                    // IllegalArgumentException out of alert.
                    val transport = org.libtorrent4j.PortmapTransport.values().firstOrNull { it.swig() == swigValue }
                        ?: throw IllegalArgumentException(
                            "No enum " + org.libtorrent4j.PortmapTransport::class.java + " with value " + swigValue
                        )
                    msg =
                        "PortMap: [${transport.name}] ${portmapLogAlert.swig().log_message()}"
                }
                DHT_LOG -> {
                    val dhtLogAlert = alert as DhtLogAlert
                    val swigValue = dhtLogAlert.swig().module.swigValue()
                    val module = DhtLogAlert.DhtModule.values().firstOrNull { it.swig() == swigValue } ?: DhtLogAlert.DhtModule.UNKNOWN
                    msg = "Dht: [${module.name}] ${dhtLogAlert.swig().log_message()}"
                }
                STATS -> if (DownloadConfig.debug) {
                    val stats = this@LibTorrentSession.stats()
                    val session = this@LibTorrentSession.swig()
                    // the stats line is built but not logged
                    val statsMessage =
                        "Torrent stat: [dhtNodes:${stats.dhtNodes()}" +
                                ", totalDownload:${stats.totalDownload()}" +
                                ", getTotalUpload:${stats.totalUpload()}" +
                                ", getDownloadSpeed:${stats.downloadRate().formatFileSize(false)}/s" +
                                ", getUploadSpeed:${stats.uploadRate().formatFileSize(false)}/s" +
                                ", getListenPort:${if (session == null) -1 else session.listen_port()}]"
                }
                // Errors thrown by handleAlertError are reported and caught here, so they never
                // leave the listener.
                SESSION_ERROR, LISTEN_FAILED, PORTMAP_ERROR -> {
                    try {
                        handleAlertError(alert)
                    } catch (e: Exception) {
                        // Reported with two empty strings, because these alerts belong to no task.
                        ExceptionReporter.reportTorrentError("", "", e)
                        com.didiglobal.booster.instrument.c.logError(
                            "LibTorrentSession",
                            "LibTorrentSession error , $e"
                        )
                    }
                }
                else -> {
                }
            }
            // Only the LOG, TORRENT_LOG, PEER_LOG, PORTMAP_LOG and DHT_LOG cases set msg.
            if (msg != null) {
                com.didiglobal.booster.instrument.c.logVerbose("LibTorrentSession", msg)
            }
        }
    }
}
