/*
 * Shows a dialog for editing a bookmark's name and URL. The chained setters fill the fields before
 * the dialog is shown, and onViewCreated copies them into the two edit boxes. Watchers on both
 * boxes keep the fields current and enable and recolor the save button only while both values are
 * non-empty. Save passes the box texts to the callback, with the URL run through urlFormat, then
 * dismisses. Cancel only dismisses, and onResume can focus the name box and open the keyboard.
 */
package com.galrifen.bwsr.page

import android.app.Dialog
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import com.veltetor.videoplaymd.R
import com.valvatec.base.dialog.BaseDialog
import com.galrifen.skin.content.res.SkinResources

class EditBookmarkDialog : BaseDialog() {

    /**
     * Invoked on save with this dialog, the name text and the normalized URL; if it is null, save
     * only dismisses.
     */
    @JvmField
    var callback: ((EditBookmarkDialog, String, String) -> Unit)? = null
    /**
     * Kept in sync with the name box by its watcher and read by both watchers for the enable
     * check.
     */
    @JvmField
    var bookmarkName = ""
    @JvmField
    var bookmarkUrl = ""

    /**
     * Read only in onResume, so it must be set before the dialog resumes to take effect.
     */
    private var showKeyboard = false
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = LayoutInflater.from(requireContext()).inflate(R.layout.bb, container, false)

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        super.onCreateDialog(savedInstanceState)
            .apply {
                // Clears the translucent status bar flag on the dialog window, but only on API
                // levels where that flag exists.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    window?.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
                }
            }

    override fun onResume() {
        super.onResume()
        if (showKeyboard) {
            showKeyboard()
        }
    }

    private fun showKeyboard() {
        val edit = requireView().findViewById<AppCompatEditText>(R.id.it)
        // The 500 ms delay lets the dialog window settle before the focus and keyboard requests.
        // The null-context check skips the work if the fragment has detached by then.
        edit.postDelayed(
            {
                context?.let { ctx ->
                    requireView().findViewById<AppCompatEditText>(R.id.it).apply {
                        isFocusable = true
                        isFocusableInTouchMode = true
                        requestFocus()
                    }
                    (ctx.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).apply {
                        showSoftInput(requireView().findViewById<AppCompatEditText>(R.id.it), 0)
                    }
                }
            },
            500
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // These setText calls run before the watchers are attached, so they do not trigger the
        // enable check. The button keeps its layout-defined state until the first edit.
        requireView().findViewById<AppCompatEditText>(R.id.it).setText(bookmarkName)
        requireView().findViewById<AppCompatEditText>(R.id.iu).setText(bookmarkUrl)
        requireView().findViewById<AppCompatEditText>(R.id.it).addTextChangedListener(
            object : TextWatcher {
                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun onTextChanged(
                    s: CharSequence?,
                    start: Int,
                    before: Int,
                    count: Int
                ) {
                }

                override fun afterTextChanged(s: Editable?) {
                    bookmarkName = s.toString()
                    // For example, clearing the name leaves "" and disables the button even if the
                    // URL is set.
                    requireView().findViewById<TextView>(R.id.a6_).isEnabled =
                        bookmarkName.isNotEmpty() && bookmarkUrl.isNotEmpty()
                    requireView().findViewById<TextView>(R.id.a6_).setTextColor(
                        SkinResources.getColor(
                            requireContext(),
                            if (requireView().findViewById<TextView>(R.id.a6_).isEnabled) R.color.browserPrimary else R.color.bl
                        )
                    )
                }
            }
        )
        requireView().findViewById<AppCompatEditText>(R.id.iu).addTextChangedListener(
            object : TextWatcher {
                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun onTextChanged(
                    s: CharSequence?,
                    start: Int,
                    before: Int,
                    count: Int
                ) {
                }

                override fun afterTextChanged(s: Editable?) {
                    // This mirrors the name watcher, so whichever box changes, the check uses the
                    // latest value of both.
                    bookmarkUrl = s.toString()
                    requireView().findViewById<TextView>(R.id.a6_).isEnabled =
                        bookmarkName.isNotEmpty() && bookmarkUrl.isNotEmpty()
                    requireView().findViewById<TextView>(R.id.a6_).setTextColor(
                        SkinResources.getColor(
                            requireContext(),
                            if (requireView().findViewById<TextView>(R.id.a6_).isEnabled) R.color.browserPrimary else R.color.bl
                        )
                    )
                }
            }
        )
        // Type 0 is save and type 1 is cancel, mapped in ActionClickListener.onClick.
        requireView().findViewById<TextView>(R.id.a6_).setOnClickListener(
            ActionClickListener(0, this)
        )
        requireView().findViewById<TextView>(R.id.a5z).setOnClickListener(
            ActionClickListener(1, this)
        )
    }

    /**
     * Holds the action type and its owning dialog so the two buttons can share one listener class.
     */
    internal class ActionClickListener(private val type: Int, private val owner: EditBookmarkDialog) :
        View.OnClickListener {

        override fun onClick(view: View) {
            when (type) {
                0 -> {
                    // The values are read from the boxes at click time rather than from the
                    // fields. Only the URL is normalized.
                    owner.callback?.invoke(
                        owner,
                        owner.requireView().findViewById<AppCompatEditText>(R.id.it).text.toString(),
                        owner.urlFormat(owner.requireView().findViewById<AppCompatEditText>(R.id.iu).text.toString())
                    )
                    owner.dismissAllowingStateLoss()
                }
                1 -> {
                    owner.dismissAllowingStateLoss()
                }
                else -> throw NullPointerException()
            }
        }
    }

    /**
     * Each setter returns this dialog, so calls can be chained before the dialog is shown.
     */
    fun setBookmarkName(name: String) = apply {
        this.bookmarkName = name
    }

    fun setBookmarkUrl(url: String) = apply {
        this.bookmarkUrl = url
    }

    fun setSaveClick(callback: (EditBookmarkDialog, String, String) -> Unit) = apply {
        this.callback = callback
    }

    fun setShowKeyboard(show: Boolean) = apply {
        this.showKeyboard = show
    }

    /** Normalizes a bookmark URL: prefers https and appends '/' when there is no path. */
    fun urlFormat(inputUrl: String?): String {
        // A null input throws here.
        var url = inputUrl!!
        // Both prefixes are removed, ignoring case, to test whether a path separator follows the
        // host.
        val urlWithoutProtocol = url.replace("https://", "", true).replace("http://", "", true)
        url = when {
            url.startsWith("http://", true) && !urlWithoutProtocol.contains('/') -> {
                "$inputUrl/".replace("http://", "https://", true)
            }
            url.startsWith("http://", true) -> {
                url.replace("http://", "https://", true)
            }
            url.startsWith("https://", true) -> {
                if (urlWithoutProtocol.contains('/')) {
                    inputUrl.orEmpty()
                } else {
                    "$inputUrl/"
                }
            }
            urlWithoutProtocol.contains('/') -> {
                "https://$inputUrl"
            }
            else -> {
                "https://$inputUrl/"
            }
        }
        return url
    }
}
