/*
 * Gathers playback details after a successful start and publishes them as one "play_succ" event.
 * The constructor only stores the captured inputs, and run does all the work. It reads the player
 * config, start parameters, play statistics, selected track formats and track group. From these it
 * derives counts, a joined URL list, an optional encryption index, file sizes, a file-tail string
 * and an edit-list summary. Each value is put as a string field on a builder from
 * PublishHostLocator, which is then built. run also writes the joined subtitle URLs back into the
 * shared config's subtitlePath, so that config changes as a side effect.
 */
package com.galrifen.pl.publish;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import com.galrifen.bpl.common.TrackMetadata;
import com.galrifen.bpl.common.task.NormalTask;
import com.galrifen.bpl.data.MediaGroup;
import com.galrifen.bpl.data.MediaItem;
import com.galrifen.bpl.data.TrackFormat;
import com.galrifen.feature.base.publish.PublishHostLocator;
import com.galrifen.library.encrypt.EncryptIndex;
import com.galrifen.player.stat.PlayStats;
import com.galrifen.player.stat.PlayerSwitchStat;
import com.google.android.exoplayer2.util.Util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.List;

/**
 * Task whose fields are fixed at construction. The two StringBuilders are stored as references and
 * read only when run executes, so text appended to them after construction but before run still
 * reaches the report.
 */
public class PlaySuccessReport extends NormalTask {

    public final PlayerManagerParams.PlayerConfig playSource;
    /**
     * Supplies the stage timings, the network flag, the header tag, the track metadata and the
     * many flags reported by run.
     */
    public final PlayStats playStat;
    public final int coreType;
    public final Context context;
    public final PublishParams.PlayStartParams playOrigin;
    public final TrackFormat videoTrack;
    public final TrackFormat audioTrack;
    /**
     * In run, its sub-group count is reported as audio_track_num and its items supply the subtitle
     * URLs and subtitle_track_num.
     */
    public final MediaGroup trackInfo;
    public final long duration;
    public final long position;
    public final String brand;
    public final StringBuilder attachmentName;
    public final StringBuilder attachmentType;

    /**
     * Stores each argument unchanged with no null checks. run later dereferences playSource,
     * playOrigin, playStat, attachmentName and attachmentType directly, so those must be non-null.
     * The two track formats and trackInfo are null-checked and may be null.
     */
    public PlaySuccessReport(PlayerManagerParams.PlayerConfig playSource, PublishParams.PlayStartParams playOrigin, PlayStats playStat, int coreType, Context context, TrackFormat videoTrack, TrackFormat audioTrack, MediaGroup trackInfo, long duration, long position, String brand, StringBuilder attachmentName, StringBuilder attachmentType) {
        this.playSource = playSource;
        this.playOrigin = playOrigin;
        this.playStat = playStat;
        this.coreType = coreType;
        this.context = context;
        this.videoTrack = videoTrack;
        this.audioTrack = audioTrack;
        this.trackInfo = trackInfo;
        this.duration = duration;
        this.position = position;
        this.brand = brand;
        this.attachmentName = attachmentName;
        this.attachmentType = attachmentType;
    }

