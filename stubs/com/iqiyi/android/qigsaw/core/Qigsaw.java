// Stands in for Qigsaw (com.iqiyi.android.qigsaw.core, not served): there is no split server, so it installs nothing.
package com.iqiyi.android.qigsaw.core;

import android.content.Context;
import android.content.res.Resources;

import com.google.android.play.core.splitcompat.SplitCompat;
import com.iqiyi.android.qigsaw.core.common.SplitLog;
import com.iqiyi.android.qigsaw.core.splitdownload.Downloader;

public final class Qigsaw {
    private Qigsaw() {
    }

    public static void install(Context context, Downloader downloader, SplitConfiguration configuration) {
        SplitLog.i("Qigsaw", "no split server: nothing to install");
        // Qigsaw sets up split loading, which SplitCompat.installActivity relies on: here the installed splits, none.
        SplitCompat.install(context);
    }

    public static void onApplicationCreated() {
    }

    public static void onApplicationGetResources(Resources resources) {
    }
}
