package com.galrifen.player.music;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lib.mvvm.recyclerviewbinding.RecyclerViewAdapterWrapper;
import com.veltetor.videoplaymd.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.robolectric.util.ReflectionHelpers;
import java.util.function.BooleanSupplier;

/** What the music tests do on screen: wait while the app's work runs, tap a list's row by what it shows. */
public final class MusicScreens {

  private MusicScreens() {}

  /** Runs the main looper (and its delayed tasks) until [done] holds, for at most 20 s. */
  public static void await(String what, BooleanSupplier done) {
    long end = System.currentTimeMillis() + 20_000;
    while (!done.getAsBoolean()) {
      assertTrue("timed out: " + what, System.currentTimeMillis() < end);
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
      try {
        Thread.sleep(5);
      } catch (InterruptedException e) {
        throw new AssertionError(e);
      }
    }
  }

  /** The rows a page's list (R.id.zu) holds; none while the page has no view or list yet. */
  public static List<?> rows(Fragment page) {
    RecyclerView list = page.getView() == null ? null : page.getView().findViewById(R.id.zu);
    RecyclerView.Adapter<?> adapter = list == null ? null : list.getAdapter();
    if (adapter instanceof RecyclerViewAdapterWrapper) {
      adapter = ReflectionHelpers.getField(adapter, "mWrappedAdapter");
    }
    if (adapter == null) {
      return Collections.emptyList();
    }
    return adapter instanceof BaseQuickAdapter ? ((BaseQuickAdapter<?, ?>) adapter).getData() : Collections.nCopies(adapter.getItemCount(), adapter);
  }

  /** Lays out a list and taps the row that shows [text] (or the view [childId] in that row; 0 for the row). */
  public static void tapRow(RecyclerView list, String text, int childId) {
    View row = row(list, text);
    (childId == 0 ? row : row.findViewById(childId)).performClick();
  }

  /** Lays out a list and long-presses the row that shows [text]. */
  public static void longPressRow(RecyclerView list, String text) {
    row(list, text).performLongClick();
  }

  private static View row(RecyclerView list, String text) {
    layOut(list);
    for (int i = 0; i < list.getChildCount(); i++) {
      if (hasText(list.getChildAt(i), text)) {
        return list.getChildAt(i);
      }
    }
    throw new AssertionError("no row shows " + text);
  }

  private static void layOut(RecyclerView list) {
    list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
    list.layout(0, 0, 1080, 4000);
  }

  /** Lays out a list and gives every text its rows show. */
  public static List<String> shown(RecyclerView list) {
    layOut(list);
    List<String> out = new ArrayList<>();
    texts(list, out);
    return out;
  }

  private static void texts(View view, List<String> out) {
    if (view instanceof TextView) {
      out.add(((TextView) view).getText().toString());
    }
    for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
      texts(((ViewGroup) view).getChildAt(i), out);
    }
  }

  private static boolean hasText(View view, String text) {
    List<String> out = new ArrayList<>();
    texts(view, out);
    return out.contains(text);
  }
}
