// Stands in for the Torrono ad SDK's loader (in-house, not served by any registry): a load answers one plain ad, no network.
package adsdk.impl.core.loader;

import android.content.Context;

import app.ad.banner.BannerAdManager;
import app.sdk.core.data.AdData;
import com.torrono.sdk.response.AdContent;

/** Loads a banner's ad for one unit id and hands it to the banner's callback. */
public class AdLoader {
    public final Context context;
    public final String unitId;
    public AdData loadedAd;
    public BannerAdManager callback;

    public AdLoader(Context context, String unitId) {
        this.context = context;
        this.unitId = unitId;
    }

    public void load() {
        AdContent ad = AdContent.plain();
        ad.unitid = unitId;
        loadedAd = new AdData(ad);
        if (callback != null) {
            callback.adData = loadedAd;
            callback.e();
        }
    }
}
