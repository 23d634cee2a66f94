// Stands in for Qigsaw (com.iqiyi.android.qigsaw.core, not served): there is no split server, so it installs nothing.
package com.iqiyi.android.qigsaw.core;

import android.content.Context;
import android.content.res.Resources;

import com.iqiyi.android.qigsaw.core.common.SplitLog;
import com.iqiyi.android.qigsaw.core.splitdownload.Downloader;

public final class Qigsaw {
    private Qigsaw() {
    }

    public static void install(Context context, Downloader downloader, SplitConfiguration configuration) {
        SplitLog.i("Qigsaw", "no split server: nothing to install");
    }

    public static void onApplicationCreated() {
    }

    public static void onApplicationGetResources(Resources resources) {
    }
}
