/*
 * Shows a day wheel and a month wheel so the user can pick a date as a security answer, in a mode
 * chosen by the "type" argument. In types 0 and 2, submitting stores the picked "day/month" text
 * under privacy_security_bir and leaves. In any other type it compares that text with
 * PrivacyFileHelper's token and, on a match, opens the password screen and passes its result on. A
 * change on either wheel sets hasChangeAnswer and hides the aru view that a failed match shows,
 * and the month wheel's listener resizes the day wheel's list.
 */
package com.galrifen.player.ui.fragment

import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.navigation.fragment.findNavController
import com.didiglobal.booster.instrument.sharedpreferences.io.b
import com.galrifen.fb.custom.page.FeedbackFragment
import com.galrifen.fb.custom.pojo.FeedbackParams
import com.galrifen.fb.custom.pojo.FormInfo
import com.galrifen.pl.base.utils.AudioPreferences
import com.galrifen.pl.base.utils.DimensionUtils
import com.galrifen.pl.base.utils.DrawableUtils
import com.galrifen.pl.base.widget.WheelView
import com.galrifen.player.base.BaseTitleFragment
import com.galrifen.player.ui.dialog.PrivacyTipDialog
import com.galrifen.player.utils.EventTracker
import com.galrifen.player.utils.PrivacyFileHelper
import com.galrifen.player.utils.ext.navigateSafe
import com.galrifen.skin.content.res.SkinResources
import com.veltetor.videoplaymd.R

class PrivacySecurityFragment : BaseTitleFragment() {

    companion object {

        /**
         * Builds the arguments that mType reads. The code tells apart 0, 1 and 2; any other value
         * takes the same paths as 2 for the title and the a9q view, and the same paths as 1 for
         * analytics and submit.
         */
        fun createArgs(type: Int) = Bundle().apply {
            putInt("type", type)
        }
    }

    @JvmField
    var hasChangeAnswer = false

    /**
     * Lazy, so the arguments are read at first use, after attachment. requireArguments() throws if
     * none were set, and a missing "type" key reads as 0 from Bundle.getInt.
     */
    val mType: Int by lazy {
        requireArguments().getInt("type")
    }

    /**
     * Value of the "from" analytics pair. It is logged only in the 0 and 2 branches, so the empty
     * fallback is never sent from this class.
     */
    val mAnalyticsFrom: String by lazy {
        when (mType) {
            0 -> "set"
            2 -> "change"
            else -> ""
        }
    }

