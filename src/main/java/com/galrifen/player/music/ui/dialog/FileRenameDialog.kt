/*
 * Shows a text-entry dialog for renaming a file. It reuses the playlist dialog's layout and view
 * ids, with its own title, colours and confirm label. initView fills the field with originalName
 * minus its extension, caps the length at maxLength, and sends both the confirm view and the Enter
 * key through done. done passes the trimmed name and the dialog itself to onDoneListener, which is
 * left to check it, rename and dismiss. Cancel calls onCancelListener and then dismisses.
 */
package com.galrifen.player.music.ui.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import com.veltetor.videoplaymd.R
import com.galrifen.pl.base.dialog.BaseDialog
import com.galrifen.pl.base.utils.ToastUtils
import com.galrifen.skin.content.res.SkinResources

class FileRenameDialog(
    context: Context,
    var originalName: String,
    var onDoneListener: ((name: String, dialog: Dialog) -> Unit)? = null,
    var onCancelListener: (() -> Unit)? = null
) : BaseDialog(context) {
    /**
     * This is read on each text change, and null falls back to a limit of 999 characters.
     */
    var maxLength: Int? = null

    companion object {}

    override fun getLayoutId(): Int {
        return R.layout.cw
    }

    override fun initView(savedInstanceState: Bundle?) {

        findViewById<TextView>(R.id.abn).text = context!!.getString(R.string.w0)
        findViewById<TextView>(R.id.abn).setTextColor(
            SkinResources.getColor(context, R.color.colorPrimary)
        )
        findViewById<TextView>(R.id.a8g).setTextColor(
            SkinResources.getColor(context, R.color.textColorPrimaryDark)
        )
        findViewById<TextView>(R.id.a_z).text = context.getString(R.string.f8);
        findViewById<AppCompatEditText>(R.id.j1).requestFocus()
        findViewById<AppCompatEditText>(R.id.j1).post {
            val imm: InputMethodManager =
                context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.showSoftInput(findViewById<AppCompatEditText>(R.id.j1), InputMethodManager.SHOW_IMPLICIT)
        }
        // Edit the name without its extension
        var name = originalName
        // Cuts from the last dot: "clip.final.mp4" becomes "clip.final", and ".nomedia" leaves an
        // empty field.
        if ("" != name && name.contains(".")) {
            name = name.substring(0, name.lastIndexOf("."))
        }
        findViewById<AppCompatEditText>(R.id.j1).setOnKeyListener { v, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                if (event.action == KeyEvent.ACTION_DOWN) {
                    done()
                    return@setOnKeyListener true
                }
            }
            false
        }
        findViewById<AppCompatEditText>(R.id.j1).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                val string = s.toString()
                val limit = maxLength ?: 999
                // An overlong name is cut to the limit with a toast, and the cursor moves to the
                // end. The setText re-enters this callback at exactly the limit, which is not over
                // the cap, so it passes.
                if (string.trim().length > limit) {
                    val msg = context.getString(R.string.a0g)
                    ToastUtils.showToastWithDuration(msg)
                    val editText = findViewById<AppCompatEditText>(R.id.j1)
                    editText.setText(string.substring(0, limit))
                    editText.requestFocus()
                    editText.setSelection(editText.text!!.length)
                }
            }

            override fun afterTextChanged(s: Editable?) {
            }

        })
        findViewById<TextView>(R.id.a_z).setOnClickListener {
            done()

        }
        findViewById<TextView>(R.id.a8g).setOnClickListener {
            // The cancel callback runs before the dialog closes.
            onCancelListener?.invoke()
            dismiss()
        }
        // The text is set after the watcher is attached, so an original name longer than maxLength
        // is already cut when the dialog opens.
        findViewById<AppCompatEditText>(R.id.j1).setText(name)
        findViewById<AppCompatEditText>(R.id.j1).setSelection(findViewById<AppCompatEditText>(R.id.j1).text?.length
            ?: 0)
    }

    fun done() {
        val editText = findViewById<AppCompatEditText>(R.id.j1)
        val newName = editText.text.toString().trim()
        // A blank name shows a toast and leaves the dialog open.
        if (TextUtils.isEmpty(newName)) {
            ToastUtils.showToastWithDuration(context.getString(R.string.jq))
        } else {
            // done never dismisses, so the listener gets the dialog in order to close it once the
            // rename is accepted.
            onDoneListener?.invoke(newName, this)
        }
    }
}
