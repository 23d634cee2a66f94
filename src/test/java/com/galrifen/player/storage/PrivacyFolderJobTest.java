package com.galrifen.player.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.galrifen.player.common.QuantumApplication;
import com.galrifen.player.ui.activities.AppStart;
import com.galrifen.player.ui.activities.MainActivity;
import com.galrifen.player.ui.activities.ShadowHiddenApiBypass;
import com.galrifen.player.ui.activities.ShadowNamedNetworkInfo;
import com.galrifen.player.ui.activities.ShadowPrimaryStorage;
import com.galrifen.player.ui.fragment.MainFragment;
import com.galrifen.player.ui.fragment.PrivacyFragment;
import com.galrifen.player.ui.fragment.Taps;
import com.veltetor.videoplaymd.R;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

/** J20: Me → Privacy; the more menu sets a 4-digit password; back home and in again, a wrong password is refused, the right one opens the folder. */
@RunWith(RobolectricTestRunner.class)
@Config(application = QuantumApplication.class, shadows = {ShadowHiddenApiBypass.class, ShadowNamedNetworkInfo.class, ShadowPrimaryStorage.class})
public class PrivacyFolderJobTest {

  private static void type(View keypad, String digits) {
    for (char c : digits.toCharArray()) Taps.text(keypad, String.valueOf(c));
  }

  private static PrivacyFragment openPrivacy(MainActivity main) {
    main.findViewById(R.id.ti).performClick(); // the Me tab
    AppStart.idle();
    Taps.text(AppStart.current(main).requireView(), "Privacy");
    return (PrivacyFragment) AppStart.current(main);
  }

  private static void backHome(MainActivity main) {
    main.getOnBackPressedDispatcher().onBackPressed();
    AppStart.idle();
    assertTrue(String.valueOf(AppStart.current(main)), AppStart.current(main) instanceof MainFragment);
  }

  @Test
  public void setsAPasswordAndAsksForItOnReturn() {
    // the private folder the host's FileObserver watches (a device's observer fails silently when it is missing)
    new File(Environment.getExternalStorageDirectory(), "PLAYit/p/r/i/v/a/c").mkdirs();
    MainActivity main = AppStart.home();
    PrivacyFragment page = openPrivacy(main);
    page.requireView().findViewById(R.id.qs).performClick(); // the more menu
    AppStart.idle();
    Taps.text(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "Set password");
    View create = AppStart.current(main).requireView();
    type(create, "1234");
    type(create, "1234"); // once more to confirm
    assertTrue(AppStart.current(main) instanceof PrivacyFragment);
    backHome(main);

    page = openPrivacy(main);
    assertTrue(page.getPasswordFragment().isAdded());
    View overlay = page.getPasswordFragment().requireView();
    type(overlay, "9999");
    assertEquals("Wrong password, try again", ((TextView) overlay.findViewById(R.id.abl)).getText().toString());
    assertTrue(page.getPasswordFragment().isAdded());
    type(overlay, "1234");
    assertFalse(page.getPasswordFragment().isAdded());
    backHome(main);
  }
}