    /**
     * Copies the fields into locals, derives every value, then publishes them in one builder
     * chain. Nothing is returned, and exceptions while reading the file tail are printed rather
     * than thrown.
     */
    @Override
    public void run() {
        PlayerManagerParams.PlayerConfig config = playSource;

        PublishParams.PlayStartParams playStartParams = playOrigin;

        PlayStats stat = playStat;

        int np = coreType;

        Context context = this.context;

        TrackFormat trackFormat1 = videoTrack;

        TrackFormat audioTrackFormat = audioTrack;
        MediaGroup trackGroup = this.trackInfo;

        long duration = this.duration;

        long position = this.position;

        String brand = this.brand;

        // Snapshots the builders here, so anything appended after this point is not reported.
        String attachName = attachmentName.toString();
        String attachType = attachmentType.toString();

        // The pair's first value feeds video_url and its second feeds audio_url. A null pair
        // yields empty strings for both.
        Pair<String, String> playUrl = com.didiglobal.booster.instrument.sharedpreferences.io.b.getPlayUrls(config.urls, config.isPureAudioMode);
        // Same shape as the URL pair: first goes to video_suffix, second to audio_suffix, and a
        // null pair gives empty strings.
        Pair<String, String> sizeSuffix = com.didiglobal.booster.instrument.sharedpreferences.io.b.getPlayUrlExtensions(config.urls, config.isPureAudioMode);
        // -1 marks a missing track group or sub-group list, which keeps it distinct from an empty
        // list that reports 0.
        int subSize = -1;
        if (trackGroup != null && trackGroup.subGroups != null) {
            subSize = trackGroup.subGroups.size();
        }
        // Likewise -1 when there is no group or no item list; otherwise the item count, sent as
        // subtitle_track_num.
        int subtitleCount = -1;
        String subtitleUrl = "";
        if (trackGroup != null && trackGroup.items != null) {
            subtitleCount = trackGroup.items.size() ;

            StringBuilder stringBuilder22 = new StringBuilder();
            // Each URL gets a trailing semicolon, so items with URLs a and b give "a;b;", and an
            // empty list gives an empty string.
            for (MediaItem subItem : trackGroup.items) {
                stringBuilder22.append(subItem.url);
                stringBuilder22.append(";");
            }
            subtitleUrl = stringBuilder22.toString();
        }
        // Overwrites the shared config's subtitlePath even when the result is empty. The report
        // later reads it back as subtitle_mime_type.
        config.subtitlePath = subtitleUrl;

        EncryptIndex index = null;
        // Looks up the index only when there is exactly one URL. With several URLs the index stays
        // null, so is_encrypt and the length fields report "0" and the other encrypt_ fields
        // report empty strings.
        if (config.urls.length == 1) {
            index = com.didiglobal.booster.instrument.sharedpreferences.io.b.getEncryptIndex(config, context);
        }
        Pair<?, ?> sizes;
        // For network playback, the video size comes from the stats and the audio size is fixed at
        // 0. Local playback derives both sizes from the URLs, and a null pair reports -1 for each.
        if (stat.isNetwork) {
            sizes = Pair.create(stat.networkVideoSize, 0);
        } else {
            sizes = com.didiglobal.booster.instrument.sharedpreferences.io.b.getPlayFileSizes(config.urls, config.isPureAudioMode);
        }
        // stays null when reading the file tail fails
        String fileTailer = null;
        File videoFile;
        // Reads the tail only when the header tag equals 2, a video path is present, the file
        // exists and the file is at least 1024 bytes long. Every other case reports an empty
        // string.
        if (stat.encryptHeaderTag == 2 && playUrl != null && !TextUtils.isEmpty(playUrl.first)
                && (videoFile = new File(playUrl.first)).exists() && videoFile.length() >= 1024) {
            RandomAccessFile raf = null;
            try {
                raf = new RandomAccessFile(videoFile,"r");
                // Positions the read at the last 512 bytes: for a 4096-byte file it starts at
                // offset 3584. The 1024-byte minimum keeps this offset inside the file.
                raf.seek(videoFile.length() - 512);
                byte[] bytes = new byte[512];
                raf.read(bytes);
                // The 512 bytes are converted to text by ByteUtils and sent as video_file_tailer.
                fileTailer = com.galrifen.library.encrypt.utils.ByteUtils.bytesToString(bytes);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Runs in finally, so the handle is released on success and after either
                // exception. raf is still null here if opening the file failed.
                Util.closeQuietly(raf);
            }
        } else {
            fileTailer = "";
        }
        // Builds one entry per track in the form type:D_M_hasBFrame; where D and M are the
        // edit-list durations and media times passed through joinWithCommas. Two tracks give two
        // such entries back to back. A null or empty metadata list reports an empty track_elst.
        StringBuilder trackElst = new StringBuilder();
        List<TrackMetadata> trackMetadataList = stat.tracks;
        if (trackMetadataList != null && !trackMetadataList.isEmpty()) {
            for (TrackMetadata metadata : trackMetadataList) {
                trackElst.append(metadata.type);
                trackElst.append(":");
                trackElst.append(com.google.android.material.internal.c.joinWithCommas(metadata.editListDurations));
                trackElst.append("_");
                trackElst.append(com.google.android.material.internal.c.joinWithCommas(metadata.editListMediaTimes));
                trackElst.append("_");
                trackElst.append(metadata.hasBFrame);
                trackElst.append(";");
            }
        }

        // Every value is passed as a string. A missing video format gives empty strings and -1 for
        // video_decode_mode, and a missing audio format gives the same for the audio fields.
        // container_mime_type falls back from the video codecs to the audio codecs, then to an
        // empty string. The is_encrypt and encrypt_ fields depend only on whether the index was
        // found. The start params' extras are added after attachment_type and before text_t3, and
        // build() ends the chain.
        PublishHostLocator.getHostBuilder("play_succ").put("type", playStartParams.type)
                .put("from", playStartParams.from)
                .put("referer", playStartParams.referer)
                .put("duration", String.valueOf(duration))
                .put("position", String.valueOf(position))
                .put("start_pos", String.valueOf(config.position))
                .put("video_suffix", sizeSuffix != null ? sizeSuffix.first : "")
                .put("audio_suffix", sizeSuffix != null ? sizeSuffix.second : "")
                .put("video_url", playUrl != null ? playUrl.first : "")
                .put("audio_url", playUrl != null ? playUrl.second : "")
                .put("core_type", String.valueOf(np))
                .put("t_start", String.valueOf(stat.startTime))
                .put("t1", String.valueOf(stat.stage1Time))
                .put("t2", String.valueOf(stat.stage2Time))
                .put("t3", String.valueOf(stat.stage3Time))
                .put("scheme", stat.scheme)
                .put("bitrate", trackFormat1 != null ? String.valueOf(trackFormat1.bitrate) : "")
                .put("container_mime_type", trackFormat1 != null ? trackFormat1.codecs : audioTrackFormat != null ? audioTrackFormat.codecs : "")
                .put("video_mime_type", trackFormat1 != null ? trackFormat1.label : "")
                .put("audio_mime_type", audioTrackFormat != null ? audioTrackFormat.label : "")
                .put("subtitle_mime_type", config.subtitlePath)
                .put("width", trackFormat1 != null ? String.valueOf(trackFormat1.width) : "")
                .put("height", trackFormat1 != null ? String.valueOf(trackFormat1.height) : "")
                .put("frame_rate", trackFormat1 != null ? String.valueOf(trackFormat1.frameRate) : "")
                .put("rotation", trackFormat1 != null ? String.valueOf(trackFormat1.profile) : "")
                .put("color_space", trackFormat1 != null && trackFormat1.hdrColorInfo != null ? String.valueOf(trackFormat1.hdrColorInfo.colorSpace) : "")
                .put("color_range", trackFormat1 != null && trackFormat1.hdrColorInfo != null ? String.valueOf(trackFormat1.hdrColorInfo.colorRange) : "")
                .put("color_transfer", trackFormat1 != null && trackFormat1.hdrColorInfo != null ? String.valueOf(trackFormat1.hdrColorInfo.colorTransfer) : "")
                .put("bit_depth_luma", trackFormat1 != null && trackFormat1.hdrColorInfo != null ? String.valueOf(trackFormat1.hdrColorInfo.lumaBitDepth) : "")
                .put("bit_depth_chroma", trackFormat1 != null && trackFormat1.hdrColorInfo != null ? String.valueOf(trackFormat1.hdrColorInfo.chromaBitDepth) : "")
                .put("sample_rate", audioTrackFormat != null ? String.valueOf(audioTrackFormat.sampleRate) : "")
                .put("channel_count", audioTrackFormat != null ? String.valueOf(audioTrackFormat.channelCount) : "")
                .put("pcm_encoding", audioTrackFormat != null ? String.valueOf(audioTrackFormat.encoderDelay) : "")
                .put("language", audioTrackFormat != null ? audioTrackFormat.drmType : "")
                .put("video_decode_name", trackFormat1 != null ? trackFormat1.roleName : "")
                .put("video_decode_type", trackFormat1 != null ? trackFormat1.groupId : "")
                .put("video_decode_mode", String.valueOf(trackFormat1 != null ? trackFormat1.trackIndex : -1))
                .put("audio_decode_mode", String.valueOf(audioTrackFormat != null ? audioTrackFormat.trackIndex : -1))
                .put("audio_decode_name", audioTrackFormat != null ? audioTrackFormat.roleName : "")
                .put("audio_decode_type", audioTrackFormat != null ? audioTrackFormat.groupId : "")
                .put("media_source", config.mediaSource)
                .put("audio_track_num", String.valueOf(subSize))
                .put("is_encrypt", index != null ? "1" : "0")
                .put("encrypt_video_len", index != null ? String.valueOf(index.getVideoLen()) : "0")
                .put("encrypt_encrypt_len", index != null ? String.valueOf(index.getEncryptVideoLen()) : "0")
                .put("encrypt_audio_len", index != null ? String.valueOf(index.getAudioAddLen()) : "0")
                .put("encrypt_thumb_len", index != null ? String.valueOf(index.getThumbnailAddLen()) : "0")
                .put("encrypt_app_version", index != null ? String.valueOf(index.getAppVersion()) : "")
                .put("encrypt_app_channel", index != null ? String.valueOf(index.getAppChannel()) : "")
                .put("encrypt_app_name", index != null ? String.valueOf(index.getAppName()) : "")
                .put("encrypt_video_source", index != null ? String.valueOf(index.getVideoSource()) : "")
                .put("encrypt_video_id", index != null ? String.valueOf(index.getVideoId()) : "")
                .put("encrypt_time", index != null ? String.valueOf(index.getEncryptTime()) : "")
                .put("encrypt_verify_succ", index != null ? String.valueOf(index.isVerifySuccess()) : "")
                .put("encrypt_ver_fit", index != null ? String.valueOf(index.isDecryptVersionFit()) : "")
                .put("encrypt_version", index != null ? String.valueOf(index.getEncryptVersion()) : "")
                .put("protocol", config.protocol)
                .put("video_file_size", String.valueOf(sizes != null ? sizes.first : -1))
                .put("audio_file_size", String.valueOf(sizes != null ? sizes.second : -1))
                .put("subtitle_track_num", String.valueOf(subtitleCount))
                .put("moov_size", String.valueOf(stat.moovSize))
                .put("brand", brand)
                .put("encrypt_header_tag", String.valueOf(stat.encryptHeaderTag))
                .put("video_file_tailer", fileTailer)
                .put("hit_model", stat.hitModel)
                .put("hardware_enable", String.valueOf(stat.hardwareEnabled))
                .put("ffmpeg_snifsucc", String.valueOf(stat.ffmpegSniffSuccess))
                .put("play_session_id", config.userAgent)
                .put("ffmpeg_status", String.valueOf(config.bufferSize))
                .put("start_count", String.valueOf(PlayerSwitchStat.startCount))
                .put("track_elst", trackElst.toString())
                .put("codec_advance_init"  , String.valueOf(stat.codecAdvanceInit))
                .put("audio_disable", stat.audioDisable)
                .put("unsupport_mimetype", stat.unsupportedMimetype)
                .put("attachment_name", attachName)
                .put("attachment_type", attachType)
                .putAll(playStartParams.extras)
                .put("text_t3", String.valueOf(stat.textT3))
                .build();
    }


}
