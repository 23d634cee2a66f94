/*
 * Plain mutable record of one stream's format, covering identity, video geometry and colour, audio
 * layout, codec setup data and timing offsets. Its fields are assigned one by one with no
 * validation. Only rotationDegrees has a non-zero default; reference fields start null, and
 * language is the only one marked @Nullable.
 */
package com.galrifen.bpl.common;

import androidx.annotation.Nullable;

import java.util.List;

public class FormatMetadata {
    public String name;
    public int id;
    public int index;
    public int width;
    public int height;
    public int disposition;
    public int missCodec;
    /**
     * Starts at -1, so a value that was never set can be told apart from a real rotation of 0
     * degrees.
     */
    public int rotationDegrees = -1;
    @Nullable
    public String language;
    public String sampleMimeType;
    public String codecs;
    public long bitrate;
    public byte[] extraData;
    public int codecTag;

    public int profile;
    public int level;
    public int colorSpace;
    public int colorTransfer;
    public int colorRange;
    public int bit_depth_luma;
    public int bit_depth_chroma;
    public float frameRate;

    public int channelCount;
    public int sampleRate;
    public int pcmEncoding;

    public long subsampleOffsetUs;

    public float pixelWidthHeightRatio;
    public int stereoMode;

    public float defaultSampleDurationMs;

    public List<byte[]> initializationData;
    public long seekPreroll;
    public int frameSize;

    public int blockAlign;
    public byte[] privateData;
    public int privateSize;
    public int audioBitDepth;
    public int extraSize;
    public int videoDelay;
    public long audioDelay;
}
