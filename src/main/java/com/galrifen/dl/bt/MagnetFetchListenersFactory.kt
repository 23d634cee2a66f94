/*
 * Returns a new, empty map from hex info hash to the listeners waiting for that hash's metadata,
 * on each call.
 */
package com.galrifen.dl.bt

import java.util.ArrayList
import java.util.HashMap

internal object MagnetFetchListenersFactory : () -> HashMap<String, ArrayList<TorrentEventListener>> {
    override fun invoke(): HashMap<String, ArrayList<TorrentEventListener>> {
        return HashMap()
    }
}
