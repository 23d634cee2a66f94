/*
 * Assembles the key/value report sent under the name "play_end" from references captured in the
 * constructor, and derives nothing until run() executes. run() first gets URL, extension and
 * file-size pairs and, for a single-URL source, an EncryptIndex through helper calls. It then adds
 * the last played span to the shared stats, flattens per-track edit-list data into one string, and
 * puts every value into the builder obtained for "play_end". Missing video, audio, ffmpeg or
 * encryption data become empty strings or fixed defaults instead of being left out, so the same
 * fixed keys are put on every run.
 */
package com.galrifen.pl.publish;

import android.content.Context;
import android.util.Pair;

import com.didiglobal.booster.instrument.sharedpreferences.io.b;
import com.google.android.material.internal.c;
import com.galrifen.bpl.common.TrackMetadata;
import com.galrifen.bpl.common.task.NormalTask;
import com.galrifen.bpl.data.TrackFormat;
import com.galrifen.bpl.metadata.MetadataInfo;
import com.galrifen.feature.base.publish.PublishHostLocator;
import com.galrifen.library.encrypt.EncryptIndex;
import com.galrifen.pl.publish.PublishParams.PlayStartParams;
import com.galrifen.pl.publish.PlayerManagerParams.PlayerConfig;
import com.galrifen.player.stat.PlayStats;
import com.galrifen.player.stat.PlayerSwitchStat;

/**
 * All inputs are final public references, but the objects behind them, such as stats, config and
 * the two StringBuilders, are read only when run() executes, so the report shows their state at
 * that moment rather than at construction.
 */
public class PlayEndReportTask extends NormalTask {
    /**
     * Used only in run(), for the storage-permission check and the encryption-index lookup.
     */
    public final Context context;
    /**
     * run() reads urls, isPureAudioMode, position (sent as start_pos), mediaSource, protocol,
     * userAgent, bufferSize and subtitlePath from it; urls must be non-null because its length is
     * read unconditionally.
     */
    public final PlayerConfig source;
    /**
     * Supplies the type, from, referer and url values, plus the extras map that is put after every
     * fixed key.
     */
    public final PlayStartParams reportInfo;
    /**
     * Shared with the caller and changed by run(), which adds to playedTime, so the caller sees
     * the larger total afterwards.
     */
    public final PlayStats stats;
    public final int coreType;
    /**
     * May be null; video-only keys then become empty strings and video_decode_mode becomes -1,
     * while container and offset keys fall back to audioInfo.
     */
    public final TrackFormat videoInfo;
    /**
     * May be null; audio-only keys then become empty strings, audio_decode_mode becomes -1, and
     * keys that prefer video are empty only when both formats are null.
     */
    public final TrackFormat audioInfo;
    public final long duration;
    /**
     * Besides being reported, it is compared with stats.preparedPosition in run() to extend
     * stats.playedTime.
     */
    public final long position;
    public final String brand;
    /**
     * When null, all five ffmpeg_* metadata keys are sent as empty strings.
     */
    public final MetadataInfo ffmpegInfo;
    public final int currentState;
    /**
     * Kept as a builder and turned into a String only in run(), so text appended after
     * construction still appears in the report; it must be non-null.
     */
    public final StringBuilder attachmentName;
    public final StringBuilder attachmentType;
    public final long effectTextNum;
    public final boolean isMxv;

    /**
     * Stores each argument reference without validation; all null handling for optional inputs
     * happens later in run().
     */
    public PlayEndReportTask(PlayerConfig source, PlayStartParams reportInfo,
                             PlayStats stats, int coreType, Context context, TrackFormat videoInfo,
                             TrackFormat audioInfo, long duration, long position,
                             String brand, MetadataInfo ffmpegInfo, int currentState,
                             StringBuilder attachmentName, StringBuilder attachmentType,
                             long effectTextNum, boolean isMxv) {
        this.source = source;
        this.reportInfo = reportInfo;
        this.stats = stats;
        this.coreType = coreType;
        this.context = context;
        this.videoInfo = videoInfo;
        this.audioInfo = audioInfo;
        this.duration = duration;
        this.position = position;
        this.brand = brand;
        this.ffmpegInfo = ffmpegInfo;
        this.currentState = currentState;
        this.attachmentName = attachmentName;
        this.attachmentType = attachmentType;
        this.effectTextNum = effectTextNum;
        this.isMxv = isMxv;
    }

