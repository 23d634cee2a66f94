/*
 * Kotlin callback that receives the outcome of an ffmpeg download and either rebuilds the player
 * or backs out of it.
 */
package com.galrifen.pl.ui.mvp;

import com.galrifen.pl.ui.controller.views.PlayerControlView;

import kotlin.jvm.functions.Function1;

public final class FfmpegDownloadResultHandler implements Function1 {
    public final PlayerPresenter presenter;

    @Override
    public final Object invoke(final Object value) {
        PlayerPresenter p = presenter;
        // Casting and then unboxing means the value must be a non-null Boolean; null throws
        // NullPointerException.
        boolean success = (Boolean) value;
        if(success) {
            // The old player is destroyed first, and only then is it prepared again from the
            // presenter's current context, view and video info.
            p.performDestroy("download_ffmpeg_success");
            p.preparePlayerInfo(p.getContext(), p.getPlayerView(), p.getVideoInfo());
        } else {
            // On failure an initialised player triggers requestBack(false); otherwise only the
            // controller view is shown, which assumes it is a PlayerControlView.
            if(p.isPlayerInited()) p.requestBack(false);
            else {
                PlayerViewRef view = p.getControllerViews();
                if (view != null) {
                    ((PlayerControlView) view).show();
                }
            }

            // success is always false in this branch, so the flag is cleared.
            p.setPlayerInited(success);
        }

        return null;
    }

    /**
     * Set once from the constructor argument and used in invoke without a null check.
     */
    public FfmpegDownloadResultHandler(PlayerPresenter pp) {
        presenter = pp;
    }
}
