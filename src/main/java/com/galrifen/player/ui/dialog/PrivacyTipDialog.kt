/*
 * Shows a dialog, not closable by touching outside it, that displays the stored privacy password
 * and, in security mode, the stored security token. The "is_security" argument is read once, on
 * first use, and picks the branch in initView. In normal mode with no token stored, the ash and
 * as7 buttons replace asq. Clicks go to ButtonClickListener with the index 0, 1 or 2 and this
 * dialog, and the dialog dismisses itself whenever it stops.
 */
package com.galrifen.player.ui.dialog

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.core.os.bundleOf
import com.veltetor.videoplaymd.R
import com.galrifen.pl.base.dialog.BaseDialogFragment
import com.galrifen.pl.base.utils.DimensionUtils
import com.galrifen.pl.base.utils.DrawableUtils
import com.galrifen.player.common.init.CommonUtils
import com.galrifen.player.utils.PrivacyFileHelper

/**
 * Create instances with newInstance, which always puts "is_security" into the arguments;
 * the public no-arg constructor is there for the framework to recreate the fragment.
 */
class PrivacyTipDialog constructor() : BaseDialogFragment() {
    companion object {
        fun newInstance(isSecurity: Boolean): PrivacyTipDialog {
            return PrivacyTipDialog()
                .apply {
                    this.arguments = bundleOf(
                        "is_security" to isSecurity,
                    )
                }
        }
    }

    override fun getWidth(): Int =
        CommonUtils.getDimenPx(R.dimen.s0)

    override fun getLayoutId(): Int =
        R.layout.lx
    /**
     * requireArguments throws if the fragment has no arguments, which happens when the no-arg
     * constructor is used without newInstance. getBoolean returns false if the key is absent.
     */
    private val securityQuestion: Boolean by lazy { requireArguments().getBoolean("is_security") }

    override fun initView(bundle: Bundle?) {
        dialog?.setCanceledOnTouchOutside(false)
        // Without a security question set yet, offer to set one instead of the confirm button
        run setup@{
            if (isSecurityQuestion()) {
                requireView().findViewById<TextView>(R.id.asr).text =
                    requireContext().getString(R.string.adp)
                requireView().findViewById<TextView>(R.id.tvTip2).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.arj).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.arj).text =
                    PrivacyFileHelper.instance.getPrivacySecurityToken()
            } else {
                requireView().findViewById<TextView>(R.id.asr).text = getString(R.string.adr)
                requireView().findViewById<TextView>(R.id.tvTip2).visibility = View.GONE
                requireView().findViewById<TextView>(R.id.arj).visibility = View.GONE
                // For example, isSecurity false with no token stored shows ash and as7 and hides
                // asq. With a token stored, the code falls through and ends with the same button
                // state as security mode.
                if (!PrivacyFileHelper.instance.hasPrivacySecurityToken()) {
                    requireView().findViewById<TextView>(R.id.ash).visibility = View.VISIBLE
                    requireView().findViewById<TextView>(R.id.as7).visibility = View.VISIBLE
                    requireView().findViewById<TextView>(R.id.ash).run {
                        // The background is built from 4 dp converted to pixels and the theme's
                        // primary colour.
                        background = DrawableUtils.createRippleBackground(
                            DimensionUtils.dpToPxInt(
                                4
                            ), CommonUtils.getThemeColor(R.color.colorPrimary)
                        )
                        setOnClickListener(ButtonClickListener(0, this@PrivacyTipDialog))
                    }
                    requireView().findViewById<TextView>(R.id.as7)
                        .setOnClickListener(ButtonClickListener(1, this@PrivacyTipDialog))
                    requireView().findViewById<TextView>(R.id.asq).visibility = View.GONE
                    return@setup
                }
            }
            requireView().findViewById<TextView>(R.id.ash).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.as7).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.asq).visibility = View.VISIBLE
        }
        requireView().findViewById<TextView>(R.id.as_).text =
            PrivacyFileHelper.instance.getPrivacyPassword()
        // This listener is attached on every path, even when asq was hidden above.
        requireView().findViewById<TextView>(R.id.asq)
            .setOnClickListener(ButtonClickListener(2, this))
    }

    fun isSecurityQuestion(): Boolean {
        return securityQuestion
    }

    override fun onStop() {
        super.onStop()
        // onStop can come after the state is saved, when a plain dismiss would throw. The dialog
        // therefore closes whenever the screen stops and does not come back on return.
        dismissAllowingStateLoss()
    }
}
