/*
 * Runnable posted to a row's view after the icon preload; run passes the captured adapter, ad and
 * row to AdListAdapter.startBind on the UI thread.
 */
package app.ad.click.list;

import com.torrono.sdk.response.AdContent;

public final class BindAdTask implements Runnable {
    public final AdListAdapter holder;
    public final AdContent content;
    public final AdListAdapter.IconHolder viewHolder;

    public BindAdTask(AdListAdapter holder, AdContent adContent, AdListAdapter.IconHolder viewHolder) {
        this.holder = holder;
        this.content = adContent;
        this.viewHolder = viewHolder;
    }

    @Override
    public final void run() {
        AdListAdapter.startBind(this.holder, this.content, this.viewHolder);
    }
}
