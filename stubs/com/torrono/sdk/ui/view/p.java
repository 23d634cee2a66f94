// Stands in for the Torrono ad SDK (in-house, not served by any registry): a load answers one plain ad, no network.
package com.torrono.sdk.ui.view;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import ad.util.AdReporter;
import ad.util.AdTracker;

/** A click on a native ad: reported and tracked, its link opens, the listener hears it. */
public class p implements View.OnClickListener {
    private final NativeAdLayout layout;

    public p(NativeAdLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onClick(View v) {
        AdReporter.reportClick(layout.e_3, v.getContext(), layout.g ? "1" : "0", null, "click", "native");
        AdTracker.reportClicks(layout.e_3);
        if (layout.e_3 != null && !TextUtils.isEmpty(layout.e_3.link)) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(layout.e_3.link));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            v.getContext().startActivity(intent);
        }
        if (layout.listener != null) {
            layout.listener.a();
        }
    }
}
