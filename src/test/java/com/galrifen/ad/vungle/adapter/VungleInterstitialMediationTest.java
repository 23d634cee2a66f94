package com.galrifen.ad.vungle.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.galrifen.ad.mediator.entity.AdPlacement;
import com.galrifen.ad.mediator.impl.AdPlacementLoader;
import com.galrifen.ad.mediator.publish.AdLoader2;
import com.galrifen.ad.mediator.publish.adobject.AdObject;
import com.galrifen.ad.mediator.publish.adobject.SplashAdObject;
import com.galrifen.ad.vungle.adapter.publish.VunglePublishAdapter;
import com.galrifen.base.utils.JsonUtils;
import com.galrifen.feature.base.host.RecordedEvents;
import com.galrifen.feature.base.host.RequestBuilderFactory;

import io.github.prototypez.appjoint.AppJoint;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J30: an interstitial placement served by the Vungle adapter loads through the mediation core, is shown and closed. */
@RunWith(RobolectricTestRunner.class)
public class VungleInterstitialMediationTest {

  @Test
  public void placementLoadsShowsAndCloses() {
    RecordedEvents stats = new RecordedEvents();
    AppJoint.register(RequestBuilderFactory.class, stats);
    AdPlacement placement = JsonUtils.fromJson("{\"id\":\"invideo_exit_interstitial\",\"format\":\"interstitial\","
        + "\"ad_requests\":[{\"platform\":\"vungle\",\"unitid\":\"EXIT-1\",\"priority\":1}]}", AdPlacement.class);
    AdPlacementLoader loader = new AdPlacementLoader(RuntimeEnvironment.getApplication(), placement,
        new VunglePublishAdapter(RuntimeEnvironment.getApplication(), "app-key", false), "7");
    List<String> seen = new ArrayList<>();
    loader.setLoadListener(new AdLoader2.AdLoadListener() {
      @Override public void onAdLoaded() { seen.add("loaded"); }
      @Override public void onAdShown(AdObject ad) { seen.add("shown"); }
      @Override public void onAdDismissed(AdObject ad, boolean isFinish) { seen.add("dismissed"); }
      @Override public void onAdFailed(int code, String msg) { seen.add(code + ":" + msg); }
    });

    loader.setExtras(null);
    assertTrue(loader.isReady());
    AdObject ad = loader.getAd();
    List<Boolean> closed = new ArrayList<>();
    ((SplashAdObject) ad).showWithCallback(Robolectric.buildActivity(Activity.class).setup().get(), rewarded -> {
      closed.add(rewarded);
      return kotlin.Unit.INSTANCE;
    });

    assertEquals("[loaded, dismissed]", seen.toString());
    assertEquals("[true]", closed.toString());
    List<String> acts = new ArrayList<>();
    for (String e : stats.events) {
      if (e.startsWith("ad_mediator_action ")) acts.add(e.replaceAll(".*act=(\\w+).*", "$1"));
    }
    assertEquals("[imp, close]", acts.toString());
    assertFalse(loader.isReady());
  }
}
