/*
 * Lets the user type a redeem code and submit it, showing a spinner while the request runs. Typing
 * enables the submit card; submitting first checks existing VIP access, then calls RedeemApi,
 * credits coins to CoinManager or hands the result to BillingManager, logs the outcome, and either
 * closes the dialog or shows the server message. The callback given to show runs from onDismiss,
 * but only once redeemSuccess is true, so the flag must be set before the dialog is dismissed.
 */
package com.galrifen.player.ui.dialog

import android.content.DialogInterface
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.cardview.widget.CardView
import androidx.core.view.animation.PathInterpolatorCompat
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.lifecycleScope
import com.veltetor.videoplaymd.R
import com.galrifen.pl.base.dialog.BaseDialogFragment
import com.galrifen.player.coins.manager.CoinManager
import com.galrifen.player.common.init.CommonUtils
import com.galrifen.player.common.net.RedeemApi
import com.galrifen.player.manager.BillingManager
import com.galrifen.player.utils.EventTracker

class RedeemVipDialog : BaseDialogFragment() {

    /**
     * Set only when the server returns result 1, and read by onDismiss to decide whether the
     * success callback runs.
     */
    var redeemSuccess = false
    /**
     * Stored by show(manager, callback); it stays null if show returned early, and then nothing
     * runs on dismiss.
     */
    private var successCallback: (() -> Unit)? = null

    companion object {
        /**
         * Both helpers log under the same event name, told apart by the act key versus the state,
         * object, duration and type keys.
         */
        fun reportAction(act: String) {
            EventTracker.instance.logEvent("redeem_code_action", "act", act)
        }

        /**
         * On success, duration carries the formatted expiry time and type the reward type; on
         * failure both are empty strings.
         */
        fun reportResult(state: String, obj: String, end: String, type: String) {
            EventTracker.instance.logEventPairs(
                "redeem_code_action",
                "state", state,
                "object", obj,
                "duration", end,
                "type", type
            )
        }
    }

    override fun getLayoutId() = R.layout.di

    override fun initView(savedInstanceState: Bundle?) {
        dialog?.window?.setWindowAnimations(R.style.t4)
        // Starts disabled because the code field is empty when the dialog opens.
        setRedeemEnable(false)
        view!!.findViewById<AppCompatEditText>(R.id.iw).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Any non-empty text, even a single space, enables submit.
                setRedeemEnable(!s.isNullOrEmpty())
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
        com.didiglobal.booster.instrument.sharedpreferences.io.b.setOnSafeClickListener(view!!.findViewById<CardView>(R.id.e0), 0, {
            reportAction("redeem_now")
            redeemVipCode(view!!.findViewById<AppCompatEditText>(R.id.iw).text?.toString() ?: "")
        }, 1)
        reportAction("imp")
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Cancelling, or closing after a failed attempt, leaves the flag false, so the callback
        // does not run.
        if (redeemSuccess) {
            successCallback?.invoke()
        }
    }

    override fun onStop() {
        super.onStop()
        // Any stop, such as going to the background, closes the dialog; allowing state loss avoids
        // the exception a plain dismiss throws once state is saved.
        dismissAllowingStateLoss()
    }

    fun redeemVipCode(code: String) {
        // Users who already have VIP get the error line filled from a string resource, and no
        // request is sent.
        if (BillingManager.instance.hasVipAccess()) {
            view!!.findViewById<TextView>(R.id.a9n).visibility = View.VISIBLE
            view!!.findViewById<TextView>(R.id.a9n).text = resources.getString(R.string.ao)
            return
        }
        // The block waits until the dialog is resumed, so the request does not start while it is
        // paused.
        lifecycleScope.launchWhenResumed {
            showLoading()
            val result = RedeemApi.instance.redeem(code)
            stopLoading()
            val type = result?.type
            // Coin rewards are added to the balance; anything else goes to the VIP handling
            if (result != null && type != null && type.contains("coin") && result.coin > 0) {
                // Coins are credited only on result 1: a coin reward of 50 with result 1 adds 50
                // to the balance, while any other result leaves the balance unchanged and the
                // failure branch below runs.
                if (result.result == 1) {
                    CoinManager.coinsCount =
                        CoinManager.coinsCount + result.coin
                }
            } else {
                // Reached for a null result too, and for coin types that carry zero or negative
                // coins.
                BillingManager.instance.handleRedeemCodeResult(result)
            }
            // Success is judged apart from the reward branch above, so coin and VIP codes share
            // the same logging and closing path.
            if (result != null && result.result == 1) {
                reportResult(
                    "succ", code,
                    CommonUtils.formatDateTime(result.expireTime),
                    result.type ?: ""
                )
                // Must be set before dismissAllowingStateLoss, because onDismiss reads it to
                // decide on the callback.
                redeemSuccess = true
                dismissAllowingStateLoss()
            } else {
                reportResult("fail", code, "", "")
                view!!.findViewById<TextView>(R.id.a9n).visibility = View.VISIBLE
                // When the result or its msg is null, the fixed text is shown; otherwise the
                // server's msg is shown.
                view!!.findViewById<TextView>(R.id.a9n).text = result?.msg ?: "Net error"
            }
        }
    }

    fun setRedeemEnable(enable: Boolean) {
        view!!.findViewById<CardView>(R.id.e0).isEnabled = enable
        view!!.findViewById<CardView>(R.id.e0).alpha = if (enable) 1f else 0.5f
        // Inverse of enable: once text is typed, tapping outside no longer closes the dialog; with
        // an empty field it does.
        dialog?.setCanceledOnTouchOutside(!enable)
    }

    fun show(
        manager: FragmentManager,
        successCallback: () -> Unit
    ) {
        // When the manager is destroyed or has saved its state, nothing is shown and the callback
        // is not stored, so it never runs.
        if (manager.isDestroyed || manager.isStateSaved) {
            return
        }
        this.successCallback = successCallback
        show(manager, "RedeemVipDialog")
    }

    fun showLoading() {
        view!!.findViewById<TextView>(R.id.acl).visibility = View.GONE
        view!!.findViewById<AppCompatImageView>(R.id.zz).visibility = View.VISIBLE
        view!!.findViewById<AppCompatImageView>(R.id.zz).startAnimation(
            AnimationUtils.loadAnimation(activity, R.anim.ba).apply {
                // Control points (0.42, 0.1) and (0.58, 0.9) give the spinner an ease-in-out
                // timing curve.
                interpolator = PathInterpolatorCompat.create(0.42f, 0.1f, 0.58f, 0.9f)
            }
        )
    }

    fun stopLoading() {
        // Reverses showLoading; it is called right after the redeem request returns, whether or
        // not it succeeded.
        view!!.findViewById<TextView>(R.id.acl).visibility = View.VISIBLE
        view!!.findViewById<AppCompatImageView>(R.id.zz).visibility = View.GONE
        view!!.findViewById<AppCompatImageView>(R.id.zz).clearAnimation()
    }
}
