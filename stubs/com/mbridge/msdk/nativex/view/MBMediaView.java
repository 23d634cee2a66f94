// Stands in for the Mintegral (MBridge) SDK 16.x (com.mbridge.msdk.oversea; no registry serves it): a load answers one plain ad.
package com.mbridge.msdk.nativex.view;

import android.content.Context;
import android.widget.FrameLayout;

import com.mbridge.msdk.out.Campaign;

public class MBMediaView extends FrameLayout {
    public MBMediaView(Context context) {
        super(context);
    }

    public void setNativeAd(Campaign campaign) {
    }

    public void destory() {
        removeAllViews();
    }
}