    override fun onTitleRightViewClick(v: View, index: Int) {

    }

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)

        // Types 0 and 2 count as setting the question; every other type counts as forgot-password.
        if (mType == 0 || mType == 2) {
            EventTracker.getInstance()
                .logEventPairs("set_security_question", "act", "imp", "from", mAnalyticsFrom)
        } else {
            EventTracker.getInstance().logEvent("forgot_password", "act", "imp")
        }

        toolBar.setTitleGravity(Gravity.START or Gravity.CENTER_VERTICAL)
        requireView().findViewById<Button>(R.id.di).background = DrawableUtils.createRippleBackground(
            DimensionUtils.dp2px(4),
            SkinResources.getColor(requireContext(), R.color.colorPrimary)
        )

        // rounded rectangle filled with the bar background color
        val barColor = SkinResources.getColor(requireContext(), R.color.colorBarBackground)
        val cornersRadius = DimensionUtils.dp2px(4)
        val barBackground = GradientDrawable()
        barBackground.setColor(barColor)
        barBackground.shape = GradientDrawable.RECTANGLE
        if (cornersRadius != 0) {
            barBackground.cornerRadius = cornersRadius.toFloat()
        }
        requireView().findViewById<ConstraintLayout>(R.id.agj).background = barBackground

        requireView().findViewById<WheelView>(R.id.auv).setDividerColor(SkinResources.getColor(requireContext(), R.color.colorPrimary))
        requireView().findViewById<WheelView>(R.id.auv).setItemTextColor(SkinResources.getColor(requireContext(), R.color.textColorPrimary))
        requireView().findViewById<WheelView>(R.id.auv).setSelectedColor(SkinResources.getColor(requireContext(), R.color.textColorPrimary))
        requireView().findViewById<WheelView>(R.id.auw).setDividerColor(SkinResources.getColor(requireContext(), R.color.colorPrimary))
        requireView().findViewById<WheelView>(R.id.auw).setItemTextColor(SkinResources.getColor(requireContext(), R.color.textColorPrimary))
        requireView().findViewById<WheelView>(R.id.auw).setSelectedColor(SkinResources.getColor(requireContext(), R.color.textColorPrimary))
        // day lists for months with 31, 29 and 30 days
        val data31w = (1..31).map {
            it.toString()
        }.toMutableList()
        val data29w = (1..29).map {
            it.toString()
        }.toMutableList()
        val data30w = (1..30).map {
            it.toString()
        }.toMutableList()

        // Both wheels use offset 2. The initial selections pair index 4 of the 30-day list with
        // index 8 of the months, so the wheels start on 5 and Sep, a 30-day month that matches the
        // day list loaded first.
        requireView().findViewById<WheelView>(R.id.auv).offset = 2
        requireView().findViewById<WheelView>(R.id.auv).setItems(data30w)
        requireView().findViewById<WheelView>(R.id.auv).setSelection(4)
        requireView().findViewById<WheelView>(R.id.auw).offset = 2
        requireView().findViewById<WheelView>(R.id.auw).setItems(
            mutableListOf("Jan", "Feb", "Mar", "Apr", "May", "June", "July", "Aug", "Sep", "Oct", "Nov", "Dec")
        )
        requireView().findViewById<WheelView>(R.id.auw).setSelection(8)
        // month index decides how many days the day wheel offers
        requireView().findViewById<WheelView>(R.id.auw).setSelectedChangeCallback { item, _ ->
            hasChangeAnswer = true
            // Any wheel change hides aru again, so a failed-match state lasts only until the user
            // edits the answer.
            requireView().findViewById<TextView>(R.id.aru).visibility = View.GONE
            // Index 1 (Feb) gets 29 days, so a 29 February answer stays possible. Indexes 0, 2, 4,
            // 6, 7, 9 and 11 get 31 days; for example, index 7 (Aug) follows July and also has 31.
            // Indexes outside 0..11 leave the day list unchanged.
            when (item) {
                0, 2, 4, 6, 7, 9, 11 -> {
                    requireView().findViewById<WheelView>(R.id.auv).setItems(data31w)
                }
                1 -> {
                    requireView().findViewById<WheelView>(R.id.auv).setItems(data29w)
                }
                3, 5, 8, 10 -> {
                    requireView().findViewById<WheelView>(R.id.auv).setItems(data30w)
                }
            }
        }
        requireView().findViewById<WheelView>(R.id.auv).setSelectedChangeCallback { _, _ ->
            hasChangeAnswer = true
            requireView().findViewById<TextView>(R.id.aru).visibility = View.GONE
        }

        // Only type 1 shows the a9q view. Type 0 gets title aan, and all other types get a6x and
        // hide a9q.
        if (mType == 1) {
            requireView().findViewById<TextView>(R.id.a9q).visibility = View.VISIBLE
            toolBar.setTitle(getString(R.string.a61))
        } else {
            if (mType == 0) {
                toolBar.setTitle(getString(R.string.aan))
            } else {
                toolBar.setTitle(getString(R.string.a6x))
            }
            requireView().findViewById<TextView>(R.id.a9q).visibility = View.GONE
        }

        requireView().findViewById<Button>(R.id.di).setOnClickListener {
            // Day first, then month, joined by a slash. Storing and checking both build the answer
            // through this one template, so the two paths share the same format.
            val birString = "${requireView().findViewById<WheelView>(R.id.auv).getSelectedItem()}/${requireView().findViewById<WheelView>(R.id.auw).getSelectedItem()}"
            if (mType == 0 || mType == 2) {
                EventTracker.getInstance()
                    .logEventPairs("set_security_question", "act", "submit", "from", mAnalyticsFrom)

                // Types 0 and 2 store the answer without checking it against any earlier one.
                AudioPreferences.putString2("privacy_security_bir", birString)

                findNavController().popBackStack()
                b.showDialog(PrivacyTipDialog.newInstance(true), requireContext())
            } else {
                // Exact string match. Only the same day and month give equal text; any other pair
                // fails and keeps the user on this screen.
                if (PrivacyFileHelper.instance.getPrivacySecurityToken() == birString) {
                    findNavController().navigateSafe(
                        R.id.action_privacy_password,
                        PrivacyPasswordFragment.createArgs(3, "")
                    )
                    // Registered on the parent manager with this fragment as lifecycle owner. When
                    // "password_back" arrives, a true "success" is relayed as
                    // "change_pwd_success", and this screen pops itself either way.
                    parentFragmentManager.setFragmentResultListener(
                        "password_back",
                        this
                    ) { _, result ->
                        if (result.getBoolean("success", false)) {
                            parentFragmentManager.setFragmentResult(
                                "change_pwd_success",
                                Bundle()
                            )
                        }
                        findNavController().popBackStack()
                    }
                    EventTracker.getInstance()
                        .logEventPairs("forgot_password", "act", "submit", "result", "suc")
                } else {
                    EventTracker.getInstance()
                        .logEventPairs("forgot_password", "act", "submit", "result", "fail")
                    // aru stays visible until the next wheel change hides it.
                    requireView().findViewById<TextView>(R.id.aru).visibility = View.VISIBLE
                }
            }
        }

        requireView().findViewById<TextView>(R.id.a9q).setOnClickListener {
            // Logged only when neither wheel has been moved yet.
            if (!hasChangeAnswer) {
                EventTracker.getInstance().logEvent("forgot_password", "act", "feedback")
            }
            // Reached from the a9q view, which only type 1 shows. It passes two form entries, a
            // textarea and then an input.
            findNavController().navigate(
                R.id.action_feedback,
                FeedbackFragment.createArguments(
                    FeedbackParams(
                        "fb1-13-1", listOf(
                            FormInfo(
                                "Describe the problem you face in the Privacy Folder.", true, 0, "textarea",
                                getString(R.string.a94)
                            ),
                            FormInfo(
                                "Please write down your whatsapp number or email so that we can contact you.", true, 0, "input",
                                getString(R.string.a94)
                            )
                        )
                    )
                )
            )
        }
    }

    override fun getContentLayoutId(): Int {
        return R.layout.n1
    }
}
