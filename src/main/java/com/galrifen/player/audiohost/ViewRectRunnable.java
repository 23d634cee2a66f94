/*
 * Runnable that makes the holder's current download-view parent visible if there is one, then
 * measures the holder's download progress view in screen coordinates and passes the resulting Rect
 * to the callback.
 */
package com.galrifen.player.audiohost;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import kotlin.jvm.functions.Function1;

public final class ViewRectRunnable implements Runnable {

    public final DownloadWhilePlayImpl holder;
    public final Function1 callback;

    public ViewRectRunnable(DownloadWhilePlayImpl holder, Function1 callback) {
        this.holder = holder;
        this.callback = callback;
    }

    @Override
    public final void run() {
        ViewGroup curDownloadViewParent = this.holder.getCurDownloadViewParent();
        if (curDownloadViewParent != null) {
            curDownloadViewParent.setVisibility(View.VISIBLE);
        }
        Rect rect = new Rect();
        int[] location = new int[2];
        this.holder.getDownloadProgressView().getLocationOnScreen(location);
        // Right and bottom come from the screen position plus the view's size; for example,
        // location (40, 300) with a 200x60 view gives Rect(40, 300, 240, 360).
        rect.set(location[0], location[1], location[0] + this.holder.getDownloadProgressView().getWidth(), location[1] + this.holder.getDownloadProgressView().getHeight());
        this.callback.invoke(rect);
    }
}
