/*
 * Shows a dialog with two clickable text views, one for the popup choice and one for the
 * full-screen choice, sharing one checkbox. Each tap first dismisses the dialog and then passes
 * the checkbox's checked state to its own listener. Callers set the listeners before the user
 * taps; a null listener means the tap only closes the dialog.
 */
package com.galrifen.player.ui.dialog

import android.content.Context
import android.os.Bundle
import android.widget.TextView

import androidx.appcompat.widget.AppCompatCheckBox

import com.veltetor.videoplaymd.R
import com.galrifen.pl.base.dialog.BaseDialog

class YouTubeSelectDialog(context: Context) : BaseDialog(context) {
    var onFullScreenClickListener: ((Boolean) -> Unit)? = null
    var onPopupClickListener: ((Boolean) -> Unit)? = null
    override fun getLayoutId(): Int =
        R.layout.e7

    override fun initView(savedInstanceState: Bundle?) {
        findViewById<TextView>(R.id.aac).setOnClickListener {
            dismiss()
            onPopupClickListener?.let {
                // The checkbox is read at tap time, after dismiss(), so the listener gets whatever
                // state the user left it in.
                it.invoke(findViewById<AppCompatCheckBox>(R.id.ej).isChecked)
            }
        }
        findViewById<TextView>(R.id.a9y).setOnClickListener {
            dismiss()
            onFullScreenClickListener?.let {
                it.invoke(findViewById<AppCompatCheckBox>(R.id.ej).isChecked)
            }
        }
    }
}
