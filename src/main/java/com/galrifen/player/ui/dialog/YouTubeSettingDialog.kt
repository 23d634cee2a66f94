/*
 * Lets the user pick one of three YouTube play-type values stored under "youtube_play_type" (0, 1
 * or -1), and marks the matching row's image as selected. Each choice is also reported as a
 * "setting_action" event, and the dialog closes itself shortly after. switchType reads the stored
 * value and redraws all three indicators. It runs once in initView and again in every click
 * handler. Each handler writes the preference before calling it, so the redraw shows the new
 * choice.
 */
package com.galrifen.player.ui.dialog

import android.content.Context
import android.os.Bundle
import android.widget.ImageView
import android.widget.RelativeLayout

import com.veltetor.videoplaymd.R
import com.galrifen.bs.utils.concurrent.TaskExecutor
import com.galrifen.feature.base.publish.PublishHostLocator
import com.galrifen.feature.skin.ext.widget.SkinColorPrimaryImageView
import com.galrifen.pl.base.dialog.BaseDialog
import com.galrifen.pl.base.utils.AudioPreferences
import com.didiglobal.booster.instrument.sharedpreferences.io.b

class YouTubeSettingDialog(context: Context) : BaseDialog(context) {
    override fun getLayoutId(): Int =
        R.layout.dp

    /**
     * Fixes the dialog width at 280 dp, passed through dpToPx with the dialog's context.
     */
    override fun getWidth(): Int {
        return b.dpToPx(context, 280f)
    }

    override fun initView(savedInstanceState: Bundle?) {
        setCanceledOnTouchOutside(true)
        setCancelable(true)
        switchType()
        findViewById<RelativeLayout>(R.id.a0r).setOnClickListener {
            AudioPreferences.putInt2("youtube_play_type", 0)
            switchType()
            delayDissmiss()
            PublishHostLocator.getHostBuilder("setting_action").
            put("object","youtube_pop_up").
            put("state","0").send()
        }
        findViewById<RelativeLayout>(R.id.a0n).setOnClickListener {
            AudioPreferences.putInt2("youtube_play_type", 1)
            switchType()
            delayDissmiss()
            PublishHostLocator.getHostBuilder("setting_action").
            put("object","youtube_pop_up").
            put("state","1").send()
        }
        // This row stores -1 but reports state "2". Only for this choice does the event value
        // differ from the stored value.
        findViewById<RelativeLayout>(R.id.a0k).setOnClickListener {
            AudioPreferences.putInt2("youtube_play_type", -1)
            switchType()
            delayDissmiss()
            PublishHostLocator.getHostBuilder("setting_action").
            put("object","youtube_pop_up").
            put("state","2").send()
        }
    }

    /**
     * Sets the view's selected flag and swaps its drawable, using tk when flag is true and tn
     * otherwise, so both the image and the selected state change together.
     */
    fun setCheck(flag: Boolean, view: ImageView) {
        var imageResource = R.drawable.tn
        if (flag) {
            view.isSelected = true
            imageResource = R.drawable.tk
        } else {
            view.isSelected = false
        }
        view.setImageResource(imageResource)
    }

    fun switchType() {
        // The default of -1 means that when nothing is stored, the ol row shows as chosen. A
        // stored value other than -1, 0 or 1 matches no branch and leaves the indicators as they
        // were.
        when (AudioPreferences.getInt2("youtube_play_type", -1)) {
            -1 -> {
                setCheck(false, findViewById<SkinColorPrimaryImageView>(R.id.qd))
                setCheck(false, findViewById<SkinColorPrimaryImageView>(R.id.pe))
                setCheck(true, findViewById<SkinColorPrimaryImageView>(R.id.ol))
            }
            0 -> {
                setCheck(true, findViewById<SkinColorPrimaryImageView>(R.id.qd))
                setCheck(false, findViewById<SkinColorPrimaryImageView>(R.id.pe))
                setCheck(false, findViewById<SkinColorPrimaryImageView>(R.id.ol))
            }
            1 -> {
                setCheck(false, findViewById<SkinColorPrimaryImageView>(R.id.qd))
                setCheck(true, findViewById<SkinColorPrimaryImageView>(R.id.pe))
                setCheck(false, findViewById<SkinColorPrimaryImageView>(R.id.ol))
            }
        }
    }

    /**
     * Closes the dialog after a 100 ms delay rather than at once, so the dismiss runs after the
     * click handler has finished. The leading 2 is passed to TaskExecutor unchanged.
     */
    fun delayDissmiss() {
        TaskExecutor.executeDelayed(2, Runnable {
            dismiss()
        }, 100L)
    }
}
