/*
 * Empty view model for the QR scanning screen.
 */
package com.galrifen.player.transfer

import android.content.Context
import com.lib.mvvm.vm.AndroidViewModel

class TransferScanQRCodeViewModel(context: Context) : AndroidViewModel(context)
