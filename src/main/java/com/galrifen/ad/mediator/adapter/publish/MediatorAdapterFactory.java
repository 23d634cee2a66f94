/*
 * Initializes the Facebook and AdMob ad backends and hands out per-format adapters for each. Each
 * initializer gets a callback that sets its own ready flag and runs the caller's listener only if
 * the other flag is already set. The listener therefore fires when the second backend reports
 * ready. createAdapter maps a platform and format to a new Facebook loader, or delegates to the
 * AdMob factory.
 */
package com.galrifen.ad.mediator.adapter.publish;

import android.content.Context;
import android.text.TextUtils;

import com.galrifen.ad.admob.adapter.publish.AdMobAdapterFactory;
import com.galrifen.ad.admob.adapter.utils.ActivityProvider;
import com.galrifen.ad.mediator.adapter.FacebookSdkInitializer;
import com.galrifen.ad.mediator.adapter.adnative.FacebookNativeAdAdapter;
import com.galrifen.ad.mediator.adapter.adnative.FacebookNativeBannerAdAdapter;
import com.galrifen.ad.mediator.adapter.banner.FacebookBannerLoader;
import com.galrifen.ad.mediator.adapter.interstitial.FacebookInterstitialLoader;
import com.galrifen.ad.mediator.adapter.reward.FacebookRewardLoader;
import com.galrifen.ad.mediator.publish.adapter.AdAdapter;
import com.galrifen.ad.mediator.publish.adapter.AdAdapterFactory;
import com.galrifen.feature.base.publish.PublishHostLocator;

public class MediatorAdapterFactory implements AdAdapterFactory {
  public AdMobAdapterFactory admobAdapter;
  public FacebookSdkInitializer facebookAdapter;
  /**
   * Ready flags shared by the two init callbacks; they are only ever set to true.
   */
  public boolean admobReady;
  public boolean facebookReady;

  public MediatorAdapterFactory(
      Context context, Runnable listener, ActivityProvider activityProvider) {
    // If this constructor throws, facebookAdapter stays null and createAdapter returns null for
    // "facebook".
    try {
      facebookAdapter =
          new FacebookSdkInitializer(
              context,
              new Runnable() {
                @Override
                public void run() {
                  facebookReady = true;
                  if (admobReady) {
                    if (listener != null) {
                      listener.run();
                    }
                  }
                }
              });
    } catch (Exception e) {
      e.printStackTrace();
    }

    try {
      admobAdapter =
          new AdMobAdapterFactory(
              context,
              new Runnable() {
                @Override
                public void run() {
                  admobReady = true;
                  if (facebookReady) {
                    if (listener != null) {
                      listener.run();
                    }
                  }
                }
              },
              activityProvider);
    } catch (Exception e) {
      // Only an AdMob init failure is reported, as an ad_factory_init event with status fail.
      e.printStackTrace();
      PublishHostLocator.createEvent("ad_factory_init")
          .put("platform", "admob")
          .put("status", "fail")
          .report();
    }
  }

  @Override
  public AdAdapter createAdapter(String platform, String format) {
    if ("facebook".equals(platform)) {
      if (facebookAdapter != null) {
        AdAdapter adapter = null;
        // The emptiness check also stops a null format before the switch, which would throw on
        // null. For example, ("facebook", "reward") yields a new FacebookRewardLoader, while an
        // unlisted format leaves adapter null.
        if (!TextUtils.isEmpty(format)) {
          switch (format) {
            case "banner":
              adapter = new FacebookBannerLoader();
              break;
            case "native_banner":
              adapter = new FacebookNativeBannerAdAdapter();
              break;
            case "native":
              adapter = new FacebookNativeAdAdapter();
              break;
            case "reward":
              adapter = new FacebookRewardLoader();
              break;
            case "interstitial":
              adapter = new FacebookInterstitialLoader();
              break;
            default:
              break;
          }
        }
        return adapter;
      }
    } else if ("admob".equals(platform)) {
      if (admobAdapter != null) {
        // The AdMob factory picks its adapter from the same platform and format.
        return admobAdapter.createAdapter(platform, format);
      }
    }

    // Unknown platforms, and platforms whose initializer failed, end here.
    return null;
  }
}
