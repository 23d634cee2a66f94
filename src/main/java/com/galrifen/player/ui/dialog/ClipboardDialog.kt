/*
 * Shows a copied link with a download button, plus a play button for video links only. Both
 * buttons delegate to ClipboardClickListener, which reads path and extraInfo back from this dialog
 * when clicked.
 */
package com.galrifen.player.ui.dialog

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.veltetor.videoplaymd.R
import com.galrifen.pl.base.dialog.BaseDialog
import com.galrifen.player.bean.ExtraInfo
import com.galrifen.player.common.init.CommonUtils
import com.galrifen.player.utils.EventTracker

class ClipboardDialog(
    context: Context,
    var path: String,
    val isVideo: Boolean,
    var extraInfo: ExtraInfo? = null
) : BaseDialog(context) {

    override fun initView(savedInstanceState: Bundle?) {
        findViewById<TextView>(R.id.abw).text = path
        // Non-video links hide the play button entirely, so action 0 can only be reached for
        // videos.
        if (isVideo) {
            findViewById<TextView>(R.id.aa9).visibility = View.VISIBLE
            findViewById<TextView>(R.id.aa9).setOnClickListener(
               ClipboardClickListener(0, this)
            )
        } else {
            findViewById<TextView>(R.id.aa9).visibility = View.GONE
        }

        findViewById<TextView>(R.id.a9b).setOnClickListener(
            ClipboardClickListener(1, this)
        )
        // The impression event is logged every time the view is set up, before any button is
        // pressed.
        EventTracker.getInstance().logEvent("bt_download_action", "imp", "download_below")
    }

    override fun getLayoutId(): Int {
        return R.layout.cm
    }

    /**
     * The width comes from a dimension resource, converted to pixels, rather than from the layout.
     */
    override fun getWidth(): Int {
        return CommonUtils.getDimenPx(R.dimen.re)
    }
}
