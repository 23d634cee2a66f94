package com.galrifen.player.stat;

import com.galrifen.bpl.common.TrackMetadata;

import java.util.List;

/**
 * One playback's stats, copied out of PlayerSwitchStat by MediaPlayerManager.buildStat.
 */
public class PlayStats {
    public long startTime, autoBufferTime, autoBufferCount, manualBufferTime, manualBufferCount;
    public long preparedPosition, playedTime, stage1Time, stage2Time, stage3Time;
    public long surfaceCreatedTime, createPlayTime, seekPosition;
    public long snifT2, snifT2_2, tracksT2, tracksT2_2, indexT2, indexT2_2, tracksT3;
    public long decodeInitT3, decodeInitT3_1, decodeInitT3_2, decodeInitT3_3;
    public long firstFrameCost, renderedT3, moovSize, networkVideoSize, makeTime, startedTime;
    public long audioRenderTime, textT3;
    public String title, scheme, mediaUrl, trackElst, unsupportedMimetype, ffmpegParseError, ffmpegParseTime;
    public String audioDisable;
    public int surfaceType, errorWhat, errorExtra, errorCode, encryptHeaderTag, hardwareEnabled, audioTrackCount;
    public boolean isNetwork, isEncrypted;
    public List<TrackMetadata> tracks;
    // Read by the end and success reports; nothing in the manager sets them.
    public String hitModel;
    public boolean ffmpegSniffSuccess;
    public int codecAdvanceInit;
}
