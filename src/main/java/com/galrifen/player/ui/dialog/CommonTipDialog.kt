/*
 * Shows a confirm-style tip dialog fragment whose title, content and button labels are set through
 * chained setters before showing and are applied once in initView. Each button gets a
 * CommonTipButtonListener holding this dialog, which reads the positive or negative callback
 * through the getters at click time and then dismisses. Because the labels are only read in
 * initView, setting them after the view is built does not change what is on screen.
 */
package com.galrifen.player.ui.dialog

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.fragment.app.FragmentManager
import com.didiglobal.booster.instrument.sharedpreferences.io.b
import com.veltetor.videoplaymd.R
import com.galrifen.bs.CommonEnv
import com.galrifen.pl.base.dialog.BaseDialogFragment

class CommonTipDialog @JvmOverloads constructor(
    private var positiveClickCallback: (() -> Unit)? = null,
    private var negativeClickCallback: (() -> Unit)? = null
) : BaseDialogFragment() {

    var titleText: String? = null
    var contentText: String? = null
    var positiveText: String? = null
    var negativeText: String? = null


    fun getPositiveClickCallback(): (() -> Unit)? {
        return positiveClickCallback
    }

    fun setPositiveClickCallback(positiveClickCallback: (() -> Unit)?) {
        this.positiveClickCallback = positiveClickCallback
    }

    fun getNegativeClickCallback(): (() -> Unit)? {
        return negativeClickCallback
    }

    fun setNegativeClickCallback(negativeClickCallback: (() -> Unit)?) {
        this.negativeClickCallback = negativeClickCallback
    }


    override fun getLayoutId(): Int {
        return R.layout.co
    }


    override fun getWidth(): Int {
        return b.dpToPx(requireContext(), 280f)
    }

    override fun initView(savedInstanceState: Bundle?) {
        // Outside taps are ignored, so the dialog is not closed by a stray tap that runs neither
        // callback.
        dialog?.setCanceledOnTouchOutside(false)
        view!!.findViewById<TextView>(R.id.aad).setOnClickListener(
            CommonTipButtonListener(
                0,
                this
            )
        )
        view!!.findViewById<TextView>(R.id.a_u).setOnClickListener(
            CommonTipButtonListener(
                1,
                this
            )
        )
        // A null or empty title hides the title view, so the layout never shows a blank header
        // line.
        if (TextUtils.isEmpty(titleText)) {
            view!!.findViewById<TextView>(R.id.abn).visibility = View.GONE
        } else {
            view!!.findViewById<TextView>(R.id.abn).visibility = View.VISIBLE
            view!!.findViewById<TextView>(R.id.abn).text = titleText
        }

        if (TextUtils.isEmpty(contentText)) {
            view!!.findViewById<TextView>(R.id.a8q).visibility = View.GONE
        } else {
            view!!.findViewById<TextView>(R.id.a8q).visibility = View.VISIBLE
            view!!.findViewById<TextView>(R.id.a8q).text = contentText
        }

        // The positive button is always shown and keeps its layout label when positiveText is null
        // or empty, while the negative button is hidden in that case, giving a single-button
        // dialog.
        if (!TextUtils.isEmpty(positiveText)) {
            view!!.findViewById<TextView>(R.id.aad).text = positiveText
        }
        if (TextUtils.isEmpty(negativeText)) {
            view!!.findViewById<TextView>(R.id.a_u).visibility = View.GONE
        } else {
            view!!.findViewById<TextView>(R.id.a_u).visibility = View.VISIBLE
            view!!.findViewById<TextView>(R.id.a_u).text = negativeText
        }
    }

    override fun onStop() {
        super.onStop()
        // Dismissing on stop means the dialog does not remain when the host leaves the foreground,
        // and no callback runs in that case.
        dialog?.dismiss()
    }

    override fun show(manager: FragmentManager, tag: String?) {
        // Committing the fragment after the manager's state is saved or once it is destroyed would
        // throw IllegalStateException, so the call is skipped and nothing is shown.
        if (!manager.isDestroyed && !manager.isStateSaved) {
            super.show(manager, tag)
        }
    }


    /**
     * set title
     */
    fun setTitleText(title: String): CommonTipDialog {
        titleText = title
        return this
    }

    fun setTitleText(@StringRes strId: Int): CommonTipDialog {
        // The string resource is resolved right away from the global context, so the stored text
        // does not follow a later locale change; the same holds for the other Int overloads.
        titleText = CommonEnv.getContext().resources.getString(strId)
        return this
    }

    /**
     * set content
     */
    fun setContentText(content: String): CommonTipDialog {
        contentText = content
        return this
    }

    fun setContentText(@StringRes strId: Int): CommonTipDialog {
        contentText = CommonEnv.getContext().resources.getString(strId)
        return this
    }

    /**
     * set positive
     */
    fun setPositiveText(positiveText: String): CommonTipDialog {
        this.positiveText = positiveText
        return this
    }

    fun setPositiveText(@StringRes strId: Int): CommonTipDialog {
        positiveText = CommonEnv.getContext().resources.getString(strId)
        return this
    }

    /**
     * set negative
     */
    fun setNegativeText(negativeText: String): CommonTipDialog {
        this.negativeText = negativeText
        return this
    }

    fun setNegativeText(@StringRes strId: Int): CommonTipDialog {
        negativeText = CommonEnv.getContext().resources.getString(strId)
        return this
    }
}
