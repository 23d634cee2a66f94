package com.google.android.exoplayer2.extractor;

/**
 * The default bodies of the fork's extra Extractor/SeekMap methods (R8's companion class of the
 * interface), which the app's extractors hand on to: none of them does anything by default.
 */
public final class ExtractorDefaults {

    public static void a(Object extractor) {}

    public static int b(Object extractor) {
        return 0;
    }

    public static boolean c(Object extractor) {
        return false;
    }

    public static String d(Object seekMap, long timeUs) {
        return null;
    }

    public static void e(Object extractor, int first, int second) {}

    public static void f(Object extractor) {}
}
