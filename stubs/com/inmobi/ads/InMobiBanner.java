// Stands in for the InMobi SDK 9.x (com.inmobi.monetization; no registry serves that API): a load answers one plain ad.
package com.inmobi.ads;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.TextView;
import android.widget.RelativeLayout;

import com.inmobi.ads.listeners.BannerAdEventListener;

import java.util.HashMap;

public class InMobiBanner extends RelativeLayout {
    private BannerAdEventListener listener;

    public InMobiBanner(Context context, long placementId) {
        super(context);
    }

    public void setListener(BannerAdEventListener listener) {
        this.listener = listener;
    }

    public void load() {
        // One plain ad: its title in a plain view; a click goes to the listener.
        removeAllViews();
        TextView title = new TextView(getContext());
        title.setText("Ad");
        title.setBackground(new ColorDrawable(Color.LTGRAY));
        title.setOnClickListener(v -> {
            if (listener != null) listener.onAdClicked(this, new HashMap<>());
        });
        addView(title);
        if (listener != null) listener.onAdLoadSucceeded(this, new AdMetaInfo());
    }

    public void destroy() {
        removeAllViews();
    }
}
