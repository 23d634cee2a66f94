/*
 * Supplier function object that creates a new AllVideoLiveData on each call.
 */
package com.galrifen.md.datamanager.impl

object AllVideoListSupplier : () -> AllVideoLiveData {
    override fun invoke() = AllVideoLiveData()
}
