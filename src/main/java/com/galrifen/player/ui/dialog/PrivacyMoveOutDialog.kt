/*
 * Confirmation dialog for moving the given videos out of the private area. Its message depends on
 * whether all-files access is needed. On confirm, if the paths pass canMoveToPrivacy, it shows
 * PrivacyProgressDialog with mode 1, logs two events and calls the optional confirmCallback.
 * Cancel only logs an event.
 */
package com.galrifen.player.ui.dialog

import android.content.Context
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import com.didiglobal.booster.instrument.sharedpreferences.io.showDialog
import com.veltetor.videoplaymd.R
import com.galrifen.base.utils.CommonUtils
import com.galrifen.player.utils.EventTracker
import com.galrifen.player.utils.PrivacyFileHelper
import com.galrifen.skin.content.res.SkinResources

class PrivacyMoveOutDialog(
    context: Context,
    val videoInfoPaths: List<String>,
    confirmCallback: (() -> Unit)? = null
) : NormalTipDialog(context) {

    init {

        val msg = if (CommonUtils.needsAllFilesAccess()) context.getString(R.string.adg)
        else {
            val boldStr = context.getString(R.string.adh)
            val otherStr = context.getString(R.string.adi)
            // The span covers only the second string and leaves the first string in the default
            // color. For example, with a 5-character first part and a 12-character second part,
            // the span covers indices 5 to 17. Because the span is inclusive-exclusive, text
            // inserted at its start takes the color.
            SpannableString(boldStr + otherStr).apply {
                setSpan(
                    ForegroundColorSpan(SkinResources.getColor(context, R.color.colorPrimary)),
                    boldStr.length, (boldStr + otherStr).length,
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                )
            }
        }
        // The local msg shadows the property, so this.msg is needed to assign the property.
        this.msg = (msg)
        title = (context.getString(R.string.au))
        negativeText = (context.getString(R.string.oc))
        positiveText = (context.getString(R.string.a5k))
        weakenNegative = (true)
        normalClickListener = (object : NormalClickCallback {
            override fun onConfirm() {
                if (PrivacyFileHelper.canMoveToPrivacy(context, videoInfoPaths)) {
                    PrivacyProgressDialog.newInstance(1, videoInfoPaths, true).showDialog(context)
                    EventTracker.getInstance()
                        .logEvent("move_out_confirm", "act", "yes")
                    EventTracker.getInstance()
                        .logEvent("private_video_move", "act", "move_out")
                    confirmCallback?.invoke()
                }
            }

            override fun onCancel() {
                EventTracker.getInstance()
                    .logEvent("move_out_confirm", "act", "no")

            }

        })
    }
}
