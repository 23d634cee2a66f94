/*
 * Timer task that posts work to the view's thread rather than touching the view from the timer
 * thread. The posted work calls the view's action listener with 2. The listener is read when the
 * posted work runs, so if it is null by then nothing happens.
 */
package com.galrifen.pl.ui.ui.widget;

import java.util.TimerTask;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class LongPressTimerTask extends TimerTask {

    public final LongPressView view;

    public LongPressTimerTask(LongPressView view) {
        this.view = view;
    }

    @Override
    public void run() {
        view.post(new Runnable() {
            @Override
            public final void run() {
                Function1<Integer, Unit> onActionListener = view.getOnActionListener();
                if (onActionListener != null) {
                    onActionListener.invoke(2);
                }
            }
        });
    }
}
