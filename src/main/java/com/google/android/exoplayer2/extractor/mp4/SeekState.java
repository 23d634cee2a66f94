package com.google.android.exoplayer2.extractor.mp4;

/**
 * Seek state of the app's Mp4Extractor: the seek point it was left at ({@link SeekInfo}) and the spacing
 * of the checkpoints that fillSampleTables records in the sample-table boxes.
 */
public class SeekState {

    /** Samples between two checkpoints. */
    private static final int CHECKPOINT_SAMPLES = 1000;

    /** A checkpoint in the ctts box: its sample, bytes read so far, and the entry state there. */
    public static class CttsCheckpoint {
        public int a;
        public int b;
        public int c;
        public int d;
        public int e;
    }

    /** A checkpoint in the stsc/stco boxes: chunk, sample, bytes read so far and the chunk state there. */
    public static class ChunkCheckpoint {
        public int a;
        public int b;
        public int c;
        public int d;
        public long e;
        public int f;
        public int g;
        public int h;
        public int i;
    }

    public SeekInfo a = new SeekInfo();

    /** Forgets the seek point. */
    public void a() {
        this.a = new SeekInfo();
    }

    /** The sample up to which the chunk checkpoints of a track type reach. */
    public int b(int trackType) {
        return trackType == 2 ? a.b : trackType == 1 ? a.c : 0;
    }

    /** Samples between two ctts checkpoints. */
    public int c() {
        return CHECKPOINT_SAMPLES;
    }

    /** Samples between two chunk checkpoints of a track type. */
    public int d(int trackType) {
        return CHECKPOINT_SAMPLES;
    }

    /** The first sample of the tables parsed from the seek point, for a track type. */
    public int f(int trackType) {
        return trackType == 3 ? a.d : b(trackType);
    }
}
