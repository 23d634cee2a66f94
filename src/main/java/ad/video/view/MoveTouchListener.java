/*
 * Shared stateless touch listener that returns true, consuming the event, only for ACTION_MOVE;
 * other actions reach the view.
 */
package ad.video.view;

import android.view.MotionEvent;
import android.view.View;

public final class MoveTouchListener implements View.OnTouchListener {
   public static final MoveTouchListener instance = new MoveTouchListener();

   @Override
   public final boolean onTouch(View view, MotionEvent event) {
      int defaultValue = RewardAdView.DEFAULT_VALUE;
      return event.getAction() == MotionEvent.ACTION_MOVE;
   }
}
