/*
 * Writes one video payload per call to the track output, handled according to the four-character
 * codec tag given at construction. For H.264-style tags, the first four bytes are replaced by the
 * NAL start code, and the sample is flagged as sync according to its first NAL unit type. Any
 * other tag that f accepts passes through with the caller's flags. An unknown tag throws, and a
 * null tag drops the data. The static tests d, e and f ignore case, and b accepts every payload.
 */
package com.google.android.exoplayer2.extractor.avi;

import com.google.android.exoplayer2.extractor.TrackOutput;
import com.google.android.exoplayer2.util.NalUnitUtil;
import com.google.android.exoplayer2.util.ParsableByteArray;

/**
 * Parses a video elementary stream.
 */
public final class VideoPayloadReader extends PayloadReader {


    /**
     * The NAL unit type corresponding to an IDR frame.
     */
    private static final int NAL_UNIT_TYPE_IDR = 5;

    /**
     * The NAL unit type corresponding to a Sequence Parameter Set (SPS).
     */
    private static final int NAL_UNIT_TYPE_SPS = 7;

    /**
     * The NAL unit type corresponding to a Picture Parameter Set (PPS).
     */
    private static final int NAL_UNIT_TYPE_PPS = 8;

    /**
     * Tags tested by d; a match selects the start-code path in c.
     */
    private static final String ES_H264_FLAG = "H264";
    private static final String ES_X264_FLAG = "X264";
    /**
     * Tags tested by e; f accepts all of them too.
     */
    private static final String ES_MPEG4_FLAG                                         = "DX50";
    private static final String ES_FMP4_FLAG                                         = "FMP4";
    private static final String ES_XVID_FLAG                                         = "XVID";
    private static final String ES_DIVX_FLAG                                         = "DIVX";
    private static final String ES_MP4V_FLAG                                         = "MP4V";
    private static final String ES_FFDS_FLAG                                         = "FFDS";
    private static final String ES_SEDG_FLAG                                         = "SEDG";
    private static final String ES_DVX4_FLAG                                         = "DVX4";

    /**
     * From here on, each tag is tested only by f.
     */
    private static final String ES_MJPG_FLAG                                         = "MJPG";
    private static final String ES_GPJM_FLAG                                         = "GPJM";

    private static final String ES_H263_FLAG                                         = "H263";
    private static final String ES_DVSD_FLAG                                         = "dvsd";
    private static final String ES_MP42_FLAG                                         = "mp42";
    private static final String ES_MP43_FLAG                                         = "mp43";
    private static final String ES_DIV3_FLAG                                         = "div3";
    private static final String ES__3VID_FLAG                                         = "3vid";
    private static final String ES_CVID_FLAG                                         = "cvid";
    private static final String ES_MPNG_FLAG                                         = "mpng";
    private static final String ES_IV50_FLAG                                         = "iv50";
    private static final String ES_MSVC_FLAG                                         = "msvc";
    private static final String ES_CUVC_FLAG                                         = "cuvc";
    private static final String ES_CRAM_FLAG                                         = "CRAM";
    private static final String ES_DIV4_FLAG                                     = "div4";
    private static final String ES_TSCC_FLAG                                         = "tscc";
    private static final String ES_MRLE_FLAG                                         = "MRLE";

    /**
     * The trailing space keeps this tag four characters long, so "RLE" without it does not match.
     */
    private static final String ES_RLE_FLAG                                         = "RLE ";
    private static final String ES_VP8_FLAG                                         = "VP80";
    private static final String ES_MPEG_FLAG                                         = "MPEG";

    private static final String ES_FLV1_FLAG                                         = "FLV1";
    private static final String ES_WMV1_FLAG                                         = "WMV1";


    /**
     * Scratch wrapping NalUnitUtil's start code; c writes its first four bytes before each H.264
     * payload.
     */
    public final ParsableByteArray b;
    /**
     * Codec tag read on every call to c. A null tag makes c do nothing, and an unrecognised tag
     * makes every call throw.
     */
    public String c;

    public VideoPayloadReader(TrackOutput trackOutput, String mimeType) {
        super(trackOutput);
        this.c = mimeType;
        b = new ParsableByteArray(NalUnitUtil.NAL_START_CODE);

    }

    @Override
    public boolean b(ParsableByteArray data) {
        return true;
    }

