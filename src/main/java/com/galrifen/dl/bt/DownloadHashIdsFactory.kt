/*
 * Returns a new, empty HashSet of strings on each call; LibTorrentSession uses it for its download
 * keys.
 */
package com.galrifen.dl.bt

import java.util.HashSet

internal object DownloadHashIdsFactory : () -> HashSet<String> {
    override fun invoke(): HashSet<String> {
        return HashSet()
    }
}
