/*
 * Lets the user name a new audio playlist, stores it, and optionally fills it with the songs
 * passed in as audioList. initView wires the text field, the cancel and confirm views and the
 * Enter key, and both confirm paths go through createNewPlaylist. createNewPlaylist checks the
 * name and launches insertPlaylist on the fragment's lifecycle scope. On success it logs an event
 * and posts a create_playlist_success message on EventBus. It then opens the playlist detail
 * screen if no songs were given, or just dismisses. from and analyticsFrom survive recreation
 * through the saved-state bundle, but audioList does not.
 */
package com.galrifen.player.music.ui.dialog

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
import androidx.navigation.NavOptions
import androidx.navigation.fragment.findNavController
import com.veltetor.videoplaymd.R
import com.galrifen.bs.CommonEnv
import com.galrifen.md.database.entity.Playlist
import com.galrifen.md.datamanager.impl.AudioDataManager
import com.galrifen.pl.base.EventMessage
import com.galrifen.pl.base.dialog.BaseDialogFragment
import com.galrifen.pl.base.utils.ToastUtils
import com.galrifen.player.music.data.dao.PlaylistAudioJoinDao
import com.galrifen.player.music.data.dao.PlaylistDao
import com.galrifen.player.music.data.entity.UIAudioInfo
import com.galrifen.player.music.ui.fragment.PlayListDetailFragment
import com.galrifen.player.room.manager.DatabaseManager
import com.galrifen.player.utils.EventTracker
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import java.io.File

