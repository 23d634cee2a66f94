// Stands in for the static field U of the ExoPlayer fork's DefaultAudioSink (the first audio session id the
// app's players recorded, 0 for none), which no served ExoPlayer has.
package com.google.android.exoplayer2.audio;

public final class ForkAudioSink {
    public static int U;
}
