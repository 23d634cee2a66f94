/*
 * Handles the speed-up dialog result: on success it prepares the task again with true, otherwise
 * it shows a toast. In both cases it reports the result with the dialog's deeplink data.
 */
package com.galrifen.player.ui.dialog

import com.veltetor.videoplaymd.R
import com.galrifen.player.helper.SpeedUpDialogHelper

internal class AddTaskResultCallback(private val owner: AddTaskDialog) : (SpeedUpDialogHelper.SpeedUpResult) -> Unit {
    override fun invoke(speedUpResult: SpeedUpDialogHelper.SpeedUpResult) {
        if (speedUpResult.success) {
            owner.prepareAddTask(true)
        } else {
            SpeedUpDialogHelper.showStringToast(owner.context, R.string.abq, -1)
        }
        speedUpResult.reportResult(owner.deeplinkBean, "play_download_speed_up_dialog")
    }
}
