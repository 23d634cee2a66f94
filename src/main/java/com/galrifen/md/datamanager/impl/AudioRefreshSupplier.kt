/*
 * Each call launches AudioDataManager's extSdcardScanCoroutine in MediaScope's scope and returns
 * without waiting for the scan.
 */
package com.galrifen.md.datamanager.impl

import com.galrifen.media.MediaScope
import kotlinx.coroutines.launch

internal object AudioRefreshSupplier : () -> Unit {

    override fun invoke() {
        MediaScope.scope.launch { AudioDataManager.extSdcardScanCoroutine() }
    }
}
