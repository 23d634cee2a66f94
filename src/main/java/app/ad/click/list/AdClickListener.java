/*
 * Click listener for one list icon; it keeps the adapter and that row's ad and forwards both, with
 * the view, to AdListAdapter.onItemClick.
 */
package app.ad.click.list;

import android.view.View;

import com.torrono.sdk.response.AdContent;

public final class AdClickListener implements View.OnClickListener {
    public final AdListAdapter holder;
    public final AdContent content;

    public AdClickListener(AdListAdapter holder, AdContent content) {
        this.holder = holder;
        this.content = content;
    }

    @Override
    public final void onClick(View view) {
        AdListAdapter.onItemClick(this.holder, this.content, view);
    }
}
