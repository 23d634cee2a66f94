/*
 * Shows a guide that offers to turn on floating playback. If overlays are already allowed, OK
 * saves "sw_floting_play" as true, reports the setting change, resumes playback and passes true to
 * resultCallback. Otherwise it opens FloatAuthorizationDialog with from "guide" and forwards that
 * dialog's result to resultCallback. Showing pauses playback; cancel resumes it.
 */
package com.galrifen.pl.ui.ui.dialog

import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import com.didiglobal.booster.instrument.sharedpreferences.io.b
import com.veltetor.videoplaymd.R
import com.galrifen.feature.base.publish.PublishHostLocator
import com.galrifen.pl.base.dialog.BaseDialog
import com.galrifen.pl.ui.floatwindow.permission.FloatPermissionHelper
import com.galrifen.pl.ui.floatwindow.permission.PermissionCallback
import com.galrifen.pl.ui.mvp.PlaybackController

/**
 * resultCallback is reached only through the OK button; cancelling this guide never invokes it.
 */
class FloatingPlayGuideDialog @JvmOverloads constructor(
    var mContext: Context,
    var mPresent: PlaybackController?,
    var resultCallback: ((Boolean) -> Unit)? = null
) : BaseDialog(mContext) {

    override fun getLayoutId(): Int {
        return  R.layout.j9
    }

    override fun getWidth(): Int {
        return b.dpToPx(
            context,
            (if (context.resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) 280.0f else 350.0f)
        )
    }

    override fun initView(savedInstanceState: Bundle?) {
        setCanceledOnTouchOutside(false)
        findViewById<ImageView>(R.id.qz).setImageResource(R.drawable.mm)
        val tvTitle = findViewById<TextView>(R.id.abn)
        tvTitle.setText(context.getString(R.string.js))
        val tvContent = findViewById<TextView>(R.id.a8q)
        tvContent.setText(context.getString(R.string.jv))

        val ok = findViewById<TextView>(R.id.aad)
        ok.text = context.getString(R.string.a1a)

        val cancel = findViewById<TextView>(R.id.a_u)
        cancel.text = context.getString(R.string.gu)
        cancel.setTextColor(context.resources.getColor(R.color.df)) //设置cancel文字颜色

        ok.setOnClickListener {
            // The current permission state alone picks the branch: switch on directly, or ask for
            // permission first.
            if (FloatPermissionHelper.canDrawOverlay(mContext)) {
                b.putBoolean("sw_floting_play", true)
                PublishHostLocator.event("setting_action").put("object", "float_play").put("old", "off")
                    .put("new", "on").report()
                // Restarts playback that show paused; a null presenter skips this.
                if (mPresent?.isPlaying() == false) {
                    mPresent?.start()
                }
                resultCallback?.invoke(true)
            } else {
                // Adapts the lambda to PermissionCallback, so true or false from the authorization
                // dialog reaches resultCallback.
                val iFloatPermission: PermissionCallback = object : PermissionCallback {
                    override fun onPermissionCallback(isSuccess: Boolean) {
                        resultCallback?.invoke(isSuccess)
                    }
                }
                // Passing mPresent lets the new dialog pause playback on show and restart it on
                // cancel. This branch itself does not resume playback.
                FloatAuthorizationDialog(mContext, mPresent, iFloatPermission, "guide").show()
            }
            // Reported and dismissed on both branches. On the permission branch, the authorization
            // dialog is shown before this one closes.
            PublishHostLocator.event("float_play_guide").put("act", "ok").report()
            dismiss()
        }

        // Unlike OK, cancel leaves "sw_floting_play" untouched and sends nothing to
        // resultCallback.
        cancel.setOnClickListener {
            PublishHostLocator.event("float_play_guide").put("act", "cancel").report()
            if (mPresent?.isPlaying() == false) {
                mPresent?.start()
            }
            dismiss()
        }
    }

    override fun show() {
        super.show()
        PublishHostLocator.event("float_play_guide").put("act", "show").report()
        if (mPresent?.isPlaying() == true) {
            mPresent?.pause()
        }
    }
}
