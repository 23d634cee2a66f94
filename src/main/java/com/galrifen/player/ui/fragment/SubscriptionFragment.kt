/*
 * Shows a subscription screen with a yearly and a monthly plan, tracks which plan is selected, and
 * starts a Google Play Billing purchase for it. curSelect holds the key of the chosen plan.
 * selectYearly and selectMonthly move the shared border drawable and swap two markers, and the buy
 * button uses curSelect to look up SkuDetails in BillingManager. Each buy click first attaches an
 * observer to BillingManager.purchasesLiveData. When that observer sees a subscription, it posts a
 * VIP-state event, shows a success dialog that goes back or finishes the activity on dismiss, and
 * logs analytics. Another icon opens a popup with redeem and subscribe actions.
 */
package com.galrifen.player.ui.fragment

import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.navigation.fragment.findNavController
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.Purchase
import com.veltetor.videoplaymd.R
import com.galrifen.base.utils.UiUtils
import com.galrifen.player.base.BaseVMFragment
import com.galrifen.player.manager.BillingManager
import com.galrifen.player.ui.dialog.RedeemVipDialog
import com.galrifen.player.ui.dialog.SubscriptionSuccessDialog
import com.galrifen.player.ui.viewmodel.SubscriptionViewModel
import com.galrifen.player.ui.widget.GradientSpan
import com.galrifen.player.ui.widget.SelectBorderDrawable
import com.galrifen.player.utils.EventTracker
import com.galrifen.pl.base.EventMessage
import org.greenrobot.eventbus.EventBus

class SubscriptionFragment : BaseVMFragment<SubscriptionViewModel>() {

    /**
     * One instance is shared by both plan containers, and the container holding it appears
     * selected. It is lateinit and set in initView, so selectYearly and selectMonthly must not run
     * before initView.
     */
    private lateinit var selectDrawable: SelectBorderDrawable
    /**
     * Analytics source tag; this default stays when the "type" argument is absent.
     */
    var from = "home_sub_icon"
    /**
     * Key into BillingManager.skuDetailsMap and skuPrices; it starts on the yearly key, matching
     * the border given to R.id.fu during initView.
     */
    var curSelect = "playit_year_9.99"

    companion object {
        /**
         * Stores the value under "type", the same key initView reads back into from.
         */
        fun createArguments(from: String): Bundle {
            val args = Bundle()
            args.putString("type", from)
            return args
        }
    }

    override fun getLayoutId() = R.layout.f_

