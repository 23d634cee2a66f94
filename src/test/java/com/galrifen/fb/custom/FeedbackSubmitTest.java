package com.galrifen.fb.custom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.galrifen.fb.custom.page.FeedbackFragment;
import com.galrifen.pl.base.utils.AudioPreferences;
import com.galrifen.player.common.QuantumApplication;
import com.galrifen.player.ui.activities.AppStart;
import com.galrifen.player.ui.activities.LocalApi;
import com.galrifen.player.ui.activities.MainActivity;
import com.galrifen.player.ui.activities.ShadowHiddenApiBypass;
import com.galrifen.player.ui.activities.ShadowNamedNetworkInfo;
import com.galrifen.player.ui.activities.ShadowPrimaryStorage;
import com.galrifen.player.ui.fragment.BrowserContainerFragment;
import com.galrifen.player.ui.fragment.PrivacySecurityFragment;
import com.galrifen.player.ui.fragment.Taps;
import com.veltetor.videoplaymd.R;

import java.io.File;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * Feedback, from the running app on the API's local server: Me -> Feedback opens the H5 feedback page on the server the host
 * setting names; Me -> Privacy -> "Forgot password?" -> feedback opens the feedback form, which refuses an empty required field;
 * the description, the contact and the log folder the app writes (zipped, a temp upload) go to the feedback API; when the
 * server refuses the log upload, the feedback goes without it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = QuantumApplication.class, shadows = {ShadowHiddenApiBypass.class, ShadowNamedNetworkInfo.class, ShadowPrimaryStorage.class})
public class FeedbackSubmitTest {
  private static LocalApi api;

  @BeforeClass
  public static void serve() throws Exception {
    api = new LocalApi("{}");
    api.answer("/sapi/media/mw/upload_tmp", "{\"status\":1,\"data\":{\"filename\":\"log.zip\",\"url_put\":\"" + api.url() + "/put/log.zip\"}}")
        .answer("/put/log.zip", "")
        // the API wraps its answer's data as a string
        .answer("/api/feedback/feedback/add_feedback", "{\"status\":1,\"data\":\"{\\\"feedback_id\\\":\\\"F-1\\\"}\"}");
  }

  @Test
  public void webPageThenFormFromForgotPassword() throws Exception {
    // a returning user: the privacy folder is there with a password and a security answer, and all-files access is granted
    new File(Environment.getExternalStorageDirectory(), "PLAYit/p/r/i/v/a/c/y").mkdirs();
    AudioPreferences.putString2("privacy_password", "1234");
    AudioPreferences.putString2("privacy_security_bir", "2000-01");
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.MANAGE_EXTERNAL_STORAGE);
    MainActivity main = AppStart.home();

    // Me -> Feedback: the H5 feedback page opens in the in-app browser, on the server the host setting names
    ((ViewGroup) AppStart.mainFragment(main).requireView().findViewById(R.id.sr)).getChildAt(3).performClick();
    AppStart.idle();
    Taps.text(AppStart.mainFragment(main).requireView(), main.getString(R.string.id));
    assertTrue(String.valueOf(AppStart.current(main)), AppStart.current(main) instanceof BrowserContainerFragment);
    assertEquals(api.url() + "/#fb", AppStart.current(main).requireArguments().getString("url"));
    main.getOnBackPressedDispatcher().onBackPressed();
    AppStart.idle();

    // Me -> Privacy: the lock page's "Forgot password?", then its feedback link
    Taps.text(AppStart.mainFragment(main).requireView(), main.getString(R.string.zb));
    Taps.text(AppStart.current(main).requireView(), main.getString(R.string.a8b));
    assertTrue(String.valueOf(AppStart.current(main)), AppStart.current(main) instanceof PrivacySecurityFragment);
    AppStart.current(main).requireView().findViewById(R.id.a9q).performClick();
    AppStart.idle();
    assertTrue(String.valueOf(AppStart.current(main)), AppStart.current(main) instanceof FeedbackFragment);
    View form = AppStart.current(main).requireView();

    Taps.text(form, main.getString(R.string.fb_submit));
    assertEquals("Please fill in: Describe the problem you face in the Privacy Folder.", ShadowToast.getTextOfLatestToast());
    ((EditText) form.findViewById(R.id.etDes)).setText("I forgot my password");
    ((EditText) form.findViewById(R.id.etContactInfo)).setText("me@example.org");
    Taps.text(form, main.getString(R.string.fb_submit));
    String sent = api.await("POST /api/feedback/feedback/add_feedback");
    assertNotNull(api.requests.toString(), sent);
    assertTrue(sent, sent.contains("key=fb1-13-1") && sent.contains("I forgot my password") && sent.contains("me@example.org"));
    assertTrue(sent, sent.contains("log=") && sent.contains(".zip"));
    assertNotNull(api.await("PUT /put/log.zip"));
    assertEquals("Thanks for your feedback!", ShadowToast.getTextOfLatestToast());

    // the server refuses the log upload: the feedback goes out all the same, without a log
    api.answer("/sapi/media/mw/upload_tmp", "{\"status\":0}");
    ((EditText) form.findViewById(R.id.etDes)).setText("I forgot it again");
    Taps.text(form, main.getString(R.string.fb_submit));
    String again = null;
    for (int i = 0; i < 10 && again == null; i++) {
      AppStart.idle();
      synchronized (api.requests) {
        for (String r : api.requests) if (r.startsWith("POST /api/feedback/feedback/add_feedback") && r.contains("I forgot it again")) again = r;
      }
    }
    assertNotNull(api.requests.toString(), again);
    assertTrue(again, !again.contains("log="));
  }
}
