/*
 * Filename filter with one shared instance. It accepts non-null names starting with "dhtNode_",
 * case-sensitively, and ignores the directory.
 */
package com.galrifen.dl.bt;

import java.io.File;
import java.io.FilenameFilter;

public final class DhtNodeFileFilter implements FilenameFilter {

    public static final DhtNodeFileFilter INSTANCE = new DhtNodeFileFilter();

    @Override
    public final boolean accept(File dir, String name) {
        return name != null && kotlin.text.StringsKt.startsWith(name, "dhtNode_", false);
    }
}
