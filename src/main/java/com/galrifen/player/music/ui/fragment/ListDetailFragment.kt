/*
 * Shows the songs of one folder, album or artist. The type, id and display name arrive as
 * arguments, and the name becomes the centered toolbar title. An AudioListFragment created for
 * that type and id fills the content container. Opening the screen logs a page view named after
 * the type.
 */
package com.galrifen.player.music.ui.fragment

import android.os.Bundle
import android.view.Gravity
import android.view.View
import com.veltetor.videoplaymd.R
import com.galrifen.player.base.BaseTitleFragment
import com.galrifen.player.utils.EventTracker

class ListDetailFragment : BaseTitleFragment() {

    companion object {
        /**
         * Builds the arguments that initView reads. The list id is stored under the playlist_path
         * key.
         */
        fun createArguments(type: Int, id: String, name: String?): Bundle {
            val args = Bundle()
            args.putInt("type", type)
            args.putString("playlist_path", id)
            args.putString("playlist_name", name)
            return args
        }
    }

    /**
     * Replaced in initView by the type argument.
     */
    private var mType = 3
    private var mListId = ""
    private lateinit var mAudioListFragment: AudioListFragment

    override fun getContentLayoutId(): Int {
        return R.layout.er
    }

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        val listName = requireArguments().getString("playlist_name", "")
        toolBar.setTitle(listName)
        toolBar.setTitleGravity(Gravity.CENTER)
        // getInt yields 0 when type is absent, which falls into the else branch and logs
        // folder_song_detail.
        mType = requireArguments().getInt("type")
        val shareFrom = when (mType) {
            2 -> "folder_song_detail"
            3 -> "album_detail"
            4 -> "artist_detail"
            else -> "folder_song_detail"
        }
        EventTracker.getInstance().logEvent("page_view", "page", shareFrom)
        mListId = requireArguments().getString("playlist_path") ?: ""
        mAudioListFragment = AudioListFragment.create(mType, mListId)
        // Each initView call creates a new list fragment and replaces whatever occupies R.id.k7.
        childFragmentManager.beginTransaction().replace(R.id.k7, mAudioListFragment).commit()
    }

    override fun initEvent() {
    }

    override fun onTitleRightViewClick(v: View, id: Int) {
    }

    override fun showAudioControllerView(): Boolean {
        return true
    }

    override fun onDestroy() {
        super.onDestroy()
    }

}
