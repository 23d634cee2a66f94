/*
 * Result callback for the download speed-up dialog that reports the task's downloadUrl on success
 * or shows the abq toast on failure, and in both cases reports the result with the deeplink under
 * the download_speed_up_dialog source.
 */
package com.galrifen.player.ui.fragment

import com.veltetor.videoplaymd.R
import com.galrifen.dl.publish.TaskParam
import com.galrifen.player.helper.SpeedUpDialogHelper
import com.galrifen.player.utils.ext.DeeplinkBean

class DownloadSpeedUpCallback(
    private val owner: DownloadsFragment,
    private val download: TaskParam,
    private val deeplinkBean: DeeplinkBean,
) : (SpeedUpDialogHelper.SpeedUpResult) -> Unit {

    override fun invoke(result: SpeedUpDialogHelper.SpeedUpResult) {
        if (result.success) {
            SpeedUpDialogHelper.reportDownloadSpeedUp(download.downloadUrl)
        } else {
            // requireContext throws if the fragment is detached when the failure arrives.
            SpeedUpDialogHelper.showStringToast(owner.requireContext(), R.string.abq, -1)
        }

        result.reportResult(deeplinkBean, "download_speed_up_dialog")
    }

}
