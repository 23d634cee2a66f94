// Stands in for the Vungle SDK 6.x (com.vungle:publisher-sdk-android; no registry serves it): a load answers one plain ad.
package com.vungle.warren;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.TextView;
import android.widget.RelativeLayout;

public class VungleBanner extends RelativeLayout {
    /** A plain view holding the title; a click goes to the callback. */
    VungleBanner(Context context, String placementId, PlayAdCallback callback) {
        super(context);
        TextView title = new TextView(context);
        title.setText("Ad");
        title.setBackground(new ColorDrawable(Color.LTGRAY));
        title.setOnClickListener(v -> callback.onAdClick(placementId));
        addView(title);
    }

    /** Releases the ad: the view drops its content. */
    public void destroyAd() {
        removeAllViews();
    }
}