class CreateAudioPlaylistDialog(
    var from: String = "",
    var audioList: List<UIAudioInfo>? = null,
    var analyticsFrom: String = ""
) : BaseDialogFragment() {
    private var playlistDao: PlaylistDao = DatabaseManager.getInstance().playlistDao
    private var playlistAudioJoinDao: PlaylistAudioJoinDao =
        DatabaseManager.getInstance().playlistAudioJoinDao

    companion object {}

    override fun getLayoutId() = R.layout.cw

    override fun initView(savedInstanceState: Bundle?) {
        // A recreated dialog takes the analytics fields from the bundle, while a fresh dialog
        // keeps the values given to its constructor.
        if (null == savedInstanceState) {
        } else {
            from = savedInstanceState.getString("from", "")
            analyticsFrom = savedInstanceState.getString("analytics_from", "")
        }
        val contentView = mContentView!!

        val editText = contentView.findViewById<EditText>(R.id.j1)
        editText.requestFocus()
        // The keyboard request is posted so that it runs after the field is attached and focused.
        editText.post {
            val imm =
                requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT)
        }

        contentView.findViewById<View>(R.id.a8g).setOnClickListener {
            dismiss()
        }
        contentView.findViewById<View>(R.id.a_z).setOnClickListener {
            val text = editText.text.toString()
            createNewPlaylist(text)
        }

        // Enter confirms only on key-down, so the matching key-up does not create a second
        // playlist; every other key returns false and reaches the field as usual.
        editText.setOnKeyListener { v, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                if (event!!.action == KeyEvent.ACTION_DOWN) {
                    val text = editText.text.toString()
                    createNewPlaylist(text)
                    return@setOnKeyListener true
                }
            }
            false
        }
        editText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                val string = s.toString()
                // Caps the name at 80 characters after trimming: pasting 85 characters keeps the
                // first 80, shows a toast and moves the cursor to the end. The setText re-enters
                // this callback with 80 characters, which is not over the cap, so it does not
                // loop.
                if (string.trim().length > 80) {
                    val msg = context!!.getString(R.string.a0g)
                    ToastUtils.showToastWithDuration(msg)
                    editText.setText(string.substring(0, 80))
                    editText.requestFocus()
                    editText.setSelection(editText.text.length)
                }
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })
    }

    @SuppressLint("CheckResult")
    fun createNewPlaylist(playlistName: String) {
        // A blank or whitespace-only name shows a toast and never reaches the database.
        if (TextUtils.isEmpty(playlistName.trim())) {
            val msg = requireContext().getString(R.string.a0e)
            ToastUtils.showToastWithDuration(msg)
        } else {

            lifecycleScope.launch {
                // The name is trimmed before the duplicate check, storing and logging, so "  Rock
                // " is saved and matched as "Rock".
                val id = insertPlaylist(playlistName.trim())
                if (id != "insert_fail") {
                    EventTracker.getInstance().logEventPairs(
                        "music_playlist_create",
                        "playlistName", playlistName.trim(),
                        "from", from
                    )
                    EventBus.getDefault().post(EventMessage("create_playlist_success"))
                    // If the dialog is no longer attached when the insert finishes, the toast, the
                    // navigation and the dismiss are all skipped.
                    context?.let {
                        val msg = it.getString(R.string.a0d)
                        ToastUtils.showToastWithDuration(msg)

                        // With no songs to add, the user is taken to the new, empty playlist's
                        // detail screen; with songs, the dialog only closes.
                        if (audioList == null) {
                            val options = NavOptions.Builder()
                                .setEnterAnim(R.anim.a6)
                                .setExitAnim(R.anim.a8)
                                .setPopEnterAnim(R.anim.a6)
                                .setPopExitAnim(R.anim.a8)
                                .build()
                            findNavController().navigate(
                                R.id.xu,
                                PlayListDetailFragment.createArgs(id, playlistName.trim(), ""),
                                options
                            )
                        }
                        dismiss()
                    }
                } else {
                    // This failure toast uses an app-level context rather than the fragment's.
                    val msg = CommonEnv.getContext().getString(R.string.a0f)
                    ToastUtils.showToastWithDuration(msg)
                }
            }
        }
    }

    // Returns the new playlist id, or "insert_fail" if the name is taken or inserting failed
    suspend fun insertPlaylist(it: String): String {
        // A playlist with the same name stops creation before anything is written.
        var playlist = AudioDataManager.queryPlaylistByName(it)
        if (playlist != null) {
            return "insert_fail"
        }
        playlist = Playlist()
        playlist.name = it
        playlist.dateAdd = System.currentTimeMillis()
        var storedId: String? = null
        try {
            // addPlaylist stores the playlist in the background; the id and the songs wait for it.
            AudioDataManager.addPlaylist(playlist).join()
            // Copying the property into a local value lets the null check smart-cast it for the
            // loop below.
            val audioList = audioList
            val id = playlist.id
            storedId = id
            if (audioList != null) {
                val size = audioList.size
                val addList = ArrayList<String>()
                for (i in 0 until size) {
                    val uiAudioInfo = audioList[i]
                    // Skips entries with no audioInfo, a null id or an empty id, because the check
                    // passes only when isEmpty() returns false.
                    if (uiAudioInfo.audioInfo?.id?.isEmpty() != false) {
                        continue
                    }
                    // Only songs whose file still exists are added, and a path that makes File
                    // throw, such as null, counts as missing.
                    if (try {
                            File(uiAudioInfo.audioInfo?.path).exists()
                        } catch (e: Exception) {
                            false
                        }
                    ) {
                        addList.add(uiAudioInfo.audioInfo!!.id)
                    }
                }
                // This runs even when addList is empty, for example when every file is gone, so
                // the add-song event is still logged.
                AudioDataManager.addFilesToPlaylist(id, *addList.toTypedArray())
                EventTracker.getInstance().logEventPairs(
                    "addsong_action",
                    "from", "songlist",
                    "source", analyticsFrom
                )
            }
            return id
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // Once the playlist itself is stored, a failure while adding songs still returns its
            // id, so the caller treats creation as a success.
            storedId?.let { return it }
        }
        return "insert_fail"
    }

    /**
     * Only the two string fields are saved, and audioList is not written to the bundle.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        outState.putString("from", from)
        outState.putString("analytics_from", analyticsFrom)

        super.onSaveInstanceState(outState)
    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        if (null != savedInstanceState) {
            from = savedInstanceState.getString("from", "")
            analyticsFrom = savedInstanceState.getString("analytics_from", "")
        }
        super.onViewStateRestored(savedInstanceState)
    }
}
