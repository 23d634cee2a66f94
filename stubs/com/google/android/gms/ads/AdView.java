// Stands in for Google Mobile Ads 20.x (play-services-ads; no registry serves that API): a load answers one plain ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.TextView;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private AdListener listener;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize size) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        // One plain ad: its title in a plain view; a click opens and closes it through the listener.
        removeAllViews();
        TextView title = new TextView(getContext());
        title.setText("Ad");
        title.setBackground(new ColorDrawable(Color.LTGRAY));
        title.setOnClickListener(v -> {
            if (listener == null) return;
            listener.onAdClicked();
            listener.onAdOpened();
            listener.onAdClosed();
        });
        addView(title);
        if (listener == null) return;
        listener.onAdLoaded();
        listener.onAdImpression();
    }

    public void destroy() {
        removeAllViews();
    }
}
