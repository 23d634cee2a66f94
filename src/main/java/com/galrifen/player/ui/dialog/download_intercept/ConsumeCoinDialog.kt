/*
 * Plays a short, non-cancelable coin animation and then closes itself. initView sets the loading
 * view to state 1, and a block posted 1600 ms later switches it to state 0, fades one text out and
 * slides another into place. That block also hooks dismiss() to the loading view's finish
 * callback. Outside taps are disabled, and key events go to BackKeyListener built with
 * AlwaysTrueLambda.
 */
package com.galrifen.player.ui.dialog.download_intercept

import android.content.Context
import android.os.Bundle
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView
import androidx.core.view.animation.PathInterpolatorCompat

import com.veltetor.videoplaymd.R
import com.galrifen.feature.loadingstate.SubtitleLoadingView
import com.galrifen.pl.base.dialog.BaseDialog
import com.galrifen.player.utils.ext.AlwaysTrueLambda
import com.galrifen.player.utils.ext.BackKeyListener

class ConsumeCoinDialog(context: Context) : BaseDialog(context) {

    override fun getLayoutId(): Int = R.layout.ll

    override fun getWindowAnimStyleId(): Int {
        return R.style.t2
    }

    override fun getWidth(): Int = ViewGroup.LayoutParams.WRAP_CONTENT

    override fun initView(bundle: Bundle?) {
        findViewById<SubtitleLoadingView>(R.id.a3y)
            .setAnimationState(1)
        // Posted on the loading view, so the block runs on the main thread about 1600 ms after
        // initView.
        findViewById<SubtitleLoadingView>(R.id.a3y).postDelayed({
            findViewById<SubtitleLoadingView>(R.id.a3y)
                .setAnimationState(0)
            findViewById<TextView>(R.id.at0).animate().alpha(0f).start()
            // translationY(0f) animates from whatever offset the layout gave this view back to its
            // laid-out position; with the 200 ms delay it finishes about 800 ms after the block
            // starts.
            findViewById<AppCompatTextView>(R.id.arm).animate()
                .translationY(0f)
                .setDuration(600)
                .setStartDelay(200)
                .setInterpolator(PathInterpolatorCompat.create(0.25f, 0.1f, 0.25f, 1f))
                .start()
            // The dialog closes only when the loading view invokes this callback, because outside
            // touches cannot cancel it.
            findViewById<SubtitleLoadingView>(R.id.a3y)
                .onFinishEndAnimatorListener = { dismiss() }

        }, 1600)
    }

    override fun initEvent() {
        setCanceledOnTouchOutside(false)
        setOnKeyListener(BackKeyListener(AlwaysTrueLambda))
    }

}
