package com.galrifen.ad.mediator.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.view.LayoutInflater;

import com.galrifen.ad.admob.adapter.adnative.AdmobNativeAdapter;
import com.galrifen.ad.mediator.entity.AdPlacement;
import com.galrifen.ad.mediator.publish.NativeAdView;
import com.galrifen.ad.mediator.publish.MediationAdLoader;
import com.galrifen.ad.mediator.publish.adapter.AdAdapter;
import com.galrifen.ad.mediator.publish.adobject.AdObject;
import com.galrifen.ad.mediator.publish.adobject.NativeAdObject;
import com.galrifen.base.utils.JsonUtils;
import com.galrifen.feature.base.host.RecordedEvents;
import com.galrifen.feature.base.host.RequestBuilderFactory;
import com.veltetor.videoplaymd.R;

import io.github.prototypez.appjoint.AppJoint;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A placement whose every source answers "no fill" ends in the loader's failure callback; a loaded ad counts its show and click. */
@RunWith(RobolectricTestRunner.class)
public class AdPlacementLoaderTest {

  @Test
  public void everySourceNoFillEndsInFailure() {
    AppJoint.register(RequestBuilderFactory.class, new RecordedEvents());
    AdPlacement placement = JsonUtils.fromJson("{\"id\":\"invideo_exit_interstitial\",\"format\":\"interstitial\","
        + "\"ad_requests\":[{\"platform\":\"admob\",\"unitid\":\"unit-a\",\"priority\":2},"
        + "{\"platform\":\"facebook\",\"unitid\":\"unit-b\",\"priority\":1}]}", AdPlacement.class);
    List<String> asked = new ArrayList<>();
    List<String> failures = new ArrayList<>();
    // each source network answers its load with a no fill, as an ad network does when it has no ad
    AdPlacementLoader loader = new AdPlacementLoader(RuntimeEnvironment.getApplication(), placement,
        (platform, format) -> (ctx, config, listener) -> {
          asked.add(platform + "/" + format + "/" + config.adapterName);
          listener.onError(3, "No fill");
        }, "7");
    loader.setLoadListener(new MediationAdLoader.AdLoadListener() {
      @Override public void onAdLoaded() { failures.add("loaded"); }
      @Override public void onAdShown(AdObject ad) { }
      @Override public void onAdDismissed(AdObject ad, boolean isFinish) { }
      @Override public void onAdFailed(int code, String msg) { failures.add(code + ":" + msg); }
    });

    loader.setExtras(null);

    assertEquals("[admob/interstitial/unit-a, facebook/interstitial/unit-b]", asked.toString());
    assertEquals("[3:no ad filled]", failures.toString());
    assertFalse(loader.isReady());
    assertFalse(loader.isLoading());
    assertNull(loader.getAd());
  }

  @Test
  public void admobNativeAdLoadsThenCountsItsShowAndClick() {
    RecordedEvents stats = new RecordedEvents();
    AppJoint.register(RequestBuilderFactory.class, stats);
    AdPlacement placement = JsonUtils.fromJson("{\"id\":\"feed_native\",\"format\":\"native\","
        + "\"ad_requests\":[{\"platform\":\"admob\",\"unitid\":\"feed_native\",\"priority\":1}]}", AdPlacement.class);
    List<String> heard = new ArrayList<>();
    AdPlacementLoader loader = new AdPlacementLoader(RuntimeEnvironment.getApplication(), placement,
        (platform, format) -> new AdmobNativeAdapter(false), "7");
    loader.setLoadListener(new MediationAdLoader.AdLoadListener() {
      @Override public void onAdLoaded() { heard.add("loaded"); }
      @Override public void onAdShown(AdObject ad) { heard.add("clicked"); }
      @Override public void onAdDismissed(AdObject ad, boolean isFinish) { }
      @Override public void onAdFailed(int code, String msg) { heard.add(code + ":" + msg); }
    });

    // the network answers the load with its native ad; the page shows it, and the user taps it
    loader.setExtras(null);
    assertEquals("[loaded]", heard.toString());
    NativeAdView page = LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(R.layout.a7, null).findViewById(R.id.wp);
    ((NativeAdObject) loader.getAd()).bindNativeView(RuntimeEnvironment.getApplication(), page);
    page.getChildAt(0).performClick();

    assertEquals("[loaded, clicked]", heard.toString());
    List<String> acts = new ArrayList<>();
    for (String e : stats.events) if (e.startsWith("ad_mediator_action ")) acts.add(e.replaceAll(".*act=(\\w+).*", "$1"));
    assertEquals("[imp, click]", acts.toString());
  }
}
