/*
 * Declares a view model that adds nothing to its AndroidViewModel base.
 */
package com.galrifen.player.music.viewmodel

import android.content.Context
import com.lib.mvvm.vm.AndroidViewModel

class AudioHomeViewModel(context: Context) : AndroidViewModel(context)
