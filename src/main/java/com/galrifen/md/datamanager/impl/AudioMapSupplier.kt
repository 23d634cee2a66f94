/*
 * Each call returns a new, empty insertion-ordered map of string keys to AudioInfo.
 */
package com.galrifen.md.datamanager.impl

import com.galrifen.md.database.entity.audio.AudioInfo

internal object AudioMapSupplier : () -> Any {

    override fun invoke(): LinkedHashMap<String, AudioInfo> {
        return linkedMapOf()
    }
}
