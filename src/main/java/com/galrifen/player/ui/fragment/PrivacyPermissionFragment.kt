/*
 * A full-screen dialog fragment that asks the user to authorize privacy-file access for the source
 * named by the "from" argument. Authorization starts either from the button or, after a
 * confirmation dialog, from the link-styled tail of a text line; both call
 * PrivacyFileHelper.scanPrivacyFiles(mFrom). The outcome comes back through observeAuthorizeResult
 * and is kept in hasSuccess, and a true result closes the dialog. onDismiss reads hasSuccess to
 * decide whether to report a failed result for mFrom.
 */
package com.galrifen.player.ui.fragment

import android.content.DialogInterface
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.UnderlineSpan
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.RequiresApi
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import com.veltetor.videoplaymd.R
import com.galrifen.feature.skin.ext.widget.SkinColorFilterImageView
import com.galrifen.pl.base.dialog.BaseDialogFragment
import com.galrifen.pl.base.utils.DimensionUtils
import com.galrifen.pl.base.utils.DrawableUtils
import com.galrifen.player.common.init.CommonUtils
import com.galrifen.player.ui.dialog.NormalTipDialog
import com.galrifen.player.ui.dialog.PrivacyPermissionTipDialog
import com.galrifen.player.ui.widget.SkinCompatToolbarContainer
import com.galrifen.player.ui.widget.toolbar.CommonToolBar
import com.galrifen.player.ui.widget.toolbar.ToolbarListener
import com.galrifen.player.utils.EventTracker
import com.galrifen.player.utils.PrivacyFileHelper
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

//隐私权限页面
class PrivacyPermissionFragment : BaseDialogFragment(), ToolbarListener {

    companion object

    /**
     * Becomes true only when a result whose first value equals mFrom carries true; read in
     * onDismiss.
     */
    @JvmField
    var hasSuccess = false
    override fun getLayoutId(): Int = R.layout.n0
    override fun getWidth(): Int = LinearLayout.LayoutParams.MATCH_PARENT
    override fun getHeight(): Int = LinearLayout.LayoutParams.MATCH_PARENT

    private val toolBar by lazy { CommonToolBar(requireContext()) }
    private val ivDoubt by lazy { SkinColorFilterImageView(requireContext()) }
    /**
     * Requires a non-null "from" string in the arguments; without it, the first access throws.
     */
    val mFrom  by lazy { requireArguments().getString("from")!! }


    @RequiresApi(Build.VERSION_CODES.KITKAT)
    override fun initEvent() {
        //监听授权结果
        PrivacyFileHelper.instance.observeAuthorizeResult(this, Observer<Any> {
            val result = it as Pair<String, Boolean>
            // Results for other sources are ignored, so only this instance's mFrom can change
            // hasSuccess or dismiss it.
            if (result.first == mFrom) {
                hasSuccess = result.second
                if (hasSuccess) {
                    dismiss()
                }
            }

        })
        requireView().findViewById<TextView>(R.id.aa0).setOnClickListener{
            EventTracker.getInstance().logEvent("privacy_authorization", "act", "click_authorization")
            // Starts the scan with no confirmation step, unlike the text link below.
            PrivacyFileHelper.instance.scanPrivacyFiles(mFrom)
        }

        //收到privacy_back结果时返回上一页
        parentFragmentManager.setFragmentResultListener("privacy_back", this) { _, _ ->
            findNavController().popBackStack()

        }
    }

    override fun initView(savedInstanceState: Bundle?) {
        EventTracker.getInstance().logEvent("privacy_authorization", "act", "guide_show")
        toolBar.toolBarCallback = this
        // The toolbar is created lazily and must be added to the container before the title and
        // right view are set.
        requireView().findViewById<SkinCompatToolbarContainer>(R.id.fn).addView(toolBar)
        toolBar.setTitle(getString(R.string.a65))
        ivDoubt.setImageResource(R.drawable.a18)
        toolBar.setRightViews(ivDoubt)
        val tv = requireView().findViewById<TextView>(R.id.aa0)
        tv.background = DrawableUtils.createRippleBackground(
                DimensionUtils.dpToPxInt(4),
                CommonUtils.getThemeColor(R.color.colorPrimary)
        )

        val str1 = getString(R.string.ae1)
        val str2 = getString(R.string.aab)
        // The two strings are joined and only the second part is styled; with a 10-char str1 and
        // 4-char str2, the spans cover 10 to 14.
        val spanStr = SpannableString(str1 + str2)
        spanStr.setSpan(
                ForegroundColorSpan(
                        CommonUtils.getThemeColor(R.color.colorPrimary)
                ),
                str1.length,
                str1.length + str2.length,
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE
        )

        spanStr.setSpan(
                UnderlineSpan(),
                str1.length,
                str1.length + str2.length,
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE
        )


        val clickableSpan: ClickableSpan = object : ClickableSpan() {
            @RequiresApi(Build.VERSION_CODES.KITKAT)
            override fun onClick(widget: View) {
                EventTracker.getInstance().logEvent("privacy_authorization", "act", "retrieve_file")
                // Asks for confirmation first; only onConfirm starts the scan, and cancel does
                // nothing.
                NormalTipDialog(requireContext(), "", getString(R.string.adw), object :
                    NormalTipDialog.NormalClickCallback {
                    override fun onConfirm() {
                        EventTracker.getInstance().logEvent("privacy_authorization", "act", "retrieve_file_authorize")
                        PrivacyFileHelper.instance.scanPrivacyFiles(mFrom)
                    }

                    override fun onCancel() {

                    }

                }, getString(R.string.ae9), getString(R.string.ej), false, false, true).show()
            }

        }
        spanStr.setSpan(clickableSpan, str1.length, str1.length + str2.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)

        val spanTv = requireView().findViewById<TextView>(R.id.asd)
        // LinkMovementMethod is what lets the ClickableSpan receive taps; the transparent
        // highlight hides the pressed-span colour.
        spanTv.movementMethod = LinkMovementMethod.getInstance()
        spanTv.text = spanStr
        spanTv.highlightColor = Color.TRANSPARENT
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // This runs on every dismissal, including the one from a successful result; the check
        // keeps that path from also posting false for mFrom.
        if (!hasSuccess) {
            com.google.android.material.internal.c.get("authorize_result").post(Pair(mFrom, false))
        }

    }

    override fun onResume() {
        super.onResume()

        // On each resume the window runs without an animation for 200 ms before its style is set
        // again, because onStop clears it to 0.
        lifecycleScope.launch {
            delay(200)
            dialog?.window?.setWindowAnimations(getWindowAnimStyleId())
        }
    }

    override fun onStop() {
        super.onStop()
        dialog?.window?.setWindowAnimations(0)
    }

    override fun onTitleLeftIconClick() {
        dismiss()
    }

    /**
     * The only right view is ivDoubt, so any click here opens the tip dialog regardless of index.
     */
    override fun onTitleRightViewClick(v: View, index: Int) {
        EventTracker.getInstance().logEvent("privacy_authorization", "act", "click_question")
        PrivacyPermissionTipDialog(requireContext()).show()
    }

}
