/*
 * Shows a form that collects a bookmark name and URL and hands them to a caller-supplied callback.
 * The constructor stores the done and cancel callbacks, and initView wires the two text fields and
 * two buttons to small listener classes. Each listener takes an id (0 or 1) to pick which field or
 * button it serves, and calls back into the dialog. Both the Enter key and the done button go
 * through done(), which checks the input before calling onDoneListener. The name field also
 * enforces an optional length limit as the user types.
 */
package com.galrifen.player.music.ui.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import com.veltetor.videoplaymd.R
import com.galrifen.pl.base.dialog.BaseDialog
import com.galrifen.pl.base.utils.ToastUtils
import com.galrifen.player.utils.EventTracker
import com.galrifen.skin.content.res.SkinResources

class AddBookmarkDialog : BaseDialog {
    /**
     * Each of these getters calls findViewById on every access rather than caching the view, so
     * each access does a fresh lookup in the dialog's current content.
     */
    private val tvTitle get() = this.findViewById<android.widget.TextView>(R.id.tvTitle)
    private val tv_add_bookmark_cancel get() = this.findViewById<android.widget.TextView>(R.id.tv_add_bookmark_cancel)
    private val tv_add_bookmark_done get() = this.findViewById<android.widget.TextView>(R.id.tv_add_bookmark_done)
    private val tv_bookmark_nick get() = this.findViewById<android.widget.TextView>(R.id.tv_bookmark_nick)
    private val tv_bookmark_link get() = this.findViewById<android.widget.TextView>(R.id.tv_bookmark_link)
    private val edtName get() = this.findViewById<android.widget.EditText>(R.id.edtName)
    private val edtUrl get() = this.findViewById<android.widget.EditText>(R.id.edtUrl)

    /**
     * Gets the trimmed name and URL plus this dialog; done() never dismisses, so the dialog stays
     * open unless this callback closes it.
     */
    var onDoneListener: ((nick: String, url: String, dialog: Dialog) -> Unit)? = null

    var onCancelListener: (() -> Unit)? = null

    /**
     * Limit on the trimmed name length; null means 999 is used instead.
     */
    var maxLength: Int? = null

    constructor(
        context: Context,
        onDoneListener: ((nick: String, url: String, dialog: Dialog) -> Unit)? = null,
        onCancelListener: (() -> Unit)? = null
    ) : super(context) {
        this.onDoneListener = onDoneListener
        this.onCancelListener = onCancelListener
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_add_bookmark
    }

