/*
 * Wraps one loaded Google Mobile Ads NativeAd as a NativeAdObject, reporting fixed format, network
 * and unit strings and an id made randomly for each wrapper. bindNativeView moves the layout found
 * inside the container into a fresh Google NativeAdView, registers and fills each asset view that
 * exists, then attaches the ad. Binding again destroys the previous Google view and swaps the
 * attach listener, so one wrapper can be bound repeatedly. destroy releases the ad and the Google
 * view and clears the container and callback references, after which a click does nothing.
 */
package com.galrifen.ad.admob.adapter.adnative;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.veltetor.videoplaymd.R;
import com.galrifen.ad.mediator.publish.NativeAdView;
import com.galrifen.ad.mediator.publish.adobject.NativeAdObject;
import com.galrifen.ad.mediator.publish.adapter.AdAdapter.AdAdapterListener;
import com.galrifen.ad.mediator.publish.AdRequest2;
import com.galrifen.ad.mediator.publish.AdExtras;

import java.util.UUID;

public class AdmobNativeAd implements NativeAdObject {
    /**
     * Random for each instance, so two wrappers of the same ad still get distinct ids.
     */
    public final String uuid = UUID.randomUUID().toString();
    public final NativeAd nativeAd;
    @Nullable
    public final AdExtras adData;
    /**
     * Google view made by the latest bind, kept so the next bind or destroy can destroy it.
     */
    public com.google.android.gms.ads.nativead.NativeAdView googleAdView;
    public AdAdapterListener callback;
    /**
     * Container from the latest bind; the detach listener sets it to null when that container
     * leaves its window.
     */
    public NativeAdView adView;
    /**
     * Listener registered on the latest container, kept so a rebind can remove it before adding a
     * new one.
     */
    private View.OnAttachStateChangeListener attachListener;
    
    public AdmobNativeAd(NativeAd nativeAd, AdAdapterListener callback, AdExtras extras) {
        this.nativeAd = nativeAd;
        this.callback = callback;
        this.adData = extras;
    }

    @Override
    public String getId() {
        return uuid;
    }

    @Override
    public String getFormat() {
        return "native";
    }

    @Override
    public String getNetworkName() {
        return "admob";
    }

    @Override
    public String getAction() {
        return "";
    }

    @Override
    public Object getOriginal() {
        return nativeAd;
    }

    @Nullable
    @Override
    public String getAdUnitId() {
        return "com.google.android.gms.ads";
    }

    @Nullable
    @Override
    public AdRequest2 getRequest() {
        // Makes a new request on each call whose params refer to the same values object as the
        // extras; returns null when there are no extras or no values.
        if (adData != null && adData.values != null) {
            final AdRequest2 request = new AdRequest2();
            request.params = adData.values;
            return request;
        }
        return null;
    }

    @Override
    public String getPlatform() {
        return "";
    }

