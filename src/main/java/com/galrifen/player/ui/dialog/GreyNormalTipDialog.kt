/*
 * A two-button tip dialog whose title, message, button texts and visibility come from its
 * constructors and are copied onto the views once in initView. Each button gets a
 * ButtonClickListener over this dialog: mode 0 for the positive button and mode 1 for the negative
 * one. That listener calls normalClickListener and then dismisses.
 */
package com.galrifen.player.ui.dialog

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import com.veltetor.videoplaymd.R
import com.galrifen.pl.base.dialog.BaseDialog

class GreyNormalTipDialog : BaseDialog {
    /**
     * Public so ButtonClickListener can read it; when it is null, a click only dismisses the
     * dialog.
     */
    var normalClickListener: NormalClickListener? = null
    private var title = ""
    private var msg: String? = null
    private var positiveText: String? = null
    private var negativeText: String? = null
    private var isHideNegative = false
    private var isHideTitle = false

    interface NormalClickListener {
        fun onConfirm()
        fun onCancel()
    }

    constructor(context: Context) : super(context)
    /**
     * The nullable context is forced with !!, so a null context throws here. The title stays
     * empty, which hides the title view.
     */
    constructor(context: Context?, msg: String, normalClickListener: NormalClickListener) : this(context!!) {
        msg.also { this.msg = it }
        normalClickListener.also { this.normalClickListener = it }
    }

    constructor(
        context: Context,
        title: String,
        msg: String,
        normalClickListener: NormalClickListener,
        positiveText: String? = null,
        negativeText: String? = null,
        isHideNegative: Boolean = false,
        isHideTitle: Boolean = false
    ) : this(context) {
        title.also { this.title = it }
        msg.also { this.msg = it }
        positiveText.also { this.positiveText = it }
        negativeText.also { this.negativeText = it }
        isHideNegative.also { this.isHideNegative = it }
        isHideTitle.also { this.isHideTitle = it }
        normalClickListener.also { this.normalClickListener = it }
    }

    override fun getLayoutId(): Int = R.layout.d9

    override fun initView(savedInstanceState: Bundle?) {
        // An empty title gets GONE, which removes its space. isHideTitle below sets INVISIBLE,
        // which keeps the space, so when both apply the title ends up INVISIBLE.
        if (!TextUtils.isEmpty(title)) {
            findViewById<TextView>(R.id.abn).text = title
        } else {
            findViewById<TextView>(R.id.abn).visibility = View.GONE
        }
        // An empty message or button text leaves the layout's own text in place.
        if (!TextUtils.isEmpty(msg)) {
            findViewById<TextView>(R.id.a8q).text = msg
        }
        if (!TextUtils.isEmpty(positiveText)) {
            findViewById<TextView>(R.id.aad).text = positiveText
        }
        if (!TextUtils.isEmpty(negativeText)) {
            findViewById<TextView>(R.id.a_u).text = negativeText
        }
        // INVISIBLE keeps the negative button's space, and its click listener is still attached
        // below.
        if (isHideNegative) {
            findViewById<TextView>(R.id.a_u).visibility = View.INVISIBLE
        }
        if (isHideTitle) {
            findViewById<TextView>(R.id.abn).visibility = View.INVISIBLE
        }
        // Modes 0 and 1 map to onConfirm and onCancel in ButtonClickListener.
        findViewById<TextView>(R.id.aad).setOnClickListener(ButtonClickListener(0, this))
        findViewById<TextView>(R.id.a_u).setOnClickListener(ButtonClickListener(1, this))
    }
}
