/*
 * Shows the artist list in a pull-to-refresh RecyclerView backed by ArtistListViewModel, with a
 * PlaceholderStateView covering the empty and error states. initView builds the placeholder and a
 * text-only row binder, then binds that binder to the view model under "list_data". initData then
 * asks the view model to request and observe the list. A non-null list switches to content and
 * stops the spinner, the "list_data_empty" event switches to the error state, and a row tap logs
 * an event and navigates to ListDetailFragment.
 */
package com.galrifen.player.music.ui.fragment

import android.os.Bundle
import android.view.View
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.lib.mvvm.recyclerviewbinding.RecyclerViewBinder
import com.veltetor.videoplaymd.R
import com.galrifen.md.database.entity.audio.ArtistInfo
import com.galrifen.player.base.BaseVMFragment
import com.galrifen.player.common.init.CommonUtils
import com.galrifen.player.music.viewmodel.ArtistListViewModel
import com.galrifen.player.mvp.SimpleView
import com.galrifen.player.ui.widget.PlaceholderStateView
import com.galrifen.player.utils.EventTracker
import com.galrifen.player.utils.ext.navigateSafe
import com.galrifen.skin.content.res.SkinResources

class ArtistListFragment : BaseVMFragment<ArtistListViewModel>(), SimpleView {

    /**
     * Null until initView runs; the safe calls in the state methods below do nothing before then.
     */
    var stateLayoutContainer: PlaceholderStateView? = null

    override fun getLayoutId() = R.layout.fragment_music_list

    override fun initData(savedInstanceState: Bundle?) {
        loadData(false)
    }

    override fun initView(savedInstanceState: Bundle?) {
        // The placeholder wraps the RecyclerView and starts in its empty state until a list or the
        // empty event arrives.
        stateLayoutContainer = PlaceholderStateView(requireContext(),
            view!!.findViewById<RecyclerView>(R.id.recyclerView))
        stateLayoutContainer!!.emptyIconRes = R.drawable.empty
        stateLayoutContainer!!.showEmpty(false)
        stateLayoutContainer!!.setEmptyText(getString(R.string.tip_no_music))
        view!!.findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(context)
        val builder = RecyclerViewBinder.Builder()
        builder.apply { recyclerView = view!!.findViewById<RecyclerView>(R.id.recyclerView) }
            .register(R.layout.item_artist_list, null, object : RecyclerViewBinder.ItemDataBinder<ArtistInfo> {
                override fun bind(
                    parent: RecyclerView,
                    holder: RecyclerViewBinder.ItemHolder,
                    data: ArtistInfo,
                    position: Int
                ) {
                    // Rows carry no image; a null artist name is shown as the literal text
                    // "<unknown>".
                    data.run {
                        (holder as RecyclerViewBinder.BinderViewHolder).setValue(R.id.tvTitle,
                            name ?: "<unknown>")
                        // The songs string is used as a format pattern with audioCount inserted;
                        // mContext!! throws if it is null at bind time.
                        holder.setValue(R.id.tvCount,
                            String.format(mContext!!.getString(R.string.songs), data.audioCount))
                    }
                }
            }, null).apply { itemClickListener = object : RecyclerViewBinder.OnItemClickListener<ArtistInfo> {
                override fun onItemClick(view: View, itemData: ArtistInfo, position: Int) {
                    EventTracker.getInstance().logEvent("music_tab_action", "select", "select_artist")
                    // A null artist name is passed as an empty string in the second argument and
                    // as null in the third.
                    findNavController()
                        .navigateSafe(R.id.action_list_detail,
                            ListDetailFragment.createArguments(4,
                                itemData.name ?: "",
                                itemData.name))
                }
            } }.apply { changeListener = object : RecyclerViewBinder.ItemConsumer<List<ArtistInfo>?> {
                // A non-null list replaces the placeholder with the list and stops the
                // refresh spinner.
                override fun accept(itemData: List<ArtistInfo>?) {
                    // Any non-null list, even an empty one, shows content; a null list leaves the
                    // placeholder and spinner unchanged.
                    if (itemData != null) {
                        stateLayoutContainer?.showContent()
                        view!!.findViewById<SwipeRefreshLayout>(R.id.refreshLayout).isRefreshing = false
                    }
                }
            } }
        val recyclerViewBinding = builder.build()
        vm().bind("list_data", recyclerViewBinding)
        // Besides the change listener, this is the only path here that stops the spinner; the
        // event's value is not used.
        vm().bindVmEventHandler(this, "list_data_empty") { it: Any? ->
            stateLayoutContainer?.showError()
            view!!.findViewById<SwipeRefreshLayout>(R.id.refreshLayout).isRefreshing = false
        }
        //下拉刷新
        view!!.findViewById<SwipeRefreshLayout>(R.id.refreshLayout)
            .setColorSchemeColors(SkinResources.getColor(requireContext(), R.color.colorPrimary))
        // The singleton listener holds no reference to this fragment, so the spinner is only
        // stopped by the change listener or the empty event.
        view!!.findViewById<SwipeRefreshLayout>(R.id.refreshLayout).setOnRefreshListener(ArtistRefreshListener)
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

    override fun isLazyLoad() = true

    fun showEmpty() {
        stateLayoutContainer?.showError()
    }

    override fun onTitleRightViewClick(v: View, viewId: Int) {
    }

    override fun onSkinChanged() {
        // Runs the base skin handling first, then reapplies the skin's primary colour to the
        // spinner; view!! requires the fragment's view to exist.
        super.onSkinChanged()
        view!!.findViewById<SwipeRefreshLayout>(R.id.refreshLayout).setColorSchemeColors(
            SkinResources.getColor(requireContext(), R.color.colorPrimary))
    }
}
