package com.galrifen.bwsr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.view.View;

import com.galrifen.androidtagview.TagContainerLayout;
import com.galrifen.androidtagview.TagView;
import com.galrifen.bwsr.pojo.UrlInfo;
import com.lib.jscript.JsConfig;
import com.lib.jscript.ReportState;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules the browser's analysis and search page rest on. */
@RunWith(RobolectricTestRunner.class)
public class BrowserRulesTest {

  @Test
  public void eachAnalyzeReportGoesOutOncePerRun() {
    JsConfig run = new ReportState();
    // a new background run starts by asking isReady, which resets every flag
    assertFalse(run.isReady());
    assertFalse(run.isCheckReportDisabled());
    assertTrue(run.isCheckReportDisabled());
    assertFalse(run.isRequestReportDisabled());
    assertFalse(run.skipEndSupportReport());
    assertTrue(run.skipEndSupportReport());
    assertFalse(run.isCancelled());
    assertTrue(run.isCancelled());
    Map<String, String> params = Collections.singletonMap("from", "deeplink");
    run.setParams(params);
    assertEquals(params, run.reportParams());
    assertEquals(params, run.getParams());
    assertFalse(run.isReady());
    assertFalse(run.isCheckReportDisabled());
  }

  @Test
  public void urlHostIsNullWhenTheUrlHasNone() {
    assertEquals("127.0.0.1", new UrlInfo("http://127.0.0.1:8000/v.html").getHost());
    assertEquals(null, new UrlInfo("about:blank").getHost());
  }

  @Test
  public void hotTagsAreLaidOutAndClickedByPosition() {
    TagContainerLayout layout = new TagContainerLayout(RuntimeEnvironment.getApplication(), null);
    layout.z = Arrays.asList("news", "music", "sport");
    List<int[]> colors = new ArrayList<>();
    for (int i = 0; i < 3; i++) colors.add(new int[]{Color.WHITE, Color.TRANSPARENT, Color.RED, Color.GRAY});
    layout.b = colors;
    layout.b();
    assertEquals(3, layout.getChildCount());
    final String[] clicked = new String[1];
    final int[] at = {-1};
    layout.setOnTagClickListener((position, text) -> { clicked[0] = text; at[0] = position; });
    layout.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
    layout.layout(0, 0, 1080, layout.getMeasuredHeight());
    TagView second = (TagView) layout.getChildAt(1);
    assertTrue(second.getLeft() > layout.getChildAt(0).getRight());
    second.performClick();
    assertEquals("music", clicked[0]);
    assertEquals(1, at[0]);
  }
}
