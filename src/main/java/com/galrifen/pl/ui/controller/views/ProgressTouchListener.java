/*
 * Decides at the start of each touch on the progress control whether the touch may go through,
 * based on the presenter's status. A status of 1 allows it. A status of 0 blocks it and shows a
 * toast. Any other status blocks it with no message.
 */
package com.galrifen.pl.ui.controller.views;

import android.view.MotionEvent;
import android.view.View;

import com.veltetor.videoplaymd.R;
import com.galrifen.pl.base.utils.ToastUtils;

public class ProgressTouchListener implements View.OnTouchListener {

    public final PlayerControlView controlView;
    public boolean allowTouch;

    public ProgressTouchListener(final PlayerControlView controlView) {
        super();
        this.controlView = controlView;
        allowTouch = true;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Only ACTION_DOWN updates allowTouch, so the moves and the release of the same gesture
        // reuse the decision made when the finger went down.
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            allowTouch = controlView.presenter.getStatus() == 1;
            if (controlView.presenter.getStatus() == 0) {
                ToastUtils.showResToast(R.string.t9);
            }
        }
        // consume the touch when seeking is not allowed
        return !allowTouch;
    }
}
