/*
 * A confirmation dialog for resetting all subtitles. Tapping R.id.a_u reports reset=cancel and
 * closes the dialog. Tapping R.id.aad closes it, shows a toast, calls ResetCallback.onReset and
 * then reports reset=reset. Both events are sent through the subtitle_action host builder with
 * act=reset_all.
 */
package com.galrifen.pl.ui.subtitle.ui

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.widget.TextView
import com.veltetor.videoplaymd.R
import com.galrifen.base.utils.CommonUtils
import com.galrifen.feature.base.publish.PublishHostLocator
import com.galrifen.pl.base.dialog.BaseDialog

class SubtitleResetAllDialog(context: Context, var clickResetCallback: ResetCallback) : BaseDialog(context) {

    override fun getLayoutId(): Int {
        return R.layout.ps
    }

    override fun initView(savedInstanceState: Bundle?) {
        findViewById<TextView>(R.id.a_u).setOnClickListener {
            PublishHostLocator.getHostBuilder("subtitle_action")
                    .put("act", "reset_all")
                    .put("reset", "cancel")
                    .report()
            dismiss()
        }

        findViewById<TextView>(R.id.aad).setOnClickListener {
            // dismiss() runs before the toast and the callback, so onReset executes while the
            // dialog is already closing.
            dismiss()
            CommonUtils.showToastText(context, context.getString(R.string.agh))
            clickResetCallback.onReset()

            PublishHostLocator.getHostBuilder("subtitle_action")
                    .put("act", "reset_all")
                    .put("reset", "reset")
                    .report()
        }
    }

    override fun getBackgroundColor(): Int {
        return Color.parseColor("#cc292929")
    }

    /**
     * Implemented by the caller to carry out the reset; it is invoked once per tap on the confirm
     * view.
     */
    interface ResetCallback {
        fun onReset()
    }
}
