package com.torrono.sdk.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.torrono.sdk.builder.b;
import com.torrono.sdk.callback.c;
import com.torrono.sdk.response.AdContent;
import com.torrono.sdk.response.Image;
import com.torrono.sdk.statics.ErrorCode;
import com.veltetor.videoplaymd.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J30, Torrono: the SDK's full-screen activity shows an interstitial ad and reports its close to the unit's listener. */
@RunWith(RobolectricTestRunner.class)
public class InterstitialAdActivityTest {

  @Test
  public void showsTheAdAndReportsCloseToItsListener() {
    cn.bingoogolapple.qrcode.core.a.a_10 = RuntimeEnvironment.getApplication();
    cn.bingoogolapple.qrcode.core.a.c_3 = "0123456789abcdef"; // the SDK token, its log key
    AdContent ad = new AdContent();
    ad.req_id = "req-1";
    ad.unitid = "unit-1";
    ad.ad_type = "interstitial";
    ad.show_type = "static";
    ad.title = "Nice game";
    ad.desc = "Play it now";
    ad.ad_btn = "Get it";
    ad.skip_after = 2;
    ad.image = new ArrayList<>();
    ad.image.add(new Image());
    ad.link = "https://example.org/game";

    List<String> events = new ArrayList<>();
    b.h.put("unit-1", new c() {
      public void a() { events.add("click"); }
      public void b() { events.add("shown"); }
      public void c(ErrorCode error) { events.add("failed"); }
      public void d() { events.add("closed"); }
      public void e() { events.add("loaded"); }
    });
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), InterstitialAdActivity.class)
        .putExtra("UNIT_ID", "unit-1")
        .putExtra("AD_CONTENT", new Gson().toJson(ad));
    InterstitialAdActivity activity = Robolectric.buildActivity(InterstitialAdActivity.class, intent).setup().get();

    // a wide image: the landscape layout, with the ad's texts and the skip countdown
    View info = activity.findViewById(R.id.aic);
    assertEquals("Nice game", ((TextView) info.findViewById(R.id.aiy)).getText().toString());
    assertEquals("Get it", ((TextView) info.findViewById(R.id.ait)).getText().toString());
    assertEquals(View.VISIBLE, activity.findViewById(R.id.aib).getVisibility());
    assertEquals(List.of("shown"), events);

    // close does nothing until the countdown has run out
    View close = activity.findViewById(R.id.aig);
    close.performClick();
    assertEquals(List.of("shown"), events);
    shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
    close.performClick();
    assertEquals(List.of("shown", "closed"), events);
    assertTrue(activity.isFinishing());
  }
}
