/*
 * Runs a numeric PIN screen that either creates a privacy password, entered twice and saved, or
 * checks an entered PIN against the stored one. Key presses on the NumKeyboard are written
 * straight into the PasswordView's digits and cursor, and they fire the view's change and complete
 * callbacks. initView then installs a different pair of those callbacks for create or verify mode.
 * mCurrentState records whether an error or confirm prompt is showing, so that the next keystroke
 * can restore the normal tip. Back handling depends on the type, and type 3 reports the outcome as
 * a fragment result.
 */
package com.galrifen.player.ui.fragment

import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.navigation.fragment.findNavController
import com.didiglobal.booster.instrument.sharedpreferences.io.showDialog
import com.veltetor.videoplaymd.R
import com.galrifen.pl.base.utils.AudioPreferences
import com.galrifen.player.base.BaseTitleFragment
import com.galrifen.player.common.skin.SkinManager
import com.galrifen.player.ui.dialog.PrivacyTipDialog
import com.galrifen.player.ui.widget.NumKeyboard
import com.galrifen.player.ui.widget.PasswordView
import com.galrifen.player.utils.EventTracker
import com.galrifen.player.utils.PrivacyFileHelper
import com.galrifen.player.utils.ext.navigateSafe
import com.galrifen.skin.content.res.SkinResources

class PrivacyPasswordFragment : BaseTitleFragment() {

    companion object {

        /**
         * Packs the mode and an analytics source; "type" picks create or verify in initView, and
         * "from" is only sent as an event parameter.
         */
        fun createArgs(type: Int, from: String): Bundle {
            return Bundle().apply {
                putInt("type", type)
                putString("from", from)
            }
        }
    }

    /**
     * Lazy, so the arguments are first read in initView; requireArguments throws there if the
     * fragment was created without a Bundle.
     */
    private val mType by lazy { requireArguments().getInt("type") }
    private val mAnalyticsFrom by lazy { requireArguments().getString("from") }
    /**
     * 0 is normal. In create mode, 1 means the first entry was taken and 2 means a mismatch error
     * is shown. In verify mode, 1 means a wrong-password error is shown.
     */
    private var mCurrentState = 0
    /**
     * Set only after both entries match and are saved, and read by onBackPressed for type 3.
     */
    private var mCreateSuccess  = false
    private var mErrorCount = 0

    /**
     * Run on a correct PIN in verify mode; this fragment does not navigate on success itself, so
     * the owner must set it.
     */
    var verifySuccessCallback: (() -> Unit)? = null

