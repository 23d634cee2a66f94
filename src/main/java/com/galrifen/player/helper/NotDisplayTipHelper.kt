/*
 * Shows a confirmation dialog for the not-display action and reports the user's answer to a
 * callback, logging each step under not_display_confirm. A show event is sent before the dialog
 * opens, and the confirm or cancel branch sends yes or no with the same source type before calling
 * back with true or false.
 */
package com.galrifen.player.helper

import android.app.Activity
import androidx.appcompat.app.AppCompatActivity
import com.veltetor.videoplaymd.R
import com.galrifen.feature.base.publish.PublishHostLocator
import com.galrifen.player.ui.dialog.NormalTipDialog

/**
 * 统一的"不显示"确认对话框辅助类
 */
object NotDisplayTipHelper {
    /**
     * 显示"不显示"确认对话框
     * @param activity 上下文，必须是 AppCompatActivity
     * @param sourceType 来源类型
     * @param callback 确认或取消后的回调，参数为是否确认
     */
    @JvmStatic
    fun showNotDisplayConfirm(
        activity: Activity?,
        sourceType: String,
        callback: (Boolean) -> Unit
    ) {
        // Any activity that is not an AppCompatActivity, including null, returns here without
        // logging, showing a dialog or calling the callback.
        if (activity !is AppCompatActivity) return

        PublishHostLocator.getHostBuilder("not_display_confirm")
            .put("source_type", sourceType)
            .put("act", "show")
            .send()

        NormalTipDialog(
            activity,
            activity.getString(R.string.a_5),
            activity.getString(R.string.adm),
            object : NormalTipDialog.NormalClickCallback {
                // Each answer is logged before the callback runs, so the event is sent even if the
                // callback throws.
                override fun onConfirm() {
                    PublishHostLocator.getHostBuilder("not_display_confirm")
                        .put("act", "yes")
                        .put("source_type", sourceType)
                        .send()
                    callback(true)
                }

                override fun onCancel() {
                    PublishHostLocator.getHostBuilder("not_display_confirm")
                        .put("act", "no")
                        .put("source_type", sourceType)
                        .send()
                    callback(false)
                }
            },
            activity.getString(R.string.a5k),
            activity.getString(R.string.oc),
            weakenNegative = true
        ).show()
    }
}
