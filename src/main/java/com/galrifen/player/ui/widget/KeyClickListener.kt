/*
 * Click handler that passes the clicked TextView's current text to the keyboard's inputCallback;
 * nothing happens while that callback is null.
 */
package com.galrifen.player.ui.widget

import android.view.View
import android.widget.TextView

class KeyClickListener(
    private val textView: TextView,
    private val keyboard: NumKeyboard,
    private val key: Any?
) : View.OnClickListener {
    override fun onClick(v: View) {
        keyboard.inputCallback?.invoke(textView.text.toString())
    }
}
