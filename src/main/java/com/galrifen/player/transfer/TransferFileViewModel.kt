/*
 * Declares an empty transfer view model built from a context.
 */
package com.galrifen.player.transfer

import android.content.Context
import com.lib.mvvm.vm.AndroidViewModel

class TransferFileViewModel(context: Context) : AndroidViewModel(context)
