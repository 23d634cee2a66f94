/*
 * Stateless Runnable, shared through INSTANCE, that posts the string
 * "video_thumbnail_load_success" on the default EventBus so String event subscribers can react.
 */
package com.galrifen.pl.ui.controller.views;

public final class ThumbnailLoadedNotifier
        implements Runnable {

    public static final ThumbnailLoadedNotifier INSTANCE;

    static {
        INSTANCE = new ThumbnailLoadedNotifier();
    }

    @Override
    public final void run() {
        org.greenrobot.eventbus.EventBus.getDefault().post("video_thumbnail_load_success");
    }
}
