/*
 * Edits a playlist title given in the "title" argument and caps input at 80 characters while
 * typing. On Done, an empty name is rejected, and AudioDataManager is checked for another playlist
 * with the same name. An accepted name is sent to the parent fragment manager under "edit_title",
 * and then the screen goes back.
 */
package com.galrifen.player.music.ui.fragment

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.veltetor.videoplaymd.R
import com.galrifen.md.datamanager.impl.AudioDataManager
import com.galrifen.pl.base.utils.ToastUtils
import com.galrifen.player.base.BaseTitleFragment
import kotlinx.coroutines.launch

class PlaylistTitleEditFragment : BaseTitleFragment() {
    private val edtTitle get() = requireView().findViewById<android.widget.EditText>(R.id.edtTitle)
    companion object

    private lateinit var tvDone: TextView

    override fun getContentLayoutId(): Int = R.layout.ez

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        initTitle()
        // A missing argument defaults to "", giving an empty field with the cursor at position 0.
        val title = requireArguments().getString("title", "")
        edtTitle.setText(title)
        edtTitle.setSelection(title.length)
        edtTitle.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                val text = s.toString()
                // The limit is tested on the trimmed length, and the raw text is cut to its first
                // 80 characters. The setText call triggers this method again, but the trimmed
                // length is then at most 80, so it does not repeat. For example, typing an 81st
                // character shows a toast, keeps the first 80 and moves the cursor to the end.
                if (text.trim().length > 80) {
                    val message = requireContext().getString(R.string.a0g)
                    ToastUtils.showToast(message)
                    edtTitle.setText(text.substring(0, 80))
                    edtTitle.requestFocus()
                    edtTitle.setSelection(edtTitle.length())
                }
            }

            override fun afterTextChanged(s: Editable?) {
            }

        })
        edtTitle.requestFocus()
        // The keyboard request is posted so that it runs after the field has been attached and
        // focused.
        edtTitle.post {
            val manager = requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            manager.showSoftInput(edtTitle, InputMethodManager.SHOW_IMPLICIT)
        }
    }

    private fun initTitle() {
        tvDone = TextView(requireContext())
        tvDone.text = getString(R.string.h8)
        toolBar.setRightViews(tvDone)
    }

    override fun onTitleRightViewClick(v: View, right: Int) {
        when (v.id) {
            tvDone.id -> {
                onDoneClick()
            }
        }
    }

    // 检查名称是否已经存在
    private fun onDoneClick() {
        val name = edtTitle.text.toString()
        // An empty name shows a toast and stays on this screen without sending a result.
        if (name.isEmpty()) {
            val message = getString(R.string.uk)
            ToastUtils.showToast(message)
        } else {
            // The lookup runs in lifecycleScope, so it is cancelled if the fragment's lifecycle is
            // destroyed first.
            lifecycleScope.launch {
                val localPlaylist = AudioDataManager.queryPlaylistByName(name)
                // A match equal to the original title is the playlist being edited, so it is
                // accepted. For example, with original "Road", entering "Road" passes even though
                // a playlist with that name is found.
                if (localPlaylist != null && name != requireArguments().getString("title", "")) {
                    val message = getString(R.string.a0f)
                    ToastUtils.showToast(message)
                } else {
                    val bundle = Bundle().apply {
                        putString("title", name)
                    }
                    // The key and bundle field must match the listener in PlaylistEditFragment.
                    // The result is only sent when no other playlist already has this name.
                    parentFragmentManager.setFragmentResult("edit_title", bundle)
                    // The screen is left only after the result has been set.
                    onBackPressed()
                }
            }
        }
    }
}
