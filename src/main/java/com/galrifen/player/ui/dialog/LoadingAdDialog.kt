/*
 * A transparent, non-cancelable loading dialog for a reward ad. onContinue and onLoadError chain
 * to store its callbacks. loadError runs the error callback and dismisses half a second later in a
 * coroutine, and both callbacks are cleared when the window detaches.
 */
package com.galrifen.player.ui.dialog

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.ViewGroup
import android.widget.TextView
import com.veltetor.videoplaymd.R
import com.galrifen.pl.base.dialog.BaseDialog
import com.galrifen.player.utils.ext.DeeplinkBean

import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
class LoadingAdDialog(context: Context) : BaseDialog(context) {
    override fun getLayoutId(): Int = R.layout.lj

    override fun getWidth(): Int = ViewGroup.LayoutParams.WRAP_CONTENT

    /**
     * Public so the loadAdCoroutine extension can call it when the ad closes.
     */
    var continueAction: ((Boolean) -> Unit)? = null
    private var errorAction: (() -> Unit)? = null
    override fun initView(savedInstanceState: Bundle?) {
        window?.decorView?.setBackgroundColor(Color.TRANSPARENT)
        setCancelable(false)
        findViewById<TextView>(R.id.atk).setText(R.string.lz)
    }

    fun onContinue(action: (Boolean) -> Unit): LoadingAdDialog {
        this.continueAction = action
        return this
    }

    fun onLoadError(action: (() -> Unit)): LoadingAdDialog {
        this.errorAction = action
        return this
    }


    override fun getWindowAnimStyleId(): Int = R.style.uf
    fun loadAd(deeplink: DeeplinkBean?, timeout: Long) {

    }

    fun loadError() {
        errorAction?.invoke()
        // The 500 ms delay keeps the dialog visible briefly after the error callback runs.
        com.didiglobal.booster.instrument.sharedpreferences.io.b.lifecycleScope(this).launch {
            delay(500L)
            dismiss()
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Clearing the callbacks stops later ad results from calling the owner's lambdas after the
        // dialog is gone.
        errorAction = null
        continueAction = null
    }

}
