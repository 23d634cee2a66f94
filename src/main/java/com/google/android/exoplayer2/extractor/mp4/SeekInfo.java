package com.google.android.exoplayer2.extractor.mp4;

import java.util.ArrayList;

/**
 * The seek point an mp4 was left at, kept between openings (as JSON, see the qrcode facade's i0/k0):
 * the video sample there and the matching samples of the chosen audio and subtitle tracks, plus the
 * sample-table checkpoints up to it.
 */
public class SeekInfo {
    /** Time of the seek point, in microseconds (0: none). */
    public long a;
    /** Index of the video, audio and subtitle sample at the seek point. */
    public int b;
    public int c;
    public int d;
    /** Count of video samples that the ctts checkpoints cover. */
    public int e;
    public int f;
    /** Duration of the movie, in seconds. */
    public long g;
    /** Offset and size of the video sample at the seek point. */
    public long j;
    public int k;
    /** Offset and size of the audio sample at the seek point. */
    public long l;
    public int m;
    /** 1 when the video chunk checkpoints are wanted. */
    public int n;
    /** Id of the chosen audio track and subtitle track. */
    public int p;
    public int q;
    /** Checkpoints in the video ctts box, the audio and the video stsc/stco boxes. */
    public ArrayList<SeekState.CttsCheckpoint> r;
    public ArrayList<SeekState.ChunkCheckpoint> s;
    public ArrayList<SeekState.ChunkCheckpoint> t;
}