    /**
     * Each call rebuilds the whole report and also changes stats.playedTime before building, so a
     * second run on the same task adds the same span again.
     */
    @Override
    public void run() {
        PlayerConfig config = this.source;
        PlayStartParams reportInfo = this.reportInfo;
        PlayStats stats = this.stats;
        int coreType = this.coreType;
        Context context = this.context;
        TrackFormat videoInfo = this.videoInfo;
        TrackFormat audioInfo = this.audioInfo;
        long duration = this.duration;
        long position = this.position;
        String brand = this.brand;
        MetadataInfo ffmpegInfo = this.ffmpegInfo;
        int currentState = this.currentState;
        // Converting here captures whatever the builders hold at run time; a null builder throws
        // NullPointerException.
        String attachmentName = this.attachmentName.toString();
        String attachmentType = this.attachmentType.toString();
        long effectTextNum = this.effectTextNum;
        boolean isMxv = this.isMxv;

        // video and audio urls, then video and audio suffixes
        Pair<String, String> url = b.getPlayUrls(config.urls, config.isPureAudioMode);
        // Both pairs come from the same urls and isPureAudioMode; a null pair makes its two keys
        // empty strings instead of failing.
        Pair<String, String> suffix = b.getPlayUrlExtensions(config.urls, config.isPureAudioMode);

        // Taking the absolute difference makes direction irrelevant: with preparedPosition 30000
        // and position 12000 the span added is 18000, the same as a forward move of that size. The
        // play_time key below reads this updated total.
        stats.playedTime += Math.abs(position - stats.preparedPosition);
        // video and audio file sizes; local files are measured, network ones use the known size
        Pair fileSize;
        // If the helper returns null for local playback, both size keys below are sent as -1.
        if (!stats.isNetwork) {
            fileSize = b.getPlayFileSizes(config.urls, config.isPureAudioMode);
        } else {
            // The audio slot is fixed at 0 here, so network playback reports audio_file_size as
            // "0" rather than -1.
            fileSize = Pair.create(stats.networkVideoSize, 0);
        }

        EncryptIndex encryptIndex = null;

        // The lookup runs only when there is exactly one URL; for any other count encryptIndex
        // stays null, is_encrypt is "0", the length keys and error code are "0", and the
        // descriptive encrypt keys are empty.
        if (config.urls.length == 1) {
            encryptIndex = b.getEncryptIndex(config, context);
        }

        // per track: type:durations_mediaTimes_hasBFrame;
        StringBuilder trackElstBuilder = new StringBuilder();
        // Null and empty track lists both leave the builder empty, so track_elst is sent as an
        // empty string; each entry ends with ";", so two tracks give "A;B;" with a trailing
        // separator.
        if (stats.tracks != null && !stats.tracks.isEmpty()) {
            for (TrackMetadata item : stats.tracks) {
                // Each list is flattened to one string so that durations and media times fit
                // between the "_" separators of a single entry.
                String durationEntry = c.joinWithCommas(item.editListDurations);
                String mediaTimeEntry = c.joinWithCommas(item.editListMediaTimes);
                trackElstBuilder.append(item.type)
                        .append(":")
                        .append(durationEntry)
                        .append("_")
                        .append(mediaTimeEntry)
                        .append("_")
                        .append(item.hasBFrame)
                        .append(";");
            }
        }

        // Defaults keep every fixed key present: missing formats, ffmpeg metadata and descriptive
        // encryption fields give empty strings, decode modes and file sizes give -1, and
        // encryption lengths and error code give "0". Static values such as
        // PlayerSwitchStat.startCount and PublishConfig.enabled are read at this moment, play_time
        // already includes the span added above, and reportInfo.extras are put after all fixed
        // keys.
        PublishHostLocator.getHostBuilder("play_end")
                .put("type", reportInfo.type)
                .put("from", reportInfo.from)
                .put("referer", reportInfo.referer)
                .put("duration", String.valueOf(duration))
                .put("position", String.valueOf(position))
                .put("start_pos", String.valueOf(config.position))
                .put("end_type", reportInfo.url)
                .put("play_time", String.valueOf(stats.playedTime))
                .put("core_type", String.valueOf(coreType))
                .put("t1", String.valueOf(stats.stage1Time))
                .put("t2", String.valueOf(stats.stage2Time))
                .put("t3", String.valueOf(stats.stage3Time))
                .put("t1_0", String.valueOf(stats.surfaceCreatedTime))
                .put("t1_1", String.valueOf(stats.createPlayTime))
                .put("t1_2", String.valueOf(stats.seekPosition))
                .put("t2_1", String.valueOf(stats.snifT2))
                .put("t2_1_2", String.valueOf(stats.snifT2_2))
                .put("t2_2", String.valueOf(stats.tracksT2))
                .put("t2_2_2", String.valueOf(stats.tracksT2_2))
                .put("t2_3", String.valueOf(stats.indexT2))
                .put("t2_3_2", String.valueOf(stats.indexT2_2))
                .put("t2_3_3", stats.title)
                .put("t3_0", String.valueOf(stats.tracksT3))
                .put("t3_1", String.valueOf(stats.decodeInitT3))
                .put("t3_1_1", String.valueOf(stats.decodeInitT3_1))
                .put("t3_1_2", String.valueOf(stats.decodeInitT3_2))
                .put("t3_1_3", String.valueOf(stats.decodeInitT3_3))
                .put("t3_2", String.valueOf(stats.firstFrameCost))
                .put("t3_3", String.valueOf(stats.renderedT3))
                .put("set_surfacetype", String.valueOf(stats.surfaceType))
                .put("hit_model", stats.hitModel)
                .put("unsupport_mimetype", stats.unsupportedMimetype)
                .put("tm_auto", String.valueOf(stats.autoBufferTime))
                .put("num_auto", String.valueOf(stats.autoBufferCount))
                .put("tm_manu", String.valueOf(stats.manualBufferTime))
                .put("num_manu", String.valueOf(stats.manualBufferCount))
                .put("video_suffix", suffix != null ? suffix.first : "")
                .put("audio_suffix", suffix != null ? suffix.second : "")
                .put("video_url", url != null ? url.first : "")
                .put("audio_url", url != null ? url.second : "")
                .put("scheme", stats.scheme)
                .put("bitrate", videoInfo != null ? String.valueOf(videoInfo.bitrate) : "")
                .put("container_mime_type",
                        videoInfo != null ? videoInfo.codecs : audioInfo != null ? audioInfo.codecs : "")
                .put("video_mime_type", videoInfo != null ? videoInfo.label : "")
                .put("audio_mime_type", audioInfo != null ? audioInfo.label : "")
                .put("width", videoInfo != null ? String.valueOf(videoInfo.width) : "")
                .put("height", videoInfo != null ? String.valueOf(videoInfo.height) : "")
                .put("frame_rate", videoInfo != null ? String.valueOf(videoInfo.frameRate) : "")
                .put("rotation", videoInfo != null ? String.valueOf(videoInfo.profile) : "")
                .put("color_space",
                        videoInfo != null && videoInfo.hdrColorInfo != null ? String.valueOf(videoInfo.hdrColorInfo.colorSpace) : "")
                .put("color_range",
                        videoInfo != null && videoInfo.hdrColorInfo != null ? String.valueOf(videoInfo.hdrColorInfo.colorRange) : "")
                .put("color_transfer",
                        videoInfo != null && videoInfo.hdrColorInfo != null ? String.valueOf(videoInfo.hdrColorInfo.colorTransfer)
                                : "")
                .put("bit_depth_luma",
                        videoInfo != null && videoInfo.hdrColorInfo != null ? String.valueOf(videoInfo.hdrColorInfo.lumaBitDepth) : "")
                .put("bit_depth_chroma",
                        videoInfo != null && videoInfo.hdrColorInfo != null ? String.valueOf(videoInfo.hdrColorInfo.chromaBitDepth)
                                : "")
                .put("sample_rate", audioInfo != null ? String.valueOf(audioInfo.sampleRate) : "")
                .put("channel_count", audioInfo != null ? String.valueOf(audioInfo.channelCount) : "")
                .put("pcm_encoding", audioInfo != null ? String.valueOf(audioInfo.encoderDelay) : "")
                .put("language", audioInfo != null ? audioInfo.drmType : "")
                .put("moov_end_position",
                        videoInfo != null ? String.valueOf(videoInfo.subsampleOffsetUs)
                                : audioInfo == null ? "" : String.valueOf(audioInfo.subsampleOffsetUs))
                .put("first_sample_start_offset", videoInfo != null
                        ? String.valueOf(videoInfo.durationUs)
                        : audioInfo == null ? "" : String.valueOf(audioInfo.durationUs))
                .put("last_sample_end_offset", videoInfo != null
                        ? String.valueOf(videoInfo.startTimeUs)
                        : audioInfo == null ? "" : String.valueOf(audioInfo.startTimeUs))
                .put("video_file_size", String.valueOf(fileSize != null ? fileSize.first : -1))
                .put("audio_file_size", String.valueOf(fileSize != null ? fileSize.second : -1))
                .put("is_network", String.valueOf(stats.isNetwork))
                .put("permission", String.valueOf(b.hasStoragePermission(context)))
                .put("elapsed_time", String.valueOf(c.elapsedSince(stats.startTime)))
                .put("curr_state", String.valueOf(currentState))
                .put("ffmpeg_mime_type", ffmpegInfo != null ? ffmpegInfo.mimeType : "")
                .put("ffmpeg_video_codec", ffmpegInfo != null ? ffmpegInfo.videoCodec : "")
                .put("ffmpeg_audio_codec", ffmpegInfo != null ? ffmpegInfo.audioCodec : "")
                .put("ffmpeg_file_size", ffmpegInfo != null ? ffmpegInfo.fileSize : "")
                .put("ffmpeg_duration", ffmpegInfo != null ? ffmpegInfo.duration : "")
                .put("media_source", config.mediaSource)
                .put("brand", brand)
                .put("is_encrypt", encryptIndex != null ? "1" : "0")
                .put("encrypt_video_len",
                        encryptIndex != null ? String.valueOf(encryptIndex.getVideoLen()) : "0")
                .put("encrypt_encrypt_len",
                        encryptIndex != null ? String.valueOf(encryptIndex.getEncryptVideoLen()) : "0")
                .put("encrypt_audio_len",
                        encryptIndex != null ? String.valueOf(encryptIndex.getAudioAddLen()) : "0")
                .put("encrypt_thumb_len",
                        encryptIndex != null ? String.valueOf(encryptIndex.getThumbnailAddLen()) : "0")
                .put("encrypt_app_version",
                        encryptIndex != null ? String.valueOf(encryptIndex.getAppVersion()) : "")
                .put("encrypt_app_channel",
                        encryptIndex != null ? String.valueOf(encryptIndex.getAppChannel()) : "")
                .put("encrypt_app_name", encryptIndex != null ? String.valueOf(encryptIndex.getAppName()) : "")
                .put("encrypt_video_source",
                        encryptIndex != null ? String.valueOf(encryptIndex.getVideoSource()) : "")
                .put("encrypt_video_id", encryptIndex != null ? String.valueOf(encryptIndex.getVideoId()) : "")
                .put("encrypt_time", encryptIndex != null ? String.valueOf(encryptIndex.getEncryptTime()) : "")
                .put("encrypt_verify_succ",
                        encryptIndex != null ? String.valueOf(encryptIndex.isVerifySuccess()) : "")
                .put("encrypt_ver_fit",
                        encryptIndex != null ? String.valueOf(encryptIndex.isDecryptVersionFit()) : "")
                .put("encrypt_version",
                        encryptIndex != null ? String.valueOf(encryptIndex.getEncryptVersion()) : "")
                .put("encrypt_error_code",
                        encryptIndex != null ? String.valueOf(encryptIndex.getErrorCode()) : "0")
                .put("protocol", config.protocol)
                .put("video_decode_name", videoInfo != null ? videoInfo.roleName : "")
                .put("video_decode_type", videoInfo != null ? videoInfo.groupId : "")
                .put("video_decode_mode", String.valueOf(videoInfo != null ? videoInfo.trackIndex : -1))
                .put("audio_decode_mode", String.valueOf(audioInfo != null ? audioInfo.trackIndex : -1))
                .put("audio_decode_name", audioInfo != null ? audioInfo.roleName : "")
                .put("audio_decode_type", audioInfo != null ? audioInfo.groupId : "")
                .put("moov_size", String.valueOf(stats.moovSize))
                .put("encrypt_header_tag", String.valueOf(stats.encryptHeaderTag))
                .put("play_session_id", config.userAgent)
                .put("ffmpeg_status", String.valueOf(config.bufferSize))
                .put("start_count", String.valueOf(PlayerSwitchStat.startCount))
                .put("track_elst", trackElstBuilder.toString())
                .put("au_t3", String.valueOf(stats.audioRenderTime))
                .put("ffmpeg_parse_time", stats.ffmpegParseTime)
                .put("ffmpeg_parse_error", stats.ffmpegParseError)
                .put("ffmpeg_snifsucc", String.valueOf(stats.ffmpegSniffSuccess))
                .put("codec_advance_init", String.valueOf(stats.codecAdvanceInit))
                .put("enable_eac3", String.valueOf(PublishConfig.enabled))
                .put("attachment_name", attachmentName)
                .put("attachment_type", attachmentType)
                .put("text_t3", String.valueOf(stats.textT3))
                .put("effect_text_num", String.valueOf(effectTextNum))
                .put("is_mxv", String.valueOf(isMxv))
                .put("subtitle_mime_type", config.subtitlePath)
                .putAll(reportInfo.extras)
                .build();
    }
}
