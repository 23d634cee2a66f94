/*
 * Sends the entered name and the song to the view model's rename request. The helper dismisses its
 * rename dialog on "rename".
 */
package com.galrifen.player.music.ui.fragment

import android.app.Dialog
import com.galrifen.player.music.data.entity.UIAudioInfo

class RenameFileCallback(private val helper: AudioListHelper, val info: UIAudioInfo) :
    (String, Dialog) -> Unit {
    override fun invoke(name: String, dialog: Dialog) {
        helper.viewModel.requestRenameFile(helper.fragment, info, name)
    }

}
