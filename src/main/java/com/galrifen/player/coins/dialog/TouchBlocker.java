package com.galrifen.player.coins.dialog;

import android.view.MotionEvent;
import android.view.View;

/** Consumes every touch event so nothing underneath receives it. */
public final class TouchBlocker implements View.OnTouchListener {
   /**
    * Holds no state, so one shared instance can be attached to any number of views.
    */
   public static final TouchBlocker INSTANCE = new TouchBlocker();

   @Override
   public final boolean onTouch(View view, MotionEvent event) {
      return true;
   }
}
