/*
 * Demultiplexes an ASF (WMV) file into at most one video and one audio sample stream, and serves
 * as its own seek map. sniff compares the first GUID with the header object GUID. read then runs a
 * state machine held in parseState. State 1 parses the header object and picks out stream and
 * file-properties children. State 2 creates the tracks. State 3 reads the 50-byte data object
 * header and calls parseIndex to build seekIndex. State 4 parses one data packet per call and
 * hands each payload to sendPayload. sendPayload joins fragmented media objects in per-stream
 * buffers and emits each complete object as a sample. getSeekPoints maps times to byte positions
 * through seekIndex, and seek clears the state used to join fragments. init must run before read,
 * because states 2 and 3 use extractorOutput.
 */
package com.google.android.exoplayer2.extractor.wmv;

import android.net.Uri;

import com.google.android.exoplayer2.extractor.DefaultExtractorInput;
import com.google.android.exoplayer2.extractor.Extractor;
import com.google.android.exoplayer2.extractor.ExtractorInput;
import com.google.android.exoplayer2.extractor.ExtractorOutput;
import com.google.android.exoplayer2.extractor.PositionHolder;
import com.google.android.exoplayer2.extractor.SeekMap;
import com.google.android.exoplayer2.extractor.SeekPoint;
import com.google.android.exoplayer2.extractor.TrackOutput;
import com.google.android.exoplayer2.extractor.avi.SampleIndex;
import com.google.android.exoplayer2.util.Log;
import com.google.android.exoplayer2.util.ParsableByteArray;
import com.google.android.exoplayer2.util.Util;

import java.io.IOException;
import java.util.Vector;

public final class WmvExtractor implements Extractor, SeekMap {

    private static final String TAG = "WmvExtractor";

    /**
     * Index object found by parseIndex; only its first stream index is used to fill seekIndex.
     */
    public WmvIndexObject index;
    public boolean outputStarted;
    /**
     * Current read state: 1 header object, 2 track setup, 3 data object header and index, 4 data
     * packets. sniff sets it to 1, and read throws for any other value.
     */
    public int parseState;
    /**
     * Time-to-position table behind getSeekPoints; parseIndex fills its arrays only while both are
     * still null, so the first index object met wins.
     */
    public SampleIndex seekIndex;
    /**
     * Number of index objects parseIndex has handled; recursion stops once it reaches two.
     */
    public int indexParseCount;
    public WmvFilePropertiesObject fileProperties;
    public WmvSimpleIndex simpleIndex;
    /**
     * Byte length each data packet is brought up to; it is used for the end-of-data test, padding
     * and simple-index positions, and stays 0 when no File Properties child exists.
     */
    public int maxPacketSize;
    /**
     * Header object size read in state 1 and used as the offset where the data object begins;
     * dataEndPosition adds dataObjectSize to it.
     */
    public long dataStartPosition;
    public long dataObjectSize;
    public long dataEndPosition;
    public long packetCount;
    public WmvStream videoStream;
    public int videoStreamNumber;
    public WmvStream audioStream;
    public int audioStreamNumber;
    /**
     * Per-stream buffers sized to the current media object; seek drops them so fragments from
     * before a seek are never joined with later ones.
     */
    public ParsableByteArray videoBuffer;
    public ParsableByteArray audioBuffer;
    public WmvAudioTrack audioTrack;
    public WmvVideoTrack videoTrack;
    /**
     * Set by the first key-frame payload on the video stream; video samples are only emitted after
     * that, and seek clears it again.
     */
    public boolean keyFrameSeen;
    public WmvHeaderObject headerObject;
    /**
     * When true, the next packet read checks for position 0; getSeekPoints sets it again when
     * there is no index, because it then answers with position 0.
     */
    public boolean firstRead = true;
    public ExtractorOutput extractorOutput;
    public long durationUs;
    /**
     * Maps a 2-bit ASF length-type code to a field width in bytes: code 0 means the field is
     * absent, and code 3 means four bytes.
     */
    public int[] lengthTypeSizes = new int[]{0, 1, 2, 4};


    /**
     * Entry picked by the last getSeekPoints call.
     */
    public int lastSeekIndex;

    public WmvExtractor() {
        // parseIndex later fills this object's arrays only while both are still null.
        this.seekIndex = new SampleIndex();
    }

