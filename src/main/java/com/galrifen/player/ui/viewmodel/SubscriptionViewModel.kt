/*
 * Empty view model taking a context; it adds no state or behaviour.
 */
package com.galrifen.player.ui.viewmodel

import android.content.Context
import com.lib.mvvm.vm.AndroidViewModel

class SubscriptionViewModel(context: Context) : AndroidViewModel(context) {

    companion object {
    }
}
