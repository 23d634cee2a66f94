package com.galrifen.ad.admob.adapter.banner;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdView;
import com.veltetor.videoplaymd.R;
import com.galrifen.ad.mediator.publish.AdExtras;
import com.galrifen.ad.mediator.publish.AdRequest2;
import com.galrifen.ad.mediator.publish.BannerAdView;
import com.galrifen.ad.mediator.publish.adapter.AdAdapter.AdAdapterListener;
import com.galrifen.ad.mediator.publish.adobject.BannerAdObject;

import java.util.UUID;

/**
 * Wraps a loaded AdView for the mediator. Each instance gets its own random id.
 */
public class AdmobBannerAd implements BannerAdObject {

    public final AdView adView;
    public final AdExtras adInfo;
    public final AdAdapterListener callback;
    // Stays true until the first time the banner is attached and reported
    public Boolean impressionReported = true;
    public final String instanceId = UUID.randomUUID().toString();

    public AdmobBannerAd(AdView adView,
                         AdExtras adInfo,
                         AdAdapterListener callback) {
        this.adView = adView;
        this.adInfo = adInfo;
        this.callback = callback;
    }

    @Override
    public String getId() {
        return instanceId;
    }

    @Override
    public Object getOriginal() {
        return adView;
    }

    @Override
    public AdRequest2 getRequest() {
        // Returns null when extras or their values are missing. Otherwise the new request shares
        // the same values object.
        if (adInfo == null || adInfo.values == null) {
            return null;
        }
        AdRequest2 req = new AdRequest2();
        req.params = adInfo.values;
        return req;
    }

    @Override
    public void refresh() {
        // Destroys the wrapped view. Nothing here loads a new one.
        adView.destroy();
    }

    @Override
    public void bindBanner(Context context, BannerAdView adView) {
        FrameLayout bannerLay = adView.findViewById(R.id.b_);
        if (bannerLay == null) return;
        if (bannerLay.getChildCount() > 0) {
            bannerLay.removeAllViews();
        }
        // A view can have only one parent. addView would throw if the banner were still attached
        // elsewhere, so it is detached from any earlier container first.
        if (this.adView.getParent() != null) {
            ((ViewGroup)this.adView.getParent()).removeView(this.adView);
        }
        bannerLay.addView(this.adView);
        View closeBtn = adView.findViewById(R.id.b3);
        if (closeBtn != null) {
            closeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closing reports a dismissal to the callback before the host hides itself.
                    callback.onAdDismissed(AdmobBannerAd.this, false);
                    adView.onAdHidden();
                }
            });
        }
        // The flag limits this report to once per instance, from whichever of bindBanner or
        // showBanner attaches first. It goes out through onAdClicked.
        if (impressionReported) {
            impressionReported = false;
            callback.onAdClicked(this);
        }
    }

    @Override
    public void showBanner(Context context, FrameLayout container) {
        // Clears the container so it holds only this banner.
        if (container.getChildCount() > 0) {
            container.removeAllViews();
        }
        if (adView.getParent() != null) {
            ((ViewGroup)adView.getParent()).removeView(adView);
        }
        container.addView(adView);
        if (impressionReported) {
            impressionReported = false;
            callback.onAdClicked(this);
        }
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
        return "admob";
    }

    @Override
    public String getAdUnitId() {
        return "com.google.android.gms.ads";
    }

    @Override
    public String getPlatform() {
        return "";
    }
}
