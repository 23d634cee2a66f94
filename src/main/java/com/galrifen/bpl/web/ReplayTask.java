/*
 * Runnable that replays the enclosing player's stored video id and extra parameters through
 * executePlay, doing nothing once the player's web view has been released.
 */
package com.galrifen.bpl.web;

public class ReplayTask implements Runnable {
    public final WebViewVideoPlayer.JsErrorHandler handler;

    public ReplayTask(WebViewVideoPlayer.JsErrorHandler handler) {
        this.handler = handler;
    }

    @Override
    public void run() {
        if (handler.outer.webView != null) {
            WebViewVideoPlayer videoPlayer = handler.outer;
            videoPlayer.executePlay(videoPlayer.videoUrl, videoPlayer.extraParams);
        }
    }
}
