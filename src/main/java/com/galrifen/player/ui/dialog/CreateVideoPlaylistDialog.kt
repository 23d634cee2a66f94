/*
 * Shows a dialog that creates a new video playlist, or renames one when playlistId is set. The
 * cancel button, the confirm button and the Enter key drive it, and the typed name goes through
 * saveNewPlaylist. That method rejects blank or already used names, then hands off to
 * updatePlaylist or createNewPlaylist. Both of those write through VideoDataManager, then call
 * onCreateFinishListener and dismiss on the main thread. In rename mode, initView loads the
 * playlist into curPlaylist and puts its name in the field.
 */
package com.galrifen.player.ui.dialog

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import androidx.lifecycle.lifecycleScope
import com.veltetor.videoplaymd.R
import com.galrifen.audio.player.analytics.AnalyticsHelper
import com.galrifen.bs.AppGlobals
import com.galrifen.md.database.entity.Playlist
import com.galrifen.md.datamanager.impl.VideoDataManager
import com.galrifen.pl.base.dialog.BaseDialogFragment
import com.galrifen.pl.base.utils.ToastUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * A non-null playlistId selects rename mode. from tags every analytics event and must be
 * non-empty.
 */
class CreateVideoPlaylistDialog(var playlistId: String? = null, var from: String = "", var onCreateFinishListener: ((Playlist) -> Unit)? = null) :
    BaseDialogFragment() {

    companion object {
        private const val MAX_INPUT_LENGTH = 80
    }

    /**
     * Filled by the lookup in initView. updatePlaylist reuses it and queries by id only while it
     * is still null.
     */
    @JvmField
    var curPlaylist: Playlist? = null

    override fun getLayoutId(): Int {
        return R.layout.cw
    }

    override fun initView(savedInstanceState: Bundle?) {
        // Without a from value the dialog closes before any listener or event is set up.
        if (from.isEmpty()) {
            dismissAllowingStateLoss()
            return
        }
        val editText = mContentView!!.findViewById<EditText>(R.id.j1)
        editText.requestFocus()
        // Showing the keyboard is deferred to a posted runnable, so it runs after the current
        // setup pass.
        editText.post {
            val imm = requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT)
        }
        mContentView!!.findViewById<View>(R.id.a8g).setOnClickListener {
            dismiss()
            AnalyticsHelper.getInstance().recordEvents(
                "create_video_playlist_dialog",
                *arrayOf("act", "cancel", "state", if (playlistId.isNullOrEmpty()) "create" else "rename", "from", from)
            )
        }

        mContentView!!.findViewById<View>(R.id.a_z).setOnClickListener {
            val input = editText.text.toString()
            // saveNewPlaylist only validates and launches a coroutine. This event is therefore
            // recorded even when a blank or duplicate name is rejected.
            saveNewPlaylist(input)
            AnalyticsHelper.getInstance().recordEvents(
                "create_video_playlist_dialog",
                *arrayOf(
                    "act",
                    "commit",
                    "result",
                    input,
                    "state",
                    if (playlistId.isNullOrEmpty()) "create" else "rename",
                    "from",
                    from
                )
            )
        }

        editText.setOnKeyListener { _, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_ENTER && event.action == KeyEvent.ACTION_DOWN) {
                val input = editText.text.toString()
                saveNewPlaylist(input)
                return@setOnKeyListener true
            }
            false
        }
        editText.addTextChangedListener(object : TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                val inputString = s.toString()
                // Names longer than the limit are cut back to it
                if (inputString.trim().length > MAX_INPUT_LENGTH) {
                    ToastUtils.showToast(context!!.getString(R.string.a0g))
                    editText.setText(inputString.substring(0, MAX_INPUT_LENGTH))
                    editText.requestFocus()
                    editText.setSelection(editText.text.length)
                }
            }

            override fun afterTextChanged(s: Editable?) {
            }

        })
        if (playlistId != null) {
            // The lookup runs on IO. Only the text update switches to Main, because views must be
            // touched there.
            lifecycleScope.launch(Dispatchers.IO){
                curPlaylist = VideoDataManager.queryPlaylistById(playlistId!!)
                if (curPlaylist != null) {
                    withContext(Dispatchers.Main){
                        editText.setText(curPlaylist!!.name)
                        editText.setSelection(editText.text.length)
                    }
                }
            }
        }
        AnalyticsHelper.getInstance().recordEvents(
            "create_video_playlist_dialog",
            *arrayOf("act", "page_view", "state", if (playlistId.isNullOrEmpty()) "create" else "rename", "from", from)
        )
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
    }

    @SuppressLint("CheckResult")
    fun saveNewPlaylist(playlistName: String) {
        // Whitespace-only names get a toast before any database access.
        if (TextUtils.isEmpty(playlistName.trim())) {
            ToastUtils.showToast(requireContext().getString(R.string.a0e))
            return
        }
        lifecycleScope.launch(Dispatchers.IO) {
            // A playlist with the same name must not exist yet
            if (VideoDataManager.queryPlaylistByName(playlistName.trim()) == null) {
                // A non-null playlistId renames that playlist; otherwise a new one is created.
                // Both get the trimmed name.
                playlistId?.let {
                    updatePlaylist(it, playlistName.trim())
                } ?: createNewPlaylist(playlistName.trim())
            } else {
                withContext(Dispatchers.Main){
                    // For a duplicate name the dialog stays open, so another name can be typed.
                    ToastUtils.showToast(AppGlobals.context.getString(R.string.a0f))

                }

            }
        }
    }


    suspend fun createNewPlaylist(playlistName: String) {
        withContext(Dispatchers.IO) {
            // If the fragment has lost its context, nothing is created and the dialog stays as it
            // is.
            val viewCtx = context ?: return@withContext
            val playlist = Playlist().also { it.name = playlistName }
            // join suspends until the insert finishes, so the listener gets the playlist only
            // afterwards.
            VideoDataManager.addPlaylist(playlist).join()
            withContext(Dispatchers.Main) {
                onCreateFinishListener?.invoke(playlist)
                ToastUtils.showToast(viewCtx.getString(R.string.a0d))
                dismiss()
            }
        }
    }

    suspend fun updatePlaylist(playlistId: String, name: String) {
        withContext(Dispatchers.IO) {
            // The lookup from initView may not have finished or may have found nothing, so the
            // playlist is queried again by id in that case.
            val playlist = curPlaylist ?: VideoDataManager.queryPlaylistById(playlistId)
            if (playlist != null) {
                playlist.name = name
                VideoDataManager.updatePlaylist(playlist)
                withContext(Dispatchers.Main) {
                    onCreateFinishListener?.invoke(playlist)
                    dismiss()
                }
            } else {
                // No playlist has this id, so the dialog closes without calling the listener.
                withContext(Dispatchers.Main) {
                    ToastUtils.showToast(context?.getString(R.string.w1) ?: "")
                    dismiss()
                }
            }
        }
    }
}
