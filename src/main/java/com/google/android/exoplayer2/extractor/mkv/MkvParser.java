/*
 * Builds a cue index (time and offset arrays) for a Matroska stream, first by asking the
 * PlaybackHost for one produced through FFmpeg and otherwise by scanning bytes already held in
 * buffer. loadIndex chooses the path and hands the outcome to the listener, which the code always
 * casts to MkvExtractor.InnerEbmlProcessor. parseElements walks buffer as a flat run of EBML
 * elements. For each one it reads an id and a size with a local VarintDecoder and asks the
 * listener for the element type, then reports selected master and integer elements and skips the
 * rest. scratch is shared by parseElements and readUnsigned, so the two must not run at the same
 * time.
 */
package com.google.android.exoplayer2.extractor.mkv;

import android.net.Uri;
import android.text.TextUtils;
import android.util.SparseArray;

import com.google.android.exoplayer2.ParserException;
import com.google.android.exoplayer2.extractor.DefaultExtractorInput;
import com.google.android.exoplayer2.extractor.ExtractorInput;
import com.google.android.exoplayer2.extractor.ffmpeg.FFmpegExtractorInvoke;
import com.google.android.exoplayer2.util.ParsableByteArray;
import com.google.android.exoplayer2.util.Util;
import com.galrifen.bpl.common.IndexMetadata;
import com.galrifen.bpl.common.PlaybackHost;
import com.galrifen.bpl.common.ffmpeg.FFmpegChecker;

import java.io.IOException;
import java.util.ArrayDeque;

public final class MkvParser implements ElementExtractor {

    public static final class PendingElement {
        public final int elementId;
        public final long offset;

        public PendingElement(int elementId, long offset) {
            this.elementId = elementId;
            this.offset = offset;
        }
    }
    /**
     * Monitor that loadIndex waits on, for up to 5000 ms, before asking for the FFmpeg index when
     * the host's audio rate is 1.
     */
    public final Object lock = new Object();

    /**
     * Largest window, in bytes, that parseElements copies and scans at once while searching for a
     * valid element id.
     */
    private static final int MAX_SCAN_BYTES = 80;

    public final ArrayDeque<PendingElement> elementStack = new ArrayDeque<>();
    public final VarintDecoder varintReader = new VarintDecoder();

    /**
     * Passed to parseElements as its endPosition by the fallback path of loadIndex.
     */
    public long position;

    /**
     * Forwarded as the third argument of the first startMasterElement call in parseElements.
     */
    public long timestamp;

    /**
     * Bytes that parseElements consumes from the current position to the end; it must be set
     * before the fallback path runs.
     */
    public ParsableByteArray buffer;

    public boolean prepared;
    public ElementListener listener;
    public Thread loadThread;
    public int pendingOps;
    public long loadCostTime;
    public PlaybackHost statsReporter;
    /**
     * Gate for the byte-scanning fallback; while false, loadIndex returns without parsing.
     */
    public boolean canRead = false;
    public int retryCount = 0;

    /**
     * Holds an integer payload in parseElements or the bytes read by readUnsigned, so no length
     * above 8 fits.
     */
    public final byte[] scratch = new byte[8];

    public Uri uri;
    public int sourceType;

