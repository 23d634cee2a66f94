/*
 * Shows a cast help dialog. Its content and its origin depend on a "from" string passed in the
 * arguments. onCreate reads that string before the view is built. The string then chooses the
 * background color and is attached to the "cast_action" event that initView builds. The window is
 * 320 dp wide and 0.8 of the screen height, and this size is set again after each configuration
 * change.
 */
package com.galrifen.pl.ui.ui.fragment

import android.content.res.Configuration
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle

import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.didiglobal.booster.instrument.sharedpreferences.io.b
import com.veltetor.videoplaymd.R
import com.galrifen.feature.base.publish.PublishHostLocator
import com.galrifen.pl.base.dialog.BaseDialogFragment
import com.galrifen.skin.content.res.SkinResources

class CastDeviceHelpFragment: BaseDialogFragment() {

    /**
     * Stays empty until onCreate copies the "FROM" argument.
     */
    private var from: String = ""

    companion object {
        @JvmStatic
        fun newInstance(from: String): CastDeviceHelpFragment {
            return create(from)
        }

        /**
         * newInstance gives the same result as this; both put the origin under "FROM".
         */
        fun create(from: String): CastDeviceHelpFragment {
            val args = Bundle().apply { putString("FROM", from) }
            return CastDeviceHelpFragment().apply { arguments = args }
        }
    }

    private val windowAnimStyleId: Int = R.style.ft

    override fun getLayoutId(): Int{
        return R.layout.kz
    }

    override fun getBackgroundColor(): Int {
        // Only the "video_play" origin gets the translucent dark color; every other value,
        // including an empty one, uses the theme's second-page color.
        return if (from == "video_play"){
            Color.parseColor("#cc292929")
        } else {
            ContextCompat.getColor(requireContext(), R.color.secondPageBackgroundColor)
        }
    }

    override fun getHeight(): Int {
        // Height is 0.8 of what b.getScreenHeight returns for this context, truncated to an int.
        return (b.getScreenHeight(requireContext()) * 0.8).toInt()
    }

    override fun getWindowAnimStyleId(): Int {
        return windowAnimStyleId
    }

    override fun getWidth(): Int {
        return b.dpToPx(320)
    }

    override fun initView(savedInstanceState: Bundle?) {
        // Builds an event with the origin and imp=help every time the view is set up.
        PublishHostLocator.getHostBuilder("cast_action").put("from", from).put("imp", "help").build()
        view!!.findViewById<AppCompatTextView>(R.id.m6).setOnClickListener {
            dismiss()
        }
        // The close button's text color comes from the skin resources rather than from the layout.
        view!!.findViewById<AppCompatTextView>(R.id.m6).setTextColor(
            SkinResources.getColor(requireContext(), R.color.player_ui_colorPrimary)
        )

        val clContent = view!!.findViewById<ConstraintLayout>(R.id.a71)
        val colorValue = Color.parseColor("#535353")
        // A flat rectangle with no corner radius, which replaces any background the layout gave
        // the content area.
        val gradientDrawable = GradientDrawable().apply {
            setColor(colorValue)
            shape = GradientDrawable.RECTANGLE
        }
        clContent.background = gradientDrawable
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // The screen height can change on rotation, so the size is recomputed; dialog is null when
        // none is showing, and then nothing happens.
        dialog?.window?.apply {
            setLayout(getWidth(), getHeight())
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // requireArguments throws if the fragment was built without arguments; a missing key falls
        // back to "".
        from = requireArguments().getString("FROM", "")
    }
}
