/*
 * Shows a confirmation dialog whose texts, callbacks, checkbox state and cancelability are stored
 * through chained setters before it is shown. Nothing touches the views until the lifecycle runs:
 * onViewCreated attaches the click handlers and applies cancelability, then onActivityCreated
 * copies the stored values into the inflated layout. Setters called after that only change the
 * fields, not what is already on screen. The positive and negative buttons both dismiss the dialog
 * before running their callback, while a tap on the checkbox keeps it open and mirrors the state
 * into isChecked.
 */
package com.valvatec.base.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckedTextView
import android.widget.TextView
import com.veltetor.videoplaymd.R

class WarnDialog : BaseDialog() {

    /**
     * Defaults to false, so the dialog is made non-cancelable unless setCanCancel(true) is called
     * before its view is created.
     */
    private var canCancelable = false
    private var titleText: String? = null
    private var contentText: CharSequence? = null
    private var contentColor: Int? = null
    private var infoText: String? = null

    private var negativeText: String? = null
    private var negativeCallback: ((View) -> Unit)? = null

    private var positiveText: String? = null
    private var positiveCallback: ((View) -> Unit)? = null

    private var checkBoxText: String? = null
    /**
     * Publicly readable mirror of the checkbox, updated on every tap, so a caller can read the
     * final choice from a button callback.
     */
    var isChecked = false
        private set
    private var checkedChangeCallback: ((View, Boolean) -> Unit)? = null
    /**
     * Each optional text treats null and empty the same way and hides its view, so
     * setPositiveButton("") removes the hx button just as null does.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        if (positiveText.isNullOrEmpty()) {
            requireView().findViewById<TextView>(R.id.hx).visibility = View.GONE
        } else {
            requireView().findViewById<TextView>(R.id.hx).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.hx).text = positiveText
        }
        if (negativeText.isNullOrEmpty()) {
            requireView().findViewById<TextView>(R.id.hw).visibility = View.GONE
        } else {
            requireView().findViewById<TextView>(R.id.hw).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.hw).text = negativeText
        }

        if (titleText.isNullOrEmpty()) {
            requireView().findViewById<TextView>(R.id.hz).visibility = View.GONE
        } else {
            requireView().findViewById<TextView>(R.id.hz).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.hz).text = titleText
        }
        // Content is set without a visibility check, so a dialog with no setContent call shows an
        // empty content view rather than hiding it.
        requireView().findViewById<TextView>(R.id.ht).text = contentText
        // Only applied when a color was given; otherwise the color from the layout stays.
        contentColor?.let {
            requireView().findViewById<TextView>(R.id.ht).setTextColor(it)
        }
        if (infoText.isNullOrEmpty()) {
            requireView().findViewById<TextView>(R.id.hv).visibility = View.GONE
        } else {
            requireView().findViewById<TextView>(R.id.hv).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.hv).text = infoText
        }
        if (checkBoxText.isNullOrEmpty()) {
            requireView().findViewById<CheckedTextView>(R.id.hs).visibility = View.GONE
        } else {
            requireView().findViewById<CheckedTextView>(R.id.hs).visibility = View.VISIBLE
            requireView().findViewById<CheckedTextView>(R.id.hs).text = checkBoxText
        }
        // The stored state is applied even while the checkbox is hidden, so isChecked keeps
        // whatever setChecked set.
        requireView().findViewById<CheckedTextView>(R.id.hs).isChecked = isChecked
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.e5, container)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Dismissal comes first and the state-loss variant still dismisses after the host has
        // saved its state; the callback then gets the clicked view.
        requireView().findViewById<TextView>(R.id.hx).setOnClickListener {
            this.dismissAllowingStateLoss()
            positiveCallback?.invoke(it)
        }
        requireView().findViewById<TextView>(R.id.hw).setOnClickListener {
            this.dismissAllowingStateLoss()
            negativeCallback?.invoke(it)
        }
        // CheckedTextView does not toggle itself on click, so the handler flips the state, copies
        // it into isChecked and passes the new value to the listener.
        requireView().findViewById<CheckedTextView>(R.id.hs).setOnClickListener {
            requireView().findViewById<CheckedTextView>(R.id.hs).isChecked =
                !requireView().findViewById<CheckedTextView>(R.id.hs).isChecked
            isChecked = requireView().findViewById<CheckedTextView>(R.id.hs).isChecked
            checkedChangeCallback?.invoke(it, requireView().findViewById<CheckedTextView>(R.id.hs).isChecked)
        }
        // Applied here, so setCanCancel has to be called before the view is created to take
        // effect.
        setCancelable(canCancelable)
    }

    /**
     * All setters return the same instance for chaining, e.g.
     * WarnDialog().setTitle(t).setPositiveButton(p).setPositiveClick(cb).
     */
    fun setCanCancel(c: Boolean): WarnDialog {
        canCancelable = c
        return this
    }

    fun setTitle(text: String): WarnDialog {
        titleText = text
        return this
    }

    fun setContent(text: CharSequence): WarnDialog {
        contentText = text
        return this
    }

    fun setContentColor(color:Int): WarnDialog{
        contentColor = color
        return this
    }

    fun setInfo(text: String): WarnDialog {
        infoText = text
        return this
    }

    fun setNegativeButton(negative: String?): WarnDialog {
        negativeText = negative
        return this
    }
    fun setNegativeClick(click: ((View) -> Unit)?): WarnDialog {
        negativeCallback = click
        return this
    }
    fun setPositiveButton(positive: String?): WarnDialog {
        positiveText = positive
        return this
    }
    fun setPositiveClick(click: ((View) -> Unit)?): WarnDialog {
        positiveCallback = click
        return this
    }
    fun setCheckboxText(text: String): WarnDialog {
        checkBoxText = text
        return this
    }

    /**
     * Only sets the initial state; the view receives it in onActivityCreated.
     */
    fun setChecked(checked: Boolean): WarnDialog{
        isChecked = checked
        return this
    }

    fun setCheckChangeListener(change: ((View, Boolean) -> Unit)?): WarnDialog {
        checkedChangeCallback = change
        return this
    }


}
