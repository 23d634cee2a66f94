package com.galrifen.player.coins.net

import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

/**
 * The coins centre's request on opening: syncs the invite list and the server time again.
 */
class NetRequestTask(@Suppress("UNUSED_PARAMETER") completion: Continuation<Unit>?) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        ApiServer.refreshData()
    }
}
