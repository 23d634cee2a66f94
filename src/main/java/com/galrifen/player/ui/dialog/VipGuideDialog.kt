/*
 * Shows a dialog promoting paid access, with title and description text taken from resource ids.
 * One button leads to the subscription screen and a second panel leads to the coins center. For
 * users who already have paid access, the panel is hidden and the button is restyled with equal
 * side margins. Both actions run the optional callback, then navigate through the host's
 * NavController when the activity is a FragmentActivity, or otherwise launch NavigationActivity,
 * and finally dismiss the dialog. The dialog ignores touches outside it and dims the screen behind
 * it.
 */
package com.galrifen.player.ui.dialog

import android.app.Activity
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentActivity
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import com.veltetor.videoplaymd.R
import com.galrifen.pl.base.dialog.BaseDialog
import com.galrifen.player.manager.BillingManager
import com.galrifen.player.ui.activities.NavigationActivity
import com.galrifen.player.ui.fragment.SubscriptionFragment
import com.galrifen.player.utils.EventTracker
import com.galrifen.player.utils.ext.navigateSafe

class VipGuideDialog(
    var activity: Activity,
    var titleResId: Int,
    var descResId: Int,
    var from: String,
    private val redeemId: String,
    var goSubscriptionCallback: (() -> Unit)? = null
) : BaseDialog(activity) {

    override fun getLayoutId(): Int = R.layout.e4

    override fun getWidth(): Int = context.resources.getDimensionPixelOffset(R.dimen.re)

    override fun getBackgroundColor(): Int = Color.TRANSPARENT

    /**
     * Fallback used when no NavController exists; index and bundle are passed unchanged to
     * NavigationActivity.launch.
     */
    private fun startActivity(index: Int, bundle: Bundle?) {
        NavigationActivity.launch(activity, index, bundle)
    }

    override fun initView(savedInstanceState: Bundle?) {

        // For paid users the panel disappears, and the remaining button gets its own background,
        // text colour and matching start and end margins.
        if (BillingManager.instance.hasPaidAccess()) {
            findViewById<LinearLayout>(R.id.uw).visibility = View.GONE
            findViewById<TextView>(R.id.abu).setBackgroundResource(R.drawable.bm)
            findViewById<TextView>(R.id.abu).setTextColor(ContextCompat.getColor(activity, R.color.i_))
            val params = findViewById<TextView>(R.id.abu).layoutParams as ViewGroup.MarginLayoutParams
            params.marginStart = context.resources.getDimensionPixelOffset(R.dimen.ro)
            params.marginEnd = context.resources.getDimensionPixelOffset(R.dimen.ro)
        }

        // The impression event is logged each time initView runs, tagged with the caller's from
        // value.
        EventTracker.getInstance().logEventPairs("app_subscription_action", "act", "sub_icon_imp", "from", from)

        findViewById<TextView>(R.id.abn).setText(titleResId)
        findViewById<TextView>(R.id.a94).setText(descResId)
        findViewById<TextView>(R.id.abu).setOnClickListener {
            EventTracker.getInstance().logEventPairs("app_subscription_action", "act", "sub_icon_click", "from", from)
            // The callback runs before any navigation, so the caller hears about the tap on both
            // navigation paths.
            goSubscriptionCallback?.invoke()
            val controller = navController()
            if (controller != null) {
                controller.navigateSafe(
                    R.id.action_subscription,
                    SubscriptionFragment.createArguments(from)
                )
            } else {
                // This fallback passes no bundle, so from reaches the subscription screen only on
                // the NavController path.
                startActivity(R.id.a49, null)
            }
            dismiss()
        }
        findViewById<LinearLayout>(R.id.uw).setOnClickListener {
            goSubscriptionCallback?.invoke()
            val controller = navController()
            // Both navigation paths receive this same bundle, holding from and an index of 2.
            val args = bundleOf("from" to from, "index" to 2)
            if (controller != null) {
                controller.navigateSafe(
                    R.id.action_to_coins_center,
                    args
                )
            } else {
                // The action id is reused as the index for NavigationActivity when there is no
                // NavController.
                startActivity(R.id.action_to_coins_center, args)
            }
            dismiss()
        }
        findViewById<ImageView>(R.id.p0).setOnClickListener {
            dismiss()
        }
        with(window) {
            // The window may be null; the block runs only when it exists. The attributes are
            // assigned back so the new alpha and dim amount take effect.
            this?.apply {
                val params = attributes
                params.alpha = 1.0f
                params.dimAmount = 0.81f
                attributes = params
            }
        }
        // Touching outside does not close the dialog, so only the close icon or one of the two
        // actions dismisses it.
        this.setCanceledOnTouchOutside(false)
    }

    /**
     * Returns null for any activity that is not a FragmentActivity. Otherwise it requires the
     * container to hold a NavHostFragment, because the cast fails rather than yielding null.
     */
    fun navController(): NavController? {
        return if (activity is FragmentActivity) {
            val navHostFragment = (activity as FragmentActivity).supportFragmentManager
                .findFragmentById(R.id.ws) as NavHostFragment
            navHostFragment.navController
        } else null
    }
}
