/*
 * Closes and clears the owner's rename dialog, then reloads the list; the result is ignored.
 */
package com.galrifen.player.music.ui.fragment

class DialogDismissLambda(private val owner: AudioListHelper) : (Void?) -> Unit {
    override fun invoke(result: Void?) {
        owner.renameDialog?.dismiss()
        owner.renameDialog = null
        owner.reload()
    }
}
