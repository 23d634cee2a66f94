/*
 * Builds a single-choice form field that shows a label and one row per entry in
 * formatInfo.options. Clicking a row stores that option's text in formatInfo.value, clears the
 * previously checked radio button and checks the clicked one. A null options list produces no
 * rows. The only state shared across rows is selectedRadio.
 */
package com.galrifen.fb.custom.input

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.veltetor.videoplaymd.R
import com.galrifen.fb.custom.pojo.FormInfo
import com.galrifen.fb.custom.widget.LableView
import com.galrifen.feature.skin.ext.widget.SingleRadioButton
import kotlinx.android.extensions.LayoutContainer

class SingleChoiceHolder(parentView: ViewGroup, val formatInfo: FormInfo) : LayoutContainer {

    override val containerView =
        LayoutInflater.from(parentView.context).inflate(
            R.layout.og,
            parentView,
            false
        )!!

    init {
        parentView.addView(containerView)
        val label = containerView.findViewById<LableView>(R.id.as3)
        label.setLabelText(formatInfo.label ?: "", formatInfo.required == true)

        // Clears the option container first so the rows come only from formatInfo.options.
        containerView.findViewById<LinearLayout>(R.id.ame).removeAllViews()
        formatInfo.options?.forEach { option ->
            val inflater = LayoutInflater.from(parentView.context)
            val item = inflater.inflate(R.layout.oh, containerView.findViewById<LinearLayout>(R.id.ame), false)
            val optionText = item.findViewById<TextView>(R.id.a8q).apply {
                text = option
            }
            val rb = item.findViewById<SingleRadioButton>(R.id.ap8)

            item.setOnClickListener(OptionClickListener(option, rb, this@SingleChoiceHolder, parentView))
            containerView.findViewById<LinearLayout>(R.id.ame).addView(item)
        }
    }

    private var selectedRadio: SingleRadioButton? = null

    /**
     * Each row has its own listener holding its option and radio button. The holder tracks the
     * checked one, so at most one row is checked after a click.
     */
    private class OptionClickListener (val option:String, val rb: SingleRadioButton, val holder: SingleChoiceHolder, val parent: ViewGroup):View.OnClickListener {
        override fun onClick(v: View?) {
            holder.formatInfo.value = option
            holder.selectedRadio?.setChecked(false)
            rb.setChecked(true)
            holder.selectedRadio = rb
        }
    }
}
