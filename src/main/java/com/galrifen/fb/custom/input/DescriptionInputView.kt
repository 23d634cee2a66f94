/*
 * Builds a description form row bound to a shared FormInfo: it shows the label, hint and current
 * value, caps the input length, and keeps a counter of typed characters against that cap. The init
 * block inflates and attaches the view, styles the card background, fills the fields and installs
 * the length filter. It then adds a watcher that refreshes the counter and copies the text into
 * formatInfo.value after each edit. updateLengthCounter is public and only reads the current text
 * and maxLength.
 */
package com.galrifen.fb.custom.input

import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.didiglobal.booster.instrument.sharedpreferences.io.b
import com.veltetor.videoplaymd.R
import com.galrifen.fb.custom.pojo.FormInfo
import com.galrifen.fb.custom.widget.LableView
import com.galrifen.skin.content.res.SkinResources
import kotlinx.android.extensions.LayoutContainer

class DescriptionInputView(parentView: ViewGroup, private val formatInfo: FormInfo) : LayoutContainer {

    /**
     * Character cap for the field; it stays 100 unless the form supplies a positive limit.
     */
    private var maxLength = 100

    private val view = LayoutInflater.from(parentView.context).inflate(R.layout.ol, parentView, false)

    override val containerView: View
        get() = view
    private val card_bg: View get() = view.findViewById(R.id.card_bg)
    private val feedback_remark: LableView get() = view.findViewById(R.id.feedback_remark)
    private val etDes: EditText get() = view.findViewById(R.id.etDes)
    private val tvMaxLength: TextView get() = view.findViewById(R.id.tvMaxLength)
    /**
     * Nullable, so the counter text is only set when the layout contains this view.
     */
    private val feedback_desc_lengt: TextView? get() = view.findViewById(R.id.feedback_desc_lengt)

    init {
        parentView.addView(view)

        // Example: a limit of 250 gives 250, while a limit of 0, a negative limit or null falls
        // back to 100.
        maxLength = formatInfo.limit?.let { if (it > 0) it else null } ?: 100
        val context = parentView.context
        val strokeColor =
            SkinResources.getThemeColor(context, R.color.divider)
        val cornerRadius = b.dpToPx(context, 4f)
        val drawable =
            createColoredShape(
                strokeColor,
                color = 0x00000000
            )
        if (cornerRadius != 0) {
            drawable.setCornerRadius(cornerRadius.toFloat())
        }
        card_bg.setBackgroundDrawable(drawable)
        feedback_remark.setLabelText(
            formatInfo.label ?: "",
            formatInfo.required == true
        )
        // This call runs before the stored value is loaded; the second call, after setText, shows
        // the loaded text's length.
        updateLengthCounter()
        etDes.hint = formatInfo.placeholder ?: ""
        etDes.setText(formatInfo.value?.toString() ?: "")
        if (formatInfo.canBeModified == false) {
            etDes.isFocusable = false
            etDes.isFocusableInTouchMode = false
        }
        updateLengthCounter()
        // Example: with maxLength 100, typing a 101st character is rejected by this filter.
        etDes.filters = arrayOf(InputFilter.LengthFilter(maxLength))

        etDes.addTextChangedListener(object: TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // The counter is refreshed before the value is stored, and both use the field's
                // current text.
                updateLengthCounter()
                formatInfo.value = etDes.text.toString()
            }

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {

            }

            override fun onTextChanged(
                s: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {

            }
        })
    }

    fun updateLengthCounter() {
        // Example: with maxLength 100 and 12 typed characters, the views show 12 and /100.
        tvMaxLength.text = "/${maxLength}"
        feedback_desc_lengt?.text = etDes.text.length.toString()
    }
}