    override fun getContentLayoutId(): Int {
        return R.layout.mz
    }

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)

        toolBar.setTitleGravity(Gravity.START or Gravity.CENTER_VERTICAL)

        requireView().findViewById<NumKeyboard>(R.id.anz).inputCallback = {

            val passwordView = requireView().findViewById<PasswordView>(R.id.aoy)
            if (!passwordView.inputFinished) {
                // The change callback runs before the digit is stored, so any error text is
                // cleared first.
                passwordView.inputChangeCallback?.invoke()
                val index = passwordView.cursorIndex
                val length = passwordView.passwordLength
                if (index < length) {
                    passwordView.digits[index] = it
                    passwordView.cursorIndex = index + 1
                    // Example: passwordLength 4 and cursor 3 store the digit at index 3, move the
                    // cursor to 4 and mark input finished, which fires the complete handler once.
                    if (index + 1 == length) {
                        passwordView.inputFinished = true
                        passwordView.inputCompleteCallback?.invoke()
                    }
                }
                passwordView.postInvalidate()
            }

        }
        requireView().findViewById<NumKeyboard>(R.id.anz).deleteCallback = {

            val passwordView = requireView().findViewById<PasswordView>(R.id.aoy)
            if (!TextUtils.isEmpty(passwordView.digits[0])) {
                passwordView.inputChangeCallback?.invoke()
                var index = passwordView.cursorIndex
                // The cursor points at the next empty slot, so cursor 2 clears digits[1] and moves
                // back to 1.
                if (index > 0) {
                    index--
                    passwordView.digits[index] = null
                    passwordView.cursorIndex = index
                } else if (index == 0) {
                    passwordView.digits[index] = null
                }
                // Clearing inputFinished lets the input callback accept digits again after a full
                // entry.
                passwordView.inputFinished = false
                passwordView.postInvalidate()
            }

        }
        requireView().findViewById<PasswordView>(R.id.aoy).borderColor =
            SkinResources.getColor(
                requireContext(),
                R.color.colorAccent
            )
        requireView().findViewById<PasswordView>(R.id.aoy)
            .cursorColor = SkinResources.getColor(requireContext(), R.color.colorAccent)

        // Type 1 verifies the stored password; types 0, 2 and 3 create a new one
        if (mType == 0 || mType == 2 || mType == 3) {

            initCreatePassword()

        } else if (mType == 1) {

            initVerifyPassword()

        }

    }

    override fun onDestroyView() {
        super.onDestroyView()
        mErrorCount = 0
    }

    @SuppressLint("SetTextI18n")
    private fun initCreatePassword() {

        EventTracker.getInstance()
            .logEventPairs("set_password", "act", "imp", "from", mAnalyticsFrom)

        val title: String
        val tip: String

        // Type 0 uses its own title and tip; types 2 and 3 share another pair.
        if (mType == 0) {

            title = getString(R.string.aam)
            tip = getString(R.string.a79)

        } else {

            title = getString(R.string.a6w)
            tip = getString(R.string.a9x)

        }

        toolBar.setTitle(title)
        requireView().findViewById<TextView>(R.id.abl).setText(tip)
        // Captured by both handlers below; empty means the first entry is still pending, otherwise
        // it holds the value to confirm.
        var firstTime = ""
        // After a mismatch, the first keystroke of the new attempt restores the tip text and the
        // primary colour.
        requireView().findViewById<PasswordView>(R.id.aoy).inputChangeCallback = {
            if (mCurrentState == 2) {
                mCurrentState = 0
                requireView().findViewById<TextView>(R.id.abl).text = tip
                requireView().findViewById<TextView>(R.id.abl).setTextColor(
                    SkinResources.getColor(
                        requireContext(),
                        R.color.textColorPrimary
                    )
                )
            }
        }
        requireView().findViewById<PasswordView>(R.id.aoy).inputCompleteCallback = {
            if (firstTime.isEmpty()) {

                EventTracker.getInstance()
                    .logEventPairs("set_password", "act", "continue", "from", mAnalyticsFrom)

                // The first entry is kept, the view is cleared and the user is asked to type it
                // again.
                firstTime = requireView().findViewById<PasswordView>(R.id.aoy).getPassword()
                requireView().findViewById<PasswordView>(R.id.aoy).clear()
                requireView().findViewById<TextView>(R.id.abl).text = getString(R.string.a72)
                mCurrentState = 1

            } else if (requireView().findViewById<PasswordView>(R.id.aoy).getPassword() == firstTime) {

                EventTracker.getInstance()
                    .logEventPairs("set_password", "act", "submit", "from", mAnalyticsFrom)

                // mCreateSuccess is set before onBackPressed, so a type 3 caller receives success
                // = true. The tip dialog is shown as the screen closes.
                AudioPreferences.putString("privacy_password", firstTime)
                mCreateSuccess = true
                onBackPressed()
                PrivacyTipDialog.newInstance(false).showDialog(requireContext())

            } else {

                // On a mismatch both entries are dropped, so the user starts over from the first
                // entry.
                requireView().findViewById<TextView>(R.id.abl).setTextColor(
                    resources.getColor(R.color.il)
                )
                requireView().findViewById<TextView>(R.id.abl).setText(getString(R.string.a_b))
                requireView().findViewById<PasswordView>(R.id.aoy).clear()
                firstTime = ""
                mCurrentState = 2

            }
        }
    }

    @SuppressLint("SetTextI18n")
    private fun initVerifyPassword() {

        EventTracker.getInstance().logEvent("unlock", "act", "imp")

        // A full-size clickable image is inserted at index 0 of the root layout, so it sits behind
        // the other children and takes taps that reach it. It gets a white backing outside dark
        // mode.
        val backgroundView = ImageView(requireContext())
        backgroundView.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        backgroundView.isClickable = true
        backgroundView.scaleType = ImageView.ScaleType.CENTER_CROP
        backgroundView.setImageDrawable(
            SkinResources.getDrawable(
                requireContext(),
                R.drawable.img_page_background
            )
        )

        if (!SkinManager.isDarkMode()) {
            backgroundView.setBackgroundColor(Color.WHITE)
        }
        toolBar.focusSetPadding = true
        requireView().findViewById<ConstraintLayout>(R.id.a0t).addView(backgroundView, 0)
        toolBar.setTitle(getString(R.string.aa5))
        requireView().findViewById<TextView>(R.id.abl).text = getString(R.string.a7t)
        requireView().findViewById<TextView>(R.id.abl).setTextColor(
            SkinResources.getColor(
                requireContext(),
                R.color.textColorPrimary
            )
        )

        // The forgot-password link appears only when a security token exists and opens
        // PrivacySecurityFragment with argument 1.
        if (PrivacyFileHelper.instance.hasPrivacySecurityToken()) {
            requireView().findViewById<TextView>(R.id.arx).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.arx).text = getString(R.string.a8b)
            requireView().findViewById<TextView>(R.id.arx).setOnClickListener {

                EventTracker.getInstance().logEvent("unlock", "act", "forgot_pw")

                findNavController().navigateSafe(
                    R.id.action_privacy_security,
                    PrivacySecurityFragment.Companion.createArgs(1)
                )
            }
        } else {
            requireView().findViewById<TextView>(R.id.arx).visibility = View.GONE
        }
        // After a wrong PIN, the next keystroke resets the tip, the colour and the view's error
        // state.
        requireView().findViewById<PasswordView>(R.id.aoy).inputChangeCallback = {
            if (mCurrentState == 1) {
                mCurrentState = 0
                requireView().findViewById<TextView>(R.id.abl).text = getString(R.string.a7t)
                requireView().findViewById<TextView>(R.id.abl).setTextColor(
                    SkinResources.getColor(
                        requireContext(),
                        R.color.textColorPrimary
                    )
                )
                requireView().findViewById<PasswordView>(R.id.aoy).errorState = false
            }
        }
        // The entered digits are compared with the password that PrivacyFileHelper returns. On a
        // mismatch, the error is shown, the view is cleared and the failure is counted and logged.
        requireView().findViewById<PasswordView>(R.id.aoy).inputCompleteCallback = {
            if (requireView().findViewById<PasswordView>(R.id.aoy).getPassword() !=
                PrivacyFileHelper.instance.getPrivacyPassword()
            ) {
                requireView().findViewById<TextView>(R.id.abl).setTextColor(
                    resources.getColor(R.color.il)
                )
                requireView().findViewById<TextView>(R.id.abl).setText(getString(R.string.a8z))

                requireView().findViewById<PasswordView>(R.id.aoy).clear()
                mCurrentState = 1
                requireView().findViewById<PasswordView>(R.id.aoy).errorState = true

                mErrorCount++
                EventTracker.getInstance()
                    .logEventPairs("unlock", "act", "submit", "result", "fail")

            } else {
                EventTracker.getInstance()
                    .logEventPairs("unlock", "act", "submit", "result", "suc")
                verifySuccessCallback?.invoke()
            }
        }
    }

    override fun onTitleRightViewClick(v: View, id: Int) {
        //nothing to do
    }

    /**
     * Returning true routes back presses to onBackPressed below.
     */
    override fun needHandleBackPressed(): Boolean = true

    override fun onBackPressed() {
        // Type 1 pops the parent fragment's nav controller, and does nothing if there is no
        // parent. Types outside 0 to 3 ignore back.
        when (mType) {
            1 -> {
                parentFragment?.findNavController()?.popBackStack()
            }
            3 -> {
                // Before closing, the success flag is published under "password_back" on
                // parentFragmentManager. A user who backs out without finishing sends false.
                val result = Bundle().apply {
                    putBoolean("success", mCreateSuccess)
                }
                parentFragmentManager.setFragmentResult("password_back", result)
                super.onBackPressed()
            }
            // Creation types 0 and 2 just use the base back behaviour.
            2,
            0 -> {
                super.onBackPressed()
            }
        }
    }
}
