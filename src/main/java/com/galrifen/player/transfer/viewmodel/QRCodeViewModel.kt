/*
 * Encodes text into a black-on-white QR bitmap off the main thread and reports it as a "qrcode"
 * event. The suspend createQRCode overloads run the encoder on Dispatchers.IO. Each encodeQRCode
 * launches one in viewModelScope and passes fireEvent a Pair of the caller's mode string and the
 * bitmap.
 */
package com.galrifen.player.transfer.viewmodel

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import androidx.lifecycle.viewModelScope
import cn.bingoogolapple.qrcode.zxing.QRCodeEncoder
import com.lib.mvvm.vm.AndroidViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

open class QRCodeViewModel(context: Context) : AndroidViewModel(context) {

    companion object {}

    suspend fun createQRCode(content: String, size: Int, logo: Bitmap?): Bitmap =
        withContext(Dispatchers.IO) {
            QRCodeEncoder.syncEncodeQRCode(content, size, Color.BLACK, Color.WHITE, logo)
        }

    suspend fun createQRCode(content: String, size: Int): Bitmap =
        withContext(Dispatchers.IO) {
            QRCodeEncoder.syncEncodeQRCode(content, size, Color.BLACK, Color.WHITE, null)
        }

    fun encodeQRCode(content: String, size: Int = 600, logo: Bitmap, currentModel : String = "MODEL_SHARE_U") {
        // viewModelScope cancels the encoding when the ViewModel is cleared, and then no event
        // fires.
        viewModelScope.launch {
            val qr = createQRCode(content, size, logo)
            fireEvent("qrcode", Pair<String, Bitmap>(currentModel, qr))
        }
    }

    /**
     * Calls without a logo resolve here; size defaults to 600 and the mode to MODEL_SHARE_U.
     */
    fun encodeQRCode(content: String, size: Int = 600, currentModel : String = "MODEL_SHARE_U") {
        viewModelScope.launch {
            val qr = createQRCode(content, size)
            fireEvent("qrcode", Pair<String, Bitmap>(currentModel, qr))
        }
    }
}
