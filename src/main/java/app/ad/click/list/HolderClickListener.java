/*
 * Click listener for a download row's action button; it forwards the holder and view to
 * AdItemHolder.dispatchClick.
 */
package app.ad.click.list;

import android.view.View;

public final class HolderClickListener implements View.OnClickListener {
    public final AdDownloadAdapter.AdItemHolder holder;

    public HolderClickListener(AdDownloadAdapter.AdItemHolder holder) {
        this.holder = holder;
    }

    @Override
    public final void onClick(View view) {
        AdDownloadAdapter.AdItemHolder.dispatchClick(holder, view);
    }
}
