/*
 * Lets the user change a playlist's name, description and cover, then saves them through
 * PlaylistEditViewModel. On view setup it asks the view model to load the playlist from the
 * "playlist_id" argument. The "playlist_detail" event fills the views and records the original
 * values. Tapping the cover opens the gallery under request code 101, and onActivityResult handles
 * the picked image. Tapping the name opens the title editor, whose "edit_title" result only
 * updates tvTitle. Done copies the fields into the playlist, requests the update and logs which
 * parts changed, and "update_success" hides the keyboard and navigates up.
 */
package com.galrifen.player.music.ui.fragment

import android.app.Activity
import android.content.ContentResolver
import android.content.Intent
import android.os.Bundle
import android.provider.MediaStore
import android.view.View
import android.widget.TextView
import androidx.navigation.fragment.findNavController
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.veltetor.videoplaymd.R
import com.galrifen.md.database.entity.Playlist
import com.galrifen.player.base.BaseTitleVMFragment
import com.galrifen.player.common.init.CommonUtils
import com.galrifen.player.music.data.UIAudioRepository
import com.galrifen.player.music.viewmodel.PlaylistEditViewModel
import com.galrifen.player.utils.EventTracker
import com.galrifen.player.utils.ext.navigateSafe

class PlaylistEditFragment : BaseTitleVMFragment<PlaylistEditViewModel>() {
    /**
     * Each view getter calls requireView() on every access, so it is usable only while the
     * fragment's view exists.
     */
    private val cover_container get() = requireView().findViewById<View>(R.id.cover_container)
    private val name_container get() = requireView().findViewById<View>(R.id.name_container)
    private val edtDesc get() = requireView().findViewById<android.widget.EditText>(R.id.edtDesc)
    val tvTitle: TextView get() = requireView().findViewById(R.id.tvTitle)
    private val iv_cover get() = requireView().findViewById<android.widget.ImageView>(R.id.iv_cover)

    companion object


    /**
     * Stays null until the "playlist_detail" event delivers a playlist, so Done does nothing and a
     * picked cover is not stored before then.
     */
    private var mPlaylist: Playlist? = null
    /**
     * These originals are set in showPlaylistDetail and compared in onDoneClick to build the
     * change code.
     */
    private var mOriginalName = ""
    private var mOriginalCover = ""
    private var mOriginalDesc = ""

    /**
     * The same options are shared by every Glide load here, with one drawable used both while
     * loading and on failure.
     */
    val option = RequestOptions()
        .placeholder(R.drawable.mv)
        .error(R.drawable.mv)
        .centerCrop()

    private lateinit var tvDone: TextView

    override fun getContentLayoutId(): Int {
        return R.layout.ey
    }

    override fun initEvent() {
        // Type 0 opens the image picker and type 1 opens the title editor.
        cover_container.setOnClickListener(EditActionClickListener(0, this))
        name_container.setOnClickListener(EditActionClickListener(1, this))
    }

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        EventTracker.getInstance().logEvent("page_view", "page", "playlist_edit")
        initTitle()
        // A missing argument becomes an empty string, which is still passed to loadPlaylistById.
        val playlistId = requireArguments().getString("playlist_id") ?: ""
        vm().bindVmEventHandler<Playlist?>(this, "playlist_detail") {
            // A null playlist is ignored, so mPlaylist stays null and Done has no effect.
            if (it != null) {
                showPlaylistDetail(it)
            }
        }
        //监听编辑完成事件
        vm().bindVmEventHandler<Any?>(this, "update_success") {
            //隐藏软键盘
            CommonUtils.hideKeyboard(activity)
            findNavController().navigateUp()
        }
        vm().loadPlaylistById(playlistId)

