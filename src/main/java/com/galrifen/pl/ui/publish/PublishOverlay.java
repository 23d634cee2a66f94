/*
 * Contract for an overlay around player entities: building its Dialog from a Context with a
 * callback, binding a root view with title, subtitle and icon views, showing it for a
 * PlayerUIEntity, hiding and refreshing it, and taking progress with a duration.
 */
package com.galrifen.pl.ui.publish;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrifen.pl.ui.PlayerUIEntity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public interface PublishOverlay {
    void onDestroy();

    Dialog createOverlayDialog(Context context, Function0<Unit> callback);

    void bindOverlayViews(View root, TextView title, TextView subtitle, ImageView icon);

    void refreshOverlay();

    boolean isOverlayVisible();

    void hideOverlay();

    void showOverlayFor(PlayerUIEntity entity);

    void setOverlayIcon(ImageView iconView);

    boolean isOverlayLocked();

    void setOverlayProgress(int progress, long duration);
}
