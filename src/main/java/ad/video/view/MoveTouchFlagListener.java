/*
 * Stateless shared touch listener that consumes ACTION_MOVE events by returning true and lets
 * every other action through to the view.
 */
package ad.video.view;

import android.view.MotionEvent;
import android.view.View;

public final class MoveTouchFlagListener implements View.OnTouchListener {
	public static final MoveTouchFlagListener instance = new MoveTouchFlagListener();

	@Override
	public final boolean onTouch(View view, MotionEvent event) {
		int defaultFlag = InterstitialAdView.DEFAULT_FLAG;
		boolean touchBodily;
		if (event.getAction() == MotionEvent.ACTION_MOVE) {
			touchBodily = true;
		} else {
			touchBodily = false;
		}
		return touchBodily;
	}
}
