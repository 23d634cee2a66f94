/*
 * Invoking it sets VideoDataManager.initDelayFlow to Unit inside a MediaScope coroutine, so the
 * caller never blocks.
 */
package com.galrifen.md.datamanager.impl

import com.galrifen.media.MediaScope
import kotlinx.coroutines.launch

internal object ScheduleRefreshAction: () -> Unit {
    override fun invoke() {
        MediaScope.scope.launch { VideoDataManager.initDelayFlow.value = Unit }
    }
}
