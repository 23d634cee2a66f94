/*
 * Filename filter with one shared instance. It accepts non-null names starting with "tracker_",
 * case-sensitively, and ignores the directory.
 */
package com.galrifen.dl.bt;

import java.io.File;
import java.io.FilenameFilter;

public final class TrackerFileFilter implements FilenameFilter {

    public static final TrackerFileFilter INSTANCE = new TrackerFileFilter();

    @Override
    public final boolean accept(File dir, String name) {
        return name != null && kotlin.text.StringsKt.startsWith(name, "tracker_", false);
    }
}
