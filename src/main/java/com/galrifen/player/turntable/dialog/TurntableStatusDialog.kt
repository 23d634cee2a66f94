/*
 * Generic status dialog whose icon, title, content, introduce row and buttons are driven by
 * resource ids that a show* preset sets before the fragment is shown. initView hides each view
 * whose id is 0 and fills in the rest. The right button runs actionCallback and then dismisses,
 * while the left button and the close icon only dismiss. The introduce checkbox starts selected,
 * and its final state goes to dismissCallback on dismissal. The dialog also dismisses itself
 * whenever it stops.
 */
package com.galrifen.player.turntable.dialog

import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.FragmentManager
import com.didiglobal.booster.instrument.sharedpreferences.io.setOnSafeClickListener
import com.veltetor.videoplaymd.R
import com.galrifen.pl.base.dialog.BaseDialogFragment

class TurntableStatusDialog : BaseDialogFragment() {

    private var iconRes: Int = 0
    private var titleRes: Int = 0
    private var contentRes: Int = 0
    private var leftActionRes: Int = 0
    /**
     * Right button label; only showCreditsNoEnough overrides it, and the other presets keep this
     * default.
     */
    private var rightActionRes: Int = R.string.h8
    /**
     * Run by the right button just before dismissal; it is public, so callers may also set it
     * directly.
     */
    var actionCallback: (() -> Unit)? = null

    /**
     * Text for the introduce row; only showRedeemSuc sets it, and only for product ids it does not
     * list.
     */
    private var introduceRes: Int = 0
    private var dismissCallback: ((Boolean) -> Unit)? = null

    override fun getLayoutId(): Int = R.layout.e1

    override fun initView(savedInstanceState: Bundle?) {
        if (iconRes == 0) {
            requireView().findViewById<AppCompatImageView>(R.id.nc).visibility = View.GONE
        } else {
            requireView().findViewById<AppCompatImageView>(R.id.nc).setImageResource(iconRes)
        }
        if (titleRes == 0) {
            requireView().findViewById<TextView>(R.id.aco).visibility = View.GONE
        } else {
            requireView().findViewById<TextView>(R.id.aco).text = getString(titleRes)
        }
        if (contentRes == 0) {
            requireView().findViewById<TextView>(R.id.aca).visibility = View.GONE
        } else {
            requireView().findViewById<TextView>(R.id.aca).text = getString(contentRes)
        }
        if (introduceRes == 0) {
            requireView().findViewById<LinearLayout>(R.id.nv).visibility = View.GONE
            // The checkbox is selected in both branches, so a hidden row still reports true on
            // dismissal.
            requireView().findViewById<AppCompatImageView>(R.id.en).isSelected = true
        } else {
            requireView().findViewById<TextView>(R.id.ach).text = getString(introduceRes)
            requireView().findViewById<AppCompatImageView>(R.id.en).isSelected = true
        }
        if (leftActionRes == 0) {
            requireView().findViewById<TextView>(R.id.dl).visibility = View.GONE
        } else {
            requireView().findViewById<TextView>(R.id.dl).text = getString(leftActionRes)
            requireView().findViewById<TextView>(R.id.dl).setOnSafeClickListener {
                dismissAllowingStateLoss()
            }
        }
        // The right button is always shown, unlike the icon, texts and left button.
        requireView().findViewById<TextView>(R.id.dm).text = getString(rightActionRes)
        requireView().findViewById<AppCompatImageView>(R.id.dp).setOnSafeClickListener {
            dismiss()
        }
        requireView().findViewById<TextView>(R.id.dm).setOnSafeClickListener {
            actionCallback?.invoke()
            dismissAllowingStateLoss()
        }
        // Toggling works only while the row is visible; otherwise the preselected true stays.
        requireView().findViewById<LinearLayout>(R.id.nv).setOnClickListener {
            requireView().findViewById<AppCompatImageView>(R.id.en).isSelected = !requireView().findViewById<AppCompatImageView>(R.id.en).isSelected
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // requireView() throws if the view is already gone when the dismissal arrives.
        dismissCallback?.invoke(requireView().findViewById<AppCompatImageView>(R.id.en).isSelected)
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.let {
            it.setBackgroundDrawableResource(android.R.color.transparent)
            it.setWindowAnimations(R.style.t2)
        }
    }

    override fun onStop() {
        // Any stop, such as the app going to the background, closes the dialog instead of keeping
        // it for when the user returns.
        dismissAllowingStateLoss()
        super.onStop()
    }

    override fun show(manager: FragmentManager, tag: String?) {
        // Showing commits a transaction, which throws after state is saved, so the call is dropped
        // in that case.
        if (manager.isDestroyed || manager.isStateSaved) return
        super.show(manager, tag)
    }

    fun showCreditsNoEnough(fragmentManager: FragmentManager, callback: () -> Unit) {
        // Credit shortfall preset: it is the only one with two buttons, and its right button runs
        // callback.
        iconRes = R.drawable.vr
        titleRes = R.string.vm
        contentRes = R.string.vn
        leftActionRes = R.string.h8
        rightActionRes = R.string.a7
        actionCallback = callback
        show(fragmentManager, TAG)
    }

    fun showTimeError(fragmentManager: FragmentManager) {
        iconRes = R.drawable.vr
        titleRes = R.string.zp
        // Title and content use the same string here.
        contentRes = R.string.zp
        show(fragmentManager, TAG)
    }

    fun showNetError(fragmentManager: FragmentManager) {
        iconRes = R.drawable.vr
        titleRes = R.string.o3
        contentRes = R.string.o4
        show(fragmentManager, TAG)
    }

    fun showRedeemSuc(fm: FragmentManager, productId: String, callback: (Boolean) -> Unit) {
        iconRes = R.drawable.vq
        titleRes = R.string.vq
        // vip, popup_play and transform each map to a fixed content string. Any other id gets vr
        // as content and also turns on the introduce row with zm.
        contentRes = when (productId) {
            "vip" -> R.string.vs
            "popup_play", "transform" -> R.string.vo
            else -> {
                introduceRes = R.string.zm
                R.string.vr
            }
        }
        // Only this preset sets dismissCallback, so the other presets report nothing on dismissal.
        dismissCallback = callback
        show(fm, TAG)
    }
}
