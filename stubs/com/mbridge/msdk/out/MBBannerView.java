// Stands in for the Mintegral (MBridge) SDK 16.x (com.mbridge.msdk.oversea; no registry serves it): a load answers one plain ad.
package com.mbridge.msdk.out;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.TextView;
import android.widget.RelativeLayout;

public class MBBannerView extends RelativeLayout {
    private BannerAdListener listener;

    public MBBannerView(Context context) {
        super(context);
    }

    public void init(BannerSize size, String placementId, String unitId) {
    }

    public void setBannerAdListener(BannerAdListener listener) {
        this.listener = listener;
    }

    public void load() {
        // One plain ad: its title in a plain view; a click goes to the listener.
        removeAllViews();
        TextView title = new TextView(getContext());
        title.setText("Ad");
        title.setBackground(new ColorDrawable(Color.LTGRAY));
        title.setOnClickListener(v -> {
            if (listener != null) listener.onClick(new MBridgeIds());
        });
        addView(title);
        if (listener == null) return;
        listener.onLoadSuccessed(new MBridgeIds());
        listener.onLogImpression(new MBridgeIds());
    }

    public void setRefreshTime(int seconds) {
    }

    public void release() {
        removeAllViews();
    }
}
