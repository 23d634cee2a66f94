/*
 * Empty view model for the transfer session screen.
 */
package com.galrifen.player.transfer

import android.content.Context
import com.lib.mvvm.vm.AndroidViewModel

class TransferSessionViewModel(context: Context) : AndroidViewModel(context)
