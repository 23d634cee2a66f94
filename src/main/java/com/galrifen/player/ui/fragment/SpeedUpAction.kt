/*
 * Click action for a row's speed-up button. It reads the configured speed-up style and reports the
 * click when the row has an ext helper. It then opens one of three speed-up flows, each given a
 * SpeedUpCloseCallback built from the task key, the context and that helper. The clicked view
 * itself is not used.
 */
package com.galrifen.player.ui.fragment

import android.view.View
import com.didiglobal.booster.instrument.c
import com.lib.mvvm.recyclerviewbinding.RecyclerViewBinder
import com.galrifen.dl.publish.TaskInfo
import com.galrifen.player.bean.ui.UiDownload
import com.galrifen.player.helper.SpeedUpCloseCallback
import com.galrifen.player.helper.SpeedUpDialogHelper
import com.galrifen.player.utils.ext.reportSpeedUp
import com.galrifen.player.utils.ext.speedUpStyle
import kotlin.jvm.internal.Lambda

class SpeedUpAction(private val task: TaskInfo, private val fragment: DownloadsFragment, private val item: UiDownload, holder: RecyclerViewBinder.ItemHolder) : Lambda<Unit>(1), Function1<View, Unit> {


    override fun invoke(v: View) {
        val context = fragment.requireContext()
        val deepLink = item.extHelper
        val taskKey = task.taskKey
        val style = speedUpStyle
        c.logDebug("SpeedUpHelper", "downloadSpeedUp -> style:$style")
        // The click is reported only when extHelper is non-null, but a null helper is still passed
        // on to the callback and the dialogs.
        deepLink?.let {
            it.reportSpeedUp("click", "download_speed_up_button", taskKey)
        }
        val callback = SpeedUpCloseCallback(taskKey, context, deepLink)
        // Any style other than the two named ones falls back to the speed-up ad.
        when (style) {
            "coin_first_speed_up" -> {
                SpeedUpDialogHelper.showCoinCostDialog(context, deepLink, callback)
            }
            "show_speed_up_dialog" -> {
                SpeedUpDialogHelper.showDownloadSpeedUpDialog(context, deepLink, callback)
            }
            else -> {
                SpeedUpDialogHelper.showSpeedUpAd(context, deepLink, close = callback)
            }
        }
    }
}
