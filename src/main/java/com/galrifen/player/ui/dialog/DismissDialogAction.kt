package com.galrifen.player.ui.dialog

/** Dismiss dialog after bt delete completes */
internal class DismissDialogAction(
    private val dialog: LoadingDeleteAction
) : (Boolean) -> Unit {
    override fun invoke(p1: Boolean) {
        // Runs on any result, so success and failure both close the loading dialog.
        dialog.dialog.dismiss()
    }
}
