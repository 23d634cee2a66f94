/*
 * Builds an ExoPlayer audio Format from a parsed stream's audio details and sends it to the given
 * TrackOutput during construction. The codec format tag selects a MIME type and decides what goes
 * into the initialization data. That list holds the stream's extra data or a derived entry,
 * followed in every case by a 4-byte entry filled from blockAlign. The track keeps the output and
 * duration for its caller.
 */
package com.google.android.exoplayer2.extractor.wmv;

import android.net.Uri;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.extractor.TrackOutput;
import com.google.android.exoplayer2.util.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * Audio track whose format is built from the audio information of a stream.
 */
public class WmvAudioTrack {

  public TrackOutput output;

  public String mimeType;

  public long durationUs;

  public WmvAudioTrack(final WmvStream audioInfo, final TrackOutput timingTrackOutput, final Uri uri,
      final long durationUs2) {
    // durationUs is stored as given and plays no part in building the format.
    this.output = timingTrackOutput;
    this.durationUs = durationUs2;
    // When the stream or its audio details are null, no format is sent and mimeType stays null.
    if (audioInfo != null && audioInfo.audioInfo != null) {
      final List<byte[]> initializationData = new ArrayList<byte[]>();

      final byte[] data = new byte[4];
      // The PCM encoding comes from bitsPerSample and is passed on for every tag, not only for
      // PCM.
      final int encoding =
          Util.getPcmEncoding(audioInfo.audioInfo.bitsPerSample);
      // map the format tag to a mime type
      if (audioInfo.audioInfo.codecId == 352) {
        // Most tags pass the stream's extraData through unchanged as the first initialization
        // entry. For example, tag 353 yields audio/wmav2.
        this.mimeType = "audio/wmav1";
        initializationData.add(audioInfo.audioInfo.extraData);
      } else if (audioInfo.audioInfo.codecId == 353) {
        this.mimeType = "audio/wmav2";
        initializationData.add(audioInfo.audioInfo.extraData);
      } else if (audioInfo.audioInfo.codecId == 354) {
        this.mimeType = "audio/wmapro";
        initializationData.add(audioInfo.audioInfo.extraData);
      } else if (audioInfo.audioInfo.codecId == 355) {
        this.mimeType = "audio/wmalossless";
        initializationData.add(audioInfo.audioInfo.extraData);
      } else if (audioInfo.audioInfo.codecId == 255) {
        this.mimeType = "audio/mp4a-latm";
        initializationData.add(audioInfo.audioInfo.extraData);
      } else if (audioInfo.audioInfo.codecId == 85) {
        this.mimeType = "audio/mpeg";
        initializationData.add(audioInfo.audioInfo.extraData);
      } else if (audioInfo.audioInfo.codecId == 80) {
        this.mimeType = "audio/mpeg-L1";
        initializationData.add(audioInfo.audioInfo.extraData);
      } else if (audioInfo.audioInfo.codecId == 17) {
        this.mimeType = "";
        // Tag 17 replaces extraData with bitsPerSample as two big-endian bytes, so 4 becomes
        // {0x00, 0x04}.
        final byte[] extraData = new byte[2];
        extraData[0] = (byte)((audioInfo.audioInfo.bitsPerSample >> 8) & 0xff);
        extraData[1] = (byte)(audioInfo.audioInfo.bitsPerSample & 0xff);
        initializationData.add(extraData);
      } else if (audioInfo.audioInfo.codecId == 10) {
        this.mimeType = "audio/wmavoice";
        initializationData.add(audioInfo.audioInfo.extraData);
      } else if (audioInfo.audioInfo.codecId == 2) {
        this.mimeType = "";
        initializationData.add(audioInfo.audioInfo.extraData);
      } else if (audioInfo.audioInfo.codecId == 1) {
        this.mimeType = "audio/pcm_s16le";
        initializationData.add(audioInfo.audioInfo.extraData);
      } else {
        // Unmatched tags add no codec entry, so the list holds only the blockAlign bytes added
        // below.
        this.mimeType = "audio/x-unknown";
      }

      // blockAlign is passed to this call to fill the four data bytes, which are then appended
      // last in every branch.
      cn.bingoogolapple.qrcode.core.a.writeBigEndianInt(data, 0, audioInfo.audioInfo.blockAlign);
      initializationData.add(data);

      // The -1 leaves the maximum input size unset. No id, codecs string, DRM data or language is
      // supplied.
      final Format format = Format.createAudioSampleFormat(
              null,
              this.mimeType,
              null,
              audioInfo.audioInfo.bitrate,
              -1,
              audioInfo.audioInfo.channels,
              audioInfo.audioInfo.sampleRate,
              encoding,
              initializationData,
              null,
              0,
              null);
      this.output.format(format);
    }
  }
}
