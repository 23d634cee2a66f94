package com.google.android.exoplayer2.extractor.wmv;

import com.google.android.exoplayer2.extractor.ExtractorInput;

import java.io.IOException;

/**
 * Object class for Stream in ASF file.
 */
public class WmvStream extends AsfObject {

  public String streamType;

  public int streamNumber;

  public AudioInfo2 audioInfo;

  public VideoInfo videoInfo;

  public WmvStream(final long size, final int depth) {
    super("Stream Properties", size, depth);
  }

  @Override
  public boolean parse(final ExtractorInput input)
      throws IOException {
    long nSkip = this.size - 24;
    final byte[] guid = new byte[16];
    AsfUtil.readGuid(input, guid);
    nSkip -= 16;

    /* Audio or Video */
    if (AsfUtil.matches(AsfUtil.VIDEO_STREAM_GUID, guid)) {
      this.streamType = "Video";
      this.videoInfo = new VideoInfo();
    } else if (AsfUtil.matches(AsfUtil.AUDIO_STREAM_GUID, guid)) {
      this.streamType = "Audio";
      this.audioInfo = new AudioInfo2();
    } else {
      this.streamType = "Unknown";
    }

    /* error correction type */
    input.advancePeekPosition(16, false);
    nSkip -= 16;

    /* time offset */
    AsfUtil.readUInt64(input);
    nSkip -= 8;

    /* length of object data */
    int nSize = AsfUtil.readUInt32(input);
    nSkip -= 4;

    /* error correction data length */
    input.advancePeekPosition(4, false);
    nSkip -= 4;

    /* only the low three bits of the flags are kept */
    this.streamNumber = AsfUtil.readUInt16(input) & 0x07;
    nSkip -= 2;

    /* 4 reserved bytes */
    input.advancePeekPosition(4, false);
    nSkip -= 4;

    if ("Audio".equals(this.streamType)) {
      /* format tag */
      this.audioInfo.codecId = AsfUtil.readUInt16(input);
      nSkip -= 2;

      /* num of channels */
      this.audioInfo.channels = AsfUtil.readUInt16(input);
      nSkip -= 2;

      /* sample rate */
      this.audioInfo.sampleRate = AsfUtil.readUInt32(input);
      nSkip -= 4;

      /* bytes / sec */
      this.audioInfo.bitrate = AsfUtil.readUInt32(input) * 8;
      nSkip -= 4;

      /* Alignment multiplier */
      this.audioInfo.blockAlign = AsfUtil.readUInt16(input);
      nSkip -= 2;

      /* bits per sample */
      this.audioInfo.bitsPerSample = AsfUtil.readUInt16(input);
      nSkip -= 2;

      /* extra data size */
      this.audioInfo.extraDataSize = AsfUtil.readUInt16(input);
      nSkip -= 2;
      if (this.audioInfo.extraDataSize > 0) {
        if (this.audioInfo.extraDataSize > nSkip) {
          return false;
        }
        this.audioInfo.extraData = new byte[this.audioInfo.extraDataSize];
        input.peekFully(this.audioInfo.extraData, 0, this.audioInfo.extraDataSize, false);
        nSkip -= this.audioInfo.extraDataSize;
      }
    } else if ("Video".equals(this.streamType)) {
      this.videoInfo.width = AsfUtil.readUInt32(input);
      nSkip -= 4;

      this.videoInfo.height = AsfUtil.readUInt32(input);
      nSkip -= 4;

      /* skip to the compression four-cc */
      input.advancePeekPosition(19, false);
      nSkip -= 19;

      this.videoInfo.fourCc = new byte[4];

      input.peekFully(
          this.videoInfo.fourCc, 0, 4, false);
      nSkip -= this.videoInfo.fourCc.length;

      /* BITMAPINFO */
      input.advancePeekPosition(20, false);
      nSkip -= 20;
      nSize -= 51;

      if (nSize > 0) {
        if (nSize > nSkip) {
          return false;
        }
        this.videoInfo.extraData = new byte[nSize];
        input.peekFully(
            this.videoInfo.extraData, 0, nSize, false);
        nSkip -= nSize;
      }
    }
    input.advancePeekPosition((int) nSkip, false);
    return true;
  }

  /**
   * Wmv Audio information
   */
  public class AudioInfo2 {

    /**
     * codec format id
     */
    public short codecId;

    /**
     * number of channels
     */
    public short channels;

    /**
     * sample rate
     */
    public int sampleRate;

    /**
     * bits / sec
     */
    public int bitrate;

    /**
     * block alignment
     */
    public int blockAlign;

    /**
     * bits per sample
     */
    public short bitsPerSample;

    /**
     * size of extra data
     */
    public short extraDataSize;

    /**
     * extra data bytes
     */
    public byte[] extraData;
  }

  /**
   * Wmv Video information
   */
  public class VideoInfo {

    public int width;

    public int height;

    public byte[] fourCc;

    public byte[] extraData;
  }
}
