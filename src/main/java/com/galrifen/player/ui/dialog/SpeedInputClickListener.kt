/*
 * Handles the speed dialog's two buttons. Mode 0 only dismisses. Mode 1 stores the entered number,
 * applies it times 1024 as the bt download or upload limit, dismisses, and logs an event when the
 * value changed.
 */
package com.galrifen.player.ui.dialog

import android.view.View
import androidx.appcompat.widget.AppCompatEditText
import com.veltetor.videoplaymd.R
import com.galrifen.dl.model.DownloadConfig
import com.galrifen.dl.bt.BtModuleHelper
import com.galrifen.dl.bt.LibTorrentSession
import com.galrifen.base.utils.CommonUtils
import com.galrifen.pl.base.utils.AudioPreferences
import com.galrifen.player.utils.EventTracker

class SpeedInputClickListener(private val mode: Int, private val dialog: DownloadSpeedInputDialog) : View.OnClickListener {
    override fun onClick(view: View) {
        when (mode) {
            0 -> {
                dialog.dismiss()
            }
            1 -> {
                // Blank or non-numeric text, or a number outside Int range, yields null and
                // therefore 0, the value the hint labels.
                val speed = dialog.findViewById<AppCompatEditText>(R.id.ah8).text.toString().toIntOrNull() ?: 0

                // The raw entered number is stored rather than the multiplied one, so the dialog
                // shows it back exactly as typed.
                AudioPreferences.putInt(dialog.storageKey, speed)
                if (dialog.type == 0) {
                    // For example, an entry of 500 becomes 512000.
                    val maxSpeed = speed * 1024
                    CommonUtils.log("DownloadManger configBtMaxDownloadSpeed = $maxSpeed")
                    DownloadConfig.maxBtDownloadSpeed = maxSpeed
                    BtModuleHelper.configMaxBtDownloadSpeed(maxSpeed)
                } else {
                    val maxSpeed = speed * 1024
                    CommonUtils.log("DownloadManger configMaxBtUploadSpeed = $maxSpeed")
                    DownloadConfig.maxBtUploadSpeed = maxSpeed
                    // The upload limit reaches the session only when the module is ready;
                    // otherwise it is held only in DownloadConfig.
                    if (BtModuleHelper.isReady()) {
                        LibTorrentSession.getInstance().setUploadRateLimit(maxSpeed)
                    }
                }
                dialog.dismiss()
                // The saved value is compared with the one read when the dialog was built, so
                // entering 0 over a stored 0 logs nothing.
                if (dialog.lastSpeed != speed)
                    EventTracker.getInstance().logEventPairs(
                        "download_manager_action",
                        "from", dialog.from,
                        "act", if (dialog.type == 0) "download_speed_change" else "upload_speed_change",
                        "state",  speed.toString()
                    )
            }
        }
    }
}