    public void a() {
        com.google.android.exoplayer2.extractor.ExtractorDefaults.a(this);
    }

    /**
     * Reads the first 16 bytes as a GUID and accepts the input only if they equal the ASF header
     * object GUID; parseState is set to 1 whatever the result, so read starts with the header.
     */
    @Override
    public boolean sniff(ExtractorInput input) throws IOException {
        byte[] header = new byte[16];
        AsfUtil.readGuid(input, header);
        parseState = 1;
        boolean judge = AsfUtil.matches(header, WmvUtil.headerObjectGuid);
        return judge;
    }

    /**
     * One payload parsed from a data packet; sendPayload uses streamNumber, objectSize,
     * mediaObjectOffset, payloadSize, sendTimeMs and keyFrame to place the bytes and time the
     * sample.
     */
    public class WmvPayload {
        public int streamNumber;
        public int keyFrame;
        public int presentationOffset;
        public int mediaObjectOffset;
        public int payloadLengthType;
        public int payloadSize;
        public long sendTimeMs;
        public int objectSize;
        public int payloadCount;
    }

    /**
     * Returns 0 to be called again, 1 from state 3, or -1 at the end of the data. The loop repeats
     * only after state 1, which goes on into state 2 within the same call.
     */
    @Override
    public int read(ExtractorInput input, PositionHolder seekPosition) throws IOException {
        // read relies on DefaultExtractorInput for its position field and helper calls, so any
        // other input type fails here.
        DefaultExtractorInput source = (DefaultExtractorInput) input;
        while (true) {
            switch (this.parseState) {
                case 1:
                    // Moves the peek position past the 16-byte header GUID that sniff compared,
                    // then reads the 64-bit object size that follows it.
                    source.advancePeekPosition(16, false);
                    dataStartPosition = AsfUtil.readUInt64(input);
                    headerObject = new WmvHeaderObject(dataStartPosition, 1);
                    headerObject.parse(input);
                    WmvStream stream;
                    // Children are scanned in order and a null child ends the scan; a later stream
                    // of the same type replaces an earlier one, so only one video and one audio
                    // stream are kept.
                    if (headerObject != null && headerObject.children != null && headerObject.children.size() > 0) {
                        if (headerObject != null && headerObject.children != null && headerObject.children.size() > 0) {
                            Vector<AsfObject> headerObjectHnit = headerObject.children;
                            for (int i = 0; i < headerObjectHnit.size(); i++) {
                                AsfObject headerObjectUnit = headerObjectHnit.get(i);
                                if (null == headerObjectUnit) {
                                    break;
                                } else {
                                    if (headerObjectUnit instanceof WmvStream) {
                                        stream = (WmvStream) headerObjectUnit;
                                        if (stream.streamType.equals("Video")) {
                                            videoStream = stream;
                                        } else if (stream.streamType.equals("Audio")) {
                                            audioStream = stream;
                                        }
                                    } else if (headerObjectUnit instanceof WmvFilePropertiesObject) {
                                        fileProperties = (WmvFilePropertiesObject) headerObjectUnit;
                                        durationUs = fileProperties.creationDate - fileProperties.playDuration * 1000L;
                                    }
                                }
                            }

                        }

                    }
                    parseState = 2;
                    break;
                case 2:
                    // The header object's full size is the byte count passed to k; a stream left
                    // null in state 1 gets no track.
                    int len = (int) headerObject.size;
                    source.k(len, true);
                    if (videoStream != null) {
                        videoStreamNumber = videoStream.streamNumber;
                        // Track ids equal their track types, 2 for video and 1 for audio;
                        // endTracks follows so the output expects no further tracks.
                        videoTrack = new WmvVideoTrack(videoStream, extractorOutput.track(2, 2), source.getUri(), durationUs);
                    }
                    if (audioStream != null) {
                        audioStreamNumber = audioStream.streamNumber;
                        audioTrack = new WmvAudioTrack(audioStream, extractorOutput.track(1, 1), source.getUri(), durationUs);
                    }
                    extractorOutput.endTracks();
                    parseState = 3;
                    return 0;
                case 3:
                    // The data object header is 50 bytes: a 16-byte GUID, an 8-byte size, a
                    // 16-byte file id, an 8-byte packet count and the reserved bytes, in the order
                    // read below.
                    ParsableByteArray dataHeader = new ParsableByteArray(50);
                    byte[] headerBytes = dataHeader.getData();

                    source.h(headerBytes, 0, 50, true);
                    byte[] dataGUID = new byte[16];
                    System.arraycopy(dataHeader.getData(), dataHeader.getPosition(), dataGUID, 0, 16);
                    dataHeader.skipBytes(16);
                    // If the GUID does not match, none of the fields below are set and parseState
                    // stays 3.
                    if (AsfUtil.matches(dataGUID, WmvUtil.dataObjectGuid)) {

                        maxPacketSize = 0;
                        if (headerObject != null && headerObject.children != null && headerObject.children.size() > 0) {

                            for (int i = 0; i < headerObject.children.size(); i++) {
                                    AsfObject headerObjectUnit = headerObject.children.get(i);
                                    if (headerObjectUnit.name.equals("File Properties")) {
                                        WmvFilePropertiesObject fileProperty = (WmvFilePropertiesObject) headerObjectUnit;
                                        maxPacketSize = fileProperty.maxBitrate;
                                    }
                            }
                        }
                        // The size covers the whole data object, including these 50 bytes. For
                        // example, a 5000-byte header and a 320050-byte data object give
                        // dataEndPosition 325050, measured from the file start.
                        dataObjectSize = dataHeader.readLittleEndianLong();
                        dataEndPosition = dataStartPosition + dataObjectSize;

                        Log.d(TAG, "dataObjectSize = " + dataObjectSize);
                        dataHeader.skipBytes(16);

                        packetCount = dataHeader.readLittleEndianLong();
                        Log.d(TAG, "nPackets = " + packetCount);
                        dataHeader.skipBytes(2); // reserved - 2 bytes
                        Uri mediaUri = source.getUri();
                        // When the scheme fails the isLocalScheme check and the URI does not start
                        // with the loopback HTTP prefix, the input is sought to the end of the
                        // data object. Otherwise, the data-object bytes beyond the 50 already
                        // taken are passed to k.
                        if (!com.google.android.material.internal.c.isLocalScheme(mediaUri.getScheme()) && !mediaUri.toString().startsWith("http://127.0.0.1")) {
                            source.seek(dataStartPosition + dataObjectSize);
                            source.position = dataStartPosition + dataObjectSize;
                        }
                        else {
                            source.k((int) (dataObjectSize - 50), true);
                        }

                        // The seek map goes to the output only once, even if state 3 runs again.
                        parseIndex(source);
                        if (!outputStarted) {
                            extractorOutput.seekMap(this);
                            outputStarted = true;
                        }
                        parseState = 4;
                    }
                    return 1;

                case 4:
                    // Ends when the position has reached dataEndPosition, or when a whole
                    // maxPacketSize packet no longer fits before it. Because && binds tighter than
                    // ||, the second test applies even when dataEndPosition is 0. For example, end
                    // 325050, position 323000 and packets of 3200 give 326200, which is past the
                    // end, so -1 is returned.
                    if (dataEndPosition > 0 && source.position >= dataEndPosition || source.position + maxPacketSize > dataEndPosition) {
                        return -1;
                    }
                    // At position 0, the header object and the 50-byte data header,
                    // dataStartPosition + 50 bytes in all, lie in front of the first packet and
                    // are passed to k.
                    if (firstRead) {
                        firstRead = false;
                        if (source.position == 0) {
                            source.k((int) (dataStartPosition + 50), true);
                        }
                    }
                    // numBytesRead counts every byte of the current packet, so that the payload
                    // size and the trailing bytes up to maxPacketSize can be derived.
                    int numBytesRead = 0;
                    byte[] m = new byte[1];
                    int leadType;
                    int padLengthType;
                    int multiPayloadCount;
                    int errorCorrectionLengthType;
                    int errorCorrectionStaticLength;
                    int errorCorrectionDataSize;

                    source.h(m, 0, 1, true);

                    // A negative byte has its top bit set, which flags error correction data; its
                    // low nibble gives that data's length, and the length-type flags byte comes
                    // after it. Otherwise, this first byte is itself the length-type flags byte.
                    if (m[0] < 0) {
                        errorCorrectionLengthType = m[0] & 0x0F;
                        source.k(errorCorrectionLengthType, true);
                        numBytesRead += 1 + errorCorrectionLengthType;
                        errorCorrectionStaticLength = 1;
                        source.h(m, 0,  errorCorrectionStaticLength, true);
                        errorCorrectionDataSize = m[0];

                    } else {
                        errorCorrectionLengthType = 0;
                        errorCorrectionDataSize = m[0];

                    }
                    // Counts the length-type flags byte; the property flags byte read into
                    // packetFlags is counted by the 1 + below.
                    errorCorrectionStaticLength = 1;
                    numBytesRead += errorCorrectionStaticLength;
                    source.h(m, 0, 1, true);
                    byte packetFlags;
                    packetFlags = m[0];
                    // The length-type flags give field widths: bits 5-6 the packet length, bits
                    // 1-2 the sequence, bits 3-4 the padding length, and bit 0 marks multiple
                    // payloads. For 0x48 that is a 2-byte packet length, no sequence field, a
                    // 1-byte padding length and a single payload.
                    leadType = AsfUtil.peekUIntN(input, lengthTypeSizes[errorCorrectionDataSize >> 5 & 0x03]); // packet length
                    numBytesRead += 1 + lengthTypeSizes[errorCorrectionDataSize >> 5 & 0x03];
                    AsfUtil.peekUIntN(input, lengthTypeSizes[errorCorrectionDataSize >> 1 & 0x03]); // sequence number
                    numBytesRead += lengthTypeSizes[errorCorrectionDataSize >> 1 & 0x03];
                    padLengthType = AsfUtil.peekUIntN(input, lengthTypeSizes[errorCorrectionDataSize >> 3 & 0x03]); // padding length
                    if (padLengthType < 0)
                        padLengthType = 0;
                    numBytesRead += lengthTypeSizes[errorCorrectionDataSize >> 3 & 0x03];
                    // Send time (4 bytes) and duration (2 bytes) end the packet header; neither
                    // value is kept.
                    AsfUtil.peekUInt32(input); // Send Time (ms)
                    numBytesRead += 4;
                    byte[] duration = new byte[2];
                    source.h(duration, 0, 2, true); // duration
                    numBytesRead += 2;


                    // With bit 0 clear, one payload fills the packet. A packet length of 0 (field
                    // absent) falls back to maxPacketSize, and if both are 0 the packet cannot be
                    // framed.
                    if ((errorCorrectionDataSize % 2) == 0) {
                        // single payload
                        if (leadType == 0) {
                            leadType = maxPacketSize;
                            if (leadType == 0) {
                                Log.e(TAG, "ERROR parsing ASF Data Object");
                                return -1;
                            }
                        }
                        Vector<WmvPayload> mPayloads = new Vector<>(1);
                        WmvPayload payload = new WmvPayload();
                        // Stream byte: the low 7 bits are the stream number and the top bit is the
                        // key-frame flag; the first video key frame enables video output in
                        // sendPayload.
                        source.h(m, 0, 1, true);
                        payload.streamNumber = m[0] & 0x7F;
                        payload.keyFrame = m[0] >> 7 & 0x01; // key frame
                        if ((payload.keyFrame == 1)) {
                            if (!keyFrameSeen) {
                                if (payload.streamNumber == videoStreamNumber) {
                                    keyFrameSeen = true;

                                }

                            }
                        }
                        numBytesRead += 1;
                        // packetFlags bits 4-5, 2-3 and 0-1 give the widths of the media object
                        // number, the offset into the media object and the replicated data length.
                        numBytesRead += lengthTypeSizes[packetFlags >> 4 & 0x03]; // media object number
                        payload.presentationOffset =
                                AsfUtil.peekUIntN(input, lengthTypeSizes[packetFlags >> 4 & 0x03]); // Presentation (Send Time + Mediaoffset)
                        numBytesRead += lengthTypeSizes[packetFlags >> 2 & 0x03]; // media object offset
                        payload.mediaObjectOffset =
                                AsfUtil.peekUIntN(input, lengthTypeSizes[packetFlags >> 2 & 0x03]); // Mediaoffset
                        numBytesRead += lengthTypeSizes[packetFlags & 0x03]; // replica data length
                        payload.payloadLengthType =
                                AsfUtil.peekUIntN(input, lengthTypeSizes[packetFlags & 0x03]); //Replicated Data Length
                        if (payload.payloadLengthType < 0)
                            payload.payloadLengthType = 0;
                        // A replicated data length of 1 marks compressed payload data; the rest of
                        // the packet up to the padding is passed to k, and sendPayload is not
                        // called.
                        if (payload.payloadLengthType == 1) {
                            source.h(m, 0, 1, true);
                            numBytesRead += 1;
                            int skipLength = leadType - numBytesRead + errorCorrectionLengthType + 1 - padLengthType;
                            if (skipLength > 0) {
                                source.k(skipLength, true);
                                numBytesRead += skipLength;
                            }
                            payload.payloadCount++;
                        } else if (payload.payloadLengthType >= 8) {
                            payload.objectSize = AsfUtil.peekUInt32(input); // Replicated Data
                            payload.sendTimeMs = (AsfUtil.peekUInt32(input) - fileProperties.playDuration) * 1000L; // Replicated Data
                            source.k(payload.payloadLengthType - 8, true); // skip replica data (if any)
                            numBytesRead += payload.payloadLengthType;
                            // A single payload runs up to the padding. For example, a packet
                            // length of 3200, 30 bytes counted so far and 100 bytes of padding
                            // leave 3070 payload bytes.
                            payload.payloadSize = leadType - numBytesRead - padLengthType;

                            sendPayload(input, payload);
                            if (payload.payloadSize < 0)
                                payload.payloadSize = 0;
                            else
                                numBytesRead += payload.payloadSize; // payload data length
                        }
                        mPayloads.add(payload);
                    } else {

                        // For multiple payloads, the low 6 bits give the payload count, and bits
                        // 6-7 give the width of each payload's own length field.
                        int mPayloadByte;
                        source.h(m, 0, 1, true);
                        multiPayloadCount = m[0];
                        mPayloadByte = multiPayloadCount & 0x3F; // number of payloads
                        numBytesRead += 1;
                        Vector<WmvPayload> mPayloads = new Vector<>(mPayloadByte);
                        for (int payloadIndex = 0; payloadIndex < mPayloadByte; payloadIndex++) {
                            WmvPayload payload = new WmvPayload();
                            source.h(m, 0, 1, true);
                            payload.streamNumber = m[0] & 0x7F;
                            payload.keyFrame = m[0] >> 7 & 0x01; // key frame
                            if ((payload.keyFrame == 1)) {
                                if (!keyFrameSeen) {
                                    if (payload.streamNumber == videoStreamNumber) {
                                        keyFrameSeen = true;
                                    }

                                }
                            }

                            numBytesRead += 1;
                            numBytesRead += lengthTypeSizes[packetFlags >> 4 & 0x03]; // media object number
                            payload.presentationOffset =
                                    AsfUtil.peekUIntN(input, lengthTypeSizes[packetFlags >> 4 & 0x03]); // Presentation (Send Time + Mediaoffset)

                                numBytesRead += lengthTypeSizes[packetFlags >> 2 & 0x03]; // media object offset
                            payload.mediaObjectOffset =
                                    AsfUtil.peekUIntN(input, lengthTypeSizes[packetFlags >> 2 & 0x03]); // Mediaoffset
                            numBytesRead += lengthTypeSizes[packetFlags & 0x03]; // replica data length
                            payload.payloadLengthType =
                                    AsfUtil.peekUIntN(input, lengthTypeSizes[packetFlags & 0x03]); //Replicated Data Length
                            if (payload.payloadLengthType < 0)
                                payload.payloadLengthType = 0;
                            // Without the 8 bytes of size and time, objectSize stays 0, so
                            // sendPayload passes this payload's bytes to k without emitting a
                            // sample.
                            int replicatedSkip = payload.payloadLengthType;
                            if (payload.payloadLengthType >= 8) {
                                payload.objectSize = AsfUtil.peekUInt32(input); // Replicated Data
                                payload.sendTimeMs = (AsfUtil.peekUInt32(input) - fileProperties.playDuration) * 1000L; // Replicated Data
                                replicatedSkip = payload.payloadLengthType - 8;
                            }
                            source.k(replicatedSkip, true); // skip replica data (if any)
                            numBytesRead += payload.payloadLengthType;
                            numBytesRead += lengthTypeSizes[multiPayloadCount >> 6 & 0x03]; // payload length
                            payload.payloadSize = AsfUtil.peekUIntN(input, lengthTypeSizes[multiPayloadCount >> 6 & 0x03]); // Payload Data Length

                            sendPayload(input, payload);
                            if (payload.payloadSize < 0)
                                payload.payloadSize = 0;
                            else
                                numBytesRead = numBytesRead + payload.payloadSize; // payload data length

                            mPayloads.add(payload);
                        }
                    }

                    // payloadByte is the count without padding. If the padding would run past
                    // maxPacketSize, only the shortfall up to maxPacketSize is passed to k.
                    // Otherwise the padding is passed, and then any gap left to maxPacketSize. For
                    // example, with 3200-byte packets, 3000 bytes counted and 100 of padding, 100
                    // bytes go for the padding and then 100 more.
                    int payloadByte = numBytesRead;
                    numBytesRead += padLengthType; // pad
                    // read the rest of packet
                    if (numBytesRead > maxPacketSize) {
                        if (payloadByte < maxPacketSize) {
                            int skipLength = maxPacketSize - payloadByte;
                            source.k(skipLength, true);
                            payloadByte += skipLength;
                        }
                    } else {
                        source.k(padLengthType, true); // skip pad
                        payloadByte = numBytesRead;
                    }
                    if (payloadByte < maxPacketSize) {
                        int skipLength = maxPacketSize - payloadByte;
                        source.k(skipLength, true);
                    }


                    // One packet per call; the next call parses the packet after it.
                    return 0;
                default:
                    throw new IllegalStateException();
            }

        }
    }

