package com.galrifen.feature.skin.ext.widget

import android.content.Context
import android.util.AttributeSet

/**
 * Radio button of a single-choice list; the list checks and unchecks it. Without the cancel
 * animator, unchecking shows the unchecked state at once.
 */
class SingleRadioButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    SkinColorPrimaryRadioButton(context, attrs) {
    private var showCancelAnimator = true

    fun setShowCancelAnimator(show: Boolean) {
        showCancelAnimator = show
    }

    override fun setChecked(checked: Boolean) {
        super.setChecked(checked)
        if (!checked && !showCancelAnimator) {
            jumpDrawablesToCurrentState()
        }
    }
}
