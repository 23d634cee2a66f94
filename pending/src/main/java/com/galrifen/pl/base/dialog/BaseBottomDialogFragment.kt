package com.galrifen.pl.base.dialog

import android.app.Dialog
import android.os.Bundle

abstract class BaseBottomDialogFragment : BaseDialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // A customDialog wins. Otherwise a bottom dialog is built whose size, background, corner
        // radius and dialog-manager flag are read live from this fragment.
        mDialog = customDialog
        if (mDialog == null) {
            val activity = requireActivity()
            mDialog = object : BaseBottomDialog.DialogForFragment(activity) {

                override val backgroundColor: Int
                    get() = this@BaseBottomDialogFragment.backgroundColor

                override val width: Int
                    get() = this@BaseBottomDialogFragment.width

                override val height: Int
                    get() = this@BaseBottomDialogFragment.height

                override val backgroundRoundRadius: Int
                    get() = this@BaseBottomDialogFragment.backgroundRoundRadius

                override val needAddToDialogManager: Boolean
                    get() = this@BaseBottomDialogFragment.needAddToDialogManager
            }
        }
        return mDialog!!
    }
}
