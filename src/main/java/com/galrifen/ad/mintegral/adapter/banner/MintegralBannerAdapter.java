/*
 * Loads a Mintegral banner from an adapter config whose appId carries a JSON object. load checks
 * the context and adapterName, reads placement_id as the ad unit and derives the banner size from
 * banner_height. It then creates an MBBannerView, attaches a BannerListener and starts the load,
 * and all results arrive through that listener. Any early rejection reports error code 3 to the
 * listener instead.
 */
package com.galrifen.ad.mintegral.adapter.banner;

import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

import com.mbridge.msdk.out.BannerSize;
import com.mbridge.msdk.out.MBBannerView;

import com.galrifen.ad.mediator.publish.adapter.AdAdapter;
import com.galrifen.ad.mediator.publish.adapter.AdAdapter.AdAdapterListener;
import com.galrifen.ad.mediator.publish.adapter.AdAdapterConfig;

import kotlin.Pair;
import kotlin.text.StringsKt;

import org.json.JSONException;
import org.json.JSONObject;

public final class MintegralBannerAdapter implements AdAdapter {

    @Override
    public void load(Context context, AdAdapterConfig config, AdAdapterListener listener) {
        // Without a context or a non-empty adapterName nothing is built; adapterName is later
        // passed to init next to the unit id.
        if (context == null || ((config == null ? null : config.adapterName)
                == null || (config == null ? null : config.adapterName).length() == 0)) {
            if (listener != null) {
                listener.onError(3, "no ad filled");
            }
            return;
        }

        JSONObject jsonObject = null;
        String appId = config == null ? null : config.appId;
        // Only strings starting with "{" are parsed. A parse failure is logged and leaves
        // jsonObject null, which ends in the error branch below.
        if (appId != null && StringsKt.startsWith(appId, "{", false)) {
            try {
                jsonObject = new JSONObject(appId);
            } catch (Exception e) {
                Log.w("JsonParser", "parseJson: " + e.getLocalizedMessage());
            }
        }
        String adunitId = jsonObject != null ? jsonObject.optString("placement_id") : null;

        // When adunitId is null, nothing is loaded and the load ends with code 3.
        if (adunitId == null) {
            if (listener != null) {
                listener.onError(3, "no ad filled");
            }
        } else {
            MBBannerView bv = new MBBannerView(context);

            String appId1 = config == null ? null : config.appId;
            if (appId1 == null) {
                appId1 = "";
            }

            Pair<Integer, Integer> size = null;
            // Reaching this branch means the same appId string already parsed successfully above.
            // If this parse ever threw, sneakyThrow would rethrow the checked JSONException
            // unchanged.
            if (StringsKt.startsWith(appId1, "{", false)) {
                int bannerHeightType;
                try {
                    bannerHeightType = new JSONObject(appId1).optInt("banner_height");
                } catch (JSONException e) {
                    throw sneakyThrow(e);
                }
                // banner_height 250 gives 300x250. The value 50, any other value, or a missing key
                // (optInt then returns 0) gives 320x50.
                if (bannerHeightType == 50) {
                    size = new Pair<>(320, 50);
                } else if (bannerHeightType == 250) {
                    size = new Pair<>(300, 250);
                } else {
                    size = new Pair<>(320, 50);
                }
            }

            // size is always set at this point because the string starts with "{", so these 320
            // and 50 fallbacks match the default size.
            Integer width = size == null ? null : size.getFirst();
            if (width == null) {
                width = 320;
            }

            Integer height = size == null ? null : size.getSecond();
            if (height == null) {
                height = 50;
            }

            // Banner size type is chosen by the height alone
            int adSizeType = height != 50 ? 2 : 4;

            // For example, a 300x250 banner gets type 2 (medium) and a 320x50 banner gets type 4 (standard).
            bv.init(new BannerSize(adSizeType, width, height), adunitId, config == null ? null : config
                    .adapterName);
            bv.setBannerAdListener(new BannerListener(bv, this, config, adunitId, listener));
            // The view fills the parent's width, and height is passed straight through as the
            // layout height value, for example 250 for a 300x250 banner.
            bv.setLayoutParams(new android.widget.FrameLayout.LayoutParams(android.widget.FrameLayout.LayoutParams.MATCH_PARENT, height));
            // The listener is attached before load, so every callback of this load reaches it.
            bv.load();
        }
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original throwable is thrown as it is. The
        // RuntimeException return type only lets callers write throw sneakyThrow(e).
        throw (T) thrown;
    }

}
