// Stands in for Qigsaw (com.iqiyi.android.qigsaw.core, not served): it keeps the app's split downloader for its split-install
// manager (splitinstall.SplitInstallManagerFactory); no split is loaded at start.
package com.iqiyi.android.qigsaw.core;

import android.content.Context;
import android.content.res.Resources;

import com.google.android.play.core.splitcompat.SplitCompat;
import com.iqiyi.android.qigsaw.core.common.SplitLog;
import com.iqiyi.android.qigsaw.core.splitdownload.Downloader;

public final class Qigsaw {
    private Qigsaw() {
    }

    /** The app's split downloader, which the split-install manager downloads through. */
    public static Downloader downloader;

    public static void install(Context context, Downloader downloader, SplitConfiguration configuration) {
        Qigsaw.downloader = downloader;
        SplitLog.i("Qigsaw", "no split installed yet");
        // Qigsaw sets up split loading, which SplitCompat.installActivity relies on: here the installed splits, none.
        SplitCompat.install(context);
    }

    public static void onApplicationCreated() {
    }

    public static void onApplicationGetResources(Resources resources) {
    }
}
