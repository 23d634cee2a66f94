// Stands in for the Torrono ad SDK (in-house, not served by any registry): a load answers one plain ad, no network.
package com.torrono.sdk.builder;

import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.torrono.sdk.callback.AdLoadListener;
import com.torrono.sdk.callback.BidListener;
import com.torrono.sdk.response.AdContent;
import com.torrono.sdk.statics.ErrorCode;
import com.torrono.sdk.ui.activity.InterstitialAdActivity;

import java.util.HashMap;
import java.util.Map;

/** The full-screen ad builder of one unit id: its loaded ad, kept by cache key, and its show. */
public class AdBuilder {
    /** Loaded ads by cache key. */
    public static final Map<String, AdContent> adCache = new HashMap<>();
    public final Context context;
    public final String unitId;
    public String cacheKey;
    public AdContent adContent;
    public BidListener bidListener;

    public AdBuilder(Context context, String unitId) {
        this.context = context;
        this.unitId = unitId;
        this.cacheKey = unitId;
    }

    /** Shows the ad in the SDK's full-screen activity. */
    public void showAd(AdContent content) {
        context.startActivity(new Intent(context, InterstitialAdActivity.class)
            .putExtra("UNIT_ID", unitId)
            .putExtra("AD_CONTENT", new Gson().toJson(content))
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /** A load's listener: the builder it loads for, and whether the ad shows once loaded. */
    public static class LoadCallback implements AdLoadListener {
        public final AdBuilder this$0;
        public boolean showOnLoad;

        public LoadCallback(AdBuilder builder, boolean showOnLoad) {
            this.this$0 = builder;
            this.showOnLoad = showOnLoad;
        }

        public void onLoadFailed(ErrorCode error) {
            if (this$0.bidListener != null) {
                this$0.bidListener.onBidResult(false, 0);
            }
        }
    }
}
