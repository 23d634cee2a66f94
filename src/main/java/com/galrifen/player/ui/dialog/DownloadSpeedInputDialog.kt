/*
 * Asks for a bt speed cap, for download when type is 0 and for upload otherwise, and fills the
 * field with the value last stored under storageKey. SpeedInputClickListener handles both buttons
 * and reads type, storageKey, lastSpeed and from from this dialog.
 */
package com.galrifen.player.ui.dialog

import android.content.Context
import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import com.veltetor.videoplaymd.R
import com.galrifen.pl.base.dialog.BaseDialog
import com.galrifen.pl.base.utils.AudioPreferences

class DownloadSpeedInputDialog constructor(
    context: Context,
    val type: Int,
    val from: String
) : BaseDialog(context) {

    override fun getLayoutId(): Int {
        return R.layout.m1
    }

    private val title: String

    val storageKey: String

    val lastSpeed: Int

    private val defaultValue: Int = 0

    /**
     * Any type other than 0 is treated as upload. lastSpeed is read once here, defaulting to 0,
     * and is later compared with the saved value to decide whether a change gets logged.
     */
    init {
        if (type == 0) {
            title = context.getString(R.string.a9i)
            storageKey = "max_bt_download_speed"
        } else {
            title = context.getString(R.string.a9j)
            storageKey = "max_bt_upload_speed"
        }
        lastSpeed = AudioPreferences.getInt(storageKey, defaultValue)
    }

    override fun getWidth(): Int =
        context.resources.getDimensionPixelOffset(R.dimen.re)

    override fun initEvent() {
        super.initEvent()
        // The first button cancels (mode 0); the second saves the entered value (mode 1).
        findViewById<TextView>(R.id.a8g).setOnClickListener(SpeedInputClickListener(0, this))
        findViewById<TextView>(R.id.aa0).setOnClickListener(SpeedInputClickListener(1, this))
    }

    override fun initView(savedInstanceState: Bundle?) {
        findViewById<TextView>(R.id.abn).text = title
        findViewById<AppCompatEditText>(R.id.ah8).hint = "0 : ${context.getString(R.string.a9z)}"
        // A stored value of 0 or less leaves the field empty so the hint shows, while a stored 250
        // is filled in as "250".
        findViewById<AppCompatEditText>(R.id.ah8).setText(lastSpeed.takeIf { it > 0 }?.toString())
    }
}
