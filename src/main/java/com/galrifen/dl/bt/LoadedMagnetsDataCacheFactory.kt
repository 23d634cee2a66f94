/*
 * Returns a new, empty map from hex info hash to metadata bytes on each call.
 */
package com.galrifen.dl.bt

import java.util.HashMap

internal object LoadedMagnetsDataCacheFactory : () -> HashMap<String, ByteArray> {
    override fun invoke(): HashMap<String, ByteArray> {
        return HashMap()
    }
}
