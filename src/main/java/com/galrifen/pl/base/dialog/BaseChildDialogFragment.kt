package com.galrifen.pl.base.dialog

import android.content.DialogInterface
import android.content.res.Configuration
import com.didiglobal.booster.instrument.sharedpreferences.io.b

abstract class BaseChildDialogFragment : BaseMenuDialogFragment() {
    /**
     * Set by onConfigurationChanged and cleared by the next dismiss.
     */
    private var mIsConfigurationChanged = false
    var parentDialog: BaseDialogFragment? = null

    override fun onConfigurationChanged(newConfig: Configuration) {
        mIsConfigurationChanged = true
        super.onConfigurationChanged(newConfig)
    }

    /**
     * A dismiss caused by a configuration change only clears the flag. Any other dismiss calls
     * b.showDialog with parentDialog when one is set.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        if (mIsConfigurationChanged) {
            mIsConfigurationChanged = false
            return
        }
        val parentDialog = parentDialog
        if (parentDialog != null) {
            val context = requireContext()
            b.showDialog(parentDialog, context, null, 2)
        }
    }
}
