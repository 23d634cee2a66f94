/*
 * Assembles the key/value report sent under the name "play_error" from references captured in the
 * constructor plus a decoder-type string, and reads all of them only when run() executes. run()
 * gets URL, extension and file-size pairs and, for a single-URL source, an EncryptIndex, then puts
 * error codes and stage timings from stats, track-format details, ffmpeg metadata and encryption
 * details into the builder for "play_error", with reportInfo.extras last. Unlike the end report it
 * never writes to stats, so playedTime is unchanged, and it sends no buffering, edit-list or
 * encryption error-code keys.
 */
package com.galrifen.pl.publish;

import android.content.Context;
import android.util.Pair;

import com.didiglobal.booster.instrument.sharedpreferences.io.b;
import com.google.android.material.internal.c;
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
 * All inputs are final references; the objects behind them, such as stats and the two
 * StringBuilders, are read as they stand when run() executes.
 */
public class PlayErrorReportTask extends NormalTask {
    public final Context context;
    /**
     * run() reads urls, isPureAudioMode, position (as start_pos), mediaSource, protocol,
     * userAgent, bufferSize and subtitlePath; urls must be non-null because its length is read
     * unconditionally.
     */
    public final PlayerConfig source;
    public final PlayStartParams reportInfo;
    /**
     * Only read here: errorWhat, errorExtra and errorCode fill the what, extra and err_code keys,
     * and mediaUrl is sent as msg.
     */
    public final PlayStats stats;
    public final int coreType;
    /**
     * When null, video-only keys are empty, video_decode_mode is -1 and video_decode_type falls
     * back to decodeType alone; container and offset keys then use audioInfo.
     */
    public final TrackFormat videoInfo;
    /**
     * When null, audio-only keys are empty and audio_decode_mode is -1.
     */
    public final TrackFormat audioInfo;
    public final long duration;
    public final long position;
    public final String brand;
    /**
     * When null, all five ffmpeg_* metadata keys are sent as empty strings.
     */
    public final MetadataInfo ffmpegInfo;
    public final int currentState;
    /**
     * Optional suffix appended to video_decode_type; null is treated as an empty string in run().
     */
    public final String decodeType;
    /**
     * Converted with toString() only in run(), so later appends are included; it must be non-null.
     */
    public final StringBuilder attachmentName;
    public final StringBuilder attachmentType;
    public final long effectTextNum;

    /**
     * Stores each argument reference without validation; null handling for optional inputs happens
     * in run().
     */
    public PlayErrorReportTask(PlayerConfig source, PlayStartParams reportInfo,
                               PlayStats stats, int coreType, Context context, TrackFormat videoInfo,
                               TrackFormat audioInfo, long duration, long position,
                               String brand, MetadataInfo ffmpegInfo, int currentState,
                               String decodeType, StringBuilder attachmentName,
                               StringBuilder attachmentType, long effectTextNum) {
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
        this.decodeType = decodeType;
        this.attachmentName = attachmentName;
        this.attachmentType = attachmentType;
        this.effectTextNum = effectTextNum;
    }

