/*
 * Supplies the layout and the three child view ids that the adapter library's load-more footer
 * switches between for its loading, failed and finished states.
 */
package com.galrifen.player.search;

import com.chad.library.adapter.base.loadmore.LoadMoreView;
import com.veltetor.videoplaymd.R;

public final class SearchLoadMoreView extends LoadMoreView {

    @Override
    public int getLayoutId() {
        return R.layout.fz;
    }

    @Override
    public int getLoadingViewId() {
        return R.id.um;
    }

    @Override
    public int getLoadFailViewId() {
        return R.id.ul;
    }

    @Override
    public int getLoadEndViewId() {
        return R.id.uk;
    }
}
