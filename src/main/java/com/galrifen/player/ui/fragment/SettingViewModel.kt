/*
 * An empty view model, built from a Context, that SettingFragment binds its list through.
 */
package com.galrifen.player.ui.fragment

import android.content.Context
import com.lib.mvvm.vm.AndroidViewModel

class SettingViewModel(context: Context) : AndroidViewModel(context) {

    companion object
}
