/*
 * Extracts samples from MP4 and QuickTime files for ExoPlayer and builds each track's sample index
 * in one of three ways. The first is tables cached in ObjectCache under the source URI. The second
 * is an index supplied through the reporter's FFmpeg side. The third is parsing the box tree until
 * moov closes. read runs a small state machine: atom headers and payloads are read and nested on a
 * stack, processEndedAtoms turns a finished moov into TrackStates and Mp4SampleTables, and then
 * one sample per call is copied into the TrackOutputs in the order chooseTrackToReadFrom picks.
 * Seek info kept in seekState lets a long file's tables be parsed only from a stored seek point
 * and checked against stored first samples, and f later starts a background SampleTableReloadTask
 * to replace them.
 */
package com.google.android.exoplayer2.extractor.mp4;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.ParserException;
import com.google.android.exoplayer2.audio.Ac4Util;
import com.google.android.exoplayer2.extractor.DefaultExtractorInput;
import com.google.android.exoplayer2.extractor.Extractor;
import com.google.android.exoplayer2.extractor.ExtractorInput;
import com.google.android.exoplayer2.extractor.ExtractorOutput;
import com.google.android.exoplayer2.extractor.GaplessInfoHolder;
import com.google.android.exoplayer2.extractor.PositionHolder;
import com.google.android.exoplayer2.extractor.SeekMap;
import com.google.android.exoplayer2.extractor.SeekPoint;
import com.google.android.exoplayer2.extractor.TrackOutput;
import com.google.android.exoplayer2.extractor.ffmpeg.FFmpegExtractorInvoke;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.util.NalUnitUtil;
import com.google.android.exoplayer2.util.ParsableByteArray;
import com.google.android.exoplayer2.video.AvcConfig;
import com.google.android.exoplayer2.video.ColorInfo;
import com.google.android.exoplayer2.video.DolbyVisionConfig;
import com.google.android.exoplayer2.video.HevcConfig;
import com.galrifen.bpl.common.PlaybackHost;
import com.galrifen.bpl.common.FormatMetadata;
import com.galrifen.bpl.common.IndexMetadata;
import com.galrifen.bpl.common.TrackMetadata;
import com.galrifen.bpl.common.cache.ObjectCache;
import com.galrifen.bpl.common.ffmpeg.FFmpegChecker;
import com.galrifen.bpl.common.task.TaskExecutors;
import com.galrifen.bpl.utils.MediaLog;
import com.google.android.exoplayer2.util.Assertions;
import com.google.android.exoplayer2.util.Util;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

import org.json.JSONObject;

/**
 * The extractor is also its own SeekMap, handed to the output each time a track list is built;
 * getSeekPoints, isSeekable and getDurationUs read the tracks, seekable flag and durationUs set at
 * that moment, so they are only meaningful after endTracks has been called.
 */
