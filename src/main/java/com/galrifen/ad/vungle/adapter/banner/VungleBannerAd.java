/*
 * Vungle banner object that the mediation layer shows and refreshes. BannerLoadCallback fills
 * vungleBanner and adSize after a load. showBanner checks that the SDK is initialized and the
 * banner can play, detaches the view from any former parent and adds it to the given layout,
 * centered and sized in dp. refresh detaches and destroys the view, and showBanner then does
 * nothing until a new load sets it again.
 */
package com.galrifen.ad.vungle.adapter.banner;

import android.content.Context;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.galrifen.ad.mediator.publish.AdExtras;
import com.galrifen.ad.mediator.publish.AdRequest2;
import com.galrifen.ad.mediator.publish.BannerAdView;
import com.galrifen.ad.mediator.publish.adobject.BannerAdObject;
import com.vungle.warren.AdConfig;
import com.vungle.warren.Banners;
import com.vungle.warren.Vungle;
import com.vungle.warren.VungleBanner;

import java.util.UUID;

public class VungleBannerAd implements BannerAdObject {

    public final String placementId;
    public final String adMarkup;
    public final String requestId;
    /**
     * Not final; getRequest reads it on each call.
     */
    public AdExtras extras;

    /**
     * Null until a load succeeds and again after refresh; getOriginal returns this view.
     */
    public VungleBanner vungleBanner;
    // Banner size
    public AdConfig.AdSize adSize;

    /**
     * VungleBannerAdapter sets this to a BannerCallback, and every user shown casts it to that
     * type.
     */
    public Callback callback;

    /**
     * Marker interface with no methods; it only types the callback field.
     */
    public interface Callback {

    }

    public VungleBannerAd(String placementId, AdExtras extras,
        String adMarkup) {
        // BANNER stays the size until a load overwrites it with the configured one.
        this.adSize = AdConfig.AdSize.BANNER;
        // A fresh UUID per instance, so getId differs for every ad even with the same placement.
        this.requestId = UUID.randomUUID().toString();
        this.placementId = placementId;
        this.extras = extras;
        this.adMarkup = adMarkup;
    }

    @Override
    public String getId() {
        return requestId;
    }

    @Override
    public String getAction() {
        return "";
    }

    @Override
    public String getFormat() {
        return "banner";
    }

    @Override
    public String getNetworkName() {
        return "vungle";
    }

    @Override
    public String getAdUnitId() {
        return "com.vungle.ads";
    }

    @Override
    public Object getOriginal() {
        return vungleBanner;
    }

    @Override
    public String getPlatform() {
        return "";
    }

    @Override
    public AdRequest2 getRequest() {
        // The request's unitId comes from adMarkup, not placementId. Fields stay at their defaults
        // when adMarkup or the extras values are null.
        final AdRequest2 adRequest = new AdRequest2();
        if (adMarkup != null) {
            adRequest.unitId = adMarkup;
        }
        if (extras != null) {
            if (extras.values != null) {
                adRequest.params = extras.values;
            }
        }
        return adRequest;
    }

    @Override
    public void refresh() {
        // The view is removed from its parent before destroyAd, so no destroyed view stays in a
        // layout. Setting it to null makes showBanner refuse until a new banner is loaded.
        if (vungleBanner != null) {
            if (vungleBanner.getParent() != null) {
                ((ViewGroup) vungleBanner.getParent()).removeView(vungleBanner);
            }
            vungleBanner.destroyAd();
            vungleBanner = null;
        }
    }

    @Override
    public void bindBanner(Context context, BannerAdView bannerAdView) {
        // The BannerAdView is the FrameLayout that showBanner fills.
        showBanner(context, bannerAdView);
    }

    @Override
    public void showBanner(Context context, FrameLayout adLayout) {
        String log = null;
        if (!Vungle.isInitialized()) {
            log = "Vungle SDK not initialized";
        } else if (vungleBanner == null || !Banners.canPlayAd(placementId, adSize)) {
            log = "Vungle banner can not play";
        }
        if (log != null) {
            Log.w("VungleAds", log);
            return;
        }
        // Clearing the layout first keeps at most one banner in it.
        if (adLayout.getChildCount() > 0) {
            adLayout.removeAllViews();
        }

        if (vungleBanner != null) {
            if (vungleBanner.getParent() != null) {
                ((ViewGroup) vungleBanner.getParent()).removeView(vungleBanner);
            }
            // Applying 1 dip gives the pixels per dp. For example, at a factor of 2.0 a 320x50
            // size becomes 640x100 pixels, and the int casts truncate any fraction.
            float density = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1,
                adLayout.getContext().getResources().getDisplayMetrics());

            int adWidth = (int) (adSize.getWidth() * density);
            int adHeight = (int) (density * adSize.getHeight());
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                adWidth, adHeight);
            // Center align in the available space
            layoutParams.gravity = Gravity.CENTER;
            adLayout.addView(vungleBanner, layoutParams);
            if (this.callback != null) {
                VungleBannerAdapter.BannerCallback callback =
                    (VungleBannerAdapter.BannerCallback) this.callback;
                callback.listener
                    .onAdClicked(callback.ad);
            }
        }
    }
}
