/*
 * Holds the InteractiveWebActivity that created it, as the DownloadListener that activity
 * registers with WebViewCache.
 */
package com.torrono.sdk.ui.activity;

import app.ad.core.download.listener.DownloadListener;

public final class InteractiveWebListener implements DownloadListener {
    public final InteractiveWebActivity activity;

    public InteractiveWebListener(InteractiveWebActivity activity) {
        this.activity = activity;
    }
}