    override fun initView(savedInstanceState: Bundle?) {
        // Keeps the current default when there are no arguments or no "type" entry.
        from = arguments?.getString("type") ?: from
        EventTracker.getInstance()
            .logEventPairs(
                "app_subscription_action",
                "act", "sub_homepage_imp",
                "from", from
            )
        EventBus.getDefault().post(EventMessage("vip_subscription_enter"))
        // Shown only on API 21 (Lollipop) and above, otherwise removed from layout.
        view!!.findViewById<View>(R.id.a3e).setVisibility(if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP) View.VISIBLE else View.GONE)
        // Built once and reused, so selecting a plan only moves this drawable between containers.
        selectDrawable = SelectBorderDrawable(
            ContextCompat.getColor(requireContext(), R.color.if_rr1),
            ContextCompat.getColor(requireContext(), R.color.i8),
            resources.getDimensionPixelOffset(R.dimen.o2),
            0,
            resources.getDimensionPixelOffset(R.dimen.u2)
        )
        // The GradientSpan covers the whole string, from index 0 to its length.
        val vipShining =
            SpannableStringBuilder(resources.getString(R.string.i5)).apply {
                setSpan(
                    GradientSpan(Color.parseColor("#F0B968"), Color.parseColor("#F7DAAD")),
                    0, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
        // The Y rotation comes from an integer resource rather than a fixed value in code.
        view!!.findViewById<ImageView>(R.id.oo).setRotationY(context!!.resources.getInteger(R.integer.c).toFloat())
        view!!.findViewById<TextView>(R.id.a9o).text = vipShining
        // The !! throws if skuPrices lacks the key, so both prices must be loaded before this view
        // is built.
        view!!.findViewById<TextView>(R.id.aah).text = BillingManager.skuPrices["playit_year_9.99"]!!
        view!!.findViewById<TextView>(R.id.aag).text =
            BillingManager.skuPrices["playit_month_2.99"]!!
        view!!.findViewById<ConstraintLayout>(R.id.fu).setBackground(
            selectDrawable
        )
        view!!.findViewById<ConstraintLayout>(R.id.fu).setOnClickListener { selectYearly() }
        view!!.findViewById<ConstraintLayout>(R.id.fa).setOnClickListener { selectMonthly() }
        // navigateUp returns false when there is nothing to pop, and then the hosting activity is
        // finished instead.
        view!!.findViewById<ImageView>(R.id.oo).setOnClickListener {
            if (findNavController().navigateUp()) {
                return@setOnClickListener
            }
            activity?.finish()
        }

        com.didiglobal.booster.instrument.sharedpreferences.io.b.setOnSafeClickListener(view!!.findViewById<ImageView>(R.id.pp), 0, { _: View ->
            RedeemVipDialog.reportAction("more")
            // The popup and its content are created anew on every click and anchored below
            // R.id.pp.
            val contentView = View.inflate(requireContext(), R.layout.h2, null)
            val window = PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            window.isOutsideTouchable = false
            // Focusable, so the popup receives key events such as back.
            window.isFocusable = true
            // Both actions get this window and a holder wrapping this fragment.
            com.didiglobal.booster.instrument.sharedpreferences.io.b.setOnSafeClickListener(contentView.findViewById<View>(R.id.o0), 0, // redeem vip code
                RedeemVipPopupClickAction(window, PopupFragmentHolder(this)), 1)
            com.didiglobal.booster.instrument.sharedpreferences.io.b.setOnSafeClickListener(contentView.findViewById<View>(R.id.o1), 0,
                SubscribePopupClickAction(window, PopupFragmentHolder(this)), 1)
            window.showAsDropDown(view!!.findViewById<ImageView>(R.id.pp))
        }, 1)

        view!!.findViewById<TextView>(R.id.abc)
            .setOnClickListener {
                val act = activity
                if (act != null) {
                    // The observer is attached before the billing flow starts, so the purchase
                    // result pushed to purchasesLiveData reaches this fragment; it is tied to this
                    // fragment's lifecycle.
                    registerCallback()
                    val sku = curSelect
                    com.didiglobal.booster.instrument.c.logInfo("BillingManager", "launchBillingFlow: sku: $sku")
                    // Null when the details for curSelect were never loaded into the map.
                    val skuDetails = BillingManager.skuDetailsMap[sku]
                    if (skuDetails != null) {
                        EventTracker.getInstance()
                            .logEventPairs(
                                "app_subscription_action",
                                "act", "click",
                                "object", sku,
                                "price", skuDetails.price
                            )
                        // Records the SkuDetails being bought in BillingManager before the flow is
                        // launched.
                        BillingManager.pendingSku = skuDetails
                        // A reconnect is requested when the client is not ready.
                        if (!BillingManager.billingClient.isReady) {
                            com.didiglobal.booster.instrument.c.logError("BillingManager", "launchBillingFlow: BillingClient is not ready")
                            BillingManager.connectToPlayBilling()
                        }
                        val params = BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build()
                        BillingManager.billingClient.launchBillingFlow(act, params)
                    } else {
                        com.didiglobal.booster.instrument.c.logError("BillingManager", "launchBillingFlow: Could not find SkuDetails to make purchase.")
                        BillingManager.connectToPlayBilling()
                        UiUtils.showToast(act, "Purchase failed")
                    }
                }
                // Logged on every click, even when there is no activity or no SkuDetails; the
                // object is "year" or "month" from timeString.
                EventTracker.getInstance()
                    .logEventPairs(
                        "app_subscription_action",
                        "act", "sub_homepage_click",
                        "from", from,
                        "object", timeString()
                    )
            }
    }

    fun registerCallback() {
        // LiveData delivers its latest value to a newly active observer, so an already stored
        // purchase set can trigger this at once.
        BillingManager.purchasesLiveData.observe(this, Observer<Set<Purchase>?> {
            if (BillingManager.hasSubscription()) {
                sendVipEvent()
                showSubSuccessDialog()

                // Only the first purchase is logged. The price comes from the current selection,
                // not from the purchase: with curSelect "playit_month_2.99" it is
                // skuPrices["playit_month_2.99"].
                if (!it.isNullOrEmpty()) {
                    val purchase = it.first()
                    val price = if (isYear()) {
                        BillingManager.skuPrices["playit_year_9.99"]!!
                    } else {
                        BillingManager.skuPrices["playit_month_2.99"]!!
                    }
                    EventTracker.getInstance()
                        .logEventPairs(
                            "app_subscription_action",
                            "act", "sub_suc",
                            "from", from,
                            "object", purchase.skus.joinToString(),
                            "orderid", purchase.orderId,
                            "price", price
                        )
                }
            }
        })
    }

    /**
     * Any curSelect other than the yearly key yields "month".
     */
    fun timeString(): String {
        return if (isYear()) {
            "year"
        } else "month"
    }

    fun isYear(): Boolean =
        curSelect == "playit_year_9.99"

    override fun onTitleRightViewClick(v: View, id: Int) {
    }

    /**
     * The monthly container gets selectDrawable and the yearly one gets R.drawable.bn; r8 is
     * hidden and po is shown. selectYearly does the exact inverse.
     */
    fun selectMonthly() {
        curSelect = "playit_month_2.99"
        view!!.findViewById<ConstraintLayout>(R.id.fu).setBackground(
            ContextCompat.getDrawable(requireContext(), R.drawable.bn)
        )
        view!!.findViewById<ConstraintLayout>(R.id.fa).setBackground(
            selectDrawable
        )
        view!!.findViewById<ImageView>(R.id.r8).setVisibility(View.GONE)
        view!!.findViewById<ImageView>(R.id.po).setVisibility(View.VISIBLE)
    }

    fun selectYearly() {
        curSelect = "playit_year_9.99"
        view!!.findViewById<ConstraintLayout>(R.id.fu).setBackground(selectDrawable)
        view!!.findViewById<ConstraintLayout>(R.id.fa).setBackground(
            ContextCompat.getDrawable(
                requireContext(), R.drawable.bn
            )
        )
        view!!.findViewById<ImageView>(R.id.r8).visibility = View.VISIBLE
        view!!.findViewById<ImageView>(R.id.po).visibility = View.GONE
    }

    fun sendVipEvent() {
        EventBus.getDefault().post(EventMessage("vip_subscription_state"))
    }

    /**
     * The !! throws if the fragment has no activity. On dismiss, the code goes back or finishes
     * the activity; an exception from findNavController, thrown when no NavController is found, is
     * caught and printed.
     */
    fun showSubSuccessDialog() {
        val dialog = SubscriptionSuccessDialog(activity!!)
        dialog.setOnDismissListener {
            try {
                if (!findNavController().navigateUp())
                    activity?.finish()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        dialog.show()
    }

}