    override fun initView(savedInstanceState: Bundle?) {
        EventTracker.getInstance().logEvent("socialapp_homepage_action", "act", "bookmark_imp")
        tvTitle.setTextColor(
            SkinResources.getColor(
                context,
                R.color.colorPrimary
            )
        )
        tv_add_bookmark_cancel.setTextColor(
            SkinResources.getColor(
                context,
                R.color.textColorPrimaryDark
            )
        )
        // Focus is requested before the post so the keyboard, shown once the view is attached,
        // targets the name field.
        edtName.requestFocus()
        edtName.post {
            val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE)
                    as InputMethodManager
            imm.showSoftInput(edtName, InputMethodManager.SHOW_IMPLICIT);
        }
        // Ids 0 and 1 select the name and URL fields in each listener class below; any other id
        // makes the listener throw.
        edtName.setOnKeyListener(KeyEnterListener(0, this))
        edtUrl.setOnKeyListener(KeyEnterListener(1, this))
        edtName.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            // Example: with maxLength 5, typing "abcdef" gives trimmed length 6 > 5, so the text
            // becomes "abcde" and the cursor moves to the end. setText fires this callback again,
            // but length 5 is not over 5, so it stops there.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                val curText = s.toString()
                val maxLengthTmp = maxLength ?: 999
                if (curText.trim().length > maxLengthTmp) {
                    ToastUtils.showToast(
                        context.getString(R.string.tip_playlist_title_to_long)
                    )
                    edtName.setText(curText.substring(0, maxLengthTmp))
                    edtName.requestFocus()
                    edtName.setSelection(edtName.text!!.length)
                }
            }
        })
        tv_bookmark_nick.setTextColor(
            SkinResources.getColor(
                context,
                R.color.colorPrimary
            )
        )
        // Whichever field gains focus turns its own label colorPrimary and the other label
        // textColorPrimaryDark; losing focus changes nothing.
        edtName.onFocusChangeListener = FocusColorListener(0, this)
        edtUrl.onFocusChangeListener = FocusColorListener(1, this)
        tv_add_bookmark_done.setOnClickListener(ButtonClickListener(0, this))
        tv_add_bookmark_cancel.setOnClickListener(ButtonClickListener(1, this))
    }

    /**
     * Both ids act the same way: Enter on key-down submits the form and consumes the event, and
     * the matching key-up and all other keys are passed on by returning false.
     */
    class KeyEnterListener(private val id: Int, private val dialog: AddBookmarkDialog) :
        View.OnKeyListener {
        override fun onKey(v: View, keyCode: Int, event: KeyEvent): Boolean {
            when (id) {
                0 -> {
                    if ((keyCode == KeyEvent.KEYCODE_ENTER)) {
                        if (event.action == KeyEvent.ACTION_DOWN) {
                            dialog.done()
                            return true;
                        }
                    }
                    return false;
                }
                1 -> {
                    if ((keyCode == KeyEvent.KEYCODE_ENTER)) {
                        if (event.action == KeyEvent.ACTION_DOWN) {
                            dialog.done()
                            return true;
                        }
                    }
                    return false
                }
                else -> throw NullPointerException()
            }
        }
    }

    /**
     * Id 0 is the name field and id 1 is the URL field; each branch recolors both labels so only
     * one is highlighted at a time.
     */
    class FocusColorListener(private val id: Int, private val dialog: AddBookmarkDialog) :
        View.OnFocusChangeListener {
        override fun onFocusChange(v: View, hasFocus: Boolean) {
            when (id) {
                0 -> {
                    if (hasFocus) {
                        dialog.tv_bookmark_nick.setTextColor(
                            SkinResources.getColor(
                                dialog.context,
                                R.color.colorPrimary
                            )
                        )
                        dialog.tv_bookmark_link.setTextColor(
                            SkinResources.getColor(
                                dialog.context,
                                R.color.textColorPrimaryDark
                            )
                        )
                    }
                }
                1 -> {
                    if (hasFocus) {
                        dialog.tv_bookmark_nick.setTextColor(
                            SkinResources.getColor(
                                dialog.context,
                                R.color.textColorPrimaryDark
                            )
                        )
                        dialog.tv_bookmark_link.setTextColor(
                            SkinResources.getColor(
                                dialog.context,
                                R.color.colorPrimary
                            )
                        )
                    }
                }
                else -> throw NullPointerException()
            }
        }
    }

    /**
     * Id 0 is the done button and id 1 the cancel button. Cancel logs an event, runs
     * onCancelListener, then always dismisses, even when no callback is set.
     */
    class ButtonClickListener(private val id: Int, private val dialog: AddBookmarkDialog) :
        View.OnClickListener {
        override fun onClick(v: View) {
            when (id) {
                0 -> {
                    dialog.done()
                }
                1 -> {
                    EventTracker.getInstance()
                        .logEvent("socialapp_homepage_action", "act", "bookmark_cancel")
                    dialog.onCancelListener?.invoke()
                    dialog.dismiss()
                }
                else -> throw NullPointerException()
            }
        }
    }

    /**
     * Shared by the done button and the Enter key on either field.
     */
    fun done() {
        val name = edtName.text.toString().trim()
        val url = edtUrl.text.toString().trim()
        // Whitespace-only input counts as empty because both values are trimmed first. In that
        // case nothing is logged and no callback runs.
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(url)) {
            ToastUtils.showToast("BookMark name or url can not be empty!")
            return
        }
        EventTracker.getInstance()
            .logEventPairs("socialapp_homepage_action", "act", "bookmark_save", "result_path", url)
        onDoneListener?.invoke(name, url, this@AddBookmarkDialog)
    }
}
