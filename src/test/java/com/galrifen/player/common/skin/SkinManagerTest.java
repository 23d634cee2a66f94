package com.galrifen.player.common.skin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.TextView;

import com.galrifen.player.common.QuantumApplication;
import com.galrifen.player.helper.SkinFileHelper;
import com.galrifen.player.ui.activities.AppStart;
import com.galrifen.player.ui.activities.MainActivity;
import com.galrifen.player.ui.activities.ShadowHiddenApiBypass;
import com.galrifen.player.ui.activities.ShadowNamedNetworkInfo;
import com.galrifen.player.ui.activities.ShadowPrimaryStorage;
import com.galrifen.player.ui.fragment.SkinFragment;
import com.galrifen.player.ui.fragment.Taps;
import com.galrifen.player.ui.fragment.SkinPreViewFragment;
import com.galrifen.skin.content.res.SkinResources;
import com.galrifen.skin.utils.SkinPreference;
import com.veltetor.videoplaymd.R;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** J24: Me → theme → the user's photo skin → preview → Use: SkinManager applies it and the app takes its colours. */
@RunWith(RobolectricTestRunner.class)
@Config(application = QuantumApplication.class, shadows = {ShadowHiddenApiBypass.class, ShadowNamedNetworkInfo.class, ShadowPrimaryStorage.class})
public class SkinManagerTest {

  @Test
  public void photoSkinRecoloursTheApp() throws Exception {
    MainActivity main = AppStart.home();
    Application app = main.getApplication();
    // The user's photo skin as the custom-skin page saved it: the cropped photo and a red primary colour.
    File photo = SkinFileHelper.INSTANCE.getOriginImageBackgroundFile(app);
    photo.getParentFile().mkdirs();
    try (FileOutputStream out = new FileOutputStream(photo)) {
      Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    File json = SkinFileHelper.INSTANCE.getCustomSkinJsonFile(app);
    Files.write(json.toPath(),
        "{\"type\":0,\"colors\":[{\"name\":\"colorPrimary\",\"color\":\"#FFFF0000\"}]}".getBytes(StandardCharsets.UTF_8));
    assertNotEquals(Color.RED, SkinResources.getColor(main, R.color.colorPrimary));

    main.findViewById(R.id.ti).performClick(); // the Me tab
    AppStart.idle();
    main.findViewById(R.id.tp).performClick(); // the theme entry
    AppStart.idle();
    SkinFragment skins = (SkinFragment) AppStart.current(main);
    Taps.text(skins.requireView(), "Customize Theme");
    SkinPreViewFragment preview = (SkinPreViewFragment) AppStart.current(main);
    preview.requireView().findViewById(R.id.fr).performClick(); // Use
    for (int i = 0; i < 100 && !"custom_skin".equals(SkinPreference.getInstance().getSkinName()); i++) {
      AppStart.idle();
    }

    assertEquals("custom_skin", SkinPreference.getInstance().getSkinName());
    assertEquals(Color.RED, SkinResources.getColor(main, R.color.colorPrimary));
    assertEquals(main.getString(R.string.y9), ((TextView) preview.requireView().findViewById(R.id.abx)).getText().toString());
  }
}
