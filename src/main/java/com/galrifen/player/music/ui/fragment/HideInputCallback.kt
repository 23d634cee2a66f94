/*
 * Shows the audio settings snackbar only when the result is true. The snackbar is anchored on the
 * state layout's target view, which must then be non-null.
 */
package com.galrifen.player.music.ui.fragment

import com.galrifen.player.helper.SettingSnackbarHelper

class HideInputCallback(private val helper: AudioListHelper) : (Boolean) -> Unit {
    override fun invoke(result: Boolean) {
        if (result)
            SettingSnackbarHelper.showAudioSettingSnackbar(
                helper.fragment,
                helper.stateLayout.targetView!!
            )
    }

}
