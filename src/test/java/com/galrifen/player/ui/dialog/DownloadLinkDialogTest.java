package com.galrifen.player.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import androidx.fragment.app.FragmentActivity;
import android.app.Application;
import com.galrifen.bs.AppGlobals;
import com.galrifen.skin.SkinCompatManager;
import com.galrifen.skin.app.SkinAppManager;
import com.galrifen.skin.utils.SkinPreference;
import com.veltetor.videoplaymd.R;
import java.util.ArrayList;
import java.util.List;
import kotlin.Unit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The download manager's link box hands on only http(s) and magnet links, trimmed. */
@RunWith(RobolectricTestRunner.class)
public class DownloadLinkDialogTest {

  @Test
  public void onlyHttpOrMagnetLinksStartADownload() {
    // What the app's start (SkinTask) sets up before any dialog is shown.
    Application app = RuntimeEnvironment.getApplication();
    AppGlobals.context = app;
    SkinCompatManager.instance = new SkinCompatManager(app);
    SkinPreference.init(app);
    SkinAppManager.instance = new SkinAppManager(app);
    FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    List<String> started = new ArrayList<>();
    DownloadLinkDialog dialog = new DownloadLinkDialog(activity);
    dialog.setOnDownListner(link -> {
      started.add(link);
      return Unit.INSTANCE;
    });
    dialog.show();
    EditText input = dialog.findViewById(R.id.download_link_input);

    input.setText("ftp://127.0.0.1/a.mp4");
    dialog.findViewById(R.id.download_link_download).performClick();
    ShadowLooper.idleMainLooper();
    assertTrue(started.isEmpty());
    assertTrue(dialog.isShowing());
    assertEquals(activity.getString(R.string.ul), ShadowToast.getTextOfLatestToast());

    input.setText("  http://127.0.0.1:8000/a.mp4 ");
    dialog.findViewById(R.id.download_link_download).performClick();
    assertEquals(List.of("http://127.0.0.1:8000/a.mp4"), started);
    assertFalse(dialog.isShowing());
  }
}
