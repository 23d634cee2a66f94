/*
 * Click handler shared by the cast controller dialog's buttons, where the integer given at
 * construction picks the behaviour. Most actions first report a "cast_action" event with the
 * dialog's from value and an act tag. They then dismiss the dialog, open the device picker, open
 * the playlist or subtitle sheet, or step to the next or previous video through the dialog's
 * presenter. Action 1 reports nothing: it destroys the presenter's session and disconnects the
 * device.
 */
package com.galrifen.pl.ui.ui.dialog

import android.os.Bundle
import android.view.View
import com.didiglobal.booster.instrument.sharedpreferences.io.b
import com.galrifen.feature.base.publish.PublishHostLocator
import com.galrifen.pl.base.utils.ToastUtils
import com.galrifen.pl.ui.subtitle.ui.SubtitleSettingDialogFragment

/**
 * action should be 0 to 6; any other value makes clicks do nothing, since the when has no else
 * branch.
 */
class CastControllerClickListener(private val action: Int, private val dialog: CastControllerDialog): View.OnClickListener {

    override fun onClick(v: View?) {
        when (action) {
            0 -> {
                val builder = PublishHostLocator.getHostBuilder("cast_action")
                builder.put("from", dialog.from)
                builder.put("act","back")
                builder.report()
                dialog.dismiss()
            }
            1 -> {
                // The presenter is torn down with reason "normal" before the device is
                // disconnected, and the toast text is fixed rather than taken from resources.
                dialog.mPresenter.performDestroy("normal")
                dialog.castDeviceController.disconnectedDevice(true, dialog.from)
                ToastUtils.showToast("disconnected...")
            }
            2 -> {
                val builder = PublishHostLocator.getHostBuilder("cast_action")
                builder.put("from", dialog.from)
                builder.put("act","change_device")
                builder.report()
                // The picker is built on the dialog's context and given the same from value.
                CastDeviceDialog(dialog.requireContext()).setFrom(dialog.from).show()
            }
            3 -> {
                val builder = PublishHostLocator.getHostBuilder("cast_action")
                builder.put("from", dialog.from)
                builder.put("act","playlist")
                builder.report()
                val fragment = VideoListDialogFragment()
                val args = Bundle()
                // Arguments are attached before showDialog, as a fragment's arguments must be set
                // before it is added.
                args.putString("session_tag", "")
                fragment.arguments = args
                fragment.fullScreen = false
                b.showDialog(fragment, dialog.requireContext(), null, 2)
            }
            4 -> {
                val builder = PublishHostLocator.getHostBuilder("cast_action")
                builder.put("from", dialog.from)
                builder.put("act","subtitle")
                builder.report()
                val fragment = SubtitleSettingDialogFragment()
                val args = Bundle()
                args.putString("session_tag", "")
                fragment.arguments = args
                fragment.fullScreen = false
                // Registers "vtt" with the subtitle sheet before it is shown.
                fragment.addSubtitleType("vtt")
                b.showDialog(fragment, dialog.requireContext(), null, 2)
            }
            5 -> {
                val builder = PublishHostLocator.getHostBuilder("cast_action")
                builder.put("from", dialog.from)
                builder.put("act","next")
                builder.report()
                dialog.mPresenter.playNext()
            }
            6 -> {
                val builder = PublishHostLocator.getHostBuilder("cast_action")
                builder.put("from", dialog.from)
                builder.put("act","pre")
                builder.report()
                dialog.mPresenter.playPrevious()
            }
        }
    }
}
