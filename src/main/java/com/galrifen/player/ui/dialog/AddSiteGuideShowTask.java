/*
 * When run, shows the add-site guide dialog and then records two values in preferences: the show
 * time supplied at construction, and a show count one above the count supplied at construction.
 */
package com.galrifen.player.ui.dialog;

import android.content.Context;

import com.galrifen.pl.base.utils.AudioPreferences;
import com.galrifen.pl.ui.model.SiteInfo;

public final class AddSiteGuideShowTask implements Runnable {
    /**
     * Stored exactly as given; run never reads the clock itself.
     */
    public final long lastShowTime;

    public final Context context;
    public final kotlin.jvm.functions.Function0<kotlin.Unit> callback;
    public final int showCount;
    public final String siteName;
    public final SiteInfo siteInfo;

    public AddSiteGuideShowTask(Context context, String siteName, SiteInfo siteInfo, kotlin.jvm.functions.Function0<kotlin.Unit> callback, long lastShowTime, int showCount) {
        this.context = context;
        this.siteName = siteName;
        this.siteInfo = siteInfo;
        this.callback = callback;
        this.lastShowTime = lastShowTime;
        this.showCount = showCount;
    }

    @Override
    public final void run() {
        new AddSiteGuideDialog(this.context, this.siteName, this.siteInfo, this.callback).show();
        AudioPreferences.putLong2("last_add_site_dialog_show_time", this.lastShowTime);
        // The stored count is not reread, so the result comes from the constructor value. For
        // example, showCount 2 is written as 3.
        AudioPreferences.putInt2("add_site_dialog_show_count", this.showCount + 1);
    }
}
