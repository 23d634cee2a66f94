/*
 * Makes BaseDialogFragment show a BaseMenuDialog built from fullScreen and isShowInTop, with
 * getCustomDialog fixed to null. isPortrait and updateOrientation delegate to that dialog.
 */
package com.galrifen.pl.base.dialog

import android.app.Dialog
import android.content.res.Configuration
import android.os.Bundle

abstract class BaseMenuDialogFragment : BaseDialogFragment() {

    /**
     * Read only when onCreateDialog builds the dialog, so set both before that.
     */
    var fullScreen: Boolean = true
    var isShowInTop: Boolean = false

    fun isPortrait(): Boolean {
        // Reports portrait before the dialog exists.
        return if (mDialog is BaseMenuDialog) {
            (mDialog as BaseMenuDialog).isPortrait()
        } else true
    }

    final override fun getCustomDialog(): Dialog? {
        return null
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Any configuration change, such as rotation, closes the menu instead of repositioning it.
        dismissAllowingStateLoss()
    }

    open fun updateOrientation() {
        if (mDialog is BaseMenuDialog) {
            (mDialog as BaseMenuDialog).updateOrientation()
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        if (mDialog == null) {
            // Only size, animation and the manager flag are forwarded; colors and corners stay
            // BaseMenuDialog's own.
            mDialog = object :
                BaseMenuDialog.DialogForFragment(requireActivity(), fullScreen, isShowInTop) {
                override fun getWidth(): Int = this@BaseMenuDialogFragment.getWidth()

                override fun getHeight(): Int = this@BaseMenuDialogFragment.getHeight()

                override val needAddToDialogManager: Boolean
                    get() = this@BaseMenuDialogFragment.getNeedAddToDialogManager()

                override fun getWindowAnimStyleId(): Int = this@BaseMenuDialogFragment.getWindowAnimStyleId()
            }
        }
        return mDialog!!
    }

    override fun onStop() {
        super.onStop()
    }

    companion object
}
