/*
 * Swaps selected AndroidX and Material widget class names for skin-aware subclasses during
 * inflation. It matches exact fully qualified names, except that any name containing
 * "FeedbackImageView" is checked first. Unmatched names, including null, return null so the view
 * is created elsewhere.
 */
package com.galrifen.player.common.skin

import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.veltetor.videoplaymd.R
import com.galrifen.feature.skin.ext.widget.SkinColorFilterImageView
import com.galrifen.feature.skin.ext.widget.SkinColorPrimaryCheckBox
import com.galrifen.feature.skin.ext.widget.SkinColorPrimaryEditText
import com.galrifen.feature.skin.ext.widget.SkinColorPrimaryRadioButton
import com.galrifen.feature.skin.ext.widget.SkinColorPrimarySwitch
import com.galrifen.player.ui.widget.SkinColorPrimaryProgressBar
import com.galrifen.skin.app.SkinLayoutInflater
import com.galrifen.skin.constraint.SkinCompatConstraintLayout

class SkinWidgetInflater : SkinLayoutInflater {

    override fun createView(
        context: Context,
        name: String?,
        attrs: AttributeSet
    ): View? {

        // This is a substring test run before the exact matches, so any class whose name contains
        // FeedbackImageView becomes a SkinColorFilterImageView.
        if (name?.contains("FeedbackImageView") == true) {
            return SkinColorFilterImageView(context, attrs)
        }

        // Only full class names match, so a short tag such as "CheckBox" or "EditText" falls
        // through to null here.
        when (name) {
            "androidx.appcompat.widget.AppCompatCheckBox" -> {
                return SkinColorPrimaryCheckBox(
                    context,
                    attrs,
                    R.attr.cz
                )
            }
            "androidx.appcompat.widget.AppCompatRadioButton" -> {
                return SkinColorPrimaryRadioButton(context, attrs)
            }
            "androidx.appcompat.widget.AppCompatEditText" -> {
                return SkinColorPrimaryEditText(context, attrs)
            }
            "androidx.appcompat.widget.SwitchCompat" -> {
                return SkinColorPrimarySwitch(context, attrs)
            }

            "androidx.core.widget.NestedScrollView" -> {
                return SkinCompatNestedScrollView(context, attrs)
            }

            "androidx.constraintlayout.widget.ConstraintLayout" -> {
                return SkinCompatConstraintLayout(context, attrs)
            }

            "com.google.android.material.navigation.NavigationView" -> {
                return SkinCompatNavigationView(context, attrs, 0)
            }

            "androidx.core.widget.ContentLoadingProgressBar" -> {
                return SkinColorPrimaryProgressBar(context, attrs)
            }
        }
        return null
    }

}
