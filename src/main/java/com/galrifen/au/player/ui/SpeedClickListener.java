/*
 * Refreshes the detail activity's speed label when any child view in a speed list item is clicked;
 * the adapter, view and position are ignored.
 */
package com.galrifen.au.player.ui;

import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;

public final class SpeedClickListener implements BaseQuickAdapter.OnItemChildClickListener {

    public final AudioPlayerDetailActivity host;

    public SpeedClickListener(AudioPlayerDetailActivity host) {
        this.host = host;
    }

    @Override
    public void onItemChildClick(
        BaseQuickAdapter<?, ?> adapter,
        View view,
        int position
    ) {
        host.updateSpeedText();
    }
}