        // The post delays requestFocus until the view has been attached.
        edtDesc.post {
            edtDesc.requestFocus()
        }
        // 接收上个界面返回的playlist name
        parentFragmentManager.setFragmentResultListener(
            "edit_title",
            this
        ) { _, bundle ->
            val title = bundle.getString("title")
            // Only the displayed title changes here, and onDoneClick later reads the name from
            // tvTitle, so a returned title is saved only when Done is tapped.
            tvTitle.text = title
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 101 is the request code passed to startActivityForResult in EditActionClickListener.
        if (requestCode == 101) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                data.data?.let { uri ->
                    val columns = arrayOf(MediaStore.Images.Media.DATA)
                    // The DATA column is queried to get a file path for the picked image. If the
                    // query returns no cursor, the file-scheme branch below handles the URI.
                    val cursor = requireContext().contentResolver.query(uri, columns, null, null, null)
                    if (cursor != null) cursor.use {
                        val columnIndex = cursor.getColumnIndex(columns[0])
                        // With an empty cursor or a missing column, neither the cover nor the
                        // image changes.
                        if (!cursor.moveToFirst() || columnIndex < 0) return@use
                        val imagePath = cursor.getString(columnIndex)
                        // The stored cover is the path with "custom_cover" appended, for example
                        // "/sdcard/a.jpg" becomes "/sdcard/a.jpgcustom_cover".
                        mPlaylist?.cover = "${imagePath}custom_cover"
                        Glide.with(requireActivity())
                            .load(imagePath)
                            .apply(option)
                            .into(iv_cover)
                        cursor.close()
                    } else {
                        val scheme = uri.scheme
                        // Only file: URIs are handled when there is no cursor, and any other
                        // scheme leaves the cover unchanged.
                        if (scheme == ContentResolver.SCHEME_FILE) {
                            mPlaylist?.cover = "${uri.path}custom_cover"
                            Glide.with(requireActivity())
                                .asBitmap()
                                .load(uri)
                                .apply(option)
                                .into(iv_cover)
                        }
                    }
                }
            }
        }
    }

    private fun initTitle() {
        tvDone = TextView(context)
        tvDone.text = getString(R.string.wk)
        toolBar.setRightViews(tvDone)
    }

    override fun onTitleLeftIconClick() {
        super.onTitleLeftIconClick()
        //隐藏软键盘
        CommonUtils.hideKeyboard(activity)
    }

    override fun onTitleRightViewClick(v: View, right: Int) {
        when (v.id) {
            tvDone.id -> {
                onDoneClick()
            }
        }
    }

    /**
     * The name is read from tvTitle rather than from the playlist. An empty description box keeps
     * the playlist's existing description.
     */
    private fun onDoneClick() {
        if (mPlaylist != null) {
            val playlist = mPlaylist!!
            val name: String = tvTitle.text.toString()
            val desc: String = edtDesc.text.toString()
            playlist.apply {
                var state = 0
                this.name = name
                if (desc.isNotEmpty()) {
                    description = desc
                }
                // The update is requested first, and the comparisons below then read the same
                // edited object.
                vm().updatePlaylist(this)
                // The change code uses decimal digits: ones for name, tens for cover and hundreds
                // for description. For example, a new name and a new description give 1 + 100 =
                // 101.
                if (this.name != mOriginalName) {
                    state += 1
                }
                if (this.cover != mOriginalCover) {
                    state += 10
                }
                if (this.description != mOriginalDesc) {
                    state += 100
                }
                EventTracker.getInstance().logEvent("playlist_edit", "state", state.toString())
            }
        }
    }

    /**
     * The type chooses the action, and the fragment reference is used to start the picker or to
     * navigate.
     */
    class EditActionClickListener(private val type: Int, private val fragment: PlaylistEditFragment) :
        View.OnClickListener {
        override fun onClick(v: View?) {
            when (type) {
                0 -> {
                    // 通过gallery选择图片
                    val intent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
                    intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*")
                    fragment.startActivityForResult(intent, 101)
                }

                1 -> {
                    // The current title is passed on, so the editor starts with it and can allow
                    // an unchanged name.
                    val title = fragment.tvTitle.text.toString()
                    val bundle = Bundle().apply {
                        putString("title", title)
                    }
                    fragment.findNavController().navigateSafe(R.id.action_playlist_title_edit, bundle)
                }

                else -> {
                    throw NullPointerException()
                }
            }
        }
    }

    /**
     * Runs from the "playlist_detail" handler and records the originals before any edit is made.
     */
    fun showPlaylistDetail(playlist: Playlist) {
        this.mPlaylist = playlist
        this.mOriginalCover = playlist.cover
        // A null description is recorded as "".
        this.mOriginalDesc = playlist.description ?: ""
        this.mOriginalName = playlist.name
        this.tvTitle.text = playlist.name
        this.edtDesc.setText(playlist.description)

        val cover = playlist.cover
        // The stored cover may carry the "custom_cover" suffix written in onActivityResult. It is
        // passed through trimCustomCover before Glide loads it.
        val coverPath = UIAudioRepository.instance.trimCustomCover(cover)
        Glide.with(requireActivity())
            .asBitmap()
            .load(coverPath)
            .apply(option)
            .into(iv_cover)
    }
}
