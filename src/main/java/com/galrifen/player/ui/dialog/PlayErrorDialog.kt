/*
 * A playback-error dialog that reports an "imp" event to "playback_error" each time its view is
 * set up, and reports "gotit" or "feedback" depending on which button closes it. Any dismissal
 * except through the feedback button calls cancelListener, and the feedback button calls
 * feedbackListener instead.
 */
package com.galrifen.player.ui.dialog

import android.content.Context
import android.os.Bundle
import android.widget.TextView
import com.veltetor.videoplaymd.R
import com.galrifen.feature.base.publish.PublishHostLocator
import com.galrifen.pl.base.dialog.BaseDialog

class PlayErrorDialog(
    context: Context,
    var cancelListener: (() -> Unit),
    var feedbackListener: (() -> Unit)
) : BaseDialog(context) {
    /**
     * Set only by the feedback button; the dismiss listener reads it to choose between the two
     * callbacks.
     */
    var isGofeedback = false

    override fun getLayoutId(): Int =
        R.layout.dc
    override fun getWidth(): Int =
        context.resources.getDimensionPixelOffset(R.dimen.re)

    override fun initView(savedInstanceState: Bundle?) {
        PublishHostLocator.getHostBuilder("playback_error")
            .put("act", "imp")
            .report()

        findViewById<TextView>(R.id.a_0)
            .setOnClickListener {
                dismiss()
                PublishHostLocator.getHostBuilder("playback_error")
                    .put("act", "gotit")
                    .report()
            }
        findViewById<TextView>(R.id.a9q)
            .setOnClickListener {
                // The flag is set before dismiss so that the dismiss listener skips
                // cancelListener.
                isGofeedback = true
                dismiss()
                feedbackListener()
                PublishHostLocator.getHostBuilder("playback_error")
                    .put("act", "feedback")
                    .report()
            }

        // Also covers the "got it" button, because that button only calls dismiss.
        setOnDismissListener {
            if (!isGofeedback) {
                cancelListener()
            }
        }
    }
}
