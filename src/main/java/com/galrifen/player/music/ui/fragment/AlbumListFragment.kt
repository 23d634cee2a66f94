/*
 * Shows the album list in a pull-to-refresh RecyclerView backed by AlbumListViewModel, with a
 * PlaceholderStateView covering the empty and error states. initView wraps the list in the
 * placeholder and builds a RecyclerViewBinder whose rows load covers through Glide. It binds that
 * binder to the view model under "list_data", and initData then asks the view model to request and
 * observe the list. A non-null list switches to content and stops the spinner, while the
 * "list_data_empty" event switches to the error state. A row tap logs an event and navigates to
 * ListDetailFragment, and cover placeholders follow the skin's dark mode through onSkinChanged.
 */
package com.galrifen.player.music.ui.fragment

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.lib.mvvm.recyclerviewbinding.RecyclerViewBinder
import com.veltetor.videoplaymd.R
import com.galrifen.md.database.entity.audio.AlbumInfo
import com.galrifen.md.glide.AlbumCoverModel
import com.galrifen.player.base.BaseVMFragment
import com.galrifen.player.common.init.CommonUtils
import com.galrifen.player.common.skin.SkinManager
import com.galrifen.player.music.viewmodel.AlbumListViewModel
import com.galrifen.player.mvp.SimpleView
import com.galrifen.player.ui.widget.PlaceholderStateView
import com.galrifen.player.utils.EventTracker
import com.galrifen.player.utils.ext.navigateSafe
import com.galrifen.skin.content.res.SkinResources

class AlbumListFragment : BaseVMFragment<AlbumListViewModel>(), SimpleView {

    /**
     * Set only by onSkinChanged; initView calls that before the binder is built, so row binding
     * never reads it uninitialized.
     */
    lateinit var imgOption: RequestOptions
    /**
     * Null until initView runs; the safe calls in the state methods below do nothing before then.
     */
    var stateLayoutContainer: PlaceholderStateView? = null

    override fun isLazyLoad() = true

    override fun getLayoutId() = R.layout.fragment_music_list

    override fun initData(savedInstanceState: Bundle?) {
        loadData(false)
    }

    override fun initView(savedInstanceState: Bundle?) {
        // The placeholder is built around the RecyclerView and starts in its empty state until the
        // view model delivers a list or the empty event.
        stateLayoutContainer = PlaceholderStateView(requireContext(),
            view!!.findViewById<RecyclerView>(R.id.recyclerView))
        stateLayoutContainer!!.emptyIconRes = R.drawable.empty
        stateLayoutContainer!!.setEmptyText(getString(R.string.tip_no_music))
        stateLayoutContainer!!.showEmpty(false)
        view!!.findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(context)
        // Must come before the binder is built so imgOption is set; the RecyclerView has no
        // adapter yet, so the notifyDataSetChanged inside does nothing on this first call.
        onSkinChanged()
        val builder = RecyclerViewBinder.Builder()
        builder.apply { recyclerView = view!!.findViewById<RecyclerView>(R.id.recyclerView) }
            .register(R.layout.item_album_list, null, object : RecyclerViewBinder.ItemDataBinder<AlbumInfo> {
                override fun bind(
                    parent: RecyclerView,
                    holder: RecyclerViewBinder.ItemHolder,
                    data: AlbumInfo,
                    position: Int
                ) {
                    val holder = holder as RecyclerViewBinder.BinderViewHolder
                    val img = holder.getView(R.id.ivCover) as ImageView
                    // Covers are looked up by album name; when the name is null a null model is
                    // loaded so the fallback is shown.
                    Glide.with(img).load(data.name?.let { AlbumCoverModel(it) })
                        .apply(imgOption)
                        .into(img)
                    holder.setValue(R.id.tvTitle, data.name)
                    // The songs string is used as a format pattern with audioCount inserted;
                    // mContext!! throws if it is null when a row binds.
                    holder.setValue(R.id.tvCount,
                        String.format(mContext!!.getString(R.string.songs), data.audioCount))
                }
            }, null).apply { itemClickListener = object : RecyclerViewBinder.OnItemClickListener<AlbumInfo> {
                override fun onItemClick(view: View, itemData: AlbumInfo, position: Int) {
                    EventTracker.getInstance().logEvent("music_tab_action", "select", "select_album")
                    // A null album name is passed as an empty string in the second argument and as
                    // null in the third.
                    findNavController()
                        .navigateSafe(R.id.action_list_detail,
                            ListDetailFragment.createArguments(3,
                                itemData.name ?: "",
                                itemData.name))
                }
            } }.apply { changeListener = object : RecyclerViewBinder.ItemConsumer<List<AlbumInfo>?> {
                // A non-null list means the list has content, so the placeholder is swapped out
                // and the refresh spinner stops.
                override fun accept(itemData: List<AlbumInfo>?) {
                    // Any non-null list, even an empty one, shows content; a null list leaves both
                    // the placeholder and the spinner as they are.
                    if (itemData != null) {
                        stateLayoutContainer?.showContent()
                        view!!.findViewById<SwipeRefreshLayout>(R.id.refreshLayout).isRefreshing = false
                    }
                }
            } }
            .apply { owner = this@AlbumListFragment }
        val recyclerViewBinding = builder.build()
        vm().bind("list_data", recyclerViewBinding)
        // Besides the change listener, this is the only path here that ends a refresh; the event's
        // value is ignored.
        vm().bindVmEventHandler(this, "list_data_empty") { it: Any? ->
            stateLayoutContainer?.showError()
            view!!.findViewById<SwipeRefreshLayout>(R.id.refreshLayout).isRefreshing = false
        }
        //下拉刷新
        view!!.findViewById<SwipeRefreshLayout>(R.id.refreshLayout).setColorSchemeColors(
            SkinResources.getColor(requireContext(), R.color.colorPrimary))
        // The listener is a stateless singleton that never touches this fragment, so stopping the
        // spinner is left to the change listener and the empty event above.
        view!!.findViewById<SwipeRefreshLayout>(R.id.refreshLayout).setOnRefreshListener(AlbumRefreshListener)
    }

    fun loadData(isLazy: Boolean) {
        vm().requestAndObserveListData(this)
    }

    override fun showMessage(message: String) {
        CommonUtils.noopLog(this, message)
    }

    override fun showLoading() {
        stateLayoutContainer?.showEmpty(false)
    }

    override fun hideLoading() {
        stateLayoutContainer?.showContent()
    }

    fun showEmpty() {
        stateLayoutContainer?.showError()
    }

    override fun onSkinChanged() {
        val nullImgResId =
            if (SkinManager.isDarkMode()) R.drawable.img_album_placeholder else R.drawable.img_album_placeholder_light
        // One skin-dependent drawable serves while loading, as the fallback when the model is
        // null, and on failure; RESOURCE keeps only the decoded, transformed image in the disk
        // cache.
        imgOption = RequestOptions().diskCacheStrategy(DiskCacheStrategy.RESOURCE)
            .placeholder(nullImgResId).fallback(nullImgResId).error(nullImgResId)
        // Rebinding every row makes visible covers pick up the new placeholder; the view!! calls
        // mean this must only run while the fragment's view exists.
        view!!.findViewById<RecyclerView>(R.id.recyclerView).adapter?.notifyDataSetChanged()
        // The spinner colour is read again from the skin so it matches the new theme.
        view!!.findViewById<SwipeRefreshLayout>(R.id.refreshLayout).setColorSchemeColors(
            SkinResources.getColor(requireContext(), R.color.colorPrimary))
    }

    override fun onTitleRightViewClick(v: View, viewId: Int) {
    }
}
