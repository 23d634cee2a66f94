/*
 * Shows a snackbar with a tappable tip phrase that opens the audio or video settings screen. It is
 * shown at most a limited number of times, counted in a value stored in AudioPreferences. The two
 * public entry points differ only in the message string, the navigation action and the argument
 * builder, and both pass into the private builder. That builder first checks and raises the stored
 * count, then builds a spannable with a click span and a color span over the tip, and then styles
 * and shows the snackbar. The fragment must be attached, because requireContext throws otherwise.
 */
package com.galrifen.player.helper

import android.content.Context
import android.text.Spannable
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.snackbar.SnackbarContentLayout
import com.veltetor.videoplaymd.R
import com.galrifen.pl.base.utils.AudioPreferences
import com.galrifen.player.ui.fragment.AudioSettingFragment
import com.galrifen.player.ui.fragment.VideoSettingFragment
import com.galrifen.player.utils.ext.navigateSafe
import com.galrifen.skin.content.res.SkinResources

object SettingSnackbarHelper {

fun showAudioSettingSnackbar(fragment: Fragment, parentView: View) {
    val context = fragment.requireContext()
    // The navigation lambda runs only when the tip text is tapped, not when the snackbar appears,
    // and it passes "inside" to the settings screen's argument builder.
    showSettingSnackbar(
        context = context,
        stringId = R.string.a_0,
        tipId = R.string.xv,
        view = parentView,
        onTextClick = {
            fragment.findNavController().navigateSafe(
                R.id.action_audio_setting,
                AudioSettingFragment.newArguments("inside")
            )
        }
    )
}

fun showVideoSettingSnackbar(fragment: Fragment, parentView: View) {
    val context = fragment.requireContext()
    showSettingSnackbar(
        context = context,
        stringId = R.string.a_4,
        tipId = R.string.xv,
        view = parentView,
        onTextClick = {
            fragment.findNavController().navigateSafe(
                R.id.action_video_setting,
                VideoSettingFragment.createArguments("inside")
            )
        }
    )
}

private fun showSettingSnackbar(
    context: Context,
    stringId: Int,
    tipId: Int,
    view: View,
    onTextClick: () -> Unit
) {
    // Show only 3 times in total
    val key = "not_display_snackbar_show_count"
    // The count is raised before the check. A stored 2 becomes 3, which is saved and shown. A
    // stored 3 becomes 4, which returns without saving, so the stored value stays at 3 and every
    // later call returns early too.
    val showCount = AudioPreferences.getInt2(key, 0) + 1
    if (showCount <= 3) {
        AudioPreferences.putInt2(key, showCount)
    } else {
        return
    }

    val tip = context.resources.getString(tipId)
    val newString = context.resources.getString(stringId, tip)
    // The spans cover the first occurrence of the tip inside the formatted message: a 5-character
    // tip at index 10 gives the range 10 to 15.
    val startIndex = newString.indexOf(tip)
    val endIndex = startIndex + tip.length
    val spannableString = SpannableString(newString)
    val clickSpan = object : ClickableSpan() {
        override fun onClick(v: View) {
            onTextClick()
        }
    }
    spannableString.setSpan(
        clickSpan,
        startIndex,
        endIndex,
        Spannable.SPAN_EXCLUSIVE_INCLUSIVE
    )
    spannableString.setSpan(
        ForegroundColorSpan(SkinResources.getColor(context, R.color.colorPrimary)),
        startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_INCLUSIVE
    )

    val snackBar = Snackbar.make(view, spannableString, Snackbar.LENGTH_SHORT)
    val textColor = SkinResources.getColor(context, R.color.textColorPrimaryDark)
    val view = snackBar.view as android.view.ViewGroup
    val textView =
        (view.getChildAt(0) as SnackbarContentLayout).messageView
    textView.setTextColor(textColor)
    // The message text is replaced with the spannable and given LinkMovementMethod, without which
    // the ClickableSpan would not receive taps.
    val textView2 = view.findViewById<TextView>(R.id.snackbar_text)
    textView2.text = spannableString
    textView2.movementMethod = LinkMovementMethod.getInstance()
    // The action button has an empty handler, and tapping it dismisses the snackbar.
    snackBar.setAction(R.string.pr) {
        // no op
    }
    // 3000 ms replaces the LENGTH_SHORT passed to make.
    snackBar.duration = 3000
    snackBar.show()
}
}
