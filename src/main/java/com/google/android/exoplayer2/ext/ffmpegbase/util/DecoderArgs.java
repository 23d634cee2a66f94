/*
 * Holds an array of string arguments plus two independent boolean markers; the constructor sets
 * only the arguments.
 */
package com.google.android.exoplayer2.ext.ffmpegbase.util;

public final class DecoderArgs {
    public String[] values;
    public boolean primary;
    public boolean secondary;

    /**
     * Stores the varargs array as given; both markers start false.
     */
    public DecoderArgs(String... values) {
        this.values = values;
    }
}
