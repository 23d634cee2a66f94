/*
 * Adapts the shared audio list helper to search results. Its reload does not refresh the
 * collection but asks the host result fragment to search again with the host's current search key.
 * Each item tap runs the normal helper handling and then logs a search play-start event typed as
 * music. The host is fixed at construction and is the only link back to the search state.
 */
package com.galrifen.player.search.fragment;

import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.galrifen.player.base.BaseFragment;
import com.galrifen.player.music.ui.adapter.AudioListAdapter;
import com.galrifen.player.music.ui.fragment.AudioListHelper;
import com.galrifen.player.music.viewmodel.AudioListViewModel;
import com.galrifen.player.ui.widget.PlaceholderStateView;
import com.galrifen.player.utils.EventTracker;

/**
 * description: 搜索用AudioListHelper
 */
public final class SearchAudioListFragment extends AudioListHelper {

    public final BaseResultFragment<?> host;

    public SearchAudioListFragment(BaseResultFragment<?> host,
                                   BaseFragment fragment,
                                   String collectionId,
                                   AudioListViewModel viewModel,
                                   AudioListAdapter audioListAdapter,
                                   PlaceholderStateView placeholderStateView,
                                   String analyticsFrom) {
        super(fragment, collectionId, viewModel, audioListAdapter, placeholderStateView, analyticsFrom);
        this.host = host;
    }

    @Override
    public void reload() {
        // Repeats the search for whatever key the host holds now, rather than reloading by
        // collectionId.
        host.requestSearch(host.getMSearchKey());
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // Base handling runs first, so the event is logged only after it returns, and not at all
        // if it throws.
        super.onItemClick(adapter, view, position);
        EventTracker.getInstance().logEventPairs("search_play_start", "act", "play_start", "type", "music");
    }
}
