/*
 * Loads one InMobi banner per load() call, using config.adapterName as the numeric placement id. A
 * single BannerAdapter wraps the banner, the extras and the placementId. That same instance is
 * passed to every listener callback the anonymous BannerAdEventListener makes. A successful load
 * hands it to the mediator inside a one-element list.
 */
package com.galrifen.ad.inmobi.adapter.banner;

import android.content.Context;

import androidx.annotation.NonNull;

import com.didiglobal.booster.instrument.c;
import com.inmobi.ads.AdMetaInfo;
import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiBanner;
import com.inmobi.ads.listeners.BannerAdEventListener;
import com.galrifen.ad.mediator.publish.adapter.AdAdapter;
import com.galrifen.ad.mediator.publish.adapter.AdAdapterConfig;
import com.galrifen.ad.mediator.publish.adobject.AdObject;

import java.util.LinkedList;
import java.util.Map;

public class InMobiBannerAdapter implements AdAdapter {
   @Override
   public void load(Context context, AdAdapterConfig config, final AdAdapter.AdAdapterListener listener) {
      // Long.parseLong throws NumberFormatException for a non-numeric adapterName, so nothing is
      // created or loaded in that case.
      InMobiBanner banner = new InMobiBanner(context, Long.parseLong(config.adapterName));
      // Created before the listener so that every event below refers to one shared object.
      final BannerAdapter adObject = new BannerAdapter(banner, config.extras, config.placementId);
      // Maps SDK banner events onto adapter callbacks. A load failure reaches the listener as
      // onError with the ordinal of the status code.
      banner.setListener(new BannerAdEventListener() {
         @Override
         public void onAdClicked(@NonNull InMobiBanner bannerAd, Map map) {
            listener.onAdLoaded(adObject);
         }

         @Override
         public void onAdDismissed(@NonNull InMobiBanner bannerAd) {
            listener.onAdDismissed(adObject, false);
         }

         @Override
         public void onAdDisplayed(@NonNull InMobiBanner bannerAd) {
            listener.onAdClicked(adObject);
            c.logInfo("InmobiBannerAdapter", "onAdDisplayed ");
         }

         @Override
         public void onAdLoadFailed(@NonNull InMobiBanner bannerAd, @NonNull InMobiAdRequestStatus status) {
            c.logInfo("InmobiBannerAdapter", "onAdLoadFailed ");
            listener.onError(status.getStatusCode().ordinal(), status.getMessage());
         }

         @Override
         public void onAdLoadSucceeded(@NonNull InMobiBanner bannerAd, @NonNull AdMetaInfo info) {
            c.logInfo("InmobiBannerAdapter", "onAdLoadSucceeded ");
            // onAdsLoaded takes a list, so the single banner is wrapped as a list of size 1.
            LinkedList<AdObject> ads = new LinkedList<>();
            ads.add(adObject);
            listener.onAdsLoaded(ads);
         }
      });
      // The listener is attached before load() so the load result has somewhere to go.
      banner.load();
   }
}
