/*
 * Handles the outcome of the download speed-up ad. A success reports the speed-up for the task
 * keyed by source, while a failure shows a toast instead. In both cases the result is then
 * reported against download_speed_up_button.
 */
package com.galrifen.player.helper

import android.content.Context
import com.veltetor.videoplaymd.R
import com.didiglobal.booster.instrument.c
import com.galrifen.player.utils.ext.DeeplinkBean

class SpeedUpCloseCallback(
    val source: String,
    val context: Context,
    val tracker: DeeplinkBean?
) : ((SpeedUpDialogHelper.SpeedUpResult) -> Unit) {
    override fun invoke(result: SpeedUpDialogHelper.SpeedUpResult) {
        c.logDebug("SpeedUpHelper", "downloadSpeedUp -> onCloseResult:$result")
        if (result.success) {
            SpeedUpDialogHelper.reportDownloadSpeedUp(taskKey = source)
        } else {
            SpeedUpDialogHelper.showStringToast(context, R.string.abq, -1)
        }
        result.reportResult(tracker, "download_speed_up_button")
    }
}