    @Override
    public void bindNativeView(final Context context, final NativeAdView container) {
        // A null ad or context returns before anything is changed, including adView.
        if (nativeAd == null || context == null) {
            return;
        }

        // Recorded before the layout lookup, so the container is kept even when the method returns
        // early just below.
        this.adView = container;

        // The ad layout must already sit inside the container under this id; if it is not found,
        // only adView has changed.
        View nativeView = container.findViewById(R.id.ba);
        if (nativeView == null) {
            return;
        }
        // Empties the container and the layout's current parent, which may be the container
        // itself, so the layout has no parent when it is added to the new Google view; Android's
        // addView throws for a child that still has one.
        container.removeAllViews();
        final ViewGroup parent = (ViewGroup) nativeView.getParent();
        if (parent != null) {
            parent.removeAllViews();
        }
        // A rebind destroys the previous Google view before making its replacement.
        if (googleAdView != null) {
            googleAdView.destroy();
        }
        googleAdView = new com.google.android.gms.ads.nativead.NativeAdView(context);
        googleAdView.addView(nativeView);
        container.addView(googleAdView);
        
        // 注册各种View
        final com.google.android.gms.ads.nativead.NativeAdView adView = googleAdView;
        
        // The Google view is searched here because the layout now sits inside it; a new MediaView
        // fills the media frame on every bind, replacing whatever was there.
        final FrameLayout mediaContainer = adView.findViewById(R.id.b_);
        if (mediaContainer != null) {
            mediaContainer.removeAllViews();
            MediaView mediaView = new MediaView(context);
            mediaContainer.addView(mediaView, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            adView.setMediaView(mediaView);
        }

        // Every asset view is optional and only those found are registered; the headline text is
        // set at once, with no visibility handling.
        final TextView headlineView = adView.findViewById(R.id.b8);
        if (headlineView != null) {
            adView.setHeadlineView(headlineView);
            headlineView.setText(nativeAd.getHeadline());
        }
        final TextView bodyView = adView.findViewById(R.id.b0);
        if (bodyView != null) { adView.setBodyView(bodyView); }
        final TextView actionView = adView.findViewById(R.id.b1);
        if (actionView != null) { adView.setCallToActionView(actionView); }
        final ImageView iconView = adView.findViewById(R.id.az);
        if (iconView != null) { adView.setIconView(iconView); }
        final TextView priceView = adView.findViewById(R.id.bb);
        if (priceView != null) { adView.setPriceView(priceView); }
        final RatingBar ratingView = adView.findViewById(R.id.bd);
        if (ratingView != null) { adView.setStarRatingView(ratingView); }
        final TextView storeView = adView.findViewById(R.id.be);
        if (storeView != null) { adView.setStoreView(storeView); }
        final TextView advertiserView = adView.findViewById(R.id.ay);
        if (advertiserView != null) { adView.setAdvertiserView(advertiserView); }
        // 赋予数据与特殊自定义设置
        if (bodyView != null) {
            // A missing text asset hides its view as INVISIBLE, keeping its layout space, while a
            // missing icon below uses GONE and frees it.
            if (nativeAd.getBody() == null) {
                bodyView.setVisibility(View.INVISIBLE);
            } else {
                bodyView.setVisibility(View.VISIBLE);
                bodyView.setText(nativeAd.getBody());
            }
        }
        if (actionView != null) {
            if (nativeAd.getCallToAction() == null) {
                actionView.setVisibility(View.INVISIBLE);
            } else {
                actionView.setVisibility(View.VISIBLE);
                actionView.setText(nativeAd.getCallToAction());
            }
        }
        if (iconView != null) {
            if (nativeAd.getIcon() == null) {
                iconView.setVisibility(View.GONE);
            } else {
                iconView.setImageDrawable(nativeAd.getIcon().getDrawable());
                iconView.setVisibility(View.VISIBLE);
            }
        }
        if (priceView != null) {
            if (nativeAd.getPrice() == null) {
                priceView.setVisibility(View.INVISIBLE);
            } else {
                priceView.setVisibility(View.VISIBLE);
                priceView.setText(nativeAd.getPrice());
            }
        }
        if (storeView != null) {
            if (nativeAd.getStore() == null) {
                storeView.setVisibility(View.INVISIBLE);
            } else {
                storeView.setVisibility(View.VISIBLE);
                storeView.setText(nativeAd.getStore());
            }
        }
        if (ratingView != null) {
            if (nativeAd.getStarRating() == null) {
                ratingView.setVisibility(View.INVISIBLE);
            } else {
                // The star rating comes as a Double and is narrowed to float for the RatingBar.
                ratingView.setRating(nativeAd.getStarRating().floatValue());
                ratingView.setVisibility(View.VISIBLE);
            }
        }
        if (advertiserView != null) {
            if (nativeAd.getAdvertiser() == null) {
                advertiserView.setVisibility(View.INVISIBLE);
            } else {
                advertiserView.setText(nativeAd.getAdvertiser());
                advertiserView.setVisibility(View.VISIBLE);
            }
        }
        // 设置Ad到view
        adView.setNativeAd(nativeAd);
        
        // 生命周期管理
        if (attachListener != null) {
            // Removes the previous bind's listener; it was added to that bind's container, so if
            // the container changed this call has no effect on the old one.
            container.removeOnAttachStateChangeListener(attachListener);
        }
        attachListener = new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                // Detaching drops the container reference and this listener. The NativeAd and
                // Google view stay alive until destroy().
                v.removeOnAttachStateChangeListener(this);
                AdmobNativeAd.this.adView = null;
            }
        };
        container.addOnAttachStateChangeListener(attachListener);
        // 监听点击
        main_action :
        do {
            // The close control is looked up in the container; without it no click handling is
            // set, and the labelled do-while only gives a block to break out of.
            View view = container.findViewById(R.id.b3);
            if (view == null) {
                break main_action;
            }
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // destroy sets callback to null, so a click after destroy returns here.
                    if (callback == null) {
                        return;
                    }
                    // Reports this wrapper as dismissed to the callback first, then tells the
                    // container to hide itself.
                    callback.onAdDismissed(AdmobNativeAd.this, false);
                    container.onAdHidden();
                }
            });
        } while (false);
    }

    @Override
    public void destroy() {
        // Each release is guarded, so destroy also works when no bind ever created a Google view.
        if (nativeAd != null) {
            nativeAd.destroy();
        }
        if (googleAdView != null) {
            googleAdView.destroy();
        }
        
        adView = null;
        callback = null;
    }
}
