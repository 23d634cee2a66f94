/*
 * Adds one to the listener's view model deleteFinishSize, then calls its deleteFinish(); the
 * Boolean argument is ignored.
 */
package com.galrifen.player.ui.viewmodel

class DeleteFinishCallback(private val deleteConfirmListener: DownloadViewModel.DeleteConfirmListener) :
    Function1<Boolean, Unit> {
    override fun invoke(b: Boolean) {
        deleteConfirmListener.downloadViewModel.deleteFinishSize += 1
        deleteConfirmListener.downloadViewModel.deleteFinish()
    }
}
