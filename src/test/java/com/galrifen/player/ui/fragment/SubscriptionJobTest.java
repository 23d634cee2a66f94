package com.galrifen.player.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.TextView;

import com.galrifen.player.common.QuantumApplication;
import com.galrifen.player.manager.BillingManager;
import com.galrifen.player.ui.activities.AppStart;
import com.galrifen.player.ui.activities.MainActivity;
import com.galrifen.player.ui.activities.ShadowHiddenApiBypass;
import com.galrifen.player.ui.activities.ShadowNamedNetworkInfo;
import com.galrifen.player.ui.activities.ShadowPrimaryStorage;
import com.veltetor.videoplaymd.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Me → VIP icon opens the subscription page; with no Play store the user is unpaid and the purchase is refused. */
@RunWith(RobolectricTestRunner.class)
@Config(application = QuantumApplication.class, shadows = {ShadowHiddenApiBypass.class, ShadowNamedNetworkInfo.class, ShadowPrimaryStorage.class})
public class SubscriptionJobTest {

  @Test
  public void unpaidUserIsRefusedThePurchase() {
    MainActivity main = AppStart.home();
    main.findViewById(R.id.ti).performClick(); // the Me tab
    AppStart.idle();
    main.findViewById(R.id.r4).performClick(); // the VIP icon
    AppStart.idle();
    SubscriptionFragment page = (SubscriptionFragment) AppStart.current(main);
    assertEquals("$9.99", ((TextView) page.requireView().findViewById(R.id.aah)).getText().toString());

    page.requireView().findViewById(R.id.abc).performClick(); // buy the preselected yearly plan
    AppStart.idle();
    assertEquals("Purchase failed", ShadowToast.getTextOfLatestToast());
    assertFalse(BillingManager.INSTANCE.hasPaidAccess());
    assertFalse(BillingManager.INSTANCE.hasSubscription());
  }
}
