package com.google.android.exoplayer2.extractor.mp4;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.ParserException;
import com.google.android.exoplayer2.extractor.ffmpeg.FFmpegExtractorInvoke;
import com.google.android.exoplayer2.extractor.t;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.util.r;
import com.google.android.exoplayer2.video.ColorInfo;
import com.galrifen.bpl.common.ExtractorCallback;
import com.galrifen.bpl.common.FormatMetadata;
import com.galrifen.bpl.common.IndexMetadata;
import com.galrifen.bpl.common.TrackMetadata;
import com.galrifen.bpl.common.cache.ObjectCache;
import com.galrifen.bpl.common.ffmpeg.FFmpegChecker;
import com.galrifen.bpl.common.task.TaskExecutors;
import com.galrifen.bpl.utils.MediaLog;

import java.io.IOException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

public final class Mp4Extractor implements com.google.android.exoplayer2.extractor.i, com.google.android.exoplayer2.extractor.r {
    private static final int SAMPLE_READ_LIMIT_BYTES = 262144;
    private static final int STATE_READING_ATOM_HEADER = 0;
    private static final int STATE_READING_ATOM_PAYLOAD = 1;
    private static final int STATE_READING_SAMPLE = 2;
    private static final String TAG = "Mp4ExtractorX";
    private static final long THRESHOLD_HALFAUDIOINTERLEAVE_BYTES = 10485760;
    public com.google.android.exoplayer2.extractor.l extractorOutput;
    public final byte[] lock;
    public final byte[] ffmpegLock;
    public volatile boolean paused;
    public boolean isReloading;
    public j seekState;
    public boolean seekable;
    public int state;
    public int atomHeaderBytesRead;
    public long atomSize;
    public int atomType;
    public r atomPayload;
    public boolean hasMetaKeys;
    public final r atomHeader;
    public final ArrayDeque<com.google.android.exoplayer2.extractor.mp4.a.a_2> atomStack;
    public com.google.android.exoplayer2.extractor.mp4.a.a_2 pendingAtom;
    public com.google.android.exoplayer2.extractor.n pendingGapless;
    public Uri sourceUri;
    public final r nalStartCode;
    public final r nalLengthBuffer;
    public final r audioPrefixBuffer;
    public int currentSampleTrack;
    public int sampleBytesWritten;
    public int nalUnitBytesRemaining;
    public boolean isAc4;
    public TrackState[] tracks;
    public long[][] sampleTimestamps;
    public int videoTrackIndex;
    public long durationUs;
    public int trackCacheState;
    public int loadState;
    public ExtractorCallback reporter;
    public String timingInfo;
    public Thread extractThread;
    public int ffmpegResult;

    public Mp4Extractor(int flags, ExtractorCallback reporter) {
        this.lock = new byte[0];
        this.ffmpegLock = new byte[0];
        this.seekable = true;
        this.loadState = 1;
        this.reporter = reporter;
        this.atomHeader = new r(16);
        this.atomStack = new ArrayDeque<>();
        this.nalStartCode = new r(com.google.android.exoplayer2.util.p.a_10);
        this.nalLengthBuffer = new r(4);
        this.audioPrefixBuffer = new r();
        this.currentSampleTrack = -1;
    }

    @Override
    public boolean b(com.google.android.exoplayer2.extractor.j input) throws IOException, InterruptedException {
        return o.a(input, false, this.reporter);
    }

    @Override
    public void d(com.google.android.exoplayer2.extractor.l output) {
        this.extractorOutput = output;
        this.seekState = new j();
    }

