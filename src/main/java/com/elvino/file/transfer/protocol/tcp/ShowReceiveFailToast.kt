/*
 * Shows a short toast of string acq; must be called on a Looper thread.
 */
package com.elvino.file.transfer.protocol.tcp

import android.widget.Toast
import com.veltetor.videoplaymd.R
import com.elvino.common.CommonUtils

class ShowReceiveFailToast {
    fun run() =
        Toast.makeText(CommonUtils.getApplication(), CommonUtils.getString(R.string.acq), Toast.LENGTH_SHORT).show()
}