    /**
     * The FFmpeg path needs all of these: an active host, FFmpeg available, a local file uri
     * outside /android_asset/, and no track equal to video/av01. On success it passes the arrays
     * to setCueIndex and returns. If that path is skipped, throws, or yields no arrays, loadIndex
     * falls back to parseElements(position) followed by endMasterElement(sampleIndex), but only
     * when canRead is true.
     */
    public void loadIndex() {
        SparseArray<MkvExtractor.Track> trackInfoArray = ((MkvExtractor.InnerEbmlProcessor) listener).owner.d;
        boolean hasAv1 = false;

        if (trackInfoArray != null) {
            for (int j = 0; j < trackInfoArray.size(); j++) {
                if (trackInfoArray.valueAt(j).b != null && "video/av01".equals(trackInfoArray.valueAt(j).b)) {
                    hasAv1 = true;
                    break;
                }
            }
        }
        if (statsReporter != null && statsReporter.isActive() && FFmpegChecker.isAvailable() && uri != null && !TextUtils.isEmpty(uri.getPath()) && Util.isLocalFileUri(uri) && !uri.getPath().startsWith("/android_asset/") && !hasAv1) {
            IndexMetadata finfo = null;
            try {
                synchronized (lock) {
                    try {
                        // The wait happens only when the audio rate reads 1. An interrupt restores
                        // the thread's interrupt flag, and the index read still follows.
                        if (statsReporter != null && statsReporter.getAudioRate() == 1) {
                            lock.wait(5000);
                        }
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                        e.printStackTrace();
                    }
                }
                // A single track whose m or n is not positive calls readFrame(0, 1, true); every
                // other track layout calls readFrame(0, 2, true).
                if (trackInfoArray != null && trackInfoArray.size() == 1 && trackInfoArray.valueAt(0) != null && (trackInfoArray.valueAt(0).m <= 0 || trackInfoArray.valueAt(0).n <= 0)) {
                    finfo = (IndexMetadata) statsReporter.readFrame(0, 1, true);
                } else {
                    finfo = (IndexMetadata) statsReporter.readFrame(0, 2, true);
                }
            } catch (Exception e) {
                // Any exception leaves finfo null, so the failure report and fallback below still
                // run; only an FFmpegException puts its message into the codec error.
                if (e instanceof FFmpegExtractorInvoke.FFmpegException) {
                    statsReporter.setCodecError("parseIndex:" + e.getMessage() + "_" + 2 + ";");
                }
                e.printStackTrace();
            }
            // Both arrays are required; if either is missing, code -11 is reported and the
            // byte-scan fallback runs.
            if (finfo != null && finfo.timeArray != null && finfo.offsetArray != null) {
                ((MkvExtractor.InnerEbmlProcessor) listener).setCueIndex(finfo, 1);
                if (statsReporter != null) {
                    statsReporter.setErrorSource(finfo.initExtractorCostTime + "_" + finfo.loadIndexCostTime);
                    statsReporter.setSize(3, 2);
                }
                return;
            } else if (statsReporter != null) {
                statsReporter.setCodecError("parseIndex:-11_2;");
            }
        }
        try {
            if(!canRead){
                return;
            }
            parseElements(position);
            ((MkvExtractor.InnerEbmlProcessor) listener).endMasterElement(sampleIndex);
        } catch (Exception e) {
            // A failure in the scan is logged after retryCount is reset to 0, and is not rethrown.
            retryCount = 0;
            e.printStackTrace();
        }

    }



    /**
     * Id given to the listener for the outer master element that brackets the scan.
     */
    public int sampleIndex;