    /**
     * Must run before read: states 2 and 3 use extractorOutput for the tracks and the seek map.
     */
    @Override
    public void init(ExtractorOutput output) {
        Log.d(TAG, "init....");
        this.extractorOutput = output;

    }

    public String e(long l) {
        return com.google.android.exoplayer2.extractor.ExtractorDefaults.d(this, l);
    }

    public void f() {
        com.google.android.exoplayer2.extractor.ExtractorDefaults.f(this);
    }

    @Override
    public long getDurationUs() {
        return this.durationUs;
    }
    /**
     * Keeps no position of its own. Clearing keyFrameSeen makes video output wait for the next
     * video key frame, and dropping the buffers discards part-built media objects from before the
     * seek.
     */
    @Override
    public void seek(long position, long timeUs) {
        keyFrameSeen = false;
        videoBuffer = null;
        audioBuffer = null;
    }

    /**
     * Handles the index objects after the data object, recursing after each one. It returns at the
     * end of input, when fewer than 16 bytes are left for a GUID, or after two objects.
     */
    public final void parseIndex(ExtractorInput input) throws IOException {
        DefaultExtractorInput source = (DefaultExtractorInput) input;
        long index1Position  =  source.position;
        long index1Length = source.getLength();
        if(index1Position >= index1Length) {
            return;
        }
        byte[] guid = new byte[16];

        if(indexParseCount >= 2)
            return;
        boolean bteReadNum = false;
        // bteReadNum becomes true only when a full 16-byte GUID lies before the end of input, and
        // br then matches it.
        boolean br = (index1Position + 16  > index1Length) ? bteReadNum : (bteReadNum = true) &&  true;
        if (bteReadNum) {
            source.h(guid, 0, 16, true);
            br = true;
        }
        bteReadNum = br;
        long indexLength;
        if(bteReadNum){
            if (AsfUtil.matches(guid, WmvUtil.simpleIndexObjectGuid)) {
                indexLength = AsfUtil.peekUInt64(input);
                Log.d(TAG, "simpleIndexLength = " + indexLength);
                simpleIndex = new WmvSimpleIndex(indexLength, 1);
                simpleIndex.parse(input);
                if (seekIndex.positions == null && seekIndex.timesUs == null) {
                    seekIndex.positions = new long[simpleIndex.entries.size()];
                    seekIndex.timesUs = new long[simpleIndex.entries.size()];
                    for (int i = 0; i < simpleIndex.entries.size(); i++) {
                        // Simple index entries hold packet numbers, so a position is the packet
                        // number times maxPacketSize, after the header object and the 50-byte data
                        // header. For example, packet 10, 3200-byte packets and a 5000-byte header
                        // give 37050. Entry i is timed at i times durationSeconds seconds, in
                        // microseconds.
                        seekIndex.positions[i] = simpleIndex.entries.get(i).packetNumber * maxPacketSize + headerObject.size + 50; //50=Datobject length;
                        seekIndex.timesUs[i] = i * simpleIndex.durationSeconds * 1000L * 1000L;
                    }
                }
                Log.d(TAG, "simpleindex parse success");
            } else if (AsfUtil.matches(guid, WmvUtil.indexObjectGuid)) {
                indexLength = AsfUtil.peekUInt64(input);
                index = new WmvIndexObject(indexLength, 1);
                index.parse(input);
                // Only the first stream index is read: entries[i][0] gets the same header plus 50
                // offset, and entry i is placed at i seconds.
                if (null != index.streamIndexes && null != index.streamIndexes.get(0) && null != index.streamIndexes.get(0).entries) {
                    if (seekIndex.positions == null && seekIndex.timesUs == null) {
                        seekIndex.positions = new long[index.streamIndexes.get(0).entries.length];
                        seekIndex.timesUs = new long[index.streamIndexes.get(0).entries.length];
                        for (int i = 0; i < index.streamIndexes.get(0).entries.length; i++) {
                            seekIndex.positions[i] = index.streamIndexes.get(0).entries[i][0] + headerObject.size + 50; //50=Datobject length;
                            seekIndex.timesUs[i] = i * 1000L * 1000L;
                        }
                    }
                }
                Log.d(TAG, "index parse success");
            }
            // Counted even when the GUID matches neither index type, so the recursion still stops
            // after two attempts.
            indexParseCount++;
            parseIndex(input);
        }
    }


