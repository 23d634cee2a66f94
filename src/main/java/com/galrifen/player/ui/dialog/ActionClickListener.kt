/*
 * Routes clicks from the dialog's action views to one of three actions, chosen by the kind it is
 * built with: cancel, start the download, or change the storage folder. BTFileDialog passes the
 * literals 0, 1 and 2, which match the constants below.
 */
package com.galrifen.player.ui.dialog

import android.view.View
import com.galrifen.player.utils.EventTracker

class ActionClickListener(private val kind: Int, private val dialog: BTFileDialog) : View.OnClickListener {

    override fun onClick(view: View) {
        when (kind) {
            TYPE_CANCEL -> {
                dialog.dismiss()
            }
            TYPE_DOWNLOAD -> {
                // If nothing is selected, the click does nothing. SelectionUpdateHandler shows the
                // same row at half opacity in that state.
                if (dialog.vm.selectList().isNotEmpty()) {
                    dialog.vm.download()
                    // A confirmation dialog is shown on top only outside edit mode. It carries
                    // this dialog's site info and deeplink bean.
                    if (!dialog.isEditMode) {
                        DownloadAddSuccessDialog().setName("").setSiteInfo(dialog.extraInfo?.siteInfo)
                            .setDeeplinkBean(dialog.deeplinkBean)
                            .show(dialog.parentFragmentManager)
                    }
                }
            }
            TYPE_CHANGE_STORE -> {
                EventTracker.instance.logEvent("bt_download_action", "click", "change")
                dialog.openStore()
            }
        }
    }

    companion object {
        const val TYPE_DOWNLOAD: Int = 1
        const val TYPE_CANCEL: Int = 0
        const val TYPE_CHANGE_STORE: Int = 2
    }
}
