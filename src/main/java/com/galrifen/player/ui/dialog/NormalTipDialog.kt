/*
 * A reusable confirm and cancel tip dialog. Its public fields describe the content and are read in
 * initView to fill, hide or restyle the title, message, sub-message and the two buttons. Callers
 * set the fields directly or through a secondary constructor, and they must be set before initView
 * runs to take effect. Confirm calls onConfirm and then dismisses the dialog. The cancel button
 * goes through cancel(), so onCancel fires from the cancel listener, as it does for any other
 * cancellation of the dialog.
 */
package com.galrifen.player.ui.dialog

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import com.veltetor.videoplaymd.R
import com.galrifen.pl.base.dialog.BaseDialog
import com.galrifen.skin.content.res.getSkinColor

open class NormalTipDialog(context: Context) : BaseDialog(context) {

    var title = ""
    var msg: CharSequence? = null
    var subMsg: CharSequence? = null
    var positiveText: String? = null
    var negativeText: String? = null
    var normalClickListener: NormalClickCallback? = null
    var isHideNegative: Boolean = false
    var isHideTitle: Boolean = false
    var weakenNegative = false//削弱cancel按钮

    constructor(
        context: Context,
        title: String,
        msg: CharSequence,
        normalClickListener: NormalClickCallback,
        positiveText: String? = null,
        negativeText: String? = null,
        isHideNegative: Boolean = false,
        isHideTitle: Boolean = false,
        weakenNegative: Boolean = false,
    ) :
            this(context) {
        this.title = title
        this.msg = msg
        this.positiveText = positiveText
        this.negativeText = negativeText
        this.isHideNegative = isHideNegative
        this.isHideTitle = isHideTitle
        this.normalClickListener = normalClickListener
        this.weakenNegative = weakenNegative
    }

    /**
     * subMsg has a default but comes before the required normalClickListener, so a call that skips
     * it must pass the listener by name.
     */
    constructor(
        context: Context,
        title: String,
        msg: CharSequence,
        subMsg: CharSequence? = null,
        normalClickListener: NormalClickCallback,
        positiveText: String? = null,
        negativeText: String? = null,
        isHideNegative: Boolean = false,
        isHideTitle: Boolean = false,
        weakenNegative: Boolean = false,
    ) :
            this(context) {
        this.title = title
        this.msg = msg
        this.subMsg = subMsg
        this.positiveText = positiveText
        this.negativeText = negativeText
        this.isHideNegative = isHideNegative
        this.isHideTitle = isHideTitle
        this.normalClickListener = normalClickListener
        this.weakenNegative = weakenNegative
    }

    /**
     * A null context fails here with NullPointerException. Title stays empty, so the title view is
     * hidden.
     */
    constructor(context: Context?, msg: String, normalClickListener: NormalClickCallback) : this(
        context!!
    ) {
        this.msg = msg
        this.normalClickListener = normalClickListener
    }

    override fun getLayoutId(): Int {
        return R.layout.d8
    }

    override fun initView(savedInstanceState: Bundle?) {
        if (!TextUtils.isEmpty(title)) {
            findViewById<TextView>(R.id.abn)!!.text = title
        } else {
            findViewById<TextView>(R.id.abn)!!.visibility = View.GONE
        }

        if (!TextUtils.isEmpty(msg)) {
            findViewById<TextView>(R.id.a8q)!!.text = msg
        } else {
            findViewById<TextView>(R.id.a8q)!!.visibility = View.GONE
        }

        val subMsgView = findViewById<TextView>(R.id.asp)!!
        if (!TextUtils.isEmpty(subMsg)) {
            subMsgView.text = subMsg
            subMsgView.visibility = View.VISIBLE
        } else {
            subMsgView.visibility = View.GONE
        }

        // Null or empty button texts leave whatever text the layout gives those views.
        if (!TextUtils.isEmpty(positiveText)) {
            findViewById<TextView>(R.id.aad)!!.text = positiveText
        }
        if (!TextUtils.isEmpty(negativeText)) {
            findViewById<TextView>(R.id.a_u)!!.text = negativeText
        }
        // INVISIBLE keeps the button's space in the layout, unlike the GONE used for empty text.
        if (isHideNegative) {
            findViewById<TextView>(R.id.a_u)!!.visibility = View.INVISIBLE
        }
        if (weakenNegative) {
            findViewById<TextView>(R.id.a_u)!!.setTextColor(
                context.getSkinColor(R.color.textColorPrimaryDark)
            )
        }
        // This runs after the empty-title check. So with title "" and isHideTitle true, the view
        // ends INVISIBLE, not GONE, and keeps its space.
        if (isHideTitle) {
            findViewById<TextView>(R.id.abn)!!.visibility = View.INVISIBLE
        }

        // dismiss() does not fire the cancel listener, so a confirm never also reports onCancel.
        findViewById<TextView>(R.id.aad)!!.setOnClickListener {
            normalClickListener?.onConfirm()
            dismiss()
        }

        // cancel() is used rather than dismiss() so that the cancel listener below calls onCancel.
        findViewById<TextView>(R.id.a_u)!!.setOnClickListener {
            cancel()
        }

        setOnCancelListener {
            normalClickListener?.onCancel()
        }
    }

    public interface NormalClickCallback {
        fun onConfirm()
        fun onCancel()
    }
}
