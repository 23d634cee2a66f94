/*
 * Creates the fragment's dialog. It uses getCustomDialog() when that returns one; otherwise it
 * builds an anonymous BaseBottomDialog.DialogForFragment on the host activity. That dialog's
 * background color, width, height, corner radius and dialog-manager flag all come from this
 * fragment's getters, so subclasses configure the sheet here.
 */
package com.galrifen.pl.base.dialog

import android.app.Dialog
import android.os.Bundle

abstract class BaseBottomDialogFragment : BaseDialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        mDialog = getCustomDialog()
        if (mDialog == null) {
            val activity = requireActivity()
            mDialog = object : BaseBottomDialog.DialogForFragment(activity) {
                override fun getBackgroundColor(): Int = this@BaseBottomDialogFragment.getBackgroundColor()

                override fun getWidth(): Int = this@BaseBottomDialogFragment.getWidth()

                override fun getHeight(): Int = this@BaseBottomDialogFragment.getHeight()

                override fun getBackgroundRoundRadius(): Int = this@BaseBottomDialogFragment.getBackgroundRoundRadius()

                override val needAddToDialogManager: Boolean
                    get() = this@BaseBottomDialogFragment.getNeedAddToDialogManager()
            }
        }
        return mDialog!!
    }
}
