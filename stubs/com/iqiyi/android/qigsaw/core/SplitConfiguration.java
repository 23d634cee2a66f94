// Stands in for Qigsaw (com.iqiyi.android.qigsaw.core, not served).
package com.iqiyi.android.qigsaw.core;

public final class SplitConfiguration {
    public final int a;
    public final boolean c;

    public SplitConfiguration(Builder builder) {
        a = builder.a;
        c = builder.c;
    }

    public static final class Builder {
        public int a;
        public boolean c;
    }
}