    public void h(int first, int second) {
        com.google.android.exoplayer2.extractor.ExtractorDefaults.e(this, first, second);
    }

    public int i() {
        return com.google.android.exoplayer2.extractor.ExtractorDefaults.b(this);
    }

    /**
     * Reported as seekable even without an index; getSeekPoints then answers with position 0.
     */
    @Override
    public boolean isSeekable() {
        return true;
    }

    /**
     * Logs and always returns false.
     */
    public boolean j() {
        Log.d(TAG, "isEncrypt....");
        return false;
    }

    @Override
    public void release() {
        Log.d(TAG, "release....");
    }

    /**
     * binarySearchFloor, inclusive and kept in bounds, picks the last entry at or before timeUs,
     * or entry 0 if every entry is later. The next entry is added as a second point only when the
     * picked entry is earlier than timeUs and is not the last. For example, times 0, 1 s and 2 s
     * with a request of 1.5 s give points at 1 s and 2 s.
     */
    @Override
    public SeekMap.SeekPoints getSeekPoints(long timeUs) {
        if(seekIndex != null && seekIndex.timesUs != null && seekIndex.positions != null && seekIndex.timesUs.length > 0){
            int seekPosition = seekIndex.timesUs.length;
            lastSeekIndex = Util.binarySearchFloor(seekIndex.timesUs, timeUs, true, true);
            SeekPoint seekpoint = new SeekPoint(seekIndex.timesUs[lastSeekIndex],seekIndex.positions[lastSeekIndex]);
            if(seekIndex.timesUs[lastSeekIndex] >= timeUs || lastSeekIndex == (seekPosition - 1)){
                return new SeekMap.SeekPoints(seekpoint);
            } else {
                SeekPoint seekpoint2 = new SeekPoint(seekIndex.timesUs[lastSeekIndex + 1], seekIndex.positions[lastSeekIndex + 1]);
                return new SeekMap.SeekPoints(seekpoint, seekpoint2);
            }
        } else {
            // Setting firstRead makes the packet state handle the headers again once reading
            // restarts at position 0.
            firstRead = true;
            return new SeekMap.SeekPoints(new SeekPoint(0, 0));
        }
    }

