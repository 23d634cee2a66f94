/*
 * Shows a non-cancelable dialog that charges the speed-up cost read from a DeeplinkBean against
 * CoinManager.coinsCount. After a one-second wait on the main dispatcher, it either reports
 * failure or swaps the spinner for a coin label, deducts the cost and reports success through
 * continueAction.
 */
package com.galrifen.player.ui.dialog

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.didiglobal.booster.instrument.sharedpreferences.io.show
import com.didiglobal.booster.instrument.sharedpreferences.io.invisible
import com.veltetor.videoplaymd.R
import com.galrifen.pl.base.dialog.BaseDialog
import com.galrifen.player.coins.manager.CoinManager
import com.galrifen.player.utils.ext.DeeplinkBean
import com.galrifen.player.utils.ext.getSpeedUpCostCoins
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

@SuppressLint("SetTextI18n")
class CoinCostDialog(context: Context) : BaseDialog(context) {

    override fun getLayoutId(): Int {
        return R.layout.lj
    }

    override fun initView(bundle: Bundle?) {
        window?.decorView?.setBackgroundColor(0)
        // Back and outside taps cannot close it, so the dialog stays up until a dismiss call in
        // costCoinsToSpeedUp runs.
        this.setCancelable(false)
        findViewById<TextView>(R.id.atk)!!.setText(R.string.abx)
    }

    // Shows the dialog, charges the speed-up cost if the user has enough coins,
    // reports the outcome and closes the dialog shortly afterwards.
    fun costCoinsToSpeedUp(deeplinkBean: DeeplinkBean?, continueAction: (success: Boolean) -> Unit) {
        show()
        // The elvis fallback also runs when the bean exists but getSpeedUpCostCoins returns null,
        // because the inner let then yields null; a non-null cost yields the launched Job and
        // skips it.
        deeplinkBean?.let { bean ->
            bean.getSpeedUpCostCoins()?.let { cost ->
                MainScope().launch {
                    delay(1000)
                    // Example: a cost of 30 with 100 coins shows "-30" and leaves 70, while 20
                    // coins reports false and leaves the balance untouched.
                    if (CoinManager.coinsCount < cost) {
                        continueAction.invoke(false)
                    } else {
                        findViewById<ProgressBar>(R.id.ap7)!!.invisible()
                        findViewById<TextView>(R.id.atk)!!.invisible()
                        findViewById<AppCompatImageView>(R.id.nc)!!.show()
                        findViewById<AppCompatTextView>(R.id.at5)!!.show()
                        findViewById<AppCompatTextView>(R.id.at5)!!.text = "-$cost"
                        delay(1500)
                        CoinManager.coinsCount -= cost
                        continueAction.invoke(true)
                    }

                    // This runs on both branches, so the dialog closes about 500 ms after the
                    // callback fires.
                    MainScope().launch {
                        delay(500)
                        dismiss()
                    }
                }

            }
        } ?: run {
            // The dialog, already shown above, closes at once and failure is reported without
            // delay.
            dismiss()
            continueAction.invoke(false)
        }
    }


    override fun getWidth(): Int {
        return LinearLayout.LayoutParams.WRAP_CONTENT
    }

    override fun getWindowAnimStyleId(): Int {
        return R.style.uf
    }
}
