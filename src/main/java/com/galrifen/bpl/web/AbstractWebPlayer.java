/*
 * Base for players that render through a WebCore view. The constructor rejects a null core,
 * records its core type and installs a FullScreenListenerImpl bound to this player, so subclasses
 * can rely on webView being set once construction finishes.
 */
package com.galrifen.bpl.web;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;

import com.galrifen.bpl.BasePlayer;
import com.galrifen.bpl.Player;
import com.galrifen.bpl.web.system.SystemWebView;

public abstract class AbstractWebPlayer extends BasePlayer {
    public WebCore webView;

    public int webCoreType;

    public Player.OnFullScreenListener fullScreenListener;
    public int fullScreenMode;

    public AbstractWebPlayer(Context context, WebCore webView) {
        super(context);

        if (webView == null) {
            throw new IllegalArgumentException("webView can not be null");
        }

        this.webView = webView;

        this.webCoreType = webView.getWebCoreType();

        this.webView.setFullScreenListener(new FullScreenListenerImpl());
    }

    @Override
    public boolean isAvailable() {
        return webView != null;
    }

    public View getWebView() {
        if (webView != null) {
            return webView.getView();
        }
        return null;
    }

    @Override
    public void resetPlayer() {
        if (webView != null) {
            // The cast requires the core to be a SystemWebView; resumeTimers restarts the timers
            // shared by every WebView in the process, and any exception it throws is only printed.
            WebView view = (SystemWebView) webView;
            try {
                view.resumeTimers();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    public class FullScreenListenerImpl implements WebCore.FullScreenListener {
        /**
         * Gives the listener a handle on the owning player instance.
         */
        public final AbstractWebPlayer outer = AbstractWebPlayer.this;


    }

}
