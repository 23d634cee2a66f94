/*
 * Loads one Facebook banner per call and reports it through the mediator's adapter listener. When
 * FbLoadRecorder says Facebook loads are skipped, the load is refused at once with error 9.
 * Otherwise the banner size is read from the config's appId string, an AdView and its
 * FacebookBannerAd wrapper are made, and SDK callbacks are forwarded to the listener. SDK errors
 * are also passed to FbLoadRecorder with their code.
 */
package com.galrifen.ad.mediator.adapter.banner;

import android.content.Context;
import android.util.Log;

import com.facebook.ads.AdError;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.didiglobal.booster.instrument.sharedpreferences.io.b;
import com.galrifen.ad.mediator.adapter.utils.FbLoadRecorder;
import com.galrifen.ad.mediator.publish.adapter.AdAdapter;
import com.galrifen.ad.mediator.publish.adapter.AdAdapterConfig;
import com.galrifen.ad.mediator.publish.adapter.AdAdapter.AdAdapterListener;

import kotlin.text.StringsKt;

import org.json.JSONObject;

public class FacebookBannerLoader implements AdAdapter {

  @Override
  public void load(Context context, AdAdapterConfig config, AdAdapterListener listener) {
    if (FbLoadRecorder.isFbLoadSkipped()) {
      b.logDebug("skipLoadFbAd -> format:Banner, id:" + config.adapterName);
      listener.onError(9, "skip load current ad");
      return;
    }
    // The extra is parsed as JSON only when it looks like an object
    String json = config.appId;
    JSONObject jsonObj;
    if (json != null && StringsKt.startsWith(json, "{", false)) {
      try {
        jsonObj = new JSONObject(json);
      } catch (Exception e) {
        Log.e("JsonParser", "parseJson: " + e.getMessage());
        jsonObj = null;
      }
    } else {
      jsonObj = null;
    }
    // optInt gives 0 for a missing key, so bId is never null once an object parsed. For example,
    // {"banner_height":90} picks BANNER_HEIGHT_90, while {} yields 0 and falls through to the
    // default.
    Integer bId = jsonObj != null ? jsonObj.optInt("banner_height") : null;
    AdSize size;
    if (bId != null && bId == 50) {
      size = AdSize.BANNER_HEIGHT_50;
    } else if (bId != null && bId == 90) {
      size = AdSize.BANNER_HEIGHT_90;
    } else if (bId != null && bId == 250) {
      size = AdSize.RECTANGLE_HEIGHT_250;
    } else {
      // Every other value, including null from non-JSON input or 0 from a missing key, uses the
      // 50-high banner.
      size = AdSize.BANNER_HEIGHT_50;
    }

    AdView adView = new AdView(context, config.adapterName, size);
    // The wrapper is made before loading so that every callback hands out the same object.
    final FacebookBannerAd ad = new FacebookBannerAd(adView, config.extras, listener);
    com.facebook.ads.AdListener adListener =
        new com.facebook.ads.AdListener() {
          public boolean isAdEnable = true;

          @Override
          public void onError(com.facebook.ads.Ad adObj, AdError adError) {
            listener.onError(adError.getErrorCode(), adError.getErrorMessage());
            // The listener hears of the failure before the recorder counts its code.
            FbLoadRecorder.recordFbLoadFailure(adError.getErrorCode());
          }

          @Override
          public void onAdLoaded(com.facebook.ads.Ad adObj) {
            listener.onAdsLoaded(java.util.Collections.singletonList(ad));
          }

          @Override
          public void onAdClicked(com.facebook.ads.Ad adObj) {
            listener.onAdLoaded(ad);
          }

          @Override
          public void onLoggingImpression(com.facebook.ads.Ad adObj) {
            listener.onAdClicked(ad);
          }
        };
    // Loading only starts here; results arrive later through adListener.
    adView.loadAd(adView.buildLoadAdConfig().withAdListener(adListener).build());
  }
}