    /**
     * Writes payload bytes at mediaObjectOffset into a buffer sized to the whole media object. It
     * emits one sample when offset plus size reaches objectSize, that is, when the last fragment
     * arrives. For example, a 5000-byte object sent as 3000 bytes at offset 0 and then 2000 at
     * offset 3000 yields one sample after the second fragment. Payloads of other streams, payloads
     * without objectSize, and payloads failing fitsInBuffer have their payloadSize passed to k
     * instead.
     */
    public final void sendPayload(ExtractorInput input, WmvPayload payload) throws IOException {

        // A zero or negative size carries no data, so nothing is passed to the input.
        if (payload.payloadSize <= 0)
            return;
        DefaultExtractorInput source = (DefaultExtractorInput) input;
        if (payload.streamNumber == videoStreamNumber) {
            if(payload.objectSize > 0) {
                // The buffer is reused across objects and reset only when the object size changes,
                // so its limit follows the current objectSize.
                if (videoBuffer == null) {
                    videoBuffer = new ParsableByteArray(payload.objectSize);
                } else if (payload.objectSize != videoBuffer.limit()) {
                    videoBuffer.reset(payload.objectSize);
                }
            }
            if (videoBuffer != null && payload.objectSize > 0 && fitsInBuffer(payload, videoBuffer)) {
                if (payload.mediaObjectOffset == 0)
                    source.h(videoBuffer.getData(), 0, payload.payloadSize, true);
                else
                    source.h(videoBuffer.getData(),  payload.mediaObjectOffset, payload.payloadSize, true);

                if (keyFrameSeen) {
                    // Video is emitted only after a video key frame has been seen, only with a
                    // non-negative time, and only when this fragment completes the object; flag 1
                    // marks key frames.
                    if (payload.sendTimeMs >= 0 && payload.payloadSize + payload.mediaObjectOffset == payload.objectSize) {
                        videoBuffer.setPosition(0);
                        TrackOutput videoOutput = videoTrack.trackOutput;
                        if (videoOutput != null) {
                            videoOutput.sampleData(videoBuffer, videoBuffer.limit());
                            // sample times are capped at the stream duration
                            long timeUs = payload.sendTimeMs > videoTrack.durationUs ? videoTrack.durationUs : payload.sendTimeMs;
                            videoTrack.trackOutput.sampleMetadata(timeUs, payload.keyFrame == 1 ? 1 : 0, videoBuffer.limit(), 0, null);
                        }
                    }
                }
            } else {
                source.k(payload.payloadSize,true);
            }
        } else if (payload.streamNumber == audioStreamNumber) {
            if(payload.objectSize > 0) {
                if (audioBuffer == null) {
                    audioBuffer = new ParsableByteArray(payload.objectSize);
                } else if (audioBuffer.limit() != payload.objectSize) {
                    audioBuffer.reset(payload.objectSize);
                }
            }
            if (audioBuffer != null && payload.objectSize > 0 && fitsInBuffer(payload, audioBuffer)) {
                if (payload.mediaObjectOffset == 0)
                    source.h(audioBuffer.getData(), 0, payload.payloadSize, true);
                else
                    source.h(audioBuffer.getData(),  payload.mediaObjectOffset, payload.payloadSize, true);
                // An audio sample is emitted whenever its object is complete, always with flag 1,
                // without the key-frame or time checks that video has.
                if (payload.payloadSize + payload.mediaObjectOffset == payload.objectSize) {
                    audioBuffer.setPosition(0);
                    TrackOutput audioOutput = audioTrack.output;
                    if (audioOutput != null) {
                        audioOutput.sampleData(audioBuffer, audioBuffer.limit());
                        // sample times are capped at the stream duration
                        long timeUs = payload.sendTimeMs > audioTrack.durationUs ? audioTrack.durationUs : payload.sendTimeMs;
                        audioTrack.output.sampleMetadata(timeUs, 1, audioBuffer.limit(), 0, null);
                    }
                }
            }else {
                source.k(payload.payloadSize,true);
            }

        }

        else {
            source.k(payload.payloadSize,true);
        }


    }

    /**
     * The sum is done in long so that a large offset plus size cannot wrap. Fragments with a
     * negative offset, or ending past objectSize or past the backing array, are rejected; for
     * example, offset 3000 with 2000 bytes into a 4500-byte object.
     */
    private static boolean fitsInBuffer(WmvPayload payload, ParsableByteArray buffer) {
        long end = (long) payload.mediaObjectOffset + payload.payloadSize;
        return payload.mediaObjectOffset >= 0
                && end <= payload.objectSize
                && end <= buffer.getData().length;
    }
}
