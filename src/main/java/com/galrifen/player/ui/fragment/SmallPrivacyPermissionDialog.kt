/*
 * Dialog that asks the user to authorise folder deletion for privacy files. Tapping authorize
 * starts a scan tagged "lose". The dialog closes itself when a matching successful authorize
 * result arrives. If it is dismissed any other way, it posts a failed "lose" result so waiting
 * observers still get an answer. Window animations are turned off on stop and restored shortly
 * after resume.
 */
package com.galrifen.player.ui.fragment

import android.content.DialogInterface
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.annotation.RequiresApi
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import com.google.android.material.internal.c
import com.veltetor.videoplaymd.R
import com.galrifen.feature.skin.ext.widget.SkinColorFilterImageView
import com.galrifen.pl.base.dialog.BaseDialogFragment
import com.galrifen.pl.base.utils.DimensionUtils
import com.galrifen.pl.base.utils.DrawableUtils
import com.galrifen.player.common.init.CommonUtils
import com.galrifen.player.utils.EventTracker
import com.galrifen.player.utils.PrivacyFileHelper
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class SmallPrivacyPermissionDialog : BaseDialogFragment() {
    /**
     * Set from the "lose" authorize result; onDismiss reads it to decide whether to post a
     * failure.
     */
    var hasSuccess = false
    /**
     * A single object shared by every dialog instance, so it holds no reference to any one dialog.
     */
    object AuthorizeClickListener : View.OnClickListener {
        override fun onClick(view: View?) {
            EventTracker.getInstance()
                .logEvent("privacy_authorization", "act", "folder_delete_authorization")

            PrivacyFileHelper.instance.scanPrivacyFiles("lose");
        }
    }

    override fun getLayoutId(): Int = R.layout.lu

    override fun getWidth(): Int {
        return CommonUtils.getDimenPx(R.dimen.s0)
    }

    /**
     * initView is limited to API 19 and above.
     */
    @RequiresApi(Build.VERSION_CODES.KITKAT)
    override fun initView(savedInstanceState: Bundle?) {
        EventTracker.getInstance()
            .logEvent("privacy_authorization", "act", "folder_delete")
        val authorize = requireView().findViewById<TextView>(R.id.ari)
        val cancel = requireView().findViewById<SkinColorFilterImageView>(R.id.p0)
        cancel.setOnClickListener {
            dismiss()
        }
        // Results for other tags are ignored; a false "lose" result leaves the dialog open.
        PrivacyFileHelper.instance.observeAuthorizeResult(this, Observer<Any> {
            val result = it as Pair<String, Boolean>
            if (result.first == "lose") {
                hasSuccess = result.second
                if (hasSuccess) {
                    dismiss()
                }
            }
        });
        // Ripple background with a 4 dp radius in the theme's primary color.
        authorize.background = DrawableUtils.createRippleBackground(
            DimensionUtils.dpToPxInt(4),
            CommonUtils.getThemeColor(R.color.colorPrimary)
        )
        // Looks up the same R.id.ari view as authorize, so the click listener goes on that button.
        val button =
            requireView().findViewById<TextView>(R.id.ari)
        button.setOnClickListener(AuthorizeClickListener)
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        if (!hasSuccess) {
            // Posts a failed "lose" result, mirroring the Pair shape the observer above expects.
            c.get("authorize_result").post(Pair("lose", false))
        }
    }

    override fun onStop() {
        super.onStop()
        // Clearing the animation stops the window animating when the screen is stopped and shown
        // again.
        dialog?.window?.setWindowAnimations(0)
    }

    override fun onResume() {
        super.onResume()
        lifecycleScope.launch {
            // 延迟后再恢复窗口动画
            delay(200)
            dialog?.window?.setWindowAnimations(getWindowAnimStyleId())
        }
    }
}
