package com.galrifen.player.common.skin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Color;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import com.galrifen.bs.AppGlobals;
import com.galrifen.player.base.BaseActivity;
import com.galrifen.player.helper.SkinFileHelper;
import com.galrifen.player.ui.widget.SkinColorPrimaryProgressBar;
import com.galrifen.skin.SkinCompatManager;
import com.galrifen.skin.app.SkinAppManager;
import com.galrifen.skin.utils.SkinPreference;
import com.google.android.play.core.splitcompat.SplitCompat;
import com.veltetor.videoplaymd.R;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** Switching to the custom skin through SkinManager re-tints the skinned views of an open BaseActivity. */
@RunWith(RobolectricTestRunner.class)
public class SkinManagerTest {

  public static class SkinnedActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
      setTheme(R.style.AppTheme);
      super.onCreate(savedInstanceState);
    }

    @Override
    public int getLayoutId() {
      return R.layout.n9;
    }

    @Override
    public ViewGroup getToolbarContainer() {
      return null;
    }

    @Override
    public void initView() {}
  }

  @Test
  public void customSkinRecoloursTheActivity() throws Exception {
    // What the app's start (SkinTask) sets up before an activity opens.
    Application app = RuntimeEnvironment.getApplication();
    AppGlobals.context = app;
    SplitCompat.install(app);
    SkinCompatManager.instance = new SkinCompatManager(app);
    SkinPreference.init(app);
    SkinAppManager.instance = new SkinAppManager(app);
    SkinCompatManager.instance.strategyMap.put(3000, new SkinResourceProvider());
    SkinCompatManager.instance.inflaters.add(new SkinWidgetInflater());
    // The user's custom skin: a red primary colour.
    File json = SkinFileHelper.INSTANCE.getCustomSkinJsonFile(app);
    Files.write(json.toPath(),
        "{\"type\":0,\"colors\":[{\"name\":\"colorPrimary\",\"color\":\"#FFFF0000\"}]}".getBytes(StandardCharsets.UTF_8));

    SkinnedActivity activity = Robolectric.buildActivity(SkinnedActivity.class).setup().get();
    ProgressBar bar = activity.findViewById(R.id.aop);
    assertTrue(bar instanceof SkinColorPrimaryProgressBar);
    assertNotEquals(Color.RED, bar.getIndeterminateTintList().getDefaultColor());

    String[] failure = {null};
    SkinManager.Companion.getInstance().addListener(new SkinManager.SkinLoaderAdapter() {
      @Override
      public void onSuccess() {}

      @Override
      public void onFailed(String errMsg) {
        failure[0] = errMsg;
      }
    });
    SkinManager.Companion.getInstance().changeSkin("custom_skin", 3000, "skin_preview");
    for (int i = 0; i < 1000 && failure[0] == null
        && !"custom_skin".equals(SkinPreference.getInstance().getSkinName()); i++) {
      Thread.sleep(20);
      ShadowLooper.idleMainLooper();
    }

    assertNull(failure[0]);
    assertEquals("custom_skin", SkinPreference.getInstance().getSkinName());
    assertEquals(Color.RED, bar.getIndeterminateTintList().getDefaultColor());
  }
}
