/*
 * Publishes a transferred file to the media store and rewrites the target's path from the inserted
 * record. typeRef.element must hold a PublishType and target.toPath must be non-null; otherwise
 * the cast or the !! throws before anything is inserted.
 */
package com.elvino.file.transfer.protocol.tcp

import com.didiglobal.booster.instrument.c
import com.galrifen.feature.xscoped.media.MediaStoreCompat
import com.galrifen.feature.xscoped.publish.MediaStoreData
import com.galrifen.feature.xscoped.publish.PublishType
import com.elvino.file.transfer.protocol.TransferObject
import kotlin.jvm.internal.Ref

class ResolveToPathCoroutine(val typeRef: Ref.ObjectRef<*>, val target: TransferObject) {
    suspend fun run() {
        c.logDebug("x_scoped", "XScopedStorageManager mediaStoreApi")
        val mediaStoreAPI = MediaStoreCompat
        val uri = mediaStoreAPI.insert(
            typeRef.element as PublishType, target.toPath!!, null
        )
        c.logDebug("x_scoped", "XScopedStorageManager mediaStoreApi")
        val data: MediaStoreData? = MediaStoreCompat.queryMediaDataByUri(uri)
        // keep the original path when the media store has no entry for the uri
        target.toPath = data?.path ?: target.toPath
    }
}
