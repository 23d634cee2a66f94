package com.galrifen.player.ui.activities;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.net.Uri;

import com.galrifen.player.common.QuantumApplication;
import com.veltetor.videoplaymd.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A page deep link sent to the running app opens that page over the home screen. */
@RunWith(RobolectricTestRunner.class)
@Config(application = QuantumApplication.class, shadows = {ShadowHiddenApiBypass.class, ShadowNamedNetworkInfo.class, ShadowPrimaryStorage.class})
public class DeepLinkPageTest {

  @Test
  public void pageLinkOpensItsDestination() {
    MainActivity main = AppStart.home();
    Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("playit://playerv2/page?url=action_storage"));
    assertEquals(MainActivity.class.getName(), AppStart.routedTo(link));

    AppStart.deliver(link);

    assertEquals(main.getNavController().getGraph().getAction(R.id.action_storage).getDestinationId(),
        main.getNavController().getCurrentDestination().getId());
  }
}
