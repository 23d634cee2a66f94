/*
 * Lazily loaded fragment that lists playlists in a RecyclerView bound to its view model through
 * RecyclerViewBinder. initView registers the playlist row layout with a bind block that loads a
 * thumbnail from the first video and sets the name and file count. It also adds a click listener
 * that navigates to the common video list for that playlist. Finally it hands the built binding to
 * the view model under list_data and asks the view model to bind the playlist data. Skin changes
 * are passed on to the view model.
 */
package com.galrifen.player.ui.fragment

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.RecyclerView
import com.lib.mvvm.recyclerviewbinding.RecyclerViewBinder
import com.veltetor.videoplaymd.R
import com.galrifen.md.database.entity.Playlist
import com.galrifen.player.base.BaseVMFragment
import com.galrifen.player.helper.ViewModePrefs
import com.galrifen.player.ui.dialog.CreateVideoPlaylistDialog
import com.galrifen.player.ui.viewmodel.VideoPlaylistVideoModel
import com.galrifen.player.utils.VideoThumbnailLoader
import com.galrifen.player.utils.ext.navigateSafe
import com.galrifen.pl.ui.utils.getVideoType
import com.galrifen.pl.ui.utils.getYouTubeId

class VideoPlaylistFragment : BaseVMFragment<VideoPlaylistVideoModel>() {
    /**
     * Looks up the list by id on every call, so the fragment's view must already exist.
     */
    fun fragmentRecyclerView(): RecyclerView = requireView().findViewById(R.id.zu)

    override fun getLayoutId(): Int = R.layout.eq

    override fun initView(savedInstanceState: Bundle?) {
        val builder = RecyclerViewBinder.Builder()
        builder.recyclerView = requireView().findViewById(R.id.zu)
        builder.owner = viewLifecycleOwner
        builder.register<Playlist>(R.layout.b2, null,
            { recyclerView, item, data, position ->
                data as Playlist
                val list = data.videoList
                val playListInfo = if (!list.isNullOrEmpty()) list[0] else null
                val playlistIcon = (item as RecyclerViewBinder.BinderViewHolder).getView<ImageView>(R.id.qc)
                // Type 1 videos use the id-based thumbnail. Anything else, including a null first
                // entry from an empty or missing list, goes to the generic loader.
                if (playListInfo != null && playListInfo.getVideoType() == 1) {
                    VideoThumbnailLoader.loadYoutubeThumbnail(playListInfo.getYouTubeId(), playlistIcon)
                } else {
                    VideoThumbnailLoader.loadThumbnail(playListInfo, playlistIcon, null)
                }
                item.setValue(
                    R.id.aab, if (data.id != "collection_palylist_id") {
                        data.name
                    } else {
                        resources.getString(R.string.nx)
                    }
                )
                // A null video list is shown as 0 Files.
                item.setValue(R.id.ac1,"${data.videoList?.size?:0} Files")
            }, null
        )
        builder.itemClickListener = RecyclerViewBinder.OnItemClickListener<Any> { view, item, _ ->
            item as Playlist
            findNavController().navigateSafe(
                R.id.action_video_list_fragment,
                CommonVideoListFragment.buildArgs(
                    ViewModePrefs.getDefaultViewMode(),
                    item.name,
                    3,
                    playlistId = item.id
                )
            )
        }
        val binding = builder.build()
        vm().bind("list_data", binding)
        vm().bindPlayListData(this)
    }

    override fun isLazyLoad(): Boolean {
        return true
    }

    override fun onSkinChanged() {
        super.onSkinChanged()
        vm().onSkinChanged()
    }

    override fun onTitleRightViewClick(view: View, index: Int) {}

    fun showCreatePlaylistDialog(){
        // Each call creates a new dialog tagged with the source tab_icon and shows it on the
        // parent fragment manager.
        val tipDialog = CreateVideoPlaylistDialog(from = "tab_icon")
        tipDialog.show(parentFragmentManager, "")
    }
}
