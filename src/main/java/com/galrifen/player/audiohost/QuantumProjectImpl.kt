/*
 * When the player reports ready, checks whether the activity beneath the current one is
 * MainActivity. If so, it waits until that activity is resumed and then shows its music page.
 */
package com.galrifen.player.audiohost

import androidx.lifecycle.whenResumed
import com.galrifen.au.player.publish.PlayerActionCallback
import com.galrifen.pl.base.utils.ActivityStack
import com.galrifen.player.ui.activities.MainActivity

import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
class QuantumProjectImpl : PlayerActionCallback {
    override fun onReady() {
        ActivityStack.getInstance().getPreviousActivity()?.let { act ->
            if (act is MainActivity) {
                MainScope().launch(block = {
                    act.whenResumed {
                        act.showMusicPage()
                    }
                })
            }
        }
    }

}