public final class Mp4Extractor implements Extractor, SeekMap {
    /**
     * 256 KiB. A sample, or an unkept atom, that lies at least this many bytes ahead of the input
     * position (or anywhere behind it) is reached by returning a seek request rather than by
     * reading forward through the gap.
     */
    private static final int SAMPLE_READ_LIMIT_BYTES = 262144;
    private static final int STATE_READING_ATOM_HEADER = 0;
    private static final int STATE_READING_ATOM_PAYLOAD = 1;
    private static final int STATE_READING_SAMPLE = 2;
    private static final String TAG = "Mp4ExtractorX";
    /**
     * 10 MiB of accumulated sample bytes: the distance a preferred track may run ahead of the
     * track furthest behind before chooseTrackToReadFrom switches to the lagging one even though
     * it needs a seek.
     */
    private static final long THRESHOLD_HALFAUDIOINTERLEAVE_BYTES = 10485760;
    public ExtractorOutput extractorOutput;
    /**
     * Monitor for loadFfmpegIndex's wait on the reporter's channel state; a() and release() notify
     * it.
     */
    public final byte[] lock;
    /**
     * Monitor for read's paused wait; release() notifies it, and the wait also times out after
     * 2000 ms so the loop re-checks paused by itself.
     */
    public final byte[] ffmpegLock;
    /**
     * Read by read both outside and inside the ffmpegLock monitor; volatile makes a change made on
     * another thread visible to the extracting thread.
     */
    public volatile boolean paused;
    /**
     * True while the moov was parsed only from a stored seek point and the full reload started in
     * f is still owed; f clears it when it launches that reload.
     */
    public boolean isReloading;
    /**
     * Created in init; restoreCachedIndex replaces its a field, and the parse, verify, checkpoint
     * and JSON code all read and write through that field.
     */
    public SeekState seekState;
    /**
     * Starts true; f sets it false when a background reload begins.
     */
    public boolean seekable;
    /**
     * One of the STATE_ constants; readAtomHeader, readAtomPayload, processEndedAtoms and
     * loadFfmpegIndex move it forward, resetReadState and seek move it back to header reading.
     */
    public int state;
    /**
     * 0 means a new header starts, 8 after a plain header, 16 after a header with a 64-bit size.
     */
    public int atomHeaderBytesRead;
    /**
     * Full atom size including the header; the special values 0 and 1 are replaced by a real size
     * in readAtomHeader before anything uses it.
     */
    public long atomSize;
    public int atomType;
    /**
     * Buffer for the leaf atom being read, header included, or null when the current atom is to be
     * skipped.
     */
    public ParsableByteArray atomPayload;
    /**
     * Set from ftyp, true when the QuickTime brand is listed, and passed on to every parseTrak
     * call.
     */
    public boolean hasMetaKeys;
    public final ParsableByteArray atomHeader;
    /**
     * Open containers, innermost on top, each holding its absolute end position so
     * processEndedAtoms can close them when parsing reaches that byte.
     */
    public final ArrayDeque<Atom.ContainerAtom> atomStack;
    /**
     * Set together with pendingGapless after a partial moov parse so that f can hand both to the
     * reload task.
     */
    public Atom.ContainerAtom pendingAtom;
    public GaplessInfoHolder pendingGapless;
    /**
     * Refreshed on every header read; e, f and the reload task use it as the key and path of the
     * source.
     */
    public Uri sourceUri;
    /**
     * Holds the 4-byte start code written in place of each NAL length field.
     */
    public final ParsableByteArray nalStartCode;
    public final ParsableByteArray nalLengthBuffer;
    /**
     * Scratch buffer for the AC-4 sample header, reused by maybeSkipRemainingMetaAtomHeaderBytes
     * for its 8-byte peek; the two uses never overlap because one runs while boxes are parsed and
     * the other while samples are read.
     */
    public final ParsableByteArray audioPrefixBuffer;
    /**
     * Track of the sample being written, or -1 between samples; a value other than -1 means a
     * sample is partly written and the next read resumes it.
     */
    public int currentSampleTrack;
    /**
     * Bytes of the current sample already passed to the output, including start codes and any AC-4
     * prefix.
     */
    public int sampleBytesWritten;
    public int nalUnitBytesRemaining;
    public boolean isAc4;
    /**
     * Built by each of the three index paths, in the same order as the outputs they created.
     */
    public TrackState[] tracks;
    /**
     * Per track and per sample, the accumulated byte totals from computeSampleTimestamps; rebuilt
     * whenever tracks is replaced so the two arrays stay aligned.
     */
    public long[][] sampleTimestamps;
    /**
     * Position in tracks of the first video track, or -1 when there is none.
     */
    public int videoTrackIndex;
    public long durationUs;
    /**
     * 0 means the cache has not been tried, -1 a cache miss, 1 tracks built from cached tables; f
     * puts 1 back to 0.
     */
    public int trackCacheState;
    /**
     * 1 from construction, 2 once f has started a reload; exposed through i().
     */
    public int loadState;
    public PlaybackHost reporter;
    /**
     * Cost times from the last parseTrackSampleTables call, sent to the reporter when the FFmpeg
     * index is installed; release clears it.
     */
    public String timingInfo;
    public Thread extractThread;
    /**
     * 0 means not tried, 1 index built from FFmpeg, and a negative value is an error code from
     * loadFfmpegIndex or readAtomHeader; any non-zero value stops further attempts until f resets
     * 1 to 0.
     */
    public int ffmpegResult;
    /** Video tracks whose stbl has composition offsets (B-frames); the fork kept this flag on its Track, so it is shared with the cached tables. */
    public static final Set<Track> bFrameTracks = Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<>()));

    /** The form 2.14.2's DefaultExtractorsFactory calls; the factory's owner sets the reporter. */
    public Mp4Extractor(int flags) {
        // With a null reporter, isIndexReady and isFfmpegIndexReady are always false,
        // loadFfmpegIndex returns -1 and no reload can be started.
        this(flags, null);
    }

    /**
     * currentSampleTrack starts at -1, so no sample counts as in progress. The two empty byte
     * arrays carry no data and serve only as monitors for the wait and notify handshakes.
     */
    public Mp4Extractor(int flags, PlaybackHost reporter) {
        this.lock = new byte[0];
        this.ffmpegLock = new byte[0];
        this.seekable = true;
        this.loadState = 1;
        this.reporter = reporter;
        this.atomHeader = new ParsableByteArray(16);
        this.atomStack = new ArrayDeque<>();
        this.nalStartCode = new ParsableByteArray(NalUnitUtil.NAL_START_CODE);
        this.nalLengthBuffer = new ParsableByteArray(4);
        this.audioPrefixBuffer = new ParsableByteArray();
        this.currentSampleTrack = -1;
    }

    @Override
    public boolean sniff(ExtractorInput input) throws IOException {
        // Detection is left to Mp4Sniffer, called with false as its second argument and with the
        // reporter passed along.
        return Mp4Sniffer.sniff(input, false, this.reporter);
    }

    @Override
    public void init(ExtractorOutput output) {
        this.extractorOutput = output;
        // A fresh SeekState for each init; isIndexReady and isFfmpegIndexReady stay false until
        // this has run.
        this.seekState = new SeekState();
    }

    @Override
    public void seek(long position, long timeUs) {
        // Any partly written sample is abandoned: the stack and every per-sample cursor go back to
        // their idle values before the new position is applied.
        this.atomStack.clear();
        this.atomHeaderBytesRead = 0;
        this.currentSampleTrack = -1;
        this.sampleBytesWritten = 0;
        this.nalUnitBytesRemaining = 0;
        this.isAc4 = false;

        // Only a seek to byte 0 with neither a cached nor an FFmpeg-built index returns to atom
        // parsing, which re-reads the box structure from the start. Once an index came from either
        // source, every seek keeps the sample state and only repositions the tracks, so boxes are
        // never parsed again.
        if (position == 0 && this.trackCacheState <= 0 && this.ffmpegResult <= 0) {
            resetReadState();
        } else if (this.tracks != null) {
            TrackState[] trackStates = this.tracks;
            int trackCount = trackStates.length;

            for (int trackIndex = 0; trackIndex < trackCount; ++trackIndex) {
                TrackState track = trackStates[trackIndex];
                Mp4SampleTable sampleTable = track.sampleTable;
                // Each track's next sample is taken from a(timeUs), or from b(timeUs) when a gives
                // -1, the same rule findSampleIndex uses elsewhere.
                int index = sampleTable.a(timeUs);
                if (index == -1) {
                    index = sampleTable.b(timeUs);
                }

                track.sampleIndex = index;
            }
        }

    }

    @Override
    public void release() {
        // Clearing timingInfo and notifying both monitors wakes any thread parked in
        // loadFfmpegIndex or in read's paused wait, so neither keeps waiting after release.
        this.timingInfo = null;
        synchronized (this.lock) {
            this.lock.notifyAll();
        }
        try {
            synchronized (this.ffmpegLock) {
                this.ffmpegLock.notifyAll();
            }
            Thread thread = this.extractThread;
            // If extractThread is the one parked in read's paused wait, this interrupt ends it as
            // an InterruptedIOException; in loadFfmpegIndex the interrupt flag is only restored.
            // Any exception here is logged and does not stop release.
            if (thread != null && !thread.isInterrupted()) {
                this.extractThread.interrupt();
            }
        } catch (Exception e) {
            Log.e(TAG, "release thread error=" + e.getMessage());
        }
    }

    /**
     * Wakes a thread parked in loadFfmpegIndex so it reads the reporter's channel count again;
     * ffmpegLock is not touched.
     */
    public void a() {
        synchronized (this.lock) {
            this.lock.notifyAll();
        }
    }

    @Override
    public int read(ExtractorInput input, PositionHolder seekPosition)
            throws IOException {
        // The cast means only a DefaultExtractorInput is accepted; any other ExtractorInput fails
        // with ClassCastException.
        DefaultExtractorInput extractorInput = (DefaultExtractorInput) input;
        // Each pass dispatches on state. The header and payload states keep looping until a sample
        // is emitted (0), a seek is requested through seekPosition (1) or input ends (-1), the
        // Extractor result codes.
        while (true) {
            switch (this.state) {
                case STATE_READING_ATOM_HEADER:
                    // false means input ended inside a header, so read reports end of input.
                    if (!readAtomHeader(extractorInput)) {
                        return -1;
                    }
                    break;
                case STATE_READING_ATOM_PAYLOAD: {
                    int payloadResult = readAtomPayload(extractorInput, seekPosition);
                    // readAtomPayload returns 0 to keep parsing, 1 when the caller must seek to
                    // seekPosition, and -1 at end of input.
                    if (payloadResult == 1 || payloadResult == -1) {
                        return payloadResult;
                    }
                    break;
                }
                case STATE_READING_SAMPLE: {
                    // While paused with an index ready, each read call may block up to 2000 ms on
                    // ffmpegLock before reading one sample. paused is checked again inside the
                    // monitor so a change made just before the lock is taken skips the wait.
                    if (this.paused && (isIndexReady() || isFfmpegIndexReady())) {
                        synchronized (this.ffmpegLock) {
                            if (this.paused) {
                                try {
                                    this.ffmpegLock.wait(2000L);
                                } catch (InterruptedException e) {
                                    throw new InterruptedIOException();
                                }
                            }
                        }
                    }

                    long inputPosition = extractorInput.position;
                    // A new sample is chosen only when none is in progress; -1 from
                    // chooseTrackToReadFrom means every track has used up its table, so extraction
                    // ends.
                    if (this.currentSampleTrack == -1) {
                        this.currentSampleTrack = chooseTrackToReadFrom(inputPosition);
                        if (this.currentSampleTrack == -1) {
                            Log.e(TAG, "readSample 1: End of input. inputPos=" + extractorInput.position);
                            return -1;
                        }
                        // isAc4 is decided once per sample and cleared after the AC-4 prefix is
                        // written, so a sample resumed after a short write does not get a second
                        // prefix.
                        this.isAc4 = "audio/ac4".equals(this.tracks[this.currentSampleTrack].track.format.sampleMimeType);
                    }

                    TrackState trackState = this.tracks[this.currentSampleTrack];
                    TrackOutput output = trackState.output;
                    int sampleIndex = trackState.sampleIndex;
                    Mp4SampleTable sampleTable = trackState.sampleTable;
                    // The offset, size and time come from the c, d and f arrays of the track's
                    // table at its current index.
                    long offset = sampleTable.c[sampleIndex];
                    int size = sampleTable.d[sampleIndex];
                    long timeUs = sampleTable.f[sampleIndex];
                    // position is the gap between the input position and the next unread byte of
                    // this sample; sampleBytesWritten moves it forward when a partly written
                    // sample resumes. Example: offset 5000, input at 4000, nothing written yet
                    // gives a gap of 1000 bytes. A gap below 0 or of 256 KiB or more is handled by
                    // asking the caller to seek to the sample's offset.
                    long position = offset - inputPosition + (long) this.sampleBytesWritten;
                    if (position < 0L || position >= SAMPLE_READ_LIMIT_BYTES) {
                        seekPosition.position = offset;
                        return 1;
                    }

                    // Transformation 1 drops the first 8 bytes of each sample: they are skipped
                    // along with the gap and left out of the size.
                    if (trackState.track.sampleTransformation == 1) {
                        position += 8L;
                        size -= 8;
                    }

                    // If k returns false, input ended before the sample start and the read ends
                    // with -1.
                    if (!extractorInput.k((int) position, true)) {
                        Log.e(TAG, "readSample 2: End of input. inputPos=" + extractorInput.position);
                        return -1;
                    }

                    boolean outputSample = true;
                    int nalUnitFieldLength = trackState.track.nalUnitLengthFieldLength;
                    // Length-prefixed NAL samples are rewritten with 4-byte start codes. Each
                    // length field is read into the last nalUnitFieldLength bytes of a 4-byte
                    // buffer whose first three bytes are zeroed, so readInt yields the length for
                    // any field of 1 to 4 bytes.
                    if (nalUnitFieldLength != 0) {
                        byte[] nalLengthData = this.nalLengthBuffer.getData();
                        nalLengthData[0] = 0;
                        nalLengthData[1] = 0;
                        nalLengthData[2] = 0;
                        int zeroOffset = 4 - nalUnitFieldLength;

                        // Alternates between reading one length field and copying that many NAL
                        // bytes until the written count reaches size, which grows as start codes
                        // replace shorter length fields.
                        while (this.sampleBytesWritten < size) {
                            if (this.nalUnitBytesRemaining == 0) {
                                if (!extractorInput.h(nalLengthData, zeroOffset, nalUnitFieldLength, true)) {
                                    Log.e(TAG, "readSample 3: End of input. inputPos=" + extractorInput.position);
                                    return -1;
                                }

                                this.nalLengthBuffer.setPosition(0);
                                int length = this.nalLengthBuffer.readInt();
                                // readInt is signed, so a negative value can only come from a
                                // 4-byte field with its top bit set; such a sample is not split
                                // into NAL units at all.
                                if (length < 0) {
                                    Log.e("QT_Mp4Extractor", "Invalid NAL length! In MP4! nalLengthInt=" + length
                                            + " sampleSize=" + size + " position=" + offset + " sampleTimeUs=" + timeUs);
                                    // The bytes skipped here are size minus the field length,
                                    // counted from just after the length field that was read.
                                    if (!extractorInput.k(size - nalUnitFieldLength, true)) {
                                        Log.e(TAG, "readSample 4: End of input. inputPos=" + extractorInput.position);
                                        return -1;
                                    }
                                    // The broken sample is skipped without writing its metadata.
                                    outputSample = false;
                                    break;
                                }

                                this.nalUnitBytesRemaining = length;
                                this.nalStartCode.setPosition(0);
                                output.sampleData(this.nalStartCode, 4);
                                this.sampleBytesWritten += 4;
                                // A 4-byte start code in place of an N-byte length changes the
                                // sample by 4 - N bytes, so size grows by zeroOffset each time.
                                // Example: with 2-byte lengths, three NAL units of 100 bytes take
                                // 306 bytes in the file and are written as 312 bytes.
                                size += zeroOffset;
                            } else {
                                // Copies as much of the current NAL unit as the input gives; a
                                // short read leaves nalUnitBytesRemaining positive, and the loop
                                // continues copying before it reads another length.
                                int bytesAppended = output.sampleData(input, this.nalUnitBytesRemaining, true);
                                if (bytesAppended == -1) {
                                    Log.e(TAG, "readSample 5: End of input. inputPos=" + extractorInput.position);
                                    return -1;
                                }

                                this.sampleBytesWritten += bytesAppended;
                                this.nalUnitBytesRemaining -= bytesAppended;
                            }
                        }
                    } else {
                        if (this.isAc4) {
                            // The AC-4 header built from the payload size is written ahead of the
                            // payload and added to both size and sampleBytesWritten, so the copy
                            // loop below still copies exactly the payload bytes.
                            Ac4Util.getAc4SampleHeader(size, this.audioPrefixBuffer);
                            int prefixSize = this.audioPrefixBuffer.limit();
                            output.sampleData(this.audioPrefixBuffer, prefixSize);
                            size += prefixSize;
                            this.sampleBytesWritten += prefixSize;
                            this.isAc4 = false;
                        }

                        // Copies until the whole sample is written, since sampleData may return
                        // fewer bytes than were asked for.
                        while (this.sampleBytesWritten < size) {
                            int bytesAppended = output.sampleData(input, size - this.sampleBytesWritten, true);
                            if (bytesAppended == -1) {
                                Log.e(TAG, "readSample 6: End of input. inputPos=" + extractorInput.position);
                                return -1;
                            }

                            this.sampleBytesWritten += bytesAppended;
                            this.nalUnitBytesRemaining -= bytesAppended;
                        }
                    }

                    // Metadata is sent only after all bytes, using the table's f time and g flags
                    // with the final size, start codes and AC-4 prefix included; offset 0 means
                    // the sample ends at the last byte written.
                    if (outputSample) {
                        Mp4SampleTable currentSampleTable = trackState.sampleTable;
                        output.sampleMetadata(currentSampleTable.f[sampleIndex], currentSampleTable.g[sampleIndex], size, 0, null);
                    }
                    // Advancing the index and resetting the cursor marks the sample complete;
                    // returning 0 gives control back after exactly one sample.
                    ++trackState.sampleIndex;
                    this.currentSampleTrack = -1;
                    this.sampleBytesWritten = 0;
                    this.nalUnitBytesRemaining = 0;
                    return 0;
                }
                default:
                    throw new IllegalStateException();
            }
        }
    }

    private boolean readAtomHeader(DefaultExtractorInput input) throws IOException {
        // Stored on every header read, because e, f and the reload task need the source later.
        this.sourceUri = input.getUri();
        // At state 0 the first header read looks in ObjectCache, under the URI string, for a list
        // holding Mp4SampleTable items from an earlier parse; items of any other type are ignored.
        if (this.trackCacheState == 0) {
            Uri uri = input.getUri();
            ArrayList<Mp4SampleTable> sampleTables = null;
            if (uri != null && !TextUtils.isEmpty(uri.toString())) {
                Object cached;
                if (ObjectCache.SingletonHolder.instance.get(uri.toString()) != null
                        && (cached = ObjectCache.SingletonHolder.instance.get(uri.toString())) instanceof ArrayList) {
                    ArrayList<?> cachedList = (ArrayList<?>) cached;
                    for (int index = 0; index < cachedList.size(); index++) {
                        Object item = cachedList.get(index);
                        if (item instanceof Mp4SampleTable) {
                            if (sampleTables == null) {
                                sampleTables = new ArrayList<>();
                            }
                            sampleTables.add((Mp4SampleTable) item);
                        }
                    }
                }
            }
            // With no usable cached tables, -1 records the miss so the lookup is not made again.
            if (sampleTables == null || sampleTables.isEmpty()) {
                this.trackCacheState = -1;
            } else {
                if (this.reporter != null) {
                    reporter.setSize(1, 0);
                }
                // Tracks are rebuilt from the cached tables with each Track's stored format as it
                // is, whereas the moov path adds the max input size, frame rate and gapless data
                // to its formats.
                int numberOfTracks = sampleTables.size();
                ArrayList<TrackState> tracks = new ArrayList<>();
                ArrayList<TrackMetadata> trackMetadatas = new ArrayList<>();
                // Duration starts at C.TIME_UNSET and takes the largest track duration; a table
                // whose own duration is unset falls back to the Track's.
                long durationUs = -9223372036854775807L;
                int firstVideoTrackIndex = -1;

                for (int trackIndex = 0; trackIndex < numberOfTracks; ++trackIndex) {
                    Mp4SampleTable sampleTable = sampleTables.get(trackIndex);
                    Track track = sampleTable.a_10;
                    long trackDurationUs = sampleTable.h;
                    if (trackDurationUs == -9223372036854775807L) {
                        trackDurationUs = track.durationUs;
                    }

                    durationUs = Math.max(durationUs, trackDurationUs);
                    TrackOutput trackOutput = this.extractorOutput.track(trackIndex, track.type);
                    TrackState trackState = new TrackState(track, sampleTable, trackOutput);
                    trackOutput.format(track.format);
                    // videoTrackIndex becomes the position in tracks of the first track of type 2,
                    // the ExoPlayer video type, or stays -1.
                    if (track.type == 2 && firstVideoTrackIndex == -1) {
                        firstVideoTrackIndex = tracks.size();
                    }

                    tracks.add(trackState);
                    TrackMetadata trackMetadata = new TrackMetadata();
                    trackMetadata.type = track.type;
                    trackMetadata.editListDurations = track.editListDurations;
                    trackMetadata.editListMediaTimes = track.editListMediaTimes;
                    if (trackMetadata.type == 2) {
                        trackMetadata.hasBFrame = bFrameTracks.contains(track);
                    }

                    trackMetadatas.add(trackMetadata);
                }

                this.videoTrackIndex = firstVideoTrackIndex;
                this.durationUs = durationUs;
                this.tracks = tracks.toArray(new TrackState[0]);
                this.sampleTimestamps = computeSampleTimestamps(this.tracks);
                if (this.reporter != null) {
                    this.reporter.setTracks(trackMetadatas);
                }

                this.extractorOutput.endTracks();
                this.extractorOutput.seekMap(this);
                // With tables in hand, reading jumps straight to samples and no box is read;
                // trackCacheState 1 tells seek and f that the index came from the cache.
                this.state = STATE_READING_SAMPLE;
                this.trackCacheState = 1;
                return true;
            }
        }

        // FFmpeg is tried only while ffmpegResult is 0, so any outcome, success or error code,
        // stops further attempts until f resets it.
        if (this.trackCacheState <= 0 && this.ffmpegResult == 0 && this.reporter.isActive()
                && FFmpegChecker.isAvailable()) {
            String errorMessage = null;
            try {
                this.ffmpegResult = this.loadFfmpegIndex(input.getUri());
                // An FFmpeg index is rejected with -999 when its first samples disagree with the
                // restored seek info.
                if (this.isFfmpegIndexReady() && this.ffmpegResult == 1 && !this.verifySampleData()) {
                    this.ffmpegResult = -999;
                }
            } catch (Exception e) {
                this.ffmpegResult = -100;
                errorMessage = MediaLog.stackTraceToString(e);
            } finally {
                // Any negative result, a loadFfmpegIndex code or -100 for an exception, is sent to
                // the reporter with the stack trace text when there is one.
                if (this.ffmpegResult < 0) {
                    this.reporter.setCodecError("readAtom:" + this.ffmpegResult + "_" + errorMessage + ";");
                }
            }
        }

        // Once either index source has succeeded there is no box to read; returning true lets read
        // continue in the sample state that source set.
        if (this.trackCacheState > 0 || this.ffmpegResult > 0) {
            return true;
        }

        // The header is read in two steps so that it can resume: 8 bytes for size and type, then 8
        // more only when a 64-bit size follows.
        if (this.atomHeaderBytesRead == 0) {
            if (!input.h(this.atomHeader.getData(), 0, 8, true)) {
                Log.e(TAG, "readAtomHeader 1: End of input. inputPos=" + input.position);
                return false;
            }

            this.atomHeaderBytesRead = 8;
            this.atomHeader.setPosition(0);
            this.atomSize = this.atomHeader.readUnsignedInt();
            this.atomType = this.atomHeader.readInt();
        }

        // Size 1 means the real size follows as a 64-bit value, which makes the header 16 bytes.
        if (this.atomSize == 1L) {
            if (!input.h(this.atomHeader.getData(), 8, 8, true)) {
                Log.e(TAG, "readAtomHeader 2: End of input. inputPos=" + input.position);
                return false;
            }

            this.atomHeaderBytesRead += 8;
            this.atomSize = this.atomHeader.readUnsignedLongToLong();
        } else if (this.atomSize == 0L) {
            long endPosition = input.getLength();
            if (endPosition == -1L && !this.atomStack.isEmpty()) {
                endPosition = this.atomStack.peek().endPosition;
            }

            if (endPosition != -1L) {
                // Example: input length 10000, header ending at 2008 after 8 header bytes gives a
                // size of 10000 - 2008 + 8 = 8000, counted from the atom start at 2000.
                this.atomSize = endPosition - input.position + (long) this.atomHeaderBytesRead;
            }
        }

        if (this.atomSize < (long) this.atomHeaderBytesRead) {
            throw new ParserException("Atom size less than header length (unsupported). atomType=" + this.atomType + " atomSize=" + this.atomSize);
        }

        // moov
        if (this.atomType == 1836019574 && this.reporter != null) {
            // The moov size is passed to the reporter together with Mp4Sniffer.c_3.
            this.reporter.setWindow(this.atomSize, Mp4Sniffer.c_3);
        }

        if (shouldParseContainerAtom(this.atomType)) {
            // endPosition is the container's absolute end: the position after the header plus the
            // payload length.
            long endPosition = input.position + this.atomSize - (long) this.atomHeaderBytesRead;
            // A meta atom with content may carry a 4-byte full-atom header before its children;
            // maybeSkipRemainingMetaAtomHeaderBytes decides whether it does and skips it, and
            // false means input ended.
            if (this.atomSize != (long) this.atomHeaderBytesRead && this.atomType == 1835365473 && !this.maybeSkipRemainingMetaAtomHeaderBytes(input)) {
                return false;
            }

            this.atomStack.push(new Atom.ContainerAtom(this.atomType, endPosition));
            // An empty container ends where it starts, so it is closed at once; otherwise header
            // reading resumes with its first child.
            if (this.atomSize == (long) this.atomHeaderBytesRead) {
                this.processEndedAtoms(endPosition, input.getUri());
            } else {
                this.resetReadState();
            }
        } else {
            if (shouldParseLeafAtom(this.atomType)) {
                // Leaf atoms are buffered whole, so they must have a plain 8-byte header and fit
                // in an int; one longer than the known remaining input is rejected before the
                // buffer is allocated.
                Assertions.checkState(this.atomHeaderBytesRead == 8);
                Assertions.checkState(this.atomSize <= 2147483647L);
                long inputLength = input.getLength();
                if (inputLength != -1L && this.atomSize - (long) this.atomHeaderBytesRead > inputLength - input.position) {
                    throw new ParserException("Atom size exceeds input length. atomType=" + this.atomType + " atomSize=" + this.atomSize);
                }
                this.atomPayload = new ParsableByteArray((int) this.atomSize);
                // The header is copied to the front of the buffer so parsers see the atom from its
                // first byte; readAtomPayload fills the rest from offset atomHeaderBytesRead.
                System.arraycopy(this.atomHeader.getData(), 0, this.atomPayload.getData(), 0, 8);
            } else {
                // Atoms in neither list are not kept, and readAtomPayload skips over them.
                this.atomPayload = null;
            }
            this.state = STATE_READING_ATOM_PAYLOAD;
        }

        return true;
    }

    private boolean maybeSkipRemainingMetaAtomHeaderBytes(DefaultExtractorInput input) throws IOException {
        // Peeks at the 8 bytes after the meta header without consuming them: a 4-byte size, which
        // is skipped, then a type.
        this.audioPrefixBuffer.reset(8);
        if (!input.peekFully(this.audioPrefixBuffer.getData(), 0, 8, true)) {
            Log.e(TAG, "maybeSkipRemainingMetaAtomHeaderBytes 1: End of input. inputPos=" + input.position);
            return false;
        }
        this.audioPrefixBuffer.skipBytes(4);
        int metaAtomType = this.audioPrefixBuffer.readInt();
        // hdlr or keys: the meta atom has no full-atom header to skip
        if (metaAtomType == 1751411826 || metaAtomType == 1801812339) {
            // The peek is reset so those bytes are read again as the next atom header.
            input.resetPeekPosition();
            return true;
        }

        // Otherwise the first 4 bytes are taken as the full-atom version and flags and are
        // skipped.
        if (!input.k(4, true)) {
            Log.e(TAG, "maybeSkipRemainingMetaAtomHeaderBytes 2: End of input. inputPos=" + input.position);
            return false;
        }
        return true;
    }

    private int readAtomPayload(DefaultExtractorInput input, PositionHolder seekPosition) throws IOException {
        // atomEndPosition is where this atom ends in the input; every open container ending at the
        // same byte is closed with it.
        long atomPayloadSize = this.atomSize - (long) this.atomHeaderBytesRead;
        long inputPosition = input.position;
        long atomEndPosition = inputPosition + atomPayloadSize;
        boolean seekRequired = false;
        if (this.atomPayload != null) {
            // Kept atoms are read into the buffer after the header bytes already there.
            if (!input.h(this.atomPayload.getData(), this.atomHeaderBytesRead, (int) atomPayloadSize, true)) {
                Log.e(TAG, "readAtomPayload 1: End of input. inputPos=" + input.position);
                return -1;
            }

            // ftyp
            if (this.atomType == 1718909296) {
                this.hasMetaKeys = processFtypAtom(this.atomPayload);
            } else if (!this.atomStack.isEmpty()) {
                this.atomStack.peek().add(new Atom.LeafAtom(this.atomType, this.atomPayload));
            }
        } else if (atomPayloadSize >= SAMPLE_READ_LIMIT_BYTES) {
            seekPosition.position = inputPosition + atomPayloadSize;
            seekRequired = true;
        } else {
            if (!input.k((int) atomPayloadSize, true)) {
                Log.e(TAG, "readAtomPayload 2: End of input. inputPos=" + input.position);
                return -1;
            }
        }

        this.processEndedAtoms(atomEndPosition, input.getUri());
        // A seek request is returned only if closing atoms did not just switch parsing to sample
        // reading; in that case 0 is returned and each sample read sets up the seek it needs.
        return seekRequired && this.state != STATE_READING_SAMPLE ? 1 : 0;
    }

    /**
     * Returns whether the ftyp atom lists the QuickTime brand ('qt  ') as major or compatible brand.
     */
    private static boolean processFtypAtom(ParsableByteArray atomData) {
        // Offset 8 skips the atom header to the major brand; the 4 bytes skipped next are the
        // minor version, and every remaining 4-byte word is read as a compatible brand.
        atomData.setPosition(8);
        if (atomData.readInt() == 1903435808) {
            return true;
        }
        atomData.skipBytes(4);
        while (atomData.bytesLeft() > 0) {
            if (atomData.readInt() == 1903435808) {
                return true;
            }
        }
        return false;
    }

    /**
     * Closes every open container ending at endPosition, innermost first, because nested
     * containers can end at the same byte; closing moov builds the tracks. The Uri parameter named
     * position is the source, used as the cache key.
     */
    public final void processEndedAtoms(long endPosition, Uri position) throws ParserException {
        int handledCount;
        while (!this.atomStack.isEmpty() && this.atomStack.peek().endPosition == endPosition) {
            Atom.ContainerAtom containerAtom = this.atomStack.pop();
            // moov
            if (containerAtom.type == 1836019574) {
                ArrayList<TrackState> trackStates = new ArrayList<>();
                GaplessInfoHolder gaplessInfoHolder = new GaplessInfoHolder();
                Metadata udtaMetadata = null;
                boolean needRebuild = false;
                // The udta leaf, when present, supplies metadata whose gapless values fill
                // gaplessInfoHolder for the formats built below.
                Atom.LeafAtom udtaAtom = containerAtom.getLeafAtomOfType(1969517665);
                if (udtaAtom != null) {
                    udtaMetadata = AtomParsers.parseUdta(udtaAtom).first;
                    if (udtaMetadata != null) {
                        gaplessInfoHolder.setFromMetadata(udtaMetadata);
                    }
                }

                Atom.ContainerAtom metaAtom = containerAtom.getContainerAtomOfType(1835365473);
                // The mdta metadata from meta is only used later, when the formats are built.
                Metadata metaMetadata = metaAtom != null ? AtomParsers.parseMdtaFromMeta(metaAtom) : null;
                // With the reporter's index ready, seek info cached for this URI replaces
                // seekState.a before any table is parsed, so a partial parse can start from it.
                if (isIndexReady()) {
                    this.restoreCachedIndex(position);
                }
                ArrayList<Mp4SampleTable> sampleTables = new ArrayList<>();

                for (handledCount = 0; handledCount < containerAtom.containerChildren.size(); ++handledCount) {
                    Atom.ContainerAtom atom = containerAtom.containerChildren.get(handledCount);
                    // trak
                    if (atom.type == 1953653099) {
                        // Each trak is parsed with the moov's mvhd and hasMetaKeys; null means the
                        // track is not used.
                        Track algorithmTrack = AtomParsersCompat.parseTrak(atom, containerAtom.getLeafAtomOfType(1836476516), -9223372036854775807L, null, false, this.hasMetaKeys);
                        if (algorithmTrack != null) {
                            if (algorithmTrack.type == 2) {
                                // A video trak whose stbl holds a ctts atom with data is marked in
                                // bFrameTracks. The try catches a trak that lacks mdia or minf,
                                // where the chained lookup throws.
                                boolean videoStsdValid = false;
                                try {
                                    Atom.ContainerAtom stblAtom = atom.getContainerAtomOfType(1835297121).getContainerAtomOfType(1835626086).getContainerAtomOfType(1937007212);
                                    if (stblAtom != null) {
                                        Atom.LeafAtom offsetsAtom = stblAtom.getLeafAtomOfType(1668576371);
                                        if (offsetsAtom != null && offsetsAtom.data != null) {
                                            videoStsdValid = true;
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                if (videoStsdValid) bFrameTracks.add(algorithmTrack);
                            }
                            Atom.ContainerAtom stblAtomx = atom.getContainerAtomOfType(1835297121).getContainerAtomOfType(1835626086).getContainerAtomOfType(1937007212);
                            if (stblAtomx != null) {
                                // seekState.a.g is filled only when not yet positive, so the first
                                // trak reaching here sets it to that track's duration in whole
                                // seconds and later traks leave it alone.
                                if (this.seekState.a.g <= 0L) {
                                    this.seekState.a.g = algorithmTrack.durationUs / 1000000L;
                                }
                                Mp4SampleTable algorithmTable;
                                // A partial parse from the stored seek point is used only with the
                                // reporter's index ready, seekState.a.g above 1200 (set above in
                                // whole seconds) and an SDK level above 23.
                                if (isIndexReady() && this.seekState.a.g > 1200L && Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                                    this.isReloading = true;
                                    try {
                                        algorithmTable = AtomParsersCompat.parseStblFromSeekPoint(algorithmTrack, stblAtomx, gaplessInfoHolder, this.seekState);

                                        SeekInfo seekInfo = this.seekState.a;
                                        // The checks run only when seekState.a.a is positive: the
                                        // first sample of the partial table must agree with the
                                        // stored values, or the parse falls back to a full one.
                                        long checkTimes = seekInfo.a;
                                        if (checkTimes > 0L) {
                                            // For video, the first sample must match the stored d,
                                            // c and f values and carry flag 1, the ExoPlayer
                                            // key-frame flag.
                                            if (algorithmTrack.type == 2) {
                                                if (algorithmTable.d[0] != seekInfo.k
                                                        || algorithmTable.g[0] != 1
                                                        || algorithmTable.c[0] != seekInfo.j
                                                        || algorithmTable.f[0] != checkTimes) {
                                                    throw new ParserException("video data verify fail!");
                                                }
                                            } else if (algorithmTrack.type == 1 && algorithmTrack.id == seekInfo.p) {
                                                long[] correctTimes = algorithmTable.f;
                                                long correctTime = correctTimes[0] - checkTimes;
                                                if (correctTime != 0L && Math.abs(correctTime) <= 50000L) {
                                                    for (int timeIndex = 0; timeIndex < correctTimes.length; timeIndex++) {
                                                        correctTimes[timeIndex] -= correctTime;
                                                    }
                                                }
                                                SeekInfo currentSeekInfo = this.seekState.a;
                                                if (algorithmTable.d[0] != currentSeekInfo.m
                                                        || algorithmTable.c[0] != currentSeekInfo.l
                                                        || algorithmTable.f[0] != currentSeekInfo.a) {
                                                    throw new ParserException("audio data verify fail!");
                                                }
                                            }
                                        }
                                    } catch (Exception ex) {
                                        Log.e(TAG, "parse chunk error=" + ex.getMessage());
                                        this.isReloading = false;
                                        this.seekState.a();
                                        reporter.setSource("exoParseError:" + ex.getMessage());
                                        needRebuild = true;
                                        break;
                                    }
                                } else {
                                    // Normal path: the whole stbl is parsed with no seek state.
                                    algorithmTable = AtomParsersCompat.parseStbl(algorithmTrack, stblAtomx, gaplessInfoHolder, null);
                                }
                                // Tables whose b, used throughout as the sample count, is 0 are
                                // left out, so tracks only holds tracks with samples.
                                if (algorithmTable.b != 0) {
                                    sampleTables.add(algorithmTable);
                                }
                            }
                        }
                    }
                }
                if (this.reporter != null) {
                    // The size code sent is 21 after a partial parse and 2 otherwise.
                    this.reporter.setSize(this.isReloading ? 21 : 2, 0);
                }

                if (needRebuild) {
                    // buildSampleTables reparses every trak in full, passing seekState through to
                    // parseStbl.
                    sampleTables = this.buildSampleTables(containerAtom, gaplessInfoHolder, false);
                }

                // Tables are cached under the URI string for readAtomHeader's cache path, except
                // when they come from a partial parse that still awaits its reload.
                if (!sampleTables.isEmpty() && !TextUtils.isEmpty(position.toString()) && (!isIndexReady() || !isReloading)) {
                    ObjectCache.objects.put(position.toString(), sampleTables);
                }

                int trackCount = sampleTables.size();
                // With no usable track the reporter is finished before the ParserException is
                // thrown.
                if (trackCount == 0) {
                    if (this.reporter != null) {//先打日志再抛异常
                        this.reporter.finishHost();
                        throw new ParserException("No track is recognized");
                    }
                }

                int videoTrackIndex = -1;
                long durationUs = -9223372036854775807L;
                ArrayList<TrackMetadata> trackMetadatas = new ArrayList<>();

                for (int trackIndex = 0; trackIndex < trackCount; ++trackIndex) {
                    Mp4SampleTable sampleTable = sampleTables.get(trackIndex);
                    Track track = sampleTable.a_10;
                    long trackDurationUs = sampleTable.h;
                    if (trackDurationUs == -9223372036854775807L) {
                        trackDurationUs = track.durationUs;
                    }

                    // In a partial parse, a track with no edit list, or with one edit of duration
                    // 0, takes its Track duration instead of the table's.
                    if (isIndexReady() && isReloading && (track.editListDurations == null || (track.editListDurations.length == 1 && track.editListDurations[0] == 0L))) {
                        trackDurationUs = track.durationUs;
                    }

                    durationUs = Math.max(durationUs, trackDurationUs);
                    TrackState trackState = new TrackState(track, sampleTable, this.extractorOutput.track(trackIndex, track.type));
                    // The input size hint is the table's e value plus 30 bytes.
                    Format format = track.format.copyWithMaxInputSize(sampleTable.e + 30);
                    // Frame rate is sample count over seconds, so 3000 samples over 100 s give 30
                    // fps. When the count is exactly 1000 and the table's i is positive, i
                    // replaces the count.
                    if (track.type == 2 && trackDurationUs > 0L && sampleTable.b > 1) {
                        float durationSStemp = (float) trackDurationUs / 1000000.0F;
                        float frameRateTemp = (float) sampleTable.b / durationSStemp;
                        if (sampleTable.b == 1000) {
                            long ptsMaxTemp = sampleTable.i;
                            if (ptsMaxTemp > 0L) {
                                frameRateTemp = (float) ptsMaxTemp / durationSStemp;
                            }
                        }
                        format = format.copyWithFrameRate(frameRateTemp);
                    }
                    Format.Builder formatBuilder = format.buildUpon();
                    // Gapless and metadata entries go through one builder, so both reach the
                    // single Format handed to the output.
                    MetadataUtil.setFormatGaplessInfo(track.type, gaplessInfoHolder, formatBuilder);
                    MetadataUtil.setFormatMetadata(track.type, udtaMetadata, metaMetadata, formatBuilder);
                    format = formatBuilder.build();

                    trackState.output.format(format);
                    if (track.type == 2 && videoTrackIndex == -1) {
                        videoTrackIndex = trackStates.size();
                    }

                    trackStates.add(trackState);
                    TrackMetadata trackMetadata = new TrackMetadata();
                    trackMetadata.type = track.type;
                    trackMetadata.editListDurations = track.editListDurations;
                    trackMetadata.editListMediaTimes = track.editListMediaTimes;
                    if (trackMetadata.type == 2) {
                        trackMetadata.hasBFrame = bFrameTracks.contains(track);
                    }
                    trackMetadatas.add(trackMetadata);
                }
                this.videoTrackIndex = videoTrackIndex;
                this.durationUs = durationUs;
                this.tracks = trackStates.toArray(new TrackState[0]);
                this.sampleTimestamps = computeSampleTimestamps(this.tracks);
                if (this.reporter != null) {
                    this.reporter.setTracks(trackMetadatas);
                }

                this.extractorOutput.endTracks();
                this.extractorOutput.seekMap(this);
                // In a partial parse the moov and gapless holder are kept so f can hand them to
                // the reload task for the full parse.
                if (isIndexReady() && isReloading) {
                    this.pendingAtom = containerAtom;
                    this.pendingGapless = gaplessInfoHolder;
                }
                // Clearing the stack discards any containers still open after moov; parsing
                // continues only with samples.
                this.atomStack.clear();
                this.state = STATE_READING_SAMPLE;
            } else if (!this.atomStack.isEmpty()) {
                // A closed non-moov container becomes a child of its parent, which builds the tree
                // that moov parsing walks.
                this.atomStack.peek().add(containerAtom);
            }
        }

        // Unless moov has just switched to samples, parsing continues with the next header.
        if (this.state != STATE_READING_SAMPLE) {
            this.resetReadState();
        }

    }

    /**
     * Builds the tracks from the track and format metadata the reporter holds rather than from
     * boxes. Returns 1 on success, or -1 without a reporter, -2 for a channel state other than 2
     * or 5, -3 for a rejected type-4 track, and -4 when no track could be built.
     */
    public final int loadFfmpegIndex(Uri sourceUri) throws Exception {
        if (this.reporter == null) {
            return -1;
        }

        // Blocks while getChannelCount() is 1, until a() or release() notifies lock; an interrupt
        // only restores the thread's interrupt flag and falls through to the state check.
        synchronized (this.lock) {
            try {
                if (this.reporter.getChannelCount() == 1) {
                    this.lock.wait();
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        int ffmpegState = this.reporter.getChannelCount();
        // Only channel states 2 and 5 continue; the state picks the size code sent below, and f
        // skips its reload for state 5.
        if (ffmpegState != 2 && ffmpegState != 5) {
            return -2;
        }
        GaplessInfoHolder gaplessInfoHolder = new GaplessInfoHolder();
        ArrayList<TrackState> trackStates = new ArrayList<>();
        ArrayList<Mp4SampleTable> sampleTables = new ArrayList<>();
        List<TrackMetadata> trackMetadatas = this.reporter.getTracks();
        int videoTrackIndex = -1;
        long durationUs = -9223372036854775807L;
        if (trackMetadatas != null && !trackMetadatas.isEmpty()) {
            List<FormatMetadata> formatMetadatas = this.reporter.getFormats();
            cn.bingoogolapple.qrcode.core.a.logFormats(formatMetadatas, this.reporter);
            // Track and format lists are paired by position, so they are used only when their
            // counts match; otherwise no track is built and -4 results.
            if (formatMetadatas != null && formatMetadatas.size() == trackMetadatas.size()) {
                for (int trackIndex = 0; trackIndex < trackMetadatas.size(); trackIndex++) {
                    TrackMetadata trackMetadata = trackMetadatas.get(trackIndex);
                    FormatMetadata formatMetadata = formatMetadatas.get(trackIndex);
                    int type = trackMetadata.type;
                    // Audio tracks without a MIME type are skipped; extra data becomes
                    // initialization data in the shape each MIME type expects, with the raw bytes
                    // as the default.
                    if (type == 1) {
                        if (TextUtils.isEmpty(formatMetadata.sampleMimeType)) {
                            continue;
                        }
                        byte[] extraData = formatMetadata.extraData;
                        if (extraData != null && extraData.length > 0) {
                            switch (formatMetadata.sampleMimeType) {
                                case "audio/vorbis":
                                    try {
                                        // A Vorbis parse failure is printed and leaves
                                        // initializationData as it was.
                                        formatMetadata.initializationData = cn.bingoogolapple.qrcode.core.a.parseVorbisCodecPrivate(formatMetadata.extraData);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    break;
                                case "audio/mp4a-latm":
                                case "audio/opus":
                                    formatMetadata.initializationData = Collections.singletonList(formatMetadata.extraData);
                                    break;
                                case "audio/flac": {
                                    // "fLaC" signature, then a last-block STREAMINFO header (34 bytes) before the extra data
                                    byte[] blockHeader = {-128, 0, 0, 34};
                                    // Example: an extraSize of 34 gives a 42-byte array, the
                                    // 8-byte prefix followed by the extra data.
                                    byte[] flacData = new byte[formatMetadata.extraSize + 8];
                                    flacData[0] = 102;
                                    flacData[1] = 76;
                                    flacData[2] = 97;
                                    flacData[3] = 67;
                                    System.arraycopy(blockHeader, 0, flacData, 4, 4);
                                    System.arraycopy(formatMetadata.extraData, 0, flacData, 8, formatMetadata.extraSize);
                                    formatMetadata.initializationData = Collections.singletonList(flacData);
                                    break;
                                }
                                default:
                                    formatMetadata.initializationData = Collections.singletonList(formatMetadata.extraData);
                                    break;
                            }
                        }
                        // The format id is the metadata id as a string, and the Track is built
                        // around that format from the track metadata.
                        Format format = Format.createAudioSampleFormat(Integer.toString(formatMetadata.id), formatMetadata.sampleMimeType,
                                formatMetadata.codecs, -1, -1, formatMetadata.channelCount, formatMetadata.sampleRate,
                                formatMetadata.pcmEncoding, formatMetadata.initializationData, null, 0, formatMetadata.language);
                        Track track = new Track(trackMetadata.id, trackMetadata.type, trackMetadata.timescale, trackMetadata.movieTimescale,
                                trackMetadata.durationUs, format, trackMetadata.sampleTransformation, null,
                                trackMetadata.nalUnitFieldLength, trackMetadata.editListDurations, trackMetadata.editListMediaTimes);
                        // parseTrackSampleTables asks the reporter for the index; null drops only
                        // this track, not the whole load.
                        Mp4SampleTable sampleTable = parseTrackSampleTables(track, gaplessInfoHolder);
                        if (sampleTable != null) {
                            long trackDurationUs = sampleTable.h;
                            if (trackDurationUs == -9223372036854775807L) {
                                trackDurationUs = track.durationUs;
                            }
                            durationUs = Math.max(durationUs, trackDurationUs);
                            // The output id is the position in the metadata list, so skipped
                            // tracks leave gaps in the ids.
                            TrackState trackState = new TrackState(track, sampleTable, this.extractorOutput.track(trackIndex, trackMetadata.type));
                            Format sampleFormat = format.copyWithMaxInputSize(sampleTable.e + 30);
                            trackState.output.format(sampleFormat);
                            trackStates.add(trackState);
                            sampleTables.add(sampleTable);
                        }
                    } else if (type == 2) {
                        if (TextUtils.isEmpty(formatMetadata.sampleMimeType)) {
                            continue;
                        }
                        // Video tracks whose disposition is not 0, 1 or 65 are reported to the
                        // reporter and skipped.
                        int disposition = formatMetadata.disposition;
                        if (disposition != 1 && disposition != 0 && disposition != 65) {
                            this.reporter.setCodecError("errorTrack:" + formatMetadata.id + "_" + formatMetadata.codecTag
                                    + "_" + formatMetadata.disposition + ";");
                            continue;
                        }
                        byte[] extraData = formatMetadata.extraData;
                        if (extraData != null && extraData.length != 0) {
                            switch (formatMetadata.sampleMimeType) {
                                case "video/dolby-vision": {
                                    // The Dolby Vision config only updates codecs; the
                                    // initialization data stays as it was.
                                    DolbyVisionConfig dolbyVisionConfig = DolbyVisionConfig.parse(new ParsableByteArray(formatMetadata.extraData));
                                    if (dolbyVisionConfig != null) {
                                        formatMetadata.codecs = dolbyVisionConfig.codecs;
                                    }
                                    break;
                                }
                                case "video/hevc": {
                                    HevcConfig hevcConfig = HevcConfig.parse(new ParsableByteArray(formatMetadata.extraData));
                                    formatMetadata.initializationData = hevcConfig.initializationData;
                                    // The HEVC and AVC configs also set the NAL length size that
                                    // read later uses to turn length fields into start codes.
                                    trackMetadata.nalUnitFieldLength = hevcConfig.nalUnitLengthFieldLength;
                                    if (hevcConfig.codecs != null) {
                                        formatMetadata.codecs = hevcConfig.codecs;
                                    }
                                    break;
                                }
                                case "video/mp4v-es":
                                    formatMetadata.initializationData = Collections.singletonList(formatMetadata.extraData);
                                    break;
                                case "video/avc": {
                                    AvcConfig avcConfig = AvcConfig.parse(new ParsableByteArray(formatMetadata.extraData));
                                    formatMetadata.initializationData = avcConfig.initializationData;
                                    trackMetadata.nalUnitFieldLength = avcConfig.nalUnitLengthFieldLength;
                                    // The AVC pixel aspect ratio is used only when the metadata
                                    // had none, that is 0.
                                    if (formatMetadata.pixelWidthHeightRatio == 0.0F) {
                                        formatMetadata.pixelWidthHeightRatio = avcConfig.pixelWidthAspectRatio;
                                    }
                                    if (avcConfig.codecs != null) {
                                        formatMetadata.codecs = avcConfig.codecs;
                                    }
                                    break;
                                }
                                default:
                                    break;
                            }
                        }
                        // Colour codes are mapped to C constants, and the range is swapped: 1
                        // becomes 2 (C.COLOR_RANGE_LIMITED), 2 becomes 1 (C.COLOR_RANGE_FULL), and
                        // anything else is unset.
                        int colorSpace = colorSpaceOf(formatMetadata.colorSpace);
                        int colorTransfer = colorTransferOf(formatMetadata.colorTransfer);
                        int colorRange;
                        if (formatMetadata.colorRange == 1) {
                            colorRange = 2;
                        } else if (formatMetadata.colorRange == 2) {
                            colorRange = 1;
                        } else {
                            colorRange = -1;
                        }
                        ColorInfo colorInfo = null;
                        // ColorInfo is created when any of the five values is set, and its HDR
                        // static info is null.
                        if (colorSpace != -1 || colorRange != -1 || colorTransfer != -1 || formatMetadata.bit_depth_luma != -1
                                || formatMetadata.bit_depth_chroma != -1) {
                            colorInfo = new ColorInfo(colorSpace, colorRange, colorTransfer, null);
                        }
                        Format format = Format.createVideoSampleFormat(Integer.toString(formatMetadata.id), formatMetadata.sampleMimeType,
                                formatMetadata.codecs, -1, -1, formatMetadata.width, formatMetadata.height,
                                formatMetadata.frameRate, formatMetadata.initializationData, formatMetadata.rotationDegrees,
                                formatMetadata.pixelWidthHeightRatio, null, -1, colorInfo, null);
                        Track track = new Track(trackMetadata.id, trackMetadata.type, trackMetadata.timescale, trackMetadata.movieTimescale,
                                trackMetadata.durationUs, format, trackMetadata.sampleTransformation, null,
                                trackMetadata.nalUnitFieldLength, trackMetadata.editListDurations, trackMetadata.editListMediaTimes);
                        // For tracks built this way, B-frame marking comes from the reporter's
                        // track metadata rather than from a ctts atom.
                        if (trackMetadata.hasBFrame) bFrameTracks.add(track);
                        Mp4SampleTable sampleTable = parseTrackSampleTables(track, gaplessInfoHolder);
                        if (sampleTable != null) {
                            long trackDurationUs = sampleTable.h;
                            if (trackDurationUs == -9223372036854775807L) {
                                trackDurationUs = track.durationUs;
                            }
                            durationUs = Math.max(durationUs, trackDurationUs);
                            TrackState trackState = new TrackState(track, sampleTable, this.extractorOutput.track(trackIndex, trackMetadata.type));
                            Format sampleFormat = format.copyWithMaxInputSize(sampleTable.e + 30);
                            trackState.output.format(sampleFormat);
                            // videoTrackIndex is the position in trackStates of the first video
                            // track actually kept.
                            if (videoTrackIndex == -1) {
                                videoTrackIndex = trackStates.size();
                            }
                            trackStates.add(trackState);
                            sampleTables.add(sampleTable);
                        }
                    } else if (type == 3) {
                        if (TextUtils.isEmpty(formatMetadata.sampleMimeType)) {
                            continue;
                        }
                        if (formatMetadata.extraData != null && "application/x-quicktime-tx3g".equals(formatMetadata.sampleMimeType)) {
                            formatMetadata.initializationData = Collections.singletonList(formatMetadata.extraData);
                        }
                        long subsampleOffsetUs = Long.MAX_VALUE;
                        if ("application/ttml+xml".equals(formatMetadata.sampleMimeType)) {
                            subsampleOffsetUs = 0L;
                        }
                        formatMetadata.subsampleOffsetUs = subsampleOffsetUs;
                        Format format = Format.createTextSampleFormat(Integer.toString(formatMetadata.id), formatMetadata.sampleMimeType,
                                0, formatMetadata.language, -1, formatMetadata.subsampleOffsetUs,
                                formatMetadata.initializationData);
                        Track track = new Track(trackMetadata.id, trackMetadata.type, trackMetadata.timescale, trackMetadata.movieTimescale,
                                trackMetadata.durationUs, format, trackMetadata.sampleTransformation, null,
                                trackMetadata.nalUnitFieldLength, trackMetadata.editListDurations, trackMetadata.editListMediaTimes);
                        Mp4SampleTable sampleTable = parseTrackSampleTables(track, gaplessInfoHolder);
                        if (sampleTable != null) {
                            long trackDurationUs = sampleTable.h;
                            if (trackDurationUs == -9223372036854775807L) {
                                trackDurationUs = track.durationUs;
                            }
                            durationUs = Math.max(durationUs, trackDurationUs);
                            TrackState trackState = new TrackState(track, sampleTable, this.extractorOutput.track(trackIndex, trackMetadata.type));
                            Format sampleFormat = format.copyWithMaxInputSize(sampleTable.e + 30);
                            trackState.output.format(sampleFormat);
                            trackStates.add(trackState);
                            sampleTables.add(sampleTable);
                        }
                    } else if (type == 4 && TextUtils.isEmpty(formatMetadata.sampleMimeType)
                            && formatMetadata.codecTag == 2004251764) {
                        return -3;
                    }
                }
            }
        }

        if (trackStates.size() == 0) {
            return -4;
        }
        // Tables are cached by URI only while isFfmpegIndexReady is false, which gives
        // readAtomHeader's cache path something to find on a later open.
        if (!sampleTables.isEmpty() && sourceUri != null && !TextUtils.isEmpty(sourceUri.toString()) && !isFfmpegIndexReady()) {
            ObjectCache.objects.put(sourceUri.toString(), sampleTables);
        }
        if (this.reporter != null) {
            this.reporter.setErrorSource(this.timingInfo);
            // The size code is 31 for channel state 2 and 3 for state 5.
            this.reporter.setSize(ffmpegState == 2 ? 31 : 3, 0);
        }
        this.videoTrackIndex = videoTrackIndex;
        this.durationUs = durationUs;
        this.tracks = trackStates.toArray(new TrackState[0]);
        this.sampleTimestamps = computeSampleTimestamps(this.tracks);
        if (this.reporter != null) {
            // The reporter gets its own metadata list back, with nalUnitFieldLength possibly
            // updated from the AVC or HEVC config.
            this.reporter.setTracks(trackMetadatas);
        }
        this.extractorOutput.endTracks();
        this.extractorOutput.seekMap(this);
        // Sample reading starts without any box being parsed; on later calls readAtomHeader sees
        // ffmpegResult 1 and returns true at once.
        this.state = STATE_READING_SAMPLE;
        return 1;
    }

    @Override
    public boolean isSeekable() {
        // false while a reload started by f is running.
        return this.seekable;
    }

    /**
     * For a play position, records into seekState.a the video sample that findSampleIndex reaches,
     * with its table values, then matching audio and subtitle indices, and returns all of it as
     * JSON with the source URI. Returns null when no index is ready or there is no valid video
     * track.
     */
    public String e(long position) {
        TrackState trackState;
        if (!isIndexReady() && !isFfmpegIndexReady()) {
            return null;
        }
        if (this.seekState != null && this.tracks != null && this.tracks.length != 0 && videoTrackIndex >= 0 && videoTrackIndex < this.tracks.length) {
            // A position of 0 or less, or at or past the duration, resets the seek info instead,
            // and that reset state is still turned into JSON.
            if (position > 0 && position < this.durationUs) {
                trackState = this.tracks[videoTrackIndex];
                Mp4SampleTable videoSampleTable = trackState.sampleTable;
                int sampleIndex = findSampleIndex(videoSampleTable, position);
                if (sampleIndex >= 0 && sampleIndex < videoSampleTable.b) {
                    SeekInfo seekInfo = this.seekState.a;
                    seekInfo.b = sampleIndex;
                    seekInfo.k = videoSampleTable.d[sampleIndex];
                    seekInfo.j = videoSampleTable.c[sampleIndex];
                    // The video sample's own time replaces position, so audio and subtitles are
                    // looked up where the video seek actually lands.
                    position = videoSampleTable.f[sampleIndex];
                    seekInfo.a = position;
                    // 获取音轨的信息
                    if (seekInfo.p > 0 && seekInfo.p <= this.tracks.length) {
                        trackState = this.tracks[seekInfo.p - 1];
                        Mp4SampleTable audioSampleTable = trackState.sampleTable;
                        sampleIndex = findSampleIndex(audioSampleTable, position);
                        if (sampleIndex >= 0 && sampleIndex < audioSampleTable.b) {
                            seekInfo = this.seekState.a;
                            seekInfo.c = sampleIndex;
                            seekInfo.m = audioSampleTable.d[sampleIndex];
                            seekInfo.l = audioSampleTable.c[sampleIndex];
                        }
                    }

                    //获取字幕信息
                    if (this.seekState.a.q > 0 && this.seekState.a.q <= this.tracks.length) {
                        trackState = this.tracks[this.seekState.a.q - 1];
                        Mp4SampleTable subTableSample = trackState.sampleTable;
                        sampleIndex = findSampleIndex(subTableSample, position);
                        // The subtitle index is stored even when it is -1.
                        this.seekState.a.d = sampleIndex;
                    }
                }
            } else {
                this.seekState.a();
            }
        } else {
            return null;
        }

        String searchMapJson = null;
        try {
            // JSON needs a source URI with a non-empty path; a conversion error is logged and null
            // is returned.
            if (sourceUri != null && !TextUtils.isEmpty(sourceUri.getPath())) {
                JSONObject jsonObj = cn.bingoogolapple.qrcode.core.a.seekInfoToJson(this.seekState.a, sourceUri.toString());
                Log.e(TAG, "json=" + jsonObj.toString());
                searchMapJson = jsonObj.toString();
            }
        } catch (Exception ex) {
            Log.e(TAG, "json parse error=" + ex.toString());
        }
        return searchMapJson;
    }

    /**
     * Starts the background full reload that replaces a partial or FFmpeg index; seeking is
     * disabled and loadState becomes 2 from here on.
     */
    public void f() {
        if (!isIndexReady() && !isFfmpegIndexReady()) {
            return;
        }
        // A cache-built index has its state put back to 0, so readAtomHeader will try the cache
        // again, and the stored seek info is restored.
        if (this.trackCacheState == 1 && !TextUtils.isEmpty(this.sourceUri.getPath())) {
            this.trackCacheState = 0;
            restoreCachedIndex(this.sourceUri);
        }
        // For an FFmpeg index, the reporter is reset and ffmpegResult cleared so a later
        // readAtomHeader can try FFmpeg once more, and no atom is passed to the task. Channel
        // state 5 skips this branch.
        if (isFfmpegIndexReady() && this.ffmpegResult == 1 && this.reporter.getChannelCount() != 5) {
            if (this.reporter != null) {
                this.reporter.resetHost();
            }
            this.seekable = false;
            this.ffmpegResult = 0;
            this.loadState = 2;
            SampleTableReloadTask reloadTask = new SampleTableReloadTask(this, null, null, this.sourceUri);
            TaskExecutors.executor.execute(reloadTask);
        } else if (isIndexReady() && this.isReloading) {
            this.seekable = false;
            this.isReloading = false;
            this.loadState = 2;
            SampleTableReloadTask reloadTask = new SampleTableReloadTask(this, this.pendingAtom, this.pendingGapless, this.sourceUri);
            TaskExecutors.executor.execute(reloadTask);
        }
    }

    @Override
    public long getDurationUs() {
        return this.durationUs;
    }

    public int i() {
        // 1 from construction, 2 once f has started a reload.
        return loadState;
    }

    public boolean j() {
        PlaybackHost reporter = this.reporter;
        // false without a reporter; otherwise whatever seekToSource returns for Mp4Sniffer.b and
        // c_3.
        return reporter != null && reporter.seekToSource(Mp4Sniffer.b, Mp4Sniffer.c_3);
    }

    /**
     * Changes the audio or subtitle track recorded in the seek info. Only ids above 0 that differ
     * from the current ones count; a change resets that track's stored index, and for audio also f
     * and the chunk list s built by fillSampleTables.
     */
    public void h(int audioTrackId, int subTrackId) {
        if (!isIndexReady() && !isFfmpegIndexReady()) {
            return;
        }
        if (subTrackId > 0 && subTrackId != this.seekState.a.q) {
            this.seekState.a.d = 0;
            this.seekState.a.q = subTrackId;
        }

        if (audioTrackId > 0 && audioTrackId != seekState.a.p) {
            seekState.a.c = 0;
            seekState.a.f = 0;
            seekState.a.s = null;
            seekState.a.p = audioTrackId;
        }
    }

    @Override
    public SeekMap.SeekPoints getSeekPoints(long timeUs) {
        // With no tracks the only seek point is the start.
        if (this.tracks.length == 0) {
            return new SeekMap.SeekPoints(SeekPoint.START);
        }
        long firstOffset;
        long secondTimeUs;
        long secondOffset;
        // With video, the seek time snaps to the video sample from findSampleIndex. A second point
        // comes from b(timeUs) when that sample lies before the requested time, is not the last
        // one, and b gives a different sample.
        if (this.videoTrackIndex != -1) {
            Mp4SampleTable sampleTable = this.tracks[this.videoTrackIndex].sampleTable;
            int firstSampleIndex = findSampleIndex(sampleTable, timeUs);
            if (firstSampleIndex == -1) {
                return new SeekMap.SeekPoints(SeekPoint.START);
            }

            long firstTimeUs = sampleTable.f[firstSampleIndex];
            firstOffset = sampleTable.c[firstSampleIndex];
            int secondSampleIndex;
            if (firstTimeUs < timeUs && firstSampleIndex < sampleTable.b - 1
                    && (secondSampleIndex = sampleTable.b(timeUs)) != -1 && secondSampleIndex != firstSampleIndex) {
                secondTimeUs = sampleTable.f[secondSampleIndex];
                secondOffset = sampleTable.c[secondSampleIndex];
            } else {
                secondOffset = -1L;
                secondTimeUs = -9223372036854775807L;
            }
            // The other tracks are then matched to the video sample's time, not to the requested
            // one.
            timeUs = firstTimeUs;
        } else {
            // Without video, Long.MAX_VALUE lets the first other track set the offset.
            firstOffset = Long.MAX_VALUE;
            secondOffset = -1L;
            secondTimeUs = -9223372036854775807L;
        }

        // Each other track can only lower the offset, so the seek point lies at or before every
        // track's sample for that time. Example: a video sample at offset 9000 and an audio sample
        // at 8500 give 8500.
        for (int trackIndex = 0; trackIndex < this.tracks.length; ++trackIndex) {
            if (trackIndex != this.videoTrackIndex) {
                Mp4SampleTable sampleTable = this.tracks[trackIndex].sampleTable;
                firstOffset = getBoundedSeekOffset(sampleTable, timeUs, firstOffset);
                if (secondTimeUs != -9223372036854775807L) {
                    secondOffset = getBoundedSeekOffset(sampleTable, secondTimeUs, secondOffset);
                }
            }
        }

        SeekPoint firstSeekPoint = new SeekPoint(timeUs, firstOffset);
        if (secondTimeUs == -9223372036854775807L) {
            return new SeekMap.SeekPoints(firstSeekPoint);
        } else {
            SeekPoint secondSeekPoint = new SeekPoint(secondTimeUs, secondOffset);
            return new SeekMap.SeekPoints(firstSeekPoint, secondSeekPoint);
        }
    }

    // moov, trak, mdia, minf, stbl, edts, meta
    private boolean shouldParseContainerAtom(int atom) {
        // edts and meta are entered like the other containers, so their children reach the tree
        // that moov parsing walks.
        return atom == 1836019574 || atom == 1953653099 || atom == 1835297121 || atom == 1835626086 || atom == 1937007212 || atom == 1701082227 || atom == 1835365473;
    }

    // mdhd, mvhd, hdlr, stsd, stts, stss, ctts, elst, stsc, stsz, stz2, stco, co64, tkhd, ftyp, udta, keys, ilst
    private boolean shouldParseLeafAtom(int atom) {
        // Only these leaves are buffered and attached to their parent; every other atom is skipped
        // in readAtomPayload.
        return atom == 1835296868 || atom == 1836476516 || atom == 1751411826 || atom == 1937011556 || atom == 1937011827 || atom == 1937011571 || atom == 1668576371 || atom == 1701606260 || atom == 1937011555 || atom == 1937011578 || atom == 1937013298 || atom == 1937007471 || atom == 1668232756 || atom == 1953196132 || atom == 1718909296 || atom == 1969517665 || atom == 1801812339 || atom == 1768715124;
    }

    /**
     * Builds checkpoints that let a stbl parse resume partway through, from ctts for video and
     * from the chunk-offset and stsc tables for selected tracks, storing them in seekState.a. trak
     * atoms are paired with tracks by order, so the walk stops once traks outnumber tracks.
     */
    public void fillSampleTables(Atom.ContainerAtom moovAtom) {
        if (moovAtom != null && tracks != null && this.seekState != null) {
            int containerIndex = 0;
            for (int atomIndex = 0; atomIndex < moovAtom.containerChildren.size(); ++atomIndex) {
                Atom.ContainerAtom atom = moovAtom.containerChildren.get(atomIndex);
                if (atom.type == 1953653099) {
                    if (containerIndex >= tracks.length) {
                        return;
                    }
                    TrackState trackState = tracks[containerIndex++];
                    Track track = trackState.track;
                    // Text tracks get no checkpoints but still use up their slot in tracks.
                    if (track.type != 3) {
                        Atom.ContainerAtom mdia = atom.getContainerAtomOfType(1835297121);
                        if (mdia != null) {
                            Atom.ContainerAtom minf = mdia.getContainerAtomOfType(1835626086);
                            if (minf != null) {
                                Atom.ContainerAtom stbl = minf.getContainerAtomOfType(1937007212);
                                if (stbl != null) {
                                    if (track.type == 2) {
                                        // ctts: groups of composition time offsets
                                        Atom.LeafAtom cttsAtom = stbl.getLeafAtomOfType(1668576371);
                                        ParsableByteArray cttsData = cttsAtom != null ? cttsAtom.data : null;
                                        // Built only once: when r is still null and e is positive.
                                        if (cttsData != null && this.seekState.a.r == null && this.seekState.a.e > 0) {
                                            // Offset 12 passes the atom header and version and
                                            // flags to reach the entry count.
                                            cttsData.setPosition(12);
                                            int entriesLeft = cttsData.readUnsignedIntToInt();
                                            ArrayList<SeekState.CttsCheckpoint> seekList = new ArrayList<>();
                                            // One checkpoint per samplesPerEntry samples, e /
                                            // samplesPerEntry of them in all, with any remainder
                                            // dropped.
                                            int samplesPerEntry = this.seekState.c();
                                            int dataCount = this.seekState.a.e / samplesPerEntry;
                                            int samplesLeftInEntry = 0;
                                            for (int entryIndex = 0; entryIndex < dataCount; entryIndex++) {
                                                SeekState.CttsCheckpoint seekEntry = new SeekState.CttsCheckpoint();
                                                for (int sampleIndex = 0; sampleIndex < samplesPerEntry; sampleIndex++) {
                                                    // Each ctts entry read costs 8 bytes (count and
                                                    // offset), added to b, and b is made cumulative
                                                    // after the loop. Example: 100 samples per
                                                    // checkpoint and one sample per entry give b values
                                                    // of 800, 1600 and so on.
                                                    if (samplesLeftInEntry == 0 && entriesLeft > 0) {
                                                        samplesLeftInEntry = cttsData.readUnsignedIntToInt();
                                                        seekEntry.e = cttsData.readInt();
                                                        entriesLeft--;
                                                        seekEntry.b += 8;
                                                    }
                                                    samplesLeftInEntry--;
                                                }
                                                if (entryIndex > 0) {
                                                    seekEntry.b += seekList.get(entryIndex - 1).b;
                                                }

                                                // a is the number of samples covered so far; c and d
                                                // hold what is left of the current entry and the
                                                // entries still unread, the state needed to continue
                                                // from here.
                                                seekEntry.a = (entryIndex + 1) * samplesPerEntry;
                                                seekEntry.c = samplesLeftInEntry;
                                                seekEntry.d = entriesLeft;
                                                seekList.add(seekEntry);
                                            }
                                            this.seekState.a.r = seekList;
                                        }
                                    }

                                    // Chunk checkpoints are built for video when n is 1 and t is
                                    // unset, and for the audio track whose id equals p.
                                    if ((track.type == 2 && this.seekState.a.n == 1 && this.seekState.a.t == null)
                                            || (track.type == 1 && track.id == this.seekState.a.p)) {
                                        int maxSampleOffsetIndex = this.seekState.b(track.type);
                                        if (maxSampleOffsetIndex > 0) {
                                            Atom.LeafAtom chunkOffsetAtom = stbl.getLeafAtomOfType(1937007471);
                                            // Without a 32-bit stco the co64 atom is used, and its
                                            // offsets are read as 64-bit values.
                                            boolean chunkOffsetsAreLongs = false;
                                            if (chunkOffsetAtom == null) {
                                                chunkOffsetAtom = stbl.getLeafAtomOfType(1668232756);
                                                chunkOffsetsAreLongs = true;
                                            }
                                            ParsableByteArray chunkOffsets = chunkOffsetAtom.data;
                                            ParsableByteArray stsc = stbl.getLeafAtomOfType(1937011555).data;
                                            ArrayList<SeekState.ChunkCheckpoint> chunkEntries = new ArrayList<>();
                                            chunkOffsets.setPosition(12);
                                            int chunkCount = chunkOffsets.readUnsignedIntToInt();
                                            stsc.setPosition(12);
                                            int remainingSamplesPerChunkChanges = stsc.readUnsignedIntToInt();
                                            // The first stsc entry must start at chunk 1;
                                            // checkState throws otherwise, and the read uses up
                                            // that field.
                                            Assertions.checkState(stsc.readInt() == 1, "first_chunk must be 1");
                                            int chunkSize = seekState.d(track.type);
                                            int chunkIndex = -1;
                                            long chunkOffset = 0L;
                                            int samplesLeftInChunk = 0;
                                            int samplesPerChunk = 0;
                                            int nextSamplesPerChunkChangeIndex = 0;

                                            // Walks the samples in groups of chunkSize, stepping
                                            // to the next chunk whenever the current one runs out
                                            // and reading a new stsc entry when a chunk reaches
                                            // the next change index.
                                            for (int entryIndex = 0; entryIndex < maxSampleOffsetIndex / chunkSize; ++entryIndex) {
                                                SeekState.ChunkCheckpoint seekEntry = new SeekState.ChunkCheckpoint();
                                                for (int sampleIndex = 0; sampleIndex < chunkSize; ++sampleIndex) {
                                                    if (samplesLeftInChunk == 0) {
                                                        boolean movedToNextChunk;
                                                        if (++chunkIndex == chunkCount) {
                                                            movedToNextChunk = false;
                                                        } else {
                                                            chunkOffset = chunkOffsetsAreLongs ? chunkOffsets.readUnsignedLongToLong() : chunkOffsets.readUnsignedInt();
                                                            seekEntry.a = chunkIndex;
                                                            // c gains 4 or 8 bytes for each chunk offset read.
                                                            seekEntry.c += chunkOffsetsAreLongs ? 8 : 4;
                                                            if (chunkIndex == nextSamplesPerChunkChangeIndex) {
                                                                samplesPerChunk = stsc.readUnsignedIntToInt();
                                                                stsc.skipBytes(4);
                                                                if (--remainingSamplesPerChunkChanges > 0) {
                                                                    // stsc first_chunk is 1-based; subtracting 1 makes
                                                                    // it comparable with chunkIndex.
                                                                    nextSamplesPerChunkChangeIndex = stsc.readUnsignedIntToInt() - 1;
                                                                } else {
                                                                    nextSamplesPerChunkChangeIndex = -1;
                                                                }
                                                                // d gains 12 bytes for each stsc entry read (its
                                                                // sample count, the skipped description index and
                                                                // the next first_chunk), or 8 for the last entry,
                                                                // which has no next first_chunk.
                                                                seekEntry.d += remainingSamplesPerChunkChanges > 0 ? 12 : 8;
                                                            }
                                                            movedToNextChunk = true;
                                                        }

                                                        if (movedToNextChunk) {
                                                            samplesLeftInChunk = samplesPerChunk;
                                                        }
                                                    }

                                                    --samplesLeftInChunk;
                                                }

                                                // c and d become running totals of the bytes
                                                // consumed in each table.
                                                if (entryIndex > 0) {
                                                    seekEntry.d += chunkEntries.get(entryIndex - 1).d;
                                                    seekEntry.c += chunkEntries.get(entryIndex - 1).c;
                                                }

                                                // Example: a chunkSize of 250 with 10 samples per
                                                // chunk means the first checkpoint reads 25 offsets,
                                                // so c is 100 for stco, b is 250, e is the offset of
                                                // the 25th chunk and g is 0.
                                                seekEntry.e = chunkOffset;
                                                seekEntry.b = (entryIndex + 1) * chunkSize;
                                                seekEntry.f = samplesPerChunk;
                                                seekEntry.g = samplesLeftInChunk;
                                                seekEntry.h = remainingSamplesPerChunkChanges;
                                                seekEntry.i = nextSamplesPerChunkChangeIndex;
                                                chunkEntries.add(seekEntry);
                                            }

                                            // Audio results go to s and video results to t.
                                            if (track.type == 1) {
                                                seekState.a.s = chunkEntries;
                                            } else if (track.type == 2) {
                                                seekState.a.t = chunkEntries;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }

                }
            }
        }
    }

    public int currentSampleTrackIndexPlaceholderUnused;

    /**
     * Prefers a track whose next sample lies less than 256 KiB ahead of the input, then the
     * smallest skip. If the track furthest behind in accumulated bytes would need a seek and the
     * preferred one is at least 10 MiB ahead of it, the lagging track is read instead. Example:
     * preferred at 30 MiB, lagging at 5 MiB needing a seek; 30 is not below 5 + 10, so the lagging
     * track is chosen. Returns -1 when every track is done.
     */
    private int chooseTrackToReadFrom(long inputPosition) {
        boolean preferredRequiresReload = true;
        int preferredTrackIndex = -1;
        long preferredAccumulatedBytes = Long.MAX_VALUE;
        long preferredSkipAmount = Long.MAX_VALUE;
        boolean minAccumulatedBytesRequiresReload = true;
        int minAccumulatedBytesTrackIndex = -1;
        long minAccumulatedBytes = Long.MAX_VALUE;

        for (int trackIndex = 0; trackIndex < this.tracks.length; ++trackIndex) {
            TrackState trackState = this.tracks[trackIndex];
            int sampleIndex = trackState.sampleIndex;
            Mp4SampleTable sampleTable = trackState.sampleTable;
            // Tracks whose index has reached b are finished and left out of both choices.
            if (sampleIndex < sampleTable.b) {
                long sampleOffset = sampleTable.c[sampleIndex];
                long sampleAccumulatedBytes = this.sampleTimestamps[trackIndex][sampleIndex];
                long skipAmount = sampleOffset - inputPosition;
                boolean requiresReload = skipAmount < 0L || skipAmount >= SAMPLE_READ_LIMIT_BYTES;
                if ((!requiresReload && preferredRequiresReload)
                        || (requiresReload == preferredRequiresReload && skipAmount < preferredSkipAmount)) {
                    preferredRequiresReload = requiresReload;
                    preferredTrackIndex = trackIndex;
                    preferredAccumulatedBytes = sampleAccumulatedBytes;
                    preferredSkipAmount = skipAmount;
                }

                if (sampleAccumulatedBytes < minAccumulatedBytes) {
                    minAccumulatedBytesRequiresReload = requiresReload;
                    minAccumulatedBytesTrackIndex = trackIndex;
                    minAccumulatedBytes = sampleAccumulatedBytes;
                }
            }
        }

        return minAccumulatedBytes == Long.MAX_VALUE || !minAccumulatedBytesRequiresReload
                || preferredAccumulatedBytes < minAccumulatedBytes + THRESHOLD_HALFAUDIOINTERLEAVE_BYTES
                ? preferredTrackIndex : minAccumulatedBytesTrackIndex;
    }

    /**
     * Returns to header reading with no header bytes read; the atom stack is left as it is.
     */
    public final void resetReadState() {
        this.state = STATE_READING_ATOM_HEADER;
        this.atomHeaderBytesRead = 0;
    }

    public final boolean isIndexReady() {
        // Both readiness checks need a reporter and the SeekState from init; they differ only in
        // the reporter state tested, isReady here and isClosed below.
        return this.reporter != null && this.reporter.isReady() && this.seekState != null;
    }

    public final boolean isFfmpegIndexReady() {
        return reporter != null && this.reporter.isClosed() && this.seekState != null;
    }

    public final Mp4SampleTable parseTrackSampleTables(Track track, GaplessInfoHolder gaplessInfoHolder) {
        if (reporter == null) {
            return null;
        }
        try {
            // The readFrame result is cast to IndexMetadata; an index with no offsets counts as a
            // failure and is reported as -11 with the track type.
            IndexMetadata indexInfo = (IndexMetadata) reporter.readFrame(track.id, track.type, false);
            if (indexInfo != null && indexInfo.offsetArray != null && indexInfo.offsetArray.length != 0) {
                if (track.type == 1) {
                    // For audio, the index's start and end padding become the shared holder's
                    // encoder delay and padding.
                    gaplessInfoHolder.encoderDelay = indexInfo.startPadding;
                    gaplessInfoHolder.encoderPadding = indexInfo.endPadding;
                }
                // timingInfo ends up holding the last track parsed, and loadFfmpegIndex sends it
                // to the reporter.
                this.timingInfo = indexInfo.initExtractorCostTime + "_" + indexInfo.loadIndexCostTime;
                return new Mp4SampleTable(track, indexInfo.offsetArray, indexInfo.sizeArray, indexInfo.maximumSize, indexInfo.timeArray, indexInfo.flagArray, indexInfo.trackDuration);
            }
            reporter.setCodecError("parseStbl:-11_" + track.type + ";");
            return null;
        } catch (Exception ex) {
            if (ex instanceof FFmpegExtractorInvoke.FFmpegException) {
                // FFmpeg failures carry a numeric code as their message, reported with the track
                // type; other exceptions are only printed, and the track is dropped either way.
                reporter.setCodecError("parseStbl:" + Integer.parseInt(ex.getMessage()) + "_" + track.type + ";");
            }
            ex.printStackTrace();
            return null;
        }
    }

    //解析轨道索引信息
    public ArrayList<Mp4SampleTable> buildSampleTables(Atom.ContainerAtom moov, GaplessInfoHolder gaplessInfoHolder, boolean isReload) throws ParserException {

        // Parses every trak in moov in full, passing isReload and hasMetaKeys to parseTrak and
        // seekState to parseStbl; traks lacking mdia, minf or stbl, and tables whose b is 0, are
        // left out.
        ArrayList<Mp4SampleTable> sampleTables = new ArrayList<>();
        for (int atomIndex = 0; atomIndex < moov.containerChildren.size(); ++atomIndex) {
            Atom.ContainerAtom atom = moov.containerChildren.get(atomIndex);
            if (atom.type == 1953653099) {
                Track algorithmTrack = AtomParsersCompat.parseTrak(atom, moov.getLeafAtomOfType(1836476516), -9223372036854775807L, null, isReload, this.hasMetaKeys);
                if (algorithmTrack != null) {
                    Atom.ContainerAtom mdiaAtom = atom.getContainerAtomOfType(1835297121);
                    if (mdiaAtom != null) {
                        Atom.ContainerAtom minfAtom = mdiaAtom.getContainerAtomOfType(1835626086);
                        if (minfAtom != null) {
                            Atom.ContainerAtom stblAtom = minfAtom.getContainerAtomOfType(1937007212);
                            if (stblAtom != null) {
                                Mp4SampleTable sampleTable = AtomParsersCompat.parseStbl(algorithmTrack, stblAtom, gaplessInfoHolder, this.seekState);
                                if (sampleTable.b != 0) {
                                    sampleTables.add(sampleTable);
                                }
                            }
                        }
                    }
                }
            }
        }
        return sampleTables;
    }

    public final void restoreCachedIndex(Uri uri) {

        // A URI with an empty path has no stored seek info.
        if (TextUtils.isEmpty(uri.getPath())) {
            return;
        }
        //恢复缓存的索引表
        String jsonStr = (String) ObjectCache.SingletonHolder.instance.get(uri.toString().hashCode() + "index");
        // The seek info is keyed by the URI string's hashCode plus "index" and removed when read,
        // so it is restored only once; a parse failure is printed and leaves seekState.a
        // unchanged.
        ObjectCache.objects.remove(uri.toString().hashCode() + "index");
        if (jsonStr != null && jsonStr.length() > 0) {
            try {
                SeekInfo seekInfo = cn.bingoogolapple.qrcode.core.a.seekInfoFromJson(jsonStr);
                if (seekInfo != null) {
                    this.seekState.a = seekInfo;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Checks each track's first sample against the stored seek info: video must match d, c and f
     * and carry flag 1, and the audio track whose id is p must match d, c and f. Returns true when
     * no check applies, because a is not positive, and false without a seekState or tracks.
     */
    public final boolean verifySampleData() {
        if (this.seekState != null && this.tracks != null) {
            if (this.seekState.a.a > 0) {
                TrackState[] trackStates = this.tracks;
                int trackCount = trackStates.length;

                for (int trackIndex = 0; trackIndex < trackCount; ++trackIndex) {
                    TrackState trackState = trackStates[trackIndex];
                    Track track = trackState.track;
                    if (track != null) {
                        Mp4SampleTable sampleTable = trackState.sampleTable;
                        if (sampleTable != null) {
                            if (track.type == 2) {
                                if (sampleTable.d[0] != this.seekState.a.k
                                        || sampleTable.g[0] != 1
                                        || sampleTable.c[0] != this.seekState.a.j
                                        || sampleTable.f[0] != this.seekState.a.a) {
                                    return false;
                                }
                            } else if (track.type == 1) {
                                if (track.id == this.seekState.a.p) {
                                    if (sampleTable.d[0] != this.seekState.a.m
                                            || sampleTable.c[0] != this.seekState.a.l
                                            || sampleTable.f[0] != this.seekState.a.a) {
                                        return false;
                                    }
                                }
                            }
                        }
                    }
                }
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Runs a separate FFmpegExtractorInvoke over the source to get full tables for the current
     * tracks, in track order, skipping tracks with no offsets and types other than 1 to 3. Local
     * file URIs are passed by path and others as strings. The invoker is released in every case,
     * errors become ParserException, and the cached seek info is restored afterwards.
     */
    public ArrayList<Mp4SampleTable> extractTrackSamples(Uri source) throws ParserException {
        if (source == null) {
            return null;
        }

        Context context = this.reporter.getContext();
        ArrayList<Mp4SampleTable> sampleTables = new ArrayList<>();
        FFmpegExtractorInvoke ffmpegExtractor = new FFmpegExtractorInvoke(context);
        try {
            // When reporter.isInitialized() is true its rotation, duration, count and bitrate are
            // passed; otherwise zeros are passed.
            if (reporter.isInitialized()) {
                ffmpegExtractor.b(Util.isLocalFileUri(source) ? source.getPath() : source.toString(), reporter.getRotation(), this.reporter.getTotalDuration(), this.reporter.getSampleCount(), this.reporter.getBitrateLong(), null);
            } else {
                ffmpegExtractor.b(Util.isLocalFileUri(source) ? source.getPath() : source.toString(), 0, 0L, 0, 0L, null);
            }
            if (this.tracks != null && this.tracks.length > 0) {
                int trackCount = this.tracks.length;
                for (int trackIndex = 0; trackIndex < trackCount; ++trackIndex) {
                    TrackState trackState = this.tracks[trackIndex];
                    Track track = trackState.track;
                    if (track != null) {
                        IndexMetadata indexInfo;
                        if (track.type == 1) {
                            indexInfo = ffmpegExtractor.c(track.id, false);
                            if (indexInfo.offsetArray == null || indexInfo.offsetArray.length == 0) {
                                continue;
                            }
                        } else if (track.type == 2) {
                            indexInfo = ffmpegExtractor.e();
                            if (indexInfo.offsetArray == null || indexInfo.offsetArray.length == 0) {
                                continue;
                            }
                        } else if (track.type == 3) {
                            indexInfo = ffmpegExtractor.d(3, track.id, false);
                            if (indexInfo.offsetArray == null || indexInfo.offsetArray.length == 0) {
                                continue;
                            }
                        } else {
                            continue;
                        }
                        long[] offsetArrayTemp = indexInfo.offsetArray;
                        int[] sizeArrayTemp = indexInfo.sizeArray;
                        int maximumSizeTemp = indexInfo.maximumSize;
                        long[] timeArrayTemp = indexInfo.timeArray;
                        int[] flagArrayTemp = indexInfo.flagArray;
                        long durationTemp = indexInfo.trackDuration;
                        Mp4SampleTable sampleTable = new Mp4SampleTable(track, offsetArrayTemp, sizeArrayTemp, maximumSizeTemp, timeArrayTemp, flagArrayTemp, durationTemp);
                        sampleTables.add(sampleTable);
                    }
                }
            }
        } catch (Exception e) {
            throw new ParserException(e.getMessage());
        } finally {
            try {
                com.google.android.exoplayer2.util.Log.i(TAG, "releaseExtractor begin");
                ffmpegExtractor.g();
                com.google.android.exoplayer2.util.Log.i(TAG, "releaseExtractor end");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        //需要恢复MP4文件seekinfo缓存索引表数据
        this.restoreCachedIndex(source);
        return sampleTables;
    }

    /**
     * Per-track read cursor: sampleIndex is the next sample read will emit, moved by seek and by
     * each completed sample; sampleTable is not final, unlike the Track and the output.
     */
    public static final class TrackState {
        public int sampleIndex;
        public final Track track;
        public Mp4SampleTable sampleTable;
        public final TrackOutput output;

        public TrackState(Track track, Mp4SampleTable sampleTable, TrackOutput output) {
            this.track = track;
            this.sampleTable = sampleTable;
            this.output = output;
        }
    }

    /**
     * Stores for each sample the total size of all samples that come before it when every track's
     * samples are merged in time order; chooseTrackToReadFrom compares these totals. On equal
     * times the higher track index goes first. Example: A with times 0 and 20, sizes 100 and 100,
     * and B with times 0 and 10, sizes 50 and 50, give B [0, 150] and A [50, 200].
     */
    public static long[][] computeSampleTimestamps(TrackState[] trackStates) {
        long[][] timestamps = new long[trackStates.length][];
        int[] nextSampleIndex = new int[trackStates.length];
        long[] nextSampleTimesUs = new long[trackStates.length];
        boolean[] trackDataCompleted = new boolean[trackStates.length];

        for (int trackIndex = 0; trackIndex < trackStates.length; ++trackIndex) {
            timestamps[trackIndex] = new long[trackStates[trackIndex].sampleTable.b];
            // f[0] is read here, so every table must hold at least one sample; the callers only
            // keep non-empty tables.
            nextSampleTimesUs[trackIndex] = trackStates[trackIndex].sampleTable.f[0];
        }

        long accumulatedSize = 0L;
        int completedTracks = 0;
        while (completedTracks < trackStates.length) {
            long minTimeUs = Long.MAX_VALUE;
            int trackToAdd = -1;
            for (int trackIndex = 0; trackIndex < trackStates.length; ++trackIndex) {
                // Among the tracks not yet finished, the one with the smallest next time is
                // picked, using <= so the last track with that time wins.
                if (!trackDataCompleted[trackIndex] && nextSampleTimesUs[trackIndex] <= minTimeUs) {
                    minTimeUs = nextSampleTimesUs[trackIndex];
                    trackToAdd = trackIndex;
                }
            }

            int sampleIndex = nextSampleIndex[trackToAdd];
            timestamps[trackToAdd][sampleIndex] = accumulatedSize;
            accumulatedSize += (long) trackStates[trackToAdd].sampleTable.d[sampleIndex];
            int nextIndex = sampleIndex + 1;
            nextSampleIndex[trackToAdd] = nextIndex;
            if (nextIndex < timestamps[trackToAdd].length) {
                nextSampleTimesUs[trackToAdd] = trackStates[trackToAdd].sampleTable.f[nextIndex];
                continue;
            }

            // A track is marked done after its last sample, and the loop ends once every track is
            // done.
            trackDataCompleted[trackToAdd] = true;
            completedTracks++;
        }

        return timestamps;
    }

    /** ISO/IEC 23001-8 colour primaries to a C.COLOR_SPACE_* value. */
    private static int colorSpaceOf(int isoColorPrimaries) {
        // Codes not listed give Format.NO_VALUE (-1), which loadFfmpegIndex treats as unset when
        // it decides whether to build a ColorInfo.
        switch (isoColorPrimaries) {
            case 1: return C.COLOR_SPACE_BT709;
            case 4: case 5: case 6: case 7: return C.COLOR_SPACE_BT601;
            case 9: return C.COLOR_SPACE_BT2020;
            default: return Format.NO_VALUE;
        }
    }

    /** ISO/IEC 23001-8 transfer characteristics to a C.COLOR_TRANSFER_* value. */
    private static int colorTransferOf(int isoTransferCharacteristics) {
        // As with colour space, any other code yields Format.NO_VALUE.
        switch (isoTransferCharacteristics) {
            case 1: case 6: case 7: return C.COLOR_TRANSFER_SDR;
            case 16: return C.COLOR_TRANSFER_ST2084;
            case 18: return C.COLOR_TRANSFER_HLG;
            default: return Format.NO_VALUE;
        }
    }

    /**
     * Uses a(timeUs) first and b(timeUs) when that is -1, so -1 comes back only when both are -1.
     */
    public static int findSampleIndex(Mp4SampleTable sampleTable, long timeUs) {
        int indexOfSync = sampleTable.a(timeUs);
        return indexOfSync == -1 ? sampleTable.b(timeUs) : indexOfSync;
    }

    /**
     * Returns the smaller of offset and this track's sample offset for timeUs; a track with no
     * sample for that time leaves offset unchanged.
     */
    public static long getBoundedSeekOffset(Mp4SampleTable sampleTable, long timeUs, long offset) {
        int sampleIndex = sampleTable.a(timeUs);
        if (sampleIndex == -1) {
            sampleIndex = sampleTable.b(timeUs);
        }

        if (sampleIndex == -1) {
            return offset;
        }
        return Math.min(sampleTable.c[sampleIndex], offset);
    }
}
