/*
 * Full-screen, non-cancelable dialog that shows a message string and an optional icon, used like a
 * toast. show(duration) shows it inside a coroutine and dismisses it after the delay. With
 * onlyToast set, the screen behind it is not dimmed.
 */
package com.galrifen.player.ui.dialog

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.WindowManager
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.appcompat.widget.AppCompatImageView
import com.didiglobal.booster.instrument.sharedpreferences.io.b
import com.veltetor.videoplaymd.R
import com.galrifen.pl.base.dialog.BaseDialog
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class ToastDialog(
    context: Context,
    @StringRes private val text: Int,
    @DrawableRes private val icon: Int = -1,
    private val onlyToast: Boolean
) : BaseDialog(context) {
    override fun getLayoutId(): Int = R.layout.m3

    override fun getHeight(): Int = WindowManager.LayoutParams.MATCH_PARENT

    override fun getWidth(): Int = WindowManager.LayoutParams.MATCH_PARENT

    override fun initView(savedInstanceState: Bundle?) {
        // Back presses do not close it; it ends when the delay in show(duration) runs out or when
        // a caller calls dismiss().
        setCancelable(false)
        window?.decorView?.setBackgroundColor(Color.TRANSPARENT)
        if (onlyToast) {
            window?.apply {
                val params = attributes
                // A dim of zero leaves the content behind the dialog fully visible.
                params.dimAmount = 0.0f
                attributes = params
            }
        }
        // The default icon of -1 skips this block, so the image view keeps whatever visibility the
        // layout gives it.
        if (icon != -1) {
            b.show(findViewById<AppCompatImageView>(R.id.akz))
            findViewById<AppCompatImageView>(R.id.akz).setImageResource(icon)
        }
        findViewById<TextView>(R.id.atz).setText(text)
    }

    // Shows the dialog, waits for the given time, then dismisses it.
    fun show(duration: Long) {
        b.lifecycleScope(this).launch {
            show()
            delay(duration)
            dismiss()
        }
    }
}
