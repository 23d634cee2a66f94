/*
 * Shows an UpdateDialog filled from UpdateInfo for a FragmentActivity or Fragment host. If
 * com.android.vending is installed, the upgrade button is shown; otherwise the download button is.
 * Button clicks are passed to the checker given to setOption, which must be set before a click
 * fires. The two branches differ only in the fragment manager used and in how the activity is
 * obtained; any other host throws IllegalStateException.
 */
package com.galrifen.up.impl

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.google.android.material.internal.isAppInstalled
import com.galrifen.up.bean.UpdateInfo
import com.galrifen.up.publish.option.PublishOptionHandler
import com.galrifen.up.ui.UpdateDialog

class DefaultUpdateDialogImpl: PublishOptionHandler {

    private lateinit var clickCb: PublishOptionHandler.PublishDialogChecker

    override fun setOption(cb: PublishOptionHandler.PublishDialogChecker) {
        this.clickCb = cb
    }

    override fun bindOption(host: Any, info: UpdateInfo) {
        if (host is FragmentActivity) {
            val isMarketPresent = host.isAppInstalled("com.android.vending")
            val ud = UpdateDialog().setTitle(info.title)
                    .setDescription(info.description)
                    .setBanner(info.banner)
                    .setUpgradeVisible(isMarketPresent)
                    .setDownloadVisible(!isMarketPresent)
                    .setDismissCallback {
                    }
                    .setDownloadClickCallback {
                        // The lambda's value is whatever isInstallNeeded returns for this host.
                        clickCb.isInstallNeeded(host)
                    }
                    .setUpgradeClickCallback {
                        // When isDialogNeeded returns true, the download button is shown as well;
                        // the lambda itself always returns false.
                        if (clickCb.isDialogNeeded(host)) {
                            it.setDownloadVisible(true, true)
                        }
                        false
                    }
                    .setForceUpdate(info.forceUpdate)
            ud.show(host.supportFragmentManager, "update_dialog")
        } else if (host is Fragment) {
            // requireContext and requireActivity throw if the fragment is not attached, both here
            // and when a click arrives later.
            val isMarketPresent = host.requireContext().isAppInstalled("com.android.vending")
            val ud = UpdateDialog().setTitle(info.title)
                    .setDescription(info.description)
                    .setBanner(info.banner)
                    .setUpgradeVisible(isMarketPresent)
                    .setDownloadVisible(!isMarketPresent)
                    .setDismissCallback {
                    }
                    .setDownloadClickCallback {
                        clickCb.isInstallNeeded(host.requireActivity())
                    }
                    .setUpgradeClickCallback {
                        if (clickCb.isDialogNeeded(host.requireActivity())) {
                            it.setDownloadVisible(true, true)
                        }
                        false
                    }
                    .setForceUpdate(info.forceUpdate)
            // Uses the child fragment manager so the dialog belongs to the fragment instead of its
            // activity.
            ud.show(host.childFragmentManager, "update_dialog")
        } else {
            throw IllegalStateException("DefaultUpdateDialogImpl not support this DialogHost")
        }
    }
}