    /**
     * Unlike the end report, running this changes no shared state, so repeated runs produce the
     * same values as long as the referenced objects do not change.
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
        String decodeType = this.decodeType;
        // A null builder here throws NullPointerException, since toString() is called
        // unconditionally.
        String attachmentName = this.attachmentName.toString();
        String attachmentType = this.attachmentType.toString();
        long effectTextNum = this.effectTextNum;

        // video and audio urls, then video and audio suffixes
        Pair<String, String> url = b.getPlayUrls(config.urls, config.isPureAudioMode);
        // A null URL or extension pair makes its two keys empty strings instead of failing.
        Pair<String, String> suffix = b.getPlayUrlExtensions(config.urls, config.isPureAudioMode);
        // Overwritten in both branches below; only a null result from the local-size helper leaves
        // it null, which sends both size keys as -1.
        Pair fileSize = null;

        // video and audio file sizes; local files are measured, network ones use the known size
        if (!stats.isNetwork) {
            fileSize = b.getPlayFileSizes(config.urls, config.isPureAudioMode);
        } else {
            // Network playback reports stats.networkVideoSize as the video size and a fixed 0 as
            // the audio size.
            fileSize = Pair.create(stats.networkVideoSize, 0);
        }

        // Normalising null to "" keeps the concatenation below free of the text "null": with
        // groupId "x", decodeType null gives "x" and decodeType "y" gives "xy"; with no videoInfo
        // the key is just "y".
        String decodeTypeVal = decodeType != null ? decodeType : "";
        EncryptIndex encryptIndex = null;

        // Only a single-URL source is looked up; any other URL count leaves encryptIndex null, so
        // is_encrypt and the length keys are "0" and the descriptive encrypt keys are empty.
        if (config.urls.length == 1) {
            encryptIndex = b.getEncryptIndex(config, context);
        }

        // Keys are put in a fixed order with defaults wherever a source can be missing: empty
        // strings for absent formats, metadata or encryption details, -1 for absent decode modes
        // and file sizes. start_count reads PlayerSwitchStat.startCount at this moment, and
        // reportInfo.extras are put after all fixed keys.
        PublishHostLocator.getHostBuilder("play_error")
                .put("type", reportInfo.type)
                .put("from", reportInfo.from)
                .put("referer", reportInfo.referer)
                .put("duration", String.valueOf(duration))
                .put("position", String.valueOf(position))
                .put("start_pos", String.valueOf(config.position))
                .put("what", String.valueOf(stats.errorWhat))
                .put("extra", String.valueOf(stats.errorExtra))
                .put("err_code", String.valueOf(stats.errorCode))
                .put("msg", stats.mediaUrl)
                .put("video_suffix", suffix != null ? suffix.first : "")
                .put("audio_suffix", suffix != null ? suffix.second : "")
                .put("video_url", url != null ? url.first : "")
                .put("audio_url", url != null ? url.second : "")
                .put("core_type", String.valueOf(coreType))
                .put("t1", String.valueOf(stats.stage1Time))
                .put("t2", String.valueOf(stats.stage2Time))
                .put("t3", String.valueOf(stats.stage3Time))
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
                .put("permission", String.valueOf(b.hasStoragePermission(context)))
                .put("video_decode_name", videoInfo != null ? videoInfo.roleName : "")
                .put("video_decode_type", videoInfo != null
                        ? videoInfo.groupId + decodeTypeVal
                        : decodeTypeVal)
                .put("video_decode_mode", String.valueOf(videoInfo != null ? videoInfo.trackIndex : -1))
                .put("audio_decode_mode", String.valueOf(audioInfo != null ? audioInfo.trackIndex : -1))
                .put("audio_decode_name", audioInfo != null ? audioInfo.roleName : "")
                .put("audio_decode_type", audioInfo != null ? audioInfo.groupId : "")
                .put("moov_end_position",
                        videoInfo != null
                                ? String.valueOf(videoInfo.subsampleOffsetUs)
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
                .put("protocol", config.protocol)
                .put("moov_size", String.valueOf(stats.moovSize))
                .put("encrypt_header_tag", String.valueOf(stats.encryptHeaderTag))
                .put("play_session_id", config.userAgent)
                .put("ffmpeg_status", String.valueOf(config.bufferSize))
                .put("start_count", String.valueOf(PlayerSwitchStat.startCount))
                .put("unsupport_mimetype", stats.unsupportedMimetype)
                .put("attachment_name", attachmentName)
                .put("attachment_type", attachmentType)
                .put("text_t3", String.valueOf(stats.textT3))
                .put("effect_text_num", String.valueOf(effectTextNum))
                .put("subtitle_mime_type", config.subtitlePath)
                .putAll(reportInfo.extras)
                .build();
    }
}