    @Override
    public void seek(long position, long timeUs) {
        this.atomStack.clear();
        this.atomHeaderBytesRead = 0;
        this.currentSampleTrack = -1;
        this.sampleBytesWritten = 0;
        this.nalUnitBytesRemaining = 0;
        this.isAc4 = false;

        if (position == 0) {
            resetReadState();
        } else if (this.tracks != null) {
            TrackState[] trackStates = this.tracks;
            int trackCount = trackStates.length;

            for (int trackIndex = 0; trackIndex < trackCount; ++trackIndex) {
                TrackState track = trackStates[trackIndex];
                s sampleTable = track.sampleTable;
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
        this.timingInfo = null;
        synchronized (this.lock) {
            this.lock.notifyAll();
        }
        try {
            synchronized (this.ffmpegLock) {
                this.ffmpegLock.notifyAll();
            }
            Thread thread = this.extractThread;
            if (thread != null && !thread.isInterrupted()) {
                this.extractThread.interrupt();
            }
        } catch (Exception e) {
            Log.e(TAG, "release thread error=" + e.getMessage());
        }
    }

    @Override
    public void a() {
        synchronized (this.lock) {
            this.lock.notifyAll();
        }
    }

    @Override
    public int c(com.google.android.exoplayer2.extractor.j input, com.google.android.exoplayer2.extractor.q seekPosition)
            throws IOException, InterruptedException {
        com.google.android.exoplayer2.extractor.e extractorInput = (com.google.android.exoplayer2.extractor.e) input;
        while (true) {
            switch (this.state) {
                case STATE_READING_ATOM_HEADER:
                    if (!readAtomHeader(extractorInput)) {
                        return -1;
                    }
                    break;
                case STATE_READING_ATOM_PAYLOAD: {
                    int payloadResult = readAtomPayload(extractorInput, seekPosition);
                    if (payloadResult == 1 || payloadResult == -1) {
                        return payloadResult;
                    }
                    break;
                }
                case STATE_READING_SAMPLE: {
                    if (this.paused && (isIndexReady() || isFfmpegIndexReady())) {
                        synchronized (this.ffmpegLock) {
                            if (this.paused) {
                                this.ffmpegLock.wait(2000L);
                            }
                        }
                    }

                    long inputPosition = extractorInput.d;
                    if (this.currentSampleTrack == -1) {
                        this.currentSampleTrack = chooseTrackToReadFrom(inputPosition);
                        if (this.currentSampleTrack == -1) {
                            Log.e(TAG, "readSample 1: End of input. inputPos=" + extractorInput.d);
                            return -1;
                        }
                        this.isAc4 = "audio/ac4".equals(this.tracks[this.currentSampleTrack].track.f.m);
                    }

                    TrackState trackState = this.tracks[this.currentSampleTrack];
                    t output = trackState.output;
                    int sampleIndex = trackState.sampleIndex;
                    s sampleTable = trackState.sampleTable;
                    long offset = sampleTable.c[sampleIndex];
                    int size = sampleTable.d[sampleIndex];
                    long timeUs = sampleTable.f[sampleIndex];
                    long position = offset - inputPosition + (long) this.sampleBytesWritten;
                    if (position < 0L || position >= SAMPLE_READ_LIMIT_BYTES) {
                        seekPosition.a = offset;
                        return 1;
                    }

                    if (trackState.track.g == 1) {
                        position += 8L;
                        size -= 8;
                    }

                    if (!extractorInput.k((int) position, true)) {
                        Log.e(TAG, "readSample 2: End of input. inputPos=" + extractorInput.d);
                        return -1;
                    }

                    boolean outputSample = true;
                    int nalUnitFieldLength = trackState.track.j;
                    if (nalUnitFieldLength != 0) {
                        byte[] nalLengthData = this.nalLengthBuffer.a_10;
                        nalLengthData[0] = 0;
                        nalLengthData[1] = 0;
                        nalLengthData[2] = 0;
                        int zeroOffset = 4 - nalUnitFieldLength;

                        while (this.sampleBytesWritten < size) {
                            if (this.nalUnitBytesRemaining == 0) {
                                if (!extractorInput.h(nalLengthData, zeroOffset, nalUnitFieldLength, true)) {
                                    Log.e(TAG, "readSample 3: End of input. inputPos=" + extractorInput.d);
                                    return -1;
                                }

                                this.nalLengthBuffer.D(0);
                                int length = this.nalLengthBuffer.d();
                                if (length < 0) {
                                    Log.e("QT_Mp4Extractor", "Invalid NAL length! In MP4! nalLengthInt=" + length
                                            + " sampleSize=" + size + " position=" + offset + " sampleTimeUs=" + timeUs);
                                    if (!extractorInput.k(size - nalUnitFieldLength, true)) {
                                        Log.e(TAG, "readSample 4: End of input. inputPos=" + extractorInput.d);
                                        return -1;
                                    }
                                    // The broken sample is skipped without writing its metadata.
                                    outputSample = false;
                                    break;
                                }

                                this.nalUnitBytesRemaining = length;
                                this.nalStartCode.D(0);
                                output.a(this.nalStartCode, 4);
                                this.sampleBytesWritten += 4;
                                size += zeroOffset;
                            } else {
                                int bytesAppended = output.c(input, this.nalUnitBytesRemaining, true);
                                if (bytesAppended == -1) {
                                    Log.e(TAG, "readSample 5: End of input. inputPos=" + extractorInput.d);
                                    return -1;
                                }

                                this.sampleBytesWritten += bytesAppended;
                                this.nalUnitBytesRemaining -= bytesAppended;
                            }
                        }
                    } else {
                        if (this.isAc4) {
                            com.google.android.exoplayer2.audio.k.a(size, this.audioPrefixBuffer);
                            int prefixSize = this.audioPrefixBuffer.c;
                            output.a(this.audioPrefixBuffer, prefixSize);
                            size += prefixSize;
                            this.sampleBytesWritten += prefixSize;
                            this.isAc4 = false;
                        }

                        while (this.sampleBytesWritten < size) {
                            int bytesAppended = output.c(input, size - this.sampleBytesWritten, true);
                            if (bytesAppended == -1) {
                                Log.e(TAG, "readSample 6: End of input. inputPos=" + extractorInput.d);
                                return -1;
                            }

                            this.sampleBytesWritten += bytesAppended;
                            this.nalUnitBytesRemaining -= bytesAppended;
                        }
                    }

                    if (outputSample) {
                        s currentSampleTable = trackState.sampleTable;
                        output.d(currentSampleTable.f[sampleIndex], currentSampleTable.g[sampleIndex], size, 0, null);
                    }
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

    private boolean readAtomHeader(com.google.android.exoplayer2.extractor.e input) throws IOException, InterruptedException {
        this.sourceUri = input.d();
        if (this.trackCacheState == 0) {
            Uri uri = input.d();
            ArrayList<s> sampleTables = null;
            if (uri != null && !TextUtils.isEmpty(uri.toString())) {
                Object cached;
                if (ObjectCache.SingletonHolder.instance.get(uri.toString()) != null
                        && (cached = ObjectCache.SingletonHolder.instance.get(uri.toString())) instanceof ArrayList) {
                    ArrayList<?> cachedList = (ArrayList<?>) cached;
                    for (int index = 0; index < cachedList.size(); index++) {
                        Object item = cachedList.get(index);
                        if (item instanceof s) {
                            if (sampleTables == null) {
                                sampleTables = new ArrayList<>();
                            }
                            sampleTables.add((s) item);
                        }
                    }
                }
            }
            if (sampleTables == null || sampleTables.isEmpty()) {
                this.trackCacheState = -1;
            } else {
                if (this.reporter != null) {
                    reporter.onIndexLoad(1, 0);
                }
                int numberOfTracks = sampleTables.size();
                ArrayList<TrackState> tracks = new ArrayList<>();
                ArrayList<TrackMetadata> trackMetadatas = new ArrayList<>();
                long durationUs = -9223372036854775807L;
                int firstVideoTrackIndex = -1;

                for (int trackIndex = 0; trackIndex < numberOfTracks; ++trackIndex) {
                    s sampleTable = sampleTables.get(trackIndex);
                    p track = sampleTable.a_10;
                    long trackDurationUs = sampleTable.h;
                    if (trackDurationUs == -9223372036854775807L) {
                        trackDurationUs = track.e;
                    }

                    durationUs = Math.max(durationUs, trackDurationUs);
                    t trackOutput = this.extractorOutput.track(trackIndex, track.b);
                    TrackState trackState = new TrackState(track, sampleTable, trackOutput);
                    trackOutput.b(track.f.b("mp4"));
                    if (track.b == 2 && firstVideoTrackIndex == -1) {
                        firstVideoTrackIndex = tracks.size();
                    }

                    tracks.add(trackState);
                    TrackMetadata trackMetadata = new TrackMetadata();
                    trackMetadata.type = track.b;
                    trackMetadata.editListDurations = track.h;
                    trackMetadata.editListMediaTimes = track.i;
                    if (trackMetadata.type == 2) {
                        trackMetadata.hasBFrame = track.l;
                    }

                    trackMetadatas.add(trackMetadata);
                }

                this.videoTrackIndex = firstVideoTrackIndex;
                this.durationUs = durationUs;
                this.tracks = tracks.toArray(new TrackState[0]);
                this.sampleTimestamps = computeSampleTimestamps(this.tracks);
                if (this.reporter != null) {
                    this.reporter.onTracksParsed(trackMetadatas);
                }

                this.extractorOutput.endTracks();
                this.extractorOutput.j(this);
                this.state = STATE_READING_SAMPLE;
                this.trackCacheState = 1;
                return true;
            }
        }

        if (this.trackCacheState <= 0 && this.ffmpegResult == 0 && this.reporter.isFfmpegEnabled()
                && FFmpegChecker.isAvailable()) {
            String errorMessage = null;
            try {
                this.ffmpegResult = this.loadFfmpegIndex(input.d());
                if (this.isFfmpegIndexReady() && this.ffmpegResult == 1 && !this.verifySampleData()) {
                    this.ffmpegResult = -999;
                }
            } catch (Exception e) {
                this.ffmpegResult = -100;
                errorMessage = MediaLog.stackTraceToString(e);
            } finally {
                if (this.ffmpegResult < 0) {
                    this.reporter.reportError("readAtom:" + this.ffmpegResult + "_" + errorMessage + ";");
                }
            }
        }

        if (this.trackCacheState > 0 || this.ffmpegResult > 0) {
            return true;
        }

        if (this.atomHeaderBytesRead == 0) {
            if (!input.h(this.atomHeader.a_10, 0, 8, true)) {
                Log.e(TAG, "readAtomHeader 1: End of input. inputPos=" + input.d);
                return false;
            }

            this.atomHeaderBytesRead = 8;
            this.atomHeader.D(0);
            this.atomSize = this.atomHeader.t();
            this.atomType = this.atomHeader.d();
        }

        if (this.atomSize == 1L) {
            if (!input.h(this.atomHeader.a_10, 8, 8, true)) {
                Log.e(TAG, "readAtomHeader 2: End of input. inputPos=" + input.d);
                return false;
            }

            this.atomHeaderBytesRead += 8;
            this.atomSize = this.atomHeader.w();
        } else if (this.atomSize == 0L) {
            long endPosition = input.c;
            if (endPosition == -1L && !this.atomStack.isEmpty()) {
                endPosition = this.atomStack.peek().b;
            }

            if (endPosition != -1L) {
                this.atomSize = endPosition - input.d + (long) this.atomHeaderBytesRead;
            }
        }

        if (this.atomSize < (long) this.atomHeaderBytesRead) {
            throw new ParserException("Atom size less than header length (unsupported). atomType=" + this.atomType + " atomSize=" + this.atomSize);
        }

        // moov
        if (this.atomType == 1836019574 && this.reporter != null) {
            this.reporter.onMoovAtom(this.atomSize, o.c_3);
        }

        if (shouldParseContainerAtom(this.atomType)) {
            long endPosition = input.d + this.atomSize - (long) this.atomHeaderBytesRead;
            if (this.atomSize != (long) this.atomHeaderBytesRead && this.atomType == 1835365473 && !this.maybeSkipRemainingMetaAtomHeaderBytes(input)) {
                return false;
            }

            this.atomStack.push(new com.google.android.exoplayer2.extractor.mp4.a.a_2(this.atomType, endPosition));
            if (this.atomSize == (long) this.atomHeaderBytesRead) {
                this.processEndedAtoms(endPosition, input.d());
            } else {
                this.resetReadState();
            }
        } else {
            if (shouldParseLeafAtom(this.atomType)) {
                cn.bingoogolapple.qrcode.core.a.q(this.atomHeaderBytesRead == 8);
                cn.bingoogolapple.qrcode.core.a.q(this.atomSize <= 2147483647L);
                long inputLength = input.c;
                if (inputLength != -1L && this.atomSize - (long) this.atomHeaderBytesRead > inputLength - input.d) {
                    throw new ParserException("Atom size exceeds input length. atomType=" + this.atomType + " atomSize=" + this.atomSize);
                }
                this.atomPayload = new r((int) this.atomSize);
                System.arraycopy(this.atomHeader.a_10, 0, this.atomPayload.a_10, 0, 8);
            } else {
                this.atomPayload = null;
            }
            this.state = STATE_READING_ATOM_PAYLOAD;
        }

        return true;
    }

    private boolean maybeSkipRemainingMetaAtomHeaderBytes(com.google.android.exoplayer2.extractor.e input) throws IOException, InterruptedException {
        this.audioPrefixBuffer.z(8);
        if (!input.e(this.audioPrefixBuffer.a_10, 0, 8, true)) {
            Log.e(TAG, "maybeSkipRemainingMetaAtomHeaderBytes 1: End of input. inputPos=" + input.d);
            return false;
        }
        this.audioPrefixBuffer.E(4);
        int metaAtomType = this.audioPrefixBuffer.d();
        // hdlr or keys: the meta atom has no full-atom header to skip
        if (metaAtomType == 1751411826 || metaAtomType == 1801812339) {
            input.f = 0;
            return true;
        }

        if (!input.k(4, true)) {
            Log.e(TAG, "maybeSkipRemainingMetaAtomHeaderBytes 2: End of input. inputPos=" + input.d);
            return false;
        }
        return true;
    }

    private int readAtomPayload(com.google.android.exoplayer2.extractor.e input, com.google.android.exoplayer2.extractor.q seekPosition) throws IOException, InterruptedException {
        long atomPayloadSize = this.atomSize - (long) this.atomHeaderBytesRead;
        long inputPosition = input.d;
        long atomEndPosition = inputPosition + atomPayloadSize;
        boolean seekRequired = false;
        if (this.atomPayload != null) {
            if (!input.h(this.atomPayload.a_10, this.atomHeaderBytesRead, (int) atomPayloadSize, true)) {
                Log.e(TAG, "readAtomPayload 1: End of input. inputPos=" + input.d);
                return -1;
            }

            // ftyp
            if (this.atomType == 1718909296) {
                this.hasMetaKeys = processFtypAtom(this.atomPayload);
            } else if (!this.atomStack.isEmpty()) {
                this.atomStack.peek().c.add(new com.google.android.exoplayer2.extractor.mp4.a.b(this.atomType, this.atomPayload));
            }
        } else if (atomPayloadSize >= SAMPLE_READ_LIMIT_BYTES) {
            seekPosition.a = inputPosition + atomPayloadSize;
            seekRequired = true;
        } else {
            if (!input.k((int) atomPayloadSize, true)) {
                Log.e(TAG, "readAtomPayload 2: End of input. inputPos=" + input.d);
                return -1;
            }
        }

        this.processEndedAtoms(atomEndPosition, input.d());
        return seekRequired && this.state != STATE_READING_SAMPLE ? 1 : 0;
    }

    /**
     * Returns whether the ftyp atom lists the QuickTime brand ('qt  ') as major or compatible brand.
     */
    private static boolean processFtypAtom(r atomData) {
        atomData.D(8);
        if (atomData.d() == 1903435808) {
            return true;
        }
        atomData.E(4);
        while (atomData.a() > 0) {
            if (atomData.d() == 1903435808) {
                return true;
            }
        }
        return false;
    }

    public final void processEndedAtoms(long endPosition, Uri position) throws ParserException {
        int handledCount;
        while (!this.atomStack.isEmpty() && this.atomStack.peek().b == endPosition) {
            com.google.android.exoplayer2.extractor.mp4.a.a_2 containerAtom = this.atomStack.pop();
            // moov
            if (containerAtom.a_10 == 1836019574) {
                ArrayList<TrackState> trackStates = new ArrayList<>();
                com.google.android.exoplayer2.extractor.n gaplessInfoHolder = new com.google.android.exoplayer2.extractor.n();
                Metadata udtaMetadata = null;
                boolean needRebuild = false;
                com.google.android.exoplayer2.extractor.mp4.a.b udtaAtom = containerAtom.c(1969517665);
                if (udtaAtom != null) {
                    udtaMetadata = com.google.android.exoplayer2.extractor.mp4.b.h(udtaAtom, this.hasMetaKeys);
                    if (udtaMetadata != null) {
                        gaplessInfoHolder.b(udtaMetadata);
                    }
                }

                com.google.android.exoplayer2.extractor.mp4.a.a_2 metaAtom = containerAtom.b(1835365473);
                Metadata metaMetadata = metaAtom != null ? com.google.android.exoplayer2.extractor.mp4.b.c(metaAtom) : null;
                if (isIndexReady()) {
                    this.restoreCachedIndex(position);
                }
                ArrayList<s> sampleTables = new ArrayList<>();

                for (handledCount = 0; handledCount < containerAtom.d.size(); ++handledCount) {
                    com.google.android.exoplayer2.extractor.mp4.a.a_2 atom = containerAtom.d.get(handledCount);
                    // trak
                    if (atom.a_10 == 1953653099) {
                        p algorithmTrack = com.google.android.exoplayer2.extractor.mp4.b.g(atom, containerAtom.c(1836476516), -9223372036854775807L, null, false, this.hasMetaKeys);
                        if (algorithmTrack != null) {
                            if (algorithmTrack.b == 2 && this.reporter.getFormatPrepareMode() == 0) {
                                this.extractorOutput.videoFormatPrepare(algorithmTrack.f);
                            }
                            if (algorithmTrack.b == 2) {
                                boolean videoStsdValid = false;
                                try {
                                    com.google.android.exoplayer2.extractor.mp4.a.a_2 stblAtom = atom.b(1835297121).b(1835626086).b(1937007212);
                                    if (stblAtom != null) {
                                        com.google.android.exoplayer2.extractor.mp4.a.b offsetsAtom = stblAtom.c(1668576371);
                                        if (offsetsAtom != null && offsetsAtom.b != null) {
                                            videoStsdValid = true;
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                algorithmTrack.l = videoStsdValid;
                            }
                            com.google.android.exoplayer2.extractor.mp4.a.a_2 stblAtomx = atom.b(1835297121).b(1835626086).b(1937007212);
                            if (stblAtomx != null) {
                                if (this.seekState.a.g <= 0L) {
                                    this.seekState.a.g = algorithmTrack.e / 1000000L;
                                }
                                s algorithmTable;
                                if (isIndexReady() && this.seekState.a.g > 1200L && Build.VERSION.SDK_INT > 23) {
                                    this.isReloading = true;
                                    try {
                                        algorithmTable = com.google.android.exoplayer2.extractor.mp4.b.f(algorithmTrack, stblAtomx, gaplessInfoHolder, this.seekState);

                                        i seekInfo = this.seekState.a;
                                        long checkTimes = seekInfo.a;
                                        if (checkTimes > 0L) {
                                            if (algorithmTrack.b == 2) {
                                                if (algorithmTable.d[0] != seekInfo.k
                                                        || algorithmTable.g[0] != 1
                                                        || algorithmTable.c[0] != seekInfo.j
                                                        || algorithmTable.f[0] != checkTimes) {
                                                    throw new ParserException("video data verify fail!");
                                                }
                                            } else if (algorithmTrack.b == 1 && algorithmTrack.a == seekInfo.p) {
                                                long[] correctTimes = algorithmTable.f;
                                                long correctTime = correctTimes[0] - checkTimes;
                                                if (correctTime != 0L && Math.abs(correctTime) <= 50000L) {
                                                    for (int timeIndex = 0; timeIndex < correctTimes.length; timeIndex++) {
                                                        correctTimes[timeIndex] -= correctTime;
                                                    }
                                                }
                                                i currentSeekInfo = this.seekState.a;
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
                                        reporter.reportParseError("exoParseError:" + ex.getMessage());
                                        needRebuild = true;
                                        break;
                                    }
                                } else {
                                    algorithmTable = com.google.android.exoplayer2.extractor.mp4.b.e(algorithmTrack, stblAtomx, gaplessInfoHolder, null);
                                }
                                if (algorithmTable.b != 0) {
                                    sampleTables.add(algorithmTable);
                                }
                            }
                        }
                    }
                }
                if (this.reporter != null) {
                    this.reporter.onIndexLoad(this.isReloading ? 21 : 2, 0);
                }

                if (needRebuild) {
                    sampleTables = this.buildSampleTables(containerAtom, gaplessInfoHolder, false);
                }

                if (!sampleTables.isEmpty() && !TextUtils.isEmpty(position.toString()) && (!isIndexReady() || !isReloading)) {
                    ObjectCache.objects.put(position.toString(), sampleTables);
                }

                int trackCount = sampleTables.size();
                if (trackCount == 0) {
                    if (this.reporter != null) {//先打日志再抛异常
                        this.reporter.onNoTrackFound();
                        throw new ParserException("No track is recognized");
                    }
                }

                int videoTrackIndex = -1;
                long durationUs = -9223372036854775807L;
                ArrayList<TrackMetadata> trackMetadatas = new ArrayList<>();

                for (int trackIndex = 0; trackIndex < trackCount; ++trackIndex) {
                    s sampleTable = sampleTables.get(trackIndex);
                    p track = sampleTable.a_10;
                    long trackDurationUs = sampleTable.h;
                    if (trackDurationUs == -9223372036854775807L) {
                        trackDurationUs = track.e;
                    }

                    if (isIndexReady() && isReloading && (track.h == null || (track.h.length == 1 && track.h[0] == 0L))) {
                        trackDurationUs = track.e;
                    }

                    durationUs = Math.max(durationUs, trackDurationUs);
                    TrackState trackState = new TrackState(track, sampleTable, this.extractorOutput.track(trackIndex, track.b));
                    Format format = track.f.i(sampleTable.e + 30);
                    if (track.b == 2 && trackDurationUs > 0L && sampleTable.b > 1) {
                        float durationSStemp = (float) trackDurationUs / 1000000.0F;
                        float frameRateTemp = (float) sampleTable.b / durationSStemp;
                        if (sampleTable.b == 1000) {
                            long ptsMaxTemp = sampleTable.i;
                            if (ptsMaxTemp > 0L) {
                                frameRateTemp = (float) ptsMaxTemp / durationSStemp;
                            }
                        }
                        format = format.d(frameRateTemp);
                    }
                    format = h.a(track.b, format, udtaMetadata, metaMetadata, gaplessInfoHolder);

                    format = format.j(endPosition, sampleTable.c[0], sampleTable.c[sampleTable.c.length - 1] + sampleTable.d[sampleTable.d.length - 1]);

                    trackState.output.b(format.b("mp4"));
                    if (track.b == 2 && videoTrackIndex == -1) {
                        videoTrackIndex = trackStates.size();
                    }

                    trackStates.add(trackState);
                    TrackMetadata trackMetadata = new TrackMetadata();
                    trackMetadata.type = track.b;
                    trackMetadata.editListDurations = track.h;
                    trackMetadata.editListMediaTimes = track.i;
                    if (trackMetadata.type == 2) {
                        trackMetadata.hasBFrame = track.l;
                    }
                    trackMetadatas.add(trackMetadata);
                }
                this.videoTrackIndex = videoTrackIndex;
                this.durationUs = durationUs;
                this.tracks = trackStates.toArray(new TrackState[0]);
                this.sampleTimestamps = computeSampleTimestamps(this.tracks);
                if (this.reporter != null) {
                    this.reporter.onTracksParsed(trackMetadatas);
                }

                this.extractorOutput.endTracks();
                this.extractorOutput.j(this);
                if (isIndexReady() && isReloading) {
                    this.pendingAtom = containerAtom;
                    this.pendingGapless = gaplessInfoHolder;
                }
                this.atomStack.clear();
                this.state = STATE_READING_SAMPLE;
            } else if (!this.atomStack.isEmpty()) {
                this.atomStack.peek().d.add(containerAtom);
            }
        }

        if (this.state != STATE_READING_SAMPLE) {
            this.resetReadState();
        }

    }

    public final int loadFfmpegIndex(Uri sourceUri) throws Exception {
        if (this.reporter == null) {
            return -1;
        }

        synchronized (this.lock) {
            try {
                if (this.reporter.getFfmpegState() == 1) {
                    this.lock.wait();
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        int ffmpegState = this.reporter.getFfmpegState();
        if (ffmpegState != 2 && ffmpegState != 5) {
            return -2;
        }
        com.google.android.exoplayer2.extractor.n gaplessInfoHolder = new com.google.android.exoplayer2.extractor.n();
        ArrayList<TrackState> trackStates = new ArrayList<>();
        ArrayList<s> sampleTables = new ArrayList<>();
        List<TrackMetadata> trackMetadatas = this.reporter.getTrackMetadata();
        int videoTrackIndex = -1;
        long durationUs = -9223372036854775807L;
        if (trackMetadatas != null && !trackMetadatas.isEmpty()) {
            List<FormatMetadata> formatMetadatas = this.reporter.getFormatMetadata();
            cn.bingoogolapple.qrcode.core.a.C0(formatMetadatas, this.reporter);
            if (formatMetadatas != null && formatMetadatas.size() == trackMetadatas.size()) {
                for (int trackIndex = 0; trackIndex < trackMetadatas.size(); trackIndex++) {
                    TrackMetadata trackMetadata = trackMetadatas.get(trackIndex);
                    FormatMetadata formatMetadata = formatMetadatas.get(trackIndex);
                    int type = trackMetadata.type;
                    if (type == 1) {
                        if (TextUtils.isEmpty(formatMetadata.sampleMimeType)) {
                            continue;
                        }
                        byte[] extraData = formatMetadata.extraData;
                        if (extraData != null && extraData.length > 0) {
                            switch (formatMetadata.sampleMimeType) {
                                case "audio/vorbis":
                                    try {
                                        formatMetadata.initializationData = cn.bingoogolapple.qrcode.core.a.n0(formatMetadata.extraData);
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
                        Format format = Format.o(Integer.toString(formatMetadata.id), formatMetadata.sampleMimeType,
                                formatMetadata.codecs, -1, -1, formatMetadata.channelCount, formatMetadata.sampleRate,
                                formatMetadata.pcmEncoding, formatMetadata.initializationData, null, 0, formatMetadata.language);
                        p track = new p(trackMetadata.id, trackMetadata.type, trackMetadata.timescale, trackMetadata.movieTimescale,
                                trackMetadata.durationUs, format, trackMetadata.sampleTransformation, null,
                                trackMetadata.nalUnitFieldLength, trackMetadata.editListDurations, trackMetadata.editListMediaTimes);
                        s sampleTable = parseTrackSampleTables(track, gaplessInfoHolder);
                        if (sampleTable != null) {
                            long trackDurationUs = sampleTable.h;
                            if (trackDurationUs == -9223372036854775807L) {
                                trackDurationUs = track.e;
                            }
                            durationUs = Math.max(durationUs, trackDurationUs);
                            TrackState trackState = new TrackState(track, sampleTable, this.extractorOutput.track(trackIndex, trackMetadata.type));
                            Format sampleFormat = format.i(sampleTable.e + 30);
                            trackState.output.b(sampleFormat.b("mp4"));
                            trackStates.add(trackState);
                            sampleTables.add(sampleTable);
                        }
                    } else if (type == 2) {
                        if (TextUtils.isEmpty(formatMetadata.sampleMimeType)) {
                            continue;
                        }
                        int disposition = formatMetadata.disposition;
                        if (disposition != 1 && disposition != 0 && disposition != 65) {
                            this.reporter.reportError("errorTrack:" + formatMetadata.id + "_" + formatMetadata.codecTag
                                    + "_" + formatMetadata.disposition + ";");
                            continue;
                        }
                        byte[] extraData = formatMetadata.extraData;
                        if (extraData != null && extraData.length != 0) {
                            switch (formatMetadata.sampleMimeType) {
                                case "video/dolby-vision": {
                                    com.google.android.exoplayer2.video.r dolbyVisionConfig = com.google.android.exoplayer2.video.r.a(new r(formatMetadata.extraData));
                                    if (dolbyVisionConfig != null) {
                                        formatMetadata.codecs = dolbyVisionConfig.a;
                                    }
                                    break;
                                }
                                case "video/hevc": {
                                    com.google.android.exoplayer2.video.s hevcConfig = com.google.android.exoplayer2.video.s.a(new r(formatMetadata.extraData));
                                    formatMetadata.bit_depth_luma = hevcConfig.d;
                                    formatMetadata.bit_depth_chroma = hevcConfig.e;
                                    formatMetadata.initializationData = hevcConfig.a;
                                    trackMetadata.nalUnitFieldLength = hevcConfig.b;
                                    if (hevcConfig.c != null) {
                                        formatMetadata.codecs = hevcConfig.c;
                                    }
                                    break;
                                }
                                case "video/mp4v-es":
                                    formatMetadata.initializationData = Collections.singletonList(formatMetadata.extraData);
                                    break;
                                case "video/avc": {
                                    com.google.android.exoplayer2.video.q avcConfig = com.google.android.exoplayer2.video.q.b(new r(formatMetadata.extraData));
                                    formatMetadata.bit_depth_luma = avcConfig.g_3;
                                    formatMetadata.bit_depth_chroma = avcConfig.h;
                                    formatMetadata.initializationData = avcConfig.a;
                                    trackMetadata.nalUnitFieldLength = avcConfig.b;
                                    if (formatMetadata.pixelWidthHeightRatio == 0.0F) {
                                        formatMetadata.pixelWidthHeightRatio = avcConfig.e;
                                    }
                                    if (avcConfig.f != null) {
                                        formatMetadata.codecs = avcConfig.f;
                                    }
                                    break;
                                }
                                default:
                                    break;
                            }
                        }
                        int colorSpace = ColorInfo.a(formatMetadata.colorSpace);
                        int colorTransfer = ColorInfo.b(formatMetadata.colorTransfer);
                        int colorRange;
                        if (formatMetadata.colorRange == 1) {
                            colorRange = 2;
                        } else if (formatMetadata.colorRange == 2) {
                            colorRange = 1;
                        } else {
                            colorRange = -1;
                        }
                        ColorInfo colorInfo = null;
                        if (colorSpace != -1 || colorRange != -1 || colorTransfer != -1 || formatMetadata.bit_depth_luma != -1
                                || formatMetadata.bit_depth_chroma != -1) {
                            colorInfo = new ColorInfo(colorSpace, colorRange, colorTransfer, null, formatMetadata.bit_depth_luma,
                                    formatMetadata.bit_depth_chroma);
                        }
                        Format format = Format.z(Integer.toString(formatMetadata.id), formatMetadata.sampleMimeType,
                                formatMetadata.codecs, -1, -1, formatMetadata.width, formatMetadata.height,
                                formatMetadata.frameRate, formatMetadata.initializationData, formatMetadata.rotationDegrees,
                                formatMetadata.pixelWidthHeightRatio, null, -1, colorInfo, null);
                        if (this.reporter.getFormatPrepareMode() == 0) {
                            this.extractorOutput.videoFormatPrepare(format);
                        }
                        p track = new p(trackMetadata.id, trackMetadata.type, trackMetadata.timescale, trackMetadata.movieTimescale,
                                trackMetadata.durationUs, format, trackMetadata.sampleTransformation, null,
                                trackMetadata.nalUnitFieldLength, trackMetadata.editListDurations, trackMetadata.editListMediaTimes);
                        track.l = trackMetadata.hasBFrame;
                        s sampleTable = parseTrackSampleTables(track, gaplessInfoHolder);
                        if (sampleTable != null) {
                            long trackDurationUs = sampleTable.h;
                            if (trackDurationUs == -9223372036854775807L) {
                                trackDurationUs = track.e;
                            }
                            durationUs = Math.max(durationUs, trackDurationUs);
                            TrackState trackState = new TrackState(track, sampleTable, this.extractorOutput.track(trackIndex, trackMetadata.type));
                            Format sampleFormat = format.i(sampleTable.e + 30);
                            trackState.output.b(sampleFormat.b("mp4"));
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
                        Format format = Format.w(Integer.toString(formatMetadata.id), formatMetadata.sampleMimeType, null,
                                -1, 0, formatMetadata.language, -1, null, formatMetadata.subsampleOffsetUs,
                                formatMetadata.initializationData, null);
                        p track = new p(trackMetadata.id, trackMetadata.type, trackMetadata.timescale, trackMetadata.movieTimescale,
                                trackMetadata.durationUs, format, trackMetadata.sampleTransformation, null,
                                trackMetadata.nalUnitFieldLength, trackMetadata.editListDurations, trackMetadata.editListMediaTimes);
                        s sampleTable = parseTrackSampleTables(track, gaplessInfoHolder);
                        if (sampleTable != null) {
                            long trackDurationUs = sampleTable.h;
                            if (trackDurationUs == -9223372036854775807L) {
                                trackDurationUs = track.e;
                            }
                            durationUs = Math.max(durationUs, trackDurationUs);
                            TrackState trackState = new TrackState(track, sampleTable, this.extractorOutput.track(trackIndex, trackMetadata.type));
                            Format sampleFormat = format.i(sampleTable.e + 30);
                            trackState.output.b(sampleFormat.b("mp4"));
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
        if (!sampleTables.isEmpty() && sourceUri != null && !TextUtils.isEmpty(sourceUri.toString()) && !isFfmpegIndexReady()) {
            ObjectCache.objects.put(sourceUri.toString(), sampleTables);
        }
        if (this.reporter != null) {
            this.reporter.reportIndexTiming(this.timingInfo);
            this.reporter.onIndexLoad(ffmpegState == 2 ? 31 : 3, 0);
        }
        this.videoTrackIndex = videoTrackIndex;
        this.durationUs = durationUs;
        this.tracks = trackStates.toArray(new TrackState[0]);
        this.sampleTimestamps = computeSampleTimestamps(this.tracks);
        if (this.reporter != null) {
            this.reporter.onTracksParsed(trackMetadatas);
        }
        this.extractorOutput.endTracks();
        this.extractorOutput.j(this);
        this.state = STATE_READING_SAMPLE;
        return 1;
    }

    @Override
    public boolean isSeekable() {
        return this.seekable;
    }

    @Override //get searchmap
    public String e(long position) {
        TrackState trackState;
        if (!isIndexReady() && !isFfmpegIndexReady()) {
            return null;
        }
        if (this.seekState != null && this.tracks != null && this.tracks.length != 0 && videoTrackIndex >= 0 && videoTrackIndex < this.tracks.length) {
            if (position > 0 && position < this.durationUs) {
                trackState = this.tracks[videoTrackIndex];
                s videoSampleTable = trackState.sampleTable;
                int sampleIndex = findSampleIndex(videoSampleTable, position);
                if (sampleIndex >= 0 && sampleIndex < videoSampleTable.b) {
                    i seekInfo = this.seekState.a;
                    seekInfo.b = sampleIndex;
                    seekInfo.k = videoSampleTable.d[sampleIndex];
                    seekInfo.j = videoSampleTable.c[sampleIndex];
                    position = videoSampleTable.f[sampleIndex];
                    seekInfo.a = position;
                    // 获取音轨的信息
                    if (seekInfo.p > 0 && seekInfo.p <= this.tracks.length) {
                        trackState = this.tracks[seekInfo.p - 1];
                        s audioSampleTable = trackState.sampleTable;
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
                        s subTableSample = trackState.sampleTable;
                        sampleIndex = findSampleIndex(subTableSample, position);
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
            if (sourceUri != null && !TextUtils.isEmpty(sourceUri.getPath())) {
                JSONObject jsonObj = cn.bingoogolapple.qrcode.core.a.i0(this.seekState.a, sourceUri.toString());
                Log.e(TAG, "json=" + jsonObj.toString());
                searchMapJson = jsonObj.toString();
            }
        } catch (Exception ex) {
            Log.e(TAG, "json parse error=" + ex.toString());
        }
        return searchMapJson;
    }

    @Override
    public void f() {
        if (!isIndexReady() && !isFfmpegIndexReady()) {
            return;
        }
        if (this.trackCacheState == 1 && !TextUtils.isEmpty(this.sourceUri.getPath())) {
            this.trackCacheState = 0;
            restoreCachedIndex(this.sourceUri);
        }
        if (isFfmpegIndexReady() && this.ffmpegResult == 1 && this.reporter.getFfmpegState() != 5) {
            if (this.reporter != null) {
                this.reporter.onFfmpegIndexReload();
            }
            this.seekable = false;
            this.ffmpegResult = 0;
            this.loadState = 2;
            l reloadTask = new l(this, null, null, this.sourceUri);
            TaskExecutors.executor.execute(reloadTask);
        } else if (isIndexReady() && this.isReloading) {
            this.seekable = false;
            this.isReloading = false;
            this.loadState = 2;
            l reloadTask = new l(this, this.pendingAtom, this.pendingGapless, this.sourceUri);
            TaskExecutors.executor.execute(reloadTask);
        }
    }

    @Override
    public long getDurationUs() {
        return this.durationUs;
    }

    @Override
    public int i() {
        return loadState;
    }

    @Override
    public boolean j() {
        ExtractorCallback reporter = this.reporter;
        return reporter != null && reporter.matchesFileType(o.b, o.c_3);
    }

    @Override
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
    public com.google.android.exoplayer2.extractor.r.a getSeekPoints(long timeUs) {
        if (this.tracks.length == 0) {
            return new com.google.android.exoplayer2.extractor.r.a(com.google.android.exoplayer2.extractor.s.c);
        }
        long firstOffset;
        long secondTimeUs;
        long secondOffset;
        if (this.videoTrackIndex != -1) {
            s sampleTable = this.tracks[this.videoTrackIndex].sampleTable;
            int firstSampleIndex = findSampleIndex(sampleTable, timeUs);
            if (firstSampleIndex == -1) {
                return new com.google.android.exoplayer2.extractor.r.a(com.google.android.exoplayer2.extractor.s.c);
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
            timeUs = firstTimeUs;
        } else {
            firstOffset = Long.MAX_VALUE;
            secondOffset = -1L;
            secondTimeUs = -9223372036854775807L;
        }

        for (int trackIndex = 0; trackIndex < this.tracks.length; ++trackIndex) {
            if (trackIndex != this.videoTrackIndex) {
                s sampleTable = this.tracks[trackIndex].sampleTable;
                firstOffset = getBoundedSeekOffset(sampleTable, timeUs, firstOffset);
                if (secondTimeUs != -9223372036854775807L) {
                    secondOffset = getBoundedSeekOffset(sampleTable, secondTimeUs, secondOffset);
                }
            }
        }

        com.google.android.exoplayer2.extractor.s firstSeekPoint = new com.google.android.exoplayer2.extractor.s(timeUs, firstOffset);
        if (secondTimeUs == -9223372036854775807L) {
            return new com.google.android.exoplayer2.extractor.r.a(firstSeekPoint);
        } else {
            com.google.android.exoplayer2.extractor.s secondSeekPoint = new com.google.android.exoplayer2.extractor.s(secondTimeUs, secondOffset);
            return new com.google.android.exoplayer2.extractor.r.a(firstSeekPoint, secondSeekPoint);
        }
    }

    // moov, trak, mdia, minf, stbl, edts, meta
    private boolean shouldParseContainerAtom(int atom) {
        return atom == 1836019574 || atom == 1953653099 || atom == 1835297121 || atom == 1835626086 || atom == 1937007212 || atom == 1701082227 || atom == 1835365473;
    }

    // mdhd, mvhd, hdlr, stsd, stts, stss, ctts, elst, stsc, stsz, stz2, stco, co64, tkhd, ftyp, udta, keys, ilst
    private boolean shouldParseLeafAtom(int atom) {
        return atom == 1835296868 || atom == 1836476516 || atom == 1751411826 || atom == 1937011556 || atom == 1937011827 || atom == 1937011571 || atom == 1668576371 || atom == 1701606260 || atom == 1937011555 || atom == 1937011578 || atom == 1937013298 || atom == 1937007471 || atom == 1668232756 || atom == 1953196132 || atom == 1718909296 || atom == 1969517665 || atom == 1801812339 || atom == 1768715124;
    }

    public void fillSampleTables(com.google.android.exoplayer2.extractor.mp4.a.a_2 moovAtom) {
        if (moovAtom != null && tracks != null && this.seekState != null) {
            int containerIndex = 0;
            for (int atomIndex = 0; atomIndex < moovAtom.d.size(); ++atomIndex) {
                com.google.android.exoplayer2.extractor.mp4.a.a_2 atom = moovAtom.d.get(atomIndex);
                if (atom.a_10 == 1953653099) {
                    if (containerIndex >= tracks.length) {
                        return;
                    }
                    TrackState trackState = tracks[containerIndex++];
                    p track = trackState.track;
                    if (track.b != 3) {
                        com.google.android.exoplayer2.extractor.mp4.a.a_2 mdia = atom.b(1835297121);
                        if (mdia != null) {
                            com.google.android.exoplayer2.extractor.mp4.a.a_2 minf = mdia.b(1835626086);
                            if (minf != null) {
                                com.google.android.exoplayer2.extractor.mp4.a.a_2 stbl = minf.b(1937007212);
                                if (stbl != null) {
                                    if (track.b == 2) {
                                        // ctts: groups of composition time offsets
                                        com.google.android.exoplayer2.extractor.mp4.a.b cttsAtom = stbl.c(1668576371);
                                        r cttsData = cttsAtom != null ? cttsAtom.b : null;
                                        if (cttsData != null && this.seekState.a.r == null && this.seekState.a.e > 0) {
                                            cttsData.D(12);
                                            int entriesLeft = cttsData.v();
                                            ArrayList<j.a> seekList = new ArrayList<>();
                                            int samplesPerEntry = this.seekState.c();
                                            int dataCount = this.seekState.a.e / samplesPerEntry;
                                            int samplesLeftInEntry = 0;
                                            for (int entryIndex = 0; entryIndex < dataCount; entryIndex++) {
                                                j.a seekEntry = new j.a();
                                                for (int sampleIndex = 0; sampleIndex < samplesPerEntry; sampleIndex++) {
                                                    if (samplesLeftInEntry == 0 && entriesLeft > 0) {
                                                        samplesLeftInEntry = cttsData.v();
                                                        seekEntry.e = cttsData.d();
                                                        entriesLeft--;
                                                        seekEntry.b += 8;
                                                    }
                                                    samplesLeftInEntry--;
                                                }
                                                if (entryIndex > 0) {
                                                    seekEntry.b += seekList.get(entryIndex - 1).b;
                                                }

                                                seekEntry.a = (entryIndex + 1) * samplesPerEntry;
                                                seekEntry.c = samplesLeftInEntry;
                                                seekEntry.d = entriesLeft;
                                                seekList.add(seekEntry);
                                            }
                                            this.seekState.a.r = seekList;
                                        }
                                    }

                                    if ((track.b == 2 && this.seekState.a.n == 1 && this.seekState.a.t == null)
                                            || (track.b == 1 && track.a == this.seekState.a.p)) {
                                        int maxSampleOffsetIndex = this.seekState.b(track.b);
                                        if (maxSampleOffsetIndex > 0) {
                                            com.google.android.exoplayer2.extractor.mp4.a.b chunkOffsetAtom = stbl.c(1937007471);
                                            boolean chunkOffsetsAreLongs = false;
                                            if (chunkOffsetAtom == null) {
                                                chunkOffsetAtom = stbl.c(1668232756);
                                                chunkOffsetsAreLongs = true;
                                            }
                                            r chunkOffsets = chunkOffsetAtom.b;
                                            r stsc = stbl.c(1937011555).b;
                                            ArrayList<j.b> chunkEntries = new ArrayList<>();
                                            chunkOffsets.D(12);
                                            int chunkCount = chunkOffsets.v();
                                            stsc.D(12);
                                            int remainingSamplesPerChunkChanges = stsc.v();
                                            cn.bingoogolapple.qrcode.core.a.r(stsc.d() == 1, "first_chunk must be 1");
                                            int chunkSize = seekState.d(track.b);
                                            int chunkIndex = -1;
                                            long chunkOffset = 0L;
                                            int samplesLeftInChunk = 0;
                                            int samplesPerChunk = 0;
                                            int nextSamplesPerChunkChangeIndex = 0;

                                            for (int entryIndex = 0; entryIndex < maxSampleOffsetIndex / chunkSize; ++entryIndex) {
                                                j.b seekEntry = new j.b();
                                                for (int sampleIndex = 0; sampleIndex < chunkSize; ++sampleIndex) {
                                                    if (samplesLeftInChunk == 0) {
                                                        boolean movedToNextChunk;
                                                        if (++chunkIndex == chunkCount) {
                                                            movedToNextChunk = false;
                                                        } else {
                                                            chunkOffset = chunkOffsetsAreLongs ? chunkOffsets.w() : chunkOffsets.t();
                                                            seekEntry.a = chunkIndex;
                                                            seekEntry.c += chunkOffsetsAreLongs ? 8 : 4;
                                                            if (chunkIndex == nextSamplesPerChunkChangeIndex) {
                                                                samplesPerChunk = stsc.v();
                                                                stsc.E(4);
                                                                if (--remainingSamplesPerChunkChanges > 0) {
                                                                    nextSamplesPerChunkChangeIndex = stsc.v() - 1;
                                                                } else {
                                                                    nextSamplesPerChunkChangeIndex = -1;
                                                                }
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

                                                if (entryIndex > 0) {
                                                    seekEntry.d += chunkEntries.get(entryIndex - 1).d;
                                                    seekEntry.c += chunkEntries.get(entryIndex - 1).c;
                                                }

                                                seekEntry.e = chunkOffset;
                                                seekEntry.b = (entryIndex + 1) * chunkSize;
                                                seekEntry.f = samplesPerChunk;
                                                seekEntry.g = samplesLeftInChunk;
                                                seekEntry.h = remainingSamplesPerChunkChanges;
                                                seekEntry.i = nextSamplesPerChunkChangeIndex;
                                                chunkEntries.add(seekEntry);
                                            }

                                            if (track.b == 1) {
                                                seekState.a.s = chunkEntries;
                                            } else if (track.b == 2) {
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
            s sampleTable = trackState.sampleTable;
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

    public final void resetReadState() {
        this.state = STATE_READING_ATOM_HEADER;
        this.atomHeaderBytesRead = 0;
    }

    public final boolean isIndexReady() {
        return this.reporter != null && this.reporter.isIndexEnabled() && this.seekState != null;
    }

    public final boolean isFfmpegIndexReady() {
        return reporter != null && this.reporter.isFfmpegIndexEnabled() && this.seekState != null;
    }

    public final s parseTrackSampleTables(p track, com.google.android.exoplayer2.extractor.n gaplessInfoHolder) {
        if (reporter == null) {
            return null;
        }
        try {
            IndexMetadata indexInfo = (IndexMetadata) reporter.loadIndexMetadata(track.a, track.b, false);
            if (indexInfo != null && indexInfo.offsetArray != null && indexInfo.offsetArray.length != 0) {
                if (track.b == 1) {
                    gaplessInfoHolder.a = indexInfo.startPadding;
                    gaplessInfoHolder.b = indexInfo.endPadding;
                }
                this.timingInfo = indexInfo.initExtractorCostTime + "_" + indexInfo.loadIndexCostTime;
                return new s(track, indexInfo.offsetArray, indexInfo.sizeArray, indexInfo.maximumSize, indexInfo.timeArray, indexInfo.flagArray, indexInfo.trackDuration);
            }
            reporter.reportError("parseStbl:-11_" + track.b + ";");
            return null;
        } catch (Exception ex) {
            if (ex instanceof FFmpegExtractorInvoke.FFmpegException) {
                reporter.reportError("parseStbl:" + Integer.parseInt(ex.getMessage()) + "_" + track.b + ";");
            }
            ex.printStackTrace();
            return null;
        }
    }

    //解析轨道索引信息
    public ArrayList<s> buildSampleTables(com.google.android.exoplayer2.extractor.mp4.a.a_2 moov, com.google.android.exoplayer2.extractor.n gaplessInfoHolder, boolean isReload) throws ParserException {

        ArrayList<s> sampleTables = new ArrayList<>();
        for (int atomIndex = 0; atomIndex < moov.d.size(); ++atomIndex) {
            com.google.android.exoplayer2.extractor.mp4.a.a_2 atom = moov.d.get(atomIndex);
            if (atom.a_10 == 1953653099) {
                p algorithmTrack = com.google.android.exoplayer2.extractor.mp4.b.g(atom, moov.c(1836476516), -9223372036854775807L, null, isReload, this.hasMetaKeys);
                if (algorithmTrack != null) {
                    com.google.android.exoplayer2.extractor.mp4.a.a_2 mdiaAtom = atom.b(1835297121);
                    if (mdiaAtom != null) {
                        com.google.android.exoplayer2.extractor.mp4.a.a_2 minfAtom = mdiaAtom.b(1835626086);
                        if (minfAtom != null) {
                            com.google.android.exoplayer2.extractor.mp4.a.a_2 stblAtom = minfAtom.b(1937007212);
                            if (stblAtom != null) {
                                s sampleTable = com.google.android.exoplayer2.extractor.mp4.b.e(algorithmTrack, stblAtom, gaplessInfoHolder, this.seekState);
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

        if (TextUtils.isEmpty(uri.getPath())) {
            return;
        }
        //恢复缓存的索引表
        String jsonStr = (String) ObjectCache.SingletonHolder.instance.get(uri.toString().hashCode() + "index");
        ObjectCache.objects.remove(uri.toString().hashCode() + "index");
        if (jsonStr != null && jsonStr.length() > 0) {
            try {
                i seekInfo = cn.bingoogolapple.qrcode.core.a.k0(jsonStr);
                if (seekInfo != null) {
                    this.seekState.a = seekInfo;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public final boolean verifySampleData() {
        if (this.seekState != null && this.tracks != null) {
            if (this.seekState.a.a > 0) {
                TrackState[] trackStates = this.tracks;
                int trackCount = trackStates.length;

                for (int trackIndex = 0; trackIndex < trackCount; ++trackIndex) {
                    TrackState trackState = trackStates[trackIndex];
                    p track = trackState.track;
                    if (track != null) {
                        s sampleTable = trackState.sampleTable;
                        if (sampleTable != null) {
                            if (track.b == 2) {
                                if (sampleTable.d[0] != this.seekState.a.k
                                        || sampleTable.g[0] != 1
                                        || sampleTable.c[0] != this.seekState.a.j
                                        || sampleTable.f[0] != this.seekState.a.a) {
                                    return false;
                                }
                            } else if (track.b == 1) {
                                if (track.a == this.seekState.a.p) {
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

    public ArrayList<s> extractTrackSamples(Uri source) throws ParserException {
        if (source == null) {
            return null;
        }

        Context context = this.reporter.getContext();
        ArrayList<s> sampleTables = new ArrayList<>();
        FFmpegExtractorInvoke ffmpegExtractor = new FFmpegExtractorInvoke(context);
        try {
            if (reporter.hasSourceParams()) {
                ffmpegExtractor.b(com.google.android.material.internal.c.w0(source) ? source.getPath() : source.toString(), reporter.getSourceType(), this.reporter.getSourceOffset(), this.reporter.getSourceFlags(), this.reporter.getSourceLength(), null);
            } else {
                ffmpegExtractor.b(com.google.android.material.internal.c.w0(source) ? source.getPath() : source.toString(), 0, 0L, 0, 0L, null);
            }
            if (this.tracks != null && this.tracks.length > 0) {
                int trackCount = this.tracks.length;
                for (int trackIndex = 0; trackIndex < trackCount; ++trackIndex) {
                    TrackState trackState = this.tracks[trackIndex];
                    p track = trackState.track;
                    if (track != null) {
                        IndexMetadata indexInfo;
                        if (track.b == 1) {
                            indexInfo = ffmpegExtractor.c(track.a, false);
                            if (indexInfo.offsetArray == null || indexInfo.offsetArray.length == 0) {
                                continue;
                            }
                        } else if (track.b == 2) {
                            indexInfo = ffmpegExtractor.e();
                            if (indexInfo.offsetArray == null || indexInfo.offsetArray.length == 0) {
                                continue;
                            }
                        } else if (track.b == 3) {
                            indexInfo = ffmpegExtractor.d(3, track.a, false);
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
                        s sampleTable = new s(track, offsetArrayTemp, sizeArrayTemp, maximumSizeTemp, timeArrayTemp, flagArrayTemp, durationTemp);
                        sampleTables.add(sampleTable);
                    }
                }
            }
        } catch (Exception e) {
            throw new ParserException(e.getMessage());
        } finally {
            try {
                com.google.android.exoplayer2.util.l.f(TAG, "releaseExtractor begin");
                ffmpegExtractor.g();
                com.google.android.exoplayer2.util.l.f(TAG, "releaseExtractor end");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        //需要恢复MP4文件seekinfo缓存索引表数据
        this.restoreCachedIndex(source);
        return sampleTables;
    }

    public static final class TrackState {
        public int sampleIndex;
        public final p track;
        public s sampleTable;
        public final t output;

        public TrackState(p track, s sampleTable, t output) {
            this.track = track;
            this.sampleTable = sampleTable;
            this.output = output;
        }
    }

    public static long[][] computeSampleTimestamps(TrackState[] trackStates) {
        long[][] timestamps = new long[trackStates.length][];
        int[] nextSampleIndex = new int[trackStates.length];
        long[] nextSampleTimesUs = new long[trackStates.length];
        boolean[] trackDataCompleted = new boolean[trackStates.length];

        for (int trackIndex = 0; trackIndex < trackStates.length; ++trackIndex) {
            timestamps[trackIndex] = new long[trackStates[trackIndex].sampleTable.b];
            nextSampleTimesUs[trackIndex] = trackStates[trackIndex].sampleTable.f[0];
        }

        long accumulatedSize = 0L;
        int completedTracks = 0;
        while (completedTracks < trackStates.length) {
            long minTimeUs = Long.MAX_VALUE;
            int trackToAdd = -1;
            for (int trackIndex = 0; trackIndex < trackStates.length; ++trackIndex) {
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

            trackDataCompleted[trackToAdd] = true;
            completedTracks++;
        }

        return timestamps;
    }

    public static int findSampleIndex(s sampleTable, long timeUs) {
        int indexOfSync = sampleTable.a(timeUs);
        return indexOfSync == -1 ? sampleTable.b(timeUs) : indexOfSync;
    }

    public static long getBoundedSeekOffset(s sampleTable, long timeUs, long offset) {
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
