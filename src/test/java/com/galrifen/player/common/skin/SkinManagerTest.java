package com.galrifen.player.common.skin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galrifen.pl.base.utils.AudioPreferences;
import com.galrifen.player.common.QuantumApplication;
import com.galrifen.player.helper.SkinFileHelper;
import com.galrifen.player.ui.activities.AppStart;
import com.galrifen.player.ui.activities.MainActivity;
import com.galrifen.player.ui.activities.ShadowHiddenApiBypass;
import com.galrifen.player.ui.activities.ShadowNamedNetworkInfo;
import com.galrifen.player.ui.activities.ShadowPrimaryStorage;
import com.galrifen.player.ui.fragment.CustomSkinFragment;
import com.galrifen.player.ui.fragment.SkinFragment;
import com.galrifen.player.ui.fragment.SkinPreViewFragment;
import com.galrifen.player.ui.fragment.Taps;
import com.galrifen.player.video.VideoJobs;
import com.galrifen.skin.content.res.SkinResources;
import com.galrifen.skin.utils.SkinPreference;
import com.veltetor.videoplaymd.R;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Me → theme → Light Colour → Use recolours the home tabs from the bundled zip; the photo skin's editor → a colour → Confirm applies it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = QuantumApplication.class, shadows = {ShadowHiddenApiBypass.class, ShadowNamedNetworkInfo.class, ShadowPrimaryStorage.class})
public class SkinManagerTest {

  @Test
  public void bundledAndPhotoSkinsRecolourTheApp() throws Exception {
    MainActivity main = AppStart.home();
    int before = meTabColour(main);
    main.findViewById(R.id.ti).performClick(); // the Me tab
    AppStart.idle();
    main.findViewById(R.id.tp).performClick(); // the theme entry
    AppStart.idle();
    Taps.text(((SkinFragment) AppStart.current(main)).requireView(), "Light Colour");
    SkinPreViewFragment preview = (SkinPreViewFragment) AppStart.current(main);
    // the preview loads its themes on a worker thread: the user taps Use once Light Colour shows
    VideoJobs.await("Light Colour previewed", () -> VideoJobs.shown(preview.requireView(), "Light Colour") != null);
    preview.requireView().findViewById(R.id.fr).performClick(); // Use
    waitForSkin("white_light");
    main.getNavController().navigateUp();
    main.getNavController().navigateUp();
    AppStart.idle();
    assertNotEquals(before, meTabColour(main));
    assertEquals(0xFF00897B, meTabColour(main)); // colorPrimary of assets/white_light.zip

    // The user's photo from an earlier pick: the theme page opens its editor.
    File photo = SkinFileHelper.INSTANCE.getOriginImageBackgroundFile(main);
    try (FileOutputStream out = new FileOutputStream(photo)) {
      Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    main.findViewById(R.id.tp).performClick();
    AppStart.idle();
    Taps.text(((SkinFragment) AppStart.current(main)).requireView(), "Customize Theme");
    ((SkinPreViewFragment) AppStart.current(main)).requireView().findViewById(R.id.iq).performClick(); // edit
    AppStart.idle();
    View editor = ((CustomSkinFragment) AppStart.current(main)).requireView();
    RecyclerView colours = editor.findViewById(R.id.colorRecyclerView);
    editor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2200, View.MeasureSpec.EXACTLY));
    editor.layout(0, 0, 1080, 2200);
    colours.getChildAt(1).performClick();
    Taps.text(editor, main.getString(R.string.confirm));
    waitForSkin("custom_skin");

    int chosen = AudioPreferences.getInt2("KEY_CUSTOM_SKIN_COLOR", -1);
    assertNotEquals(-1, chosen);
    assertEquals(chosen, SkinResources.getColor(main, R.color.colorPrimary));
  }

  private static int meTabColour(MainActivity main) {
    return ((TextView) main.findViewById(R.id.a_j)).getTextColors().getColorForState(new int[] {android.R.attr.state_selected}, 0);
  }

  private static void waitForSkin(String name) {
    for (int i = 0; i < 100 && !name.equals(SkinPreference.getInstance().getSkinName()); i++) {
      AppStart.idle();
    }
    assertEquals(name, SkinPreference.getInstance().getSkinName());
  }
}
