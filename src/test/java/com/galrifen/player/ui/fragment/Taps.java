package com.galrifen.player.ui.fragment;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.galrifen.player.ui.activities.AppStart;

/** A finger on the screen: taps the row or button that shows a text (the nearest clickable view around it; a radio button or check box itself). */
public final class Taps {

  private Taps() {}

  public static void text(View root, String text) {
    root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2200, View.MeasureSpec.EXACTLY));
    root.layout(0, 0, 1080, 2200);
    // a text that answers a tap before one that doesn't (a dialog's title may read as its button does)
    View v = find(root, text, true);
    if (v == null) v = find(root, text, false);
    if (v == null) throw new AssertionError("no view shows " + text);
    target(v).performClick();
    AppStart.idle();
  }

  private static View target(View v) {
    while (!v.hasOnClickListeners() && !(v instanceof CompoundButton) && v.getParent() instanceof View) v = (View) v.getParent();
    return v;
  }

  private static View find(View v, String text, boolean tappable) {
    if (v.getVisibility() != View.VISIBLE) return null;
    if (v instanceof TextView && text.contentEquals(((TextView) v).getText())
        && (!tappable || target(v).hasOnClickListeners() || target(v) instanceof CompoundButton)) return v;
    if (v instanceof ViewGroup) {
      ViewGroup g = (ViewGroup) v;
      for (int i = 0; i < g.getChildCount(); i++) {
        View f = find(g.getChildAt(i), text, tappable);
        if (f != null) return f;
      }
    }
    return null;
  }
}
