package com.galrifen.dl.bt

import com.galrifen.dl.publish.BtFile

/**
 * What a magnet link names without its metadata: the hex info-hash, the display name and the
 * per-file priorities it carries.
 */
class MagnetInfo(
    val magnetUri: String,
    val infoHash: String,
    val name: String,
    val filePriorities: List<BtFile.Priority?>
)
