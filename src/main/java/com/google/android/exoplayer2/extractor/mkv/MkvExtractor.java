package com.google.android.exoplayer2.extractor.mkv;

import android.util.SparseArray;

import com.google.android.exoplayer2.ParserException;
import com.google.android.exoplayer2.util.LongArray;
import com.galrifen.bpl.common.IndexMetadata;

/**
 * The parts of the fork's MatroskaExtractor that MkvParser drives: its tracks and the cue index
 * (times and cluster positions) that the parsed Cues, or FFmpeg's index, give.
 */
public final class MkvExtractor {

    /** Element ids of the Cues. */
    private static final int ID_CUES = 0x1C53BB6B;
    private static final int ID_CUE_POINT = 0xBB;
    private static final int ID_CUE_TRACK_POSITIONS = 0xB7;
    private static final int ID_CUE_TIME = 0xB3;
    private static final int ID_CUE_TRACK = 0xF7;
    private static final int ID_CUE_CLUSTER_POSITION = 0xF1;
    private static final int ID_CUE_RELATIVE_POSITION = 0xF0;
    private static final int ID_CUE_DURATION = 0xB2;
    private static final int ID_DOC_TYPE = 0x4282;
    /** The id MkvParser's ParseTimeTask reports the index load time under. */
    private static final int ID_LOAD_COST = 11111;

    /** A track of the file: its MIME type and picture size. */
    public static final class Track {
        public String b;
        public int m;
        public int n;
    }

    /** The EBML events of the Cues, handed to the extractor. */
    public static final class InnerEbmlProcessor implements ElementListener {
        public final MkvExtractor owner;
        private boolean seenClusterPositionForCurrentCuePoint;

        public InnerEbmlProcessor(MkvExtractor owner) {
            this.owner = owner;
        }

        /** The end of a master element: the end of the Cues makes the index. */
        public void endMasterElement(int id) {
            if (id == ID_CUES) {
                owner.cueTimesUs = owner.cueTimes.toArray();
                owner.cueClusterPositions = owner.cuePositions.toArray();
            }
        }

        /** The element type: 1 master, 2 unsigned integer, 3 string, 0 unknown. */
        public int getElementType(int id) {
            switch (id) {
                case ID_CUES:
                case ID_CUE_POINT:
                case ID_CUE_TRACK_POSITIONS:
                    return 1;
                case ID_CUE_TIME:
                case ID_CUE_TRACK:
                case ID_CUE_CLUSTER_POSITION:
                case ID_CUE_RELATIVE_POSITION:
                case ID_CUE_DURATION:
                    return 2;
                case ID_DOC_TYPE:
                    return 3;
                default:
                    return 0;
            }
        }

        /** The index that FFmpeg built (source 1) takes the place of the Cues. */
        public void setCueIndex(IndexMetadata index, int source) {
            owner.cueTimesUs = index.timeArray;
            owner.cueClusterPositions = index.offsetArray;
            owner.indexSource = source;
        }

        public void integerElement(int id, long value) {
            if (id == ID_CUE_TIME) {
                owner.cueTimes.add(value * owner.timecodeScale / 1000);
            } else if (id == ID_CUE_CLUSTER_POSITION && !seenClusterPositionForCurrentCuePoint) {
                // Only the first position of a cue point is used.
                owner.cuePositions.add(owner.segmentContentPosition + value);
                seenClusterPositionForCurrentCuePoint = true;
            }
        }

        /** Whether an id found while resynchronising starts an element of the Cues. */
        public boolean isKnownElement(int id) {
            return getElementType(id) != 0;
        }

        /** The start of a master element. */
        public void startMasterElement(int id, long contentPosition, long contentSize) {
            if (id == ID_CUES) {
                owner.cueTimes = new LongArray();
                owner.cuePositions = new LongArray();
            } else if (id == ID_CUE_POINT) {
                seenClusterPositionForCurrentCuePoint = false;
            }
        }

        public void stringElement(int id, String value) throws ParserException {
            if (id == ID_LOAD_COST) {
                owner.indexLoadCostMs = Long.parseLong(value);
            } else if (id == ID_DOC_TYPE && !"webm".equals(value) && !"matroska".equals(value)) {
                throw new ParserException("DocType " + value + " not supported");
            }
        }
    }

    public final SparseArray<Track> d = new SparseArray<>();
    /** Nanoseconds a timecode tick lasts, and where the segment's content starts. */
    public long timecodeScale = 1_000_000;
    public long segmentContentPosition;
    /** The cue index: times in microseconds and the positions of their clusters. */
    public long[] cueTimesUs;
    public long[] cueClusterPositions;
    /** 1 when the index came from FFmpeg. */
    public int indexSource;
    public long indexLoadCostMs;
    private LongArray cueTimes = new LongArray();
    private LongArray cuePositions = new LongArray();
}
