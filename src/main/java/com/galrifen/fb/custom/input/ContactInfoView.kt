/*
 * Builds one contact-info form row: it inflates its layout into the parent, fills the edit text
 * from the FormInfo's placeholder and value, and writes each text change back into
 * formatInfo.value. The FormInfo object is shared with the caller, so the caller reads the typed
 * text from it rather than from the view. The row's card background gets an outlined shape in the
 * theme's divider colour.
 */
package com.galrifen.fb.custom.input

import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import com.didiglobal.booster.instrument.sharedpreferences.io.b
import com.veltetor.videoplaymd.R
import com.galrifen.fb.custom.pojo.FormInfo
import com.galrifen.fb.custom.widget.LableView
import com.galrifen.skin.content.res.SkinResources
import kotlinx.android.extensions.LayoutContainer

class ContactInfoView(parentView: ViewGroup, private val formatInfo: FormInfo) :
    LayoutContainer {

    /**
     * Inflated with attachToRoot false so that the init block can add it to the parent itself; the
     * getters below rely on it being non-null through !!.
     */
    override val containerView: View? =
        LayoutInflater.from(parentView.context).inflate(R.layout.o2, parentView, false)
    /**
     * Not cached: each read of these properties calls findViewById again.
     */
    private val etContactInfo: EditText get() = containerView!!.findViewById(R.id.etContactInfo)
    private val feedback_lable: LableView get() = containerView!!.findViewById(R.id.feedback_lable)
    private val card_bg: View get() = containerView!!.findViewById(R.id.card_bg)

    init {
        parentView.addView(containerView)

        etContactInfo.hint = formatInfo.placeholder ?: ""
        // A non-string value is shown through toString; a null value shows an empty field.
        etContactInfo.setText(formatInfo.value?.toString()?: "")

        // Only an explicit false locks the field; null or true leave it editable.
        if (formatInfo.canBeModified == false) {
            etContactInfo.isFocusable = false
            etContactInfo.isFocusableInTouchMode = false
        }
        feedback_lable.setLabelText(
            formatInfo.label ?: "",
            formatInfo.required == true
        )

        val context = parentView.context
        val strokeColor =
            SkinResources.getThemeColor(context, R.color.divider)
        // A result of zero skips setting a corner radius, so the shape keeps its default corners.
        val cornerRadius = b.dpToPx(context, 4f)
        val drawable = createColoredShape(strokeColor, color = 0x00000000)
        if (cornerRadius != 0) {
            drawable.setCornerRadius(cornerRadius.toFloat())
        }
        card_bg.setBackgroundDrawable(drawable)

        etContactInfo.addTextChangedListener(object: TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Stores the field's text as a String, even if value held another type before.
                formatInfo.value = etContactInfo.text.toString()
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
}