    /**
     * Reports the outer master, then loops until the decoder reports end of stream. Each pass
     * reads an id of up to 4 bytes with its length marker kept, resynchronises if the id is bad,
     * looks up the type, then reads a size of up to 8 bytes with the marker removed.
     */
    public final void parseElements(long endPosition) throws IOException, InterruptedException {
        if (statsReporter != null) {
            statsReporter.setSize(2, 2);
        }
        ((MkvExtractor.InnerEbmlProcessor) listener).startMasterElement(sampleIndex, endPosition, timestamp);

        VarintDecoder decoder = new VarintDecoder();
        while (true) {
            long elementId = decoder.readFromBuffer(this.buffer, false, 4);
            // If no valid element id could be read, scan the buffer for an id the listener
            // accepts, at most 80 bytes at a time.
            if (elementId == VarintDecoder.STATE_NEED_CHECK_ELEMENT_ID) {
                int i;
                long availableBytes;
                // The first byte of the bad id has already been consumed. tmp is sized from the
                // first window, and later windows are never larger because bytesLeft only shrinks.
                final int length = (buffer.bytesLeft() <= MAX_SCAN_BYTES) ? buffer.bytesLeft() : MAX_SCAN_BYTES;
                final byte[] tmp = new byte[length];
                while (true) {
                    availableBytes = (buffer.bytesLeft() <= MAX_SCAN_BYTES) ? buffer.bytesLeft() : MAX_SCAN_BYTES;
                    if (availableBytes == 0) {
                        elementId = VarintDecoder.STATE_END_OF_STREAM;
                        break;
                    }
                    final int size = (int) availableBytes;
                    System.arraycopy(buffer.getData(), buffer.getPosition(), tmp, 0, size);
                    // Finds the first non-zero byte in the window. availableBytes serves as a
                    // found flag here and as the id length just after.
                    for (i = 0, availableBytes = 0; i < size; i = i + 1) {
                        final byte maybeId = tmp[i];
                        if (maybeId != 0) {
                            availableBytes = 1;
                            break;
                        }
                    }
                    if (availableBytes != 0) {
                        availableBytes = VarintDecoder.getLength(tmp[i]);
                        // Example: byte 0x1A at index i gives length 4. The candidate is accepted
                        // only if all 4 bytes lie inside the window and the listener knows the id;
                        // the buffer then moves past its last byte.
                        if (availableBytes != VarintDecoder.STATE_NONE && availableBytes <= 4
                                && i + availableBytes <= size) {
                            final int expectedId = (int) VarintDecoder.parseValue(tmp, (int) availableBytes, false, i);
                            if (((MkvExtractor.InnerEbmlProcessor) listener).isKnownElement(expectedId)) {
                                elementId = expectedId;
                                this.buffer.skipBytes(i + (int) availableBytes);
                                break;
                            }
                        }
                        // A rejected candidate advances just one byte past the non-zero byte, so
                        // ids starting later in the window are still tried; an all-zero window is
                        // dropped whole.
                        buffer.skipBytes(i + 1);
                    } else {
                        buffer.skipBytes(size);
                    }
                }
            }

            if (elementId == VarintDecoder.STATE_END_OF_STREAM) {
                break;
            }

            // Type 0 is skipped together with its size and payload.
            final int elementType = ((MkvExtractor.InnerEbmlProcessor) listener).getElementType((int) elementId);
            // The payload is skipped only when its size is positive and fully buffered; otherwise
            // the payload bytes are parsed as the next id.
            if (elementType == 0) {
                final long unknownSize = decoder.readFromBuffer(this.buffer, true, 8);
                if (unknownSize > 0 && buffer.bytesLeft() >= unknownSize) {
                    buffer.skipBytes((int) unknownSize);
                }
                continue;
            }

            // Get the element data size.
            final long elementContentSize = decoder.readFromBuffer(this.buffer, true, 8);

            switch (elementType) {
                case 0:
                    continue;

                case 1:
                    // Only elements 187 and 183 are reported to the listener.
                    if (elementId != 187 && elementId != 183) {
                        continue;
                    }
                    if (elementContentSize < 0) {
                        continue;
                    }
                    ((MkvExtractor.InnerEbmlProcessor) listener).startMasterElement((int)elementId, 0, elementContentSize);
                    break;

                case 2:
                    // At most 8 bytes fit in a long. Sizes larger than buffer.bytesLeft() are also
                    // skipped.
                    if (elementContentSize < 0 || elementContentSize > 8
                            || elementContentSize > buffer.bytesLeft()) {
                        // check invalid size.
                        continue;
                    }
                    // Big-endian unsigned: size 2 with bytes 0x01 0x2C gives 0x012C = 300, and
                    // size 0 reports 0.
                    final int byteCount = (int) elementContentSize;
                    long val = 0;
                    buffer.readBytes(this.scratch, 0, byteCount);
                    for(int i = 0; i < byteCount; i++){
                        val = (val << 8) | (this.scratch[i] & 0xFF);
                    }
                    ((MkvExtractor.InnerEbmlProcessor) listener).integerElement((int) elementId, val);
                    break;

                case 3:
                case 4:
                case 5:
                case 6:
                    // skip the data
                    if(elementContentSize > 0 && buffer.bytesLeft() >= elementContentSize) {
                        buffer.skipBytes((int) elementContentSize);
                    }

                    break;

                default:
                    // Any type outside 0 to 6 aborts the scan, and the catch in loadIndex receives
                    // the exception.
                    throw new ParserException("Invalid element type " + elementType);
            }
        }
    }

    /**
     * Reads length bytes into scratch through the input's h call and folds them big-endian, so
     * length must be at most 8.
     */
    public final long readUnsigned(ExtractorInput input, int length) throws IOException, InterruptedException {
        long res = 0;
        ((DefaultExtractorInput) input).h(scratch, 0, length, true);
        for(int i = 0; i < length; i++){
            res = (res << 8) | (scratch[i] & 0xFF);
        }
        return res;
    }


}