    @Override
    public void c(ParsableByteArray data, long timeUs, int sampleFlags) throws UnsupportedFormatException {


        // A null tag drops the payload without writing anything and without throwing.
        if(null == c){
            return;
        }
        // d is checked before f because f also accepts the H.264 tags, which would otherwise pass
        // through without the start code.
        if (d(c)) {
            // nalUnitLength counts the start-code bytes written ahead of the payload. b is rewound
            // first because each sampleData call moves its position, which would leave nothing to
            // copy for the next payload.
            int nalUnitLength = 4;
            // Write the 4-byte prefix held in the scratch buffer in place of the skipped bytes.
            b.setPosition(0);
            a_10.sampleData(b, nalUnitLength);

            // The payload's own first four bytes are dropped, so it must hold them plus at least
            // one NAL header byte.
            data.skipBytes(4);

            // NAL unit type of the payload
            int nalUnitType = (data.getData()[data.getPosition()] & 0xFF) & 0x1F;
            int bytesWritten = data.bytesLeft();
            a_10.sampleData(data, bytesWritten);

            // A header byte of 0x65 gives 0x65 & 0x1F = 5 and a sync sample, while 0x41 gives 1
            // and no sync. The byte is read straight from the array, so it stays among the bytes
            // written.
            boolean isSync = nalUnitType == NAL_UNIT_TYPE_IDR
                    || nalUnitType == NAL_UNIT_TYPE_SPS
                    || nalUnitType == NAL_UNIT_TYPE_PPS;


            // Commit the sample.
            int flags = (isSync ? 1 : 0);
            // The caller's sampleFlags are ignored here. The size adds the start-code bytes: a
            // 1000-byte payload leaves 996 after the skip and is reported as 996 + 4 = 1000.
            a_10.sampleMetadata(timeUs,
                    flags, bytesWritten+nalUnitLength, 0, null);
        } else if(f(this.c))
        {
            // Any other known tag is written unchanged with the caller's flags.
            int bytesWritten = data.bytesLeft();
            a_10.sampleData(data, bytesWritten);
            a_10.sampleMetadata(timeUs,
                    sampleFlags, bytesWritten, 0, null);
        }
        else{
            // This is a ParserException, so it propagates out of PayloadReader.a to the caller
            // that supplied the payload.
            throw new UnsupportedFormatException("don't support mimeType-->"+this.c);
        }
    }

    /**
     * Ignores case, so "h264" matches too; a null tag gives false.
     */
    public static boolean d(String mimeType) {
        return ES_H264_FLAG.equalsIgnoreCase(mimeType)
                ||ES_X264_FLAG.equalsIgnoreCase(mimeType);
    }

    /**
     * Matches the group of tags tested by e, ignoring case; null gives false because
     * equalsIgnoreCase rejects null.
     */
    public static boolean e(String typeName)
    {
        return ES_FMP4_FLAG.equalsIgnoreCase(typeName)||
                ES_MPEG4_FLAG.equalsIgnoreCase(typeName) ||
                ES_XVID_FLAG.equalsIgnoreCase(typeName) ||
                ES_DIVX_FLAG.equalsIgnoreCase(typeName) ||
                ES_MP4V_FLAG.equalsIgnoreCase(typeName) ||
                ES_FFDS_FLAG.equalsIgnoreCase(typeName) ||
                ES_SEDG_FLAG.equalsIgnoreCase(typeName) ||
                ES_DVX4_FLAG.equalsIgnoreCase(typeName);
    }

    /**
     * The null check returns before any comparison. The list takes in every tag of d and e and
     * adds the inline "mpg1" and "mpg2" next to the named constants.
     */
    public static boolean f(String mimeType){
        if (mimeType == null){
            return false;
        }
        return  e(mimeType)||
                d(mimeType)      ||
                ES_MJPG_FLAG.equalsIgnoreCase(mimeType) ||
                ES_GPJM_FLAG.equalsIgnoreCase(mimeType) ||
                ES_H263_FLAG.equalsIgnoreCase(mimeType) ||
                ES_DVSD_FLAG.equalsIgnoreCase(mimeType) ||
                ES_MP42_FLAG.equalsIgnoreCase(mimeType) ||
                ES_MP43_FLAG.equalsIgnoreCase(mimeType) ||
                ES_DIV3_FLAG.equalsIgnoreCase(mimeType) ||
                ES_DIV4_FLAG.equalsIgnoreCase(mimeType) ||

                ES__3VID_FLAG.equalsIgnoreCase(mimeType) ||
                ES_CVID_FLAG.equalsIgnoreCase(mimeType) ||
                ES_MPNG_FLAG.equalsIgnoreCase(mimeType) ||
                ES_IV50_FLAG.equalsIgnoreCase(mimeType) ||
                ES_MSVC_FLAG.equalsIgnoreCase(mimeType)  ||
                ES_CUVC_FLAG.equalsIgnoreCase(mimeType) ||

                ES_CRAM_FLAG.equalsIgnoreCase(mimeType)  ||
                ES_TSCC_FLAG.equalsIgnoreCase(mimeType) ||
                ES_MRLE_FLAG.equalsIgnoreCase(mimeType) ||

                ES_RLE_FLAG.equalsIgnoreCase(mimeType) ||
                ES_VP8_FLAG.equalsIgnoreCase(mimeType) ||

                ES_MPEG_FLAG.equalsIgnoreCase(mimeType) ||
                "mpg1".equalsIgnoreCase(mimeType) ||
                "mpg2".equalsIgnoreCase(mimeType) ||

                ES_FLV1_FLAG.equalsIgnoreCase(mimeType) ||
                ES_WMV1_FLAG.equalsIgnoreCase(mimeType)
                ;

    }
}
