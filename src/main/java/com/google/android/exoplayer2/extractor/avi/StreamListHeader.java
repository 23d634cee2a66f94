/*
 * Plain mutable holder of two int fields and one String.
 */
package com.google.android.exoplayer2.extractor.avi;

public class StreamListHeader {

    public int b;
    public int c;
    public String a;

    public StreamListHeader() {
    }
}
