package com.galrifen.dl.bt

import com.galrifen.dl.publish.BtFile

/**
 * What a magnet link names before its metadata arrives: the hex info-hash and the display name.
 * The link and its per-file priorities are taken as LibTorrentSession.parseMagnetUri passes them.
 */
class MagnetInfo(
    magnetUri: String,
    val infoHash: String,
    val name: String,
    filePriorities: List<BtFile.Priority?>
)
