/*
 * Collects timing and diagnostic values for a media player and reports them as a
 * "player_switch_core" event when playback moves from one core to another. Other code fills the
 * public fields while playback runs; reportSwitchCore then reads them. It first captures player
 * state on the calling thread, then posts a background task. That task resolves the play URLs,
 * file sizes, an optional encryption index and raw file headers, and puts everything into one
 * request builder. Player state is captured at call time, but this object's own fields are read
 * only when the task runs.
 */
package com.galrifen.player.stat;

import android.content.Context;
import android.util.Pair;

import com.euler.engine.EngineTool;
import com.galrifen.bpl.common.TrackMetadata;
import com.galrifen.bpl.common.task.NormalTaskRunner;
import com.galrifen.bpl.common.task.NormalTask;
import com.galrifen.bpl.data.MediaGroup;
import com.galrifen.bpl.data.MediaItem;
import com.galrifen.bpl.data.TrackFormat;
import com.galrifen.bpl.metadata.MetadataInfo;
import com.galrifen.base.utils.CommonUtils;
import com.galrifen.feature.base.host.RequestBuilder;
import com.galrifen.feature.base.publish.PublishHostLocator;
import com.galrifen.library.encrypt.EncryptIndex;
import com.galrifen.library.encrypt.decryption.XorCipher;
import com.galrifen.library.encrypt.utils.ByteUtils;
import com.galrifen.pl.publish.MediaPlayerManager;
import com.galrifen.pl.publish.PlayerManagerParams;
import com.galrifen.pl.publish.PublishConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

public class PlayerSwitchStat {

    /**
     * Static, so one value is shared by every instance; it is sent as start_count.
     */
    public static int startCount;

    /**
     * Supplies formats, track info, metadata, position and attachments to reportSwitchCore; when
     * null, that method returns without reporting.
     */
    public MediaPlayerManager player;

    /**
     * Selects where the reported file sizes come from: true uses networkVideoSize and 0, false
     * uses getPlayFileSizes on the config URLs; it is also sent as is_network.
     */
    public boolean isNetwork;

    public String from;
    /**
     * While zero, reportSwitchCore does nothing; otherwise it is passed to elapsedSince for the
     * elapsed_time value.
     */
    public long startTime; //开始切换点
    /**
     * Read only when isNetwork is true, and then sent as video_file_size.
     */
    public long networkVideoSize;
    public long lastSwitchTime = -1;
    public String mediaUrl;

    public String title;

    public int lastCore = 0;

    /**
     * A null value is sent as an empty string in exo_parse_error.
     */
    public String exoParseError;

    /**
     * Starts as an empty string so audio_disable is never null unless another caller assigns null.
     */
    public String audioDisable = "";

    public long renderTime;

    public long decodeTime;

    public long sampleCount;


    public long frameCount;

    public long firstFrameTime;

    public long bufferTime;

    public long bufferStartTime;

    public long bufferEndTime;

    public long startPosition;

    public long endPosition;

    public int coreType;

    public int errorCount;

    public long retryCount;

    public long seekPosition;

    public long seekTime;

    /**
     * Sent unchanged as the scheme value.
     */
    public String scheme;

    /**
     * stage1Time to stage3Time are sent as t1, t2 and t3.
     */
    public long stage1Time;
    public long stage2Time;
    public long stage3Time;
    public long stage4Time;

    public long stage5Time;
    public long stage6Time;

    /**
     * Sent as text_t3.
     */
    public long textT3;

    public long parseStartTime;
    public long parseEndTime;
    /**
     * reportSwitchCore keeps a reference to this list, not a copy, and turns its entries into
     * track_elst when the task runs.
     */
    public List<TrackMetadata> tracks;

    public int audioTrackCount;
    public int subtitleTrackCount;

    public int ffmpegStatus;

    public long prepareTime;


    /**
     * When null, ffmpeg_parse_error is sent as an empty string; otherwise the builder's current
     * contents are sent.
     */
    public StringBuilder ffmpegParseError;
    /**
     * When null, unsupport_mimetype is sent as an empty string.
     */
    public StringBuilder unsupportedMimetype;


    public long durationMs;
    /**
     * Sent as moov_size.
     */
    public long moovSize;
    public long openTime;
    public long probeTime;
    public long downloadTime;

    /**
     * Sent as encrypt_header_tag.
     */
    public int encryptHeaderTag;

    public StringBuilder trackElstBuilder;

    public String ffmpegParseTime; //ffmpeg解析耗时

    public boolean isEncrypted;

    public long cacheStartTime;

    public long cacheEndTime;

    public long cacheTime;

    public long loadTime;


    // Set by MediaPlayerManager as playback goes on; buildStat copies them into PlayStats.
    public long makeTime, startedTime, createPlayTime, surfaceCreatedTime, audioRenderTime;
    public long snifT2, snifT2_2, tracksT2, tracksT2_2, indexT2, indexT2_2, tracksT3;
    public long decodeInitT3, decodeInitT3_1, decodeInitT3_2, decodeInitT3_3;
    public long firstFrameStart, firstFrameCost, renderedT3;
    public long autoBufferCount, autoBufferTime, manualBufferCount, manualBufferTime;
    public long playedTime, preparedPosition;
    public int surfaceType, errorWhat, errorExtra, errorCode, hardwareEnabled;

    /**
     * Only the player is set here. The other fields keep Java defaults except lastSwitchTime (-1)
     * and audioDisable (""). Because startTime starts at zero, reportSwitchCore reports nothing
     * until a caller sets startTime.
     */
    public PlayerSwitchStat(MediaPlayerManager player) {
        this.player = player;
    }

    /**
     * Returns right after posting a task, so the event is built off the calling thread. what,
     * extra, msg, prevCore, currCore and errCode are sent as given. config supplies the URLs, the
     * pure-audio flag, the start position, the protocol, userAgent (sent as play_session_id) and
     * bufferSize (sent as ffmpeg_status).
     */
    public void reportSwitchCore(final Context context, final int what, final int extra, final String msg, final int prevCore, final int currCore, final PlayerManagerParams.PlayerConfig config, int errCode) {
        if (startTime == 0 || player == null) {
            //startTime等于0，盘明根本不存在切换核心动作，仍然是核心初始化
            return;
        }
        // These values are read on the calling thread before the post. The task therefore reports
        // the player's state at the moment of the call, even if playback changes before the task
        // runs.
        final TrackFormat videoFormat = player.getVideoFormat();
        final TrackFormat audioFormat = player.getAudioFormat();
        final MediaGroup trackInfo = player.getTrackInfo();
        final MetadataInfo metadata = player.metadata;
        final long duration = player.getDuration();
        final long position = player.getCurrentPosition();
        final String lastUrl = player.lastUrl;
        final int prevState = player.getPrevState();
        final String brand = player.getBrand();
        // A reference copy only: if another thread changes tracks later, the task still iterates
        // this same list object.
        List<TrackMetadata> trackMetadataList = tracks;
        // Each attachment adds one entry and a ';' to both builders. With two attachments, each
        // string holds two values, and each value is followed by a semicolon.
        StringBuilder attachbuilderName = new StringBuilder();
        StringBuilder attachbuilderType = new StringBuilder();
        List<com.google.android.exoplayer2.extractor.mkv.MkvAttachment> attachments = player.getAttachments();
        if (attachments != null && attachments.size() > 0) {
            for (com.google.android.exoplayer2.extractor.mkv.MkvAttachment trackEntry : attachments) {
                attachbuilderName.append(trackEntry.a);
                attachbuilderName.append(";");
                attachbuilderType.append(trackEntry.b);
                attachbuilderType.append(";");
            }
        }
        final long effectTextNum = player.getEffectSubtitleNum();
        // Reported as 0 when the inner player is null, so a missing player does not throw here.
        final int surfaceStatus = player.player != null ? player.player.getSurfaceState() : 0;

        // Runs later on NormalTaskRunner; the file reads and the building of the event both happen
        // there.
        NormalTaskRunner.post(new NormalTask() {
            @Override
            public void run() {
                // first is reported as video_url and second as audio_url. A null pair gives empty
                // URLs and also skips the header reads.
                Pair<String, String> urlPair = com.didiglobal.booster.instrument.sharedpreferences.io.b.getPlayUrls(config.urls, config.isPureAudioMode);

                // 播放地址后缀
                Pair<String, String> suffixPair = com.didiglobal.booster.instrument.sharedpreferences.io.b.getPlayUrlExtensions(config.urls, config.isPureAudioMode);

                // 读取视频头部数据
                String videoFileHeader = null;
                String audioFileHeader = null;

                // 文件大小(视频与音频)
                Pair fileSizePair;
                // Local playback asks getPlayFileSizes for both sizes; network playback reports
                // networkVideoSize and a fixed 0 for audio.
                if (!isNetwork) {
                    fileSizePair = com.didiglobal.booster.instrument.sharedpreferences.io.b.getPlayFileSizes(config.urls, config.isPureAudioMode);
                } else {
                    // The raw Pair holds a boxed Long and Integer. With networkVideoSize 1048576,
                    // video_file_size becomes "1048576" and audio_file_size becomes "0".
                    fileSizePair = Pair.create(networkVideoSize, 0);
                }

                // The only two values sent as type are "music" and "video", chosen by the
                // pure-audio flag.
                String videoTypes;
                if (config.isPureAudioMode) {
                    videoTypes = "music";
                } else {
                    videoTypes = "video";
                }

                // Replacing null with "" keeps video_decode_type from ending in the text "null"
                // when it is concatenated with groupId.
                String currentUrl = lastUrl;
                if (currentUrl == null) {
                    currentUrl = "";
                }

                // -1 means no track info or no subGroups list; otherwise it is the list size, so
                // three subGroups are sent as "3".
                int audioTrackNum = -1;
                if (trackInfo != null) {
                    List<MediaItem> list = trackInfo.subGroups;
                    if (list != null) {
                        audioTrackNum = list.size();
                    }
                }

                // Same rule applied to trackInfo.items, sent as subtitle_track_num: -1 when
                // unavailable, otherwise the count.
                int subitleTrackNum = -1;
                if (trackInfo != null) {
                    List<MediaItem> list = trackInfo.items;
                    if (list != null) {
                        subitleTrackNum = list.size();
                    }
                }

                //判断是否是加密视频
                EncryptIndex index = null;
                // The index is looked up only when there is exactly one URL. With none, is_encrypt
                // is "0", the four length fields are "0" and the other encrypt_ fields are empty.
                if (config.urls.length == 1) {
                    index = com.didiglobal.booster.instrument.sharedpreferences.io.b.getEncryptIndex(config, context);
                }
                // Headers are read only when currCore equals 1001 and URLs were resolved; in every
                // other case both header values are sent as empty strings.
                if (currCore == 1001 && urlPair != null) {
                    // With an index, headers come from the raw file at offsets the index gives.
                    // Without one, both are read by c.readFileHeaderHex from the two URLs.
                    if (index != null) {
                        // Guards against a null or empty path before a File is built from it.
                        if (!com.didiglobal.booster.instrument.c.isNullOrEmpty(urlPair.first)) {
                            File videoFile = new File(urlPair.first);
                            if (videoFile.exists()) {
                                FileInputStream videoInput = null;
                                try {
                                    videoInput = new FileInputStream(videoFile);
                                    // The header is taken from the offset getVideoLen() gives, not
                                    // from the start of the file.
                                    videoInput.skip(index.getVideoLen());
                                    // At most 512 bytes are read, and the whole buffer is
                                    // converted to text even if the read returns fewer bytes.
                                    byte[] videoByte = new byte[512];
                                    videoInput.read(videoByte);
                                    int encryptVersion = index.getEncryptVersion();
                                    // Encrypt version 4 and above pass the buffer, together with
                                    // the index's type and key, to EngineTool.videoDataJni; older
                                    // versions use XorCipher.xorWithSingleByte. Neither call's
                                    // return value is used before bytesToString.
                                    if (encryptVersion >= 4) {
                                        EngineTool.videoDataJni(videoByte, 0, videoByte.length, index.getType(), index.getKey());
                                    } else {
                                        XorCipher.xorWithSingleByte(videoByte, 0, videoByte.length);
                                    }
                                    videoFileHeader = ByteUtils.bytesToString(videoByte);
                                } catch (FileNotFoundException e) {
                                    // On failure the stack trace is printed and videoFileHeader
                                    // stays null; the event is still sent.
                                    e.printStackTrace();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                } finally {
                                    // Runs on success and failure alike; the stream is still null
                                    // if opening the file threw.
                                    CommonUtils.closeQuietly(videoInput);
                                }
                            }
                        }
                        // This second read uses the same urlPair.first path.
                        if (!com.didiglobal.booster.instrument.c.isNullOrEmpty(urlPair.first)) {
                            File audioFile = new File(urlPair.first);
                            // Runs only when the index reports added audio bytes, that is when
                            // getAudioAddLen() is above zero.
                            if (audioFile.exists() && index.getAudioAddLen() > 0) {
                                FileInputStream audioInput = null;
                                try {
                                    audioInput = new FileInputStream(audioFile);
                                    // Reading starts after the plain and encrypted video lengths:
                                    // with getVideoLen() 1000 and getEncryptVideoLen() 200, the
                                    // 512 bytes are taken from offset 1200. No decryption is
                                    // applied to them.
                                    audioInput.skip(index.getVideoLen() + index.getEncryptVideoLen());
                                    byte[] audioByte = new byte[512];
                                    audioInput.read(audioByte);
                                    audioFileHeader = ByteUtils.bytesToString(audioByte);
                                } catch (FileNotFoundException e) {
                                    // As with the video read, a failure leaves audioFileHeader
                                    // null without stopping the report.
                                    e.printStackTrace();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                } finally {
                                    CommonUtils.closeQuietly(audioInput);
                                }
                            }
                        }
                    } else {
                        videoFileHeader = com.google.android.material.internal.c.readFileHeaderHex(urlPair.first, 512);
                        audioFileHeader = com.google.android.material.internal.c.readFileHeaderHex(urlPair.second, 512);
                    }
                } else {
                    // Empty strings rather than null are sent when headers are not read.
                    videoFileHeader = "";
                    audioFileHeader = "";
                }

                // Each track adds "type:durations_mediaTimes_hasBFrame;", with both lists passed
                // through joinWithCommas. Two tracks give two such segments joined end to end; no
                // tracks give an empty track_elst.
                StringBuilder stringBuilder = new StringBuilder();
                if (trackMetadataList != null && !trackMetadataList.isEmpty()) {
                    for (int i = 0; i < trackMetadataList.size(); i++) {
                        TrackMetadata trackMetadata = trackMetadataList.get(i);
                        stringBuilder.append(trackMetadata.type);
                        stringBuilder.append(":");
                        stringBuilder.append(com.google.android.material.internal.c.joinWithCommas(trackMetadata.editListDurations));
                        stringBuilder.append("_");
                        stringBuilder.append(com.google.android.material.internal.c.joinWithCommas(trackMetadata.editListMediaTimes));
                        stringBuilder.append("_");
                        stringBuilder.append(trackMetadata.hasBFrame);
                        stringBuilder.append(";");
                    }
                }

                // Every value is put as a String. A missing video or audio format gives "" for its
                // fields, except the decode modes, which fall back to "-1". For the container and
                // offset fields, the video format wins and the audio format is used only when
                // there is no video format.
                RequestBuilder builder = PublishHostLocator.getHostBuilder("player_switch_core")
                        .put("from", from)
                        .put("type", videoTypes)//视频类型
                        .put("duration", String.valueOf(duration))//总时长
                        .put("position", String.valueOf(position))//播放位置
                        .put("start_pos", String.valueOf(config.position))//开始播放位置
                        .put("what", String.valueOf(what)) // 错误码1
                        .put("extra", String.valueOf(extra)) // 错误码2
                        .put("msg", msg) // 错误信息
                        .put("prev_core", String.valueOf(prevCore))// 上次核心
                        .put("curr_core", String.valueOf(currCore))// 当前使用的核心
                        .put("video_suffix", suffixPair != null ? suffixPair.first : "")
                        .put("audio_suffix", suffixPair != null ? suffixPair.second : "")
                        .put("video_url", urlPair != null ? urlPair.first : "") // 视频地址
                        .put("audio_url", urlPair != null ? urlPair.second : "") // 音频地址
                        .put("scheme", scheme)//视频地址的协议
                        .put("t1", String.valueOf(stage1Time))
                        .put("t2", String.valueOf(stage2Time))
                        .put("t3", String.valueOf(stage3Time))
                        .put("bitrate", videoFormat != null ? String.valueOf(videoFormat.bitrate) : "") // 视频带宽
                        .put("container_mime_type", videoFormat != null ? videoFormat.codecs : audioFormat != null ? audioFormat.codecs : "")
                        .put("video_mime_type", videoFormat != null ? videoFormat.label : "")
                        .put("audio_mime_type", audioFormat != null ? audioFormat.label : "")
                        .put("width", videoFormat != null ? String.valueOf(videoFormat.width) : "") // 视频宽度
                        .put("height", videoFormat != null ? String.valueOf(videoFormat.height) : "") // 视频高度
                        .put("frame_rate", videoFormat != null ? String.valueOf(videoFormat.frameRate) : "") // 帧率
                        .put("rotation", videoFormat != null ? String.valueOf(videoFormat.profile) : "") // 画面旋转度
                        .put("color_space", videoFormat != null && videoFormat.hdrColorInfo != null ? String.valueOf(videoFormat.hdrColorInfo.colorSpace) : "")
                        .put("color_range", videoFormat != null && videoFormat.hdrColorInfo != null ? String.valueOf(videoFormat.hdrColorInfo.colorRange) : "")
                        .put("color_transfer", videoFormat != null && videoFormat.hdrColorInfo != null ? String.valueOf(videoFormat.hdrColorInfo.colorTransfer) : "")
                        .put("bit_depth_luma", videoFormat != null && videoFormat.hdrColorInfo != null ? String.valueOf(videoFormat.hdrColorInfo.lumaBitDepth) : "")
                        .put("bit_depth_chroma", videoFormat != null && videoFormat.hdrColorInfo != null ? String.valueOf(videoFormat.hdrColorInfo.chromaBitDepth) : "")
                        .put("sample_rate", audioFormat != null ? String.valueOf(audioFormat.sampleRate) : "") // 音频采样率
                        .put("channel_count", audioFormat != null ? String.valueOf(audioFormat.channelCount) : "") // 音频声道数
                        .put("pcm_encoding", audioFormat != null ? String.valueOf(audioFormat.encoderDelay) : "")
                        .put("language", audioFormat != null ? audioFormat.drmType : "") // 语言
                        .put("permission", String.valueOf(com.didiglobal.booster.instrument.sharedpreferences.io.b.hasStoragePermission(context)))
                        .put("video_decode_name", videoFormat != null ? videoFormat.roleName : "") // 视频解码器
                        .put("video_decode_type", videoFormat != null ? videoFormat.groupId + currentUrl : currentUrl)
                        .put("video_decode_mode", String.valueOf(videoFormat != null ? videoFormat.trackIndex : -1))//解码模式
                        .put("audio_decode_mode", String.valueOf(audioFormat != null ? audioFormat.trackIndex : -1))
                        .put("audio_decode_name", audioFormat != null ? audioFormat.roleName : "") // 音频解码器
                        .put("audio_decode_type", audioFormat != null ? audioFormat.groupId : "")
                        .put("moov_end_position", videoFormat != null ? String.valueOf(videoFormat.subsampleOffsetUs) : audioFormat == null ? "" : String.valueOf(audioFormat.subsampleOffsetUs))
                        .put("first_sample_start_offset", videoFormat != null ? String.valueOf(videoFormat.durationUs) : audioFormat == null ? "" : String.valueOf(audioFormat.durationUs))
                        .put("last_sample_end_offset", videoFormat != null ? String.valueOf(videoFormat.startTimeUs) : audioFormat == null ? "" : String.valueOf(audioFormat.startTimeUs))
                        .put("video_file_size", String.valueOf(fileSizePair != null ? fileSizePair.first : -1)) // 视频文件大小
                        .put("audio_file_size", String.valueOf(fileSizePair != null ? fileSizePair.second : -1)) // 音频文件大小
                        .put("is_network", String.valueOf(isNetwork)) // 是否网络播放
                        .put("elapsed_time", String.valueOf(com.google.android.material.internal.c.elapsedSince(startTime)))
                        .put("curr_state", String.valueOf(prevState)) // 当前状态
                        .put("ffmpeg_mime_type", metadata != null ? metadata.mimeType : "") // ffmpeg解析mime type
                        .put("ffmpeg_video_codec", metadata != null ? metadata.videoCodec : "") // ffmpeg解析视频编码
                        .put("ffmpeg_audio_codec", metadata != null ? metadata.audioCodec : "") // ffmpeg解析音频编码
                        .put("ffmpeg_file_size", metadata != null ? metadata.fileSize : "") // ffmpeg解析文件大小
                        .put("ffmpeg_duration", metadata != null ? metadata.duration : "") // ffmpeg解析视频时长
                        .put("brand", brand) // 品牌
                        .put("is_encrypt", index != null ? "1" : "0")
                        .put("encrypt_video_len", index != null ? String.valueOf(index.getVideoLen()) : "0")
                        .put("encrypt_encrypt_len", index != null ? String.valueOf(index.getEncryptVideoLen()) : "0")
                        .put("encrypt_audio_len", index != null ? String.valueOf(index.getAudioAddLen()) : "0")
                        .put("encrypt_thumb_len", index != null ? String.valueOf(index.getThumbnailAddLen()) : "0")
                        .put("encrypt_app_version", index != null ? String.valueOf(index.getAppVersion()) : "")
                        .put("encrypt_app_channel", index != null ? String.valueOf(index.getAppChannel()) : "")
                        .put("encrypt_app_name", index != null ? String.valueOf(index.getAppName()) : "")
                        .put("encrypt_video_source", index != null ? String.valueOf(index.getVideoSource()) : "") // 视频来源
                        .put("encrypt_video_id", index != null ? String.valueOf(index.getVideoId()) : "") // 视频id
                        .put("encrypt_time", index != null ? String.valueOf(index.getEncryptTime()) : "") // 视频加密时间
                        .put("encrypt_verify_succ", index != null ? String.valueOf(index.isVerifySuccess()) : "") // 视频校验码校验成功
                        .put("encrypt_ver_fit", index != null ? String.valueOf(index.isDecryptVersionFit()) : "") //视频文件解密版本和解密代码版本是否匹配
                        .put("encrypt_version", index != null ? String.valueOf(index.getEncryptVersion()) : "") //加密文件版本
                        .put("protocol", config.protocol)
                        .put("video_file_header", videoFileHeader)
                        .put("audio_file_header", audioFileHeader)
                        .put("audio_track_num", String.valueOf(audioTrackNum))//音轨数量
                        .put("subtitle_track_num", String.valueOf(subitleTrackNum))
                        .put("moov_size", String.valueOf(moovSize))
                        .put("encrypt_header_tag", String.valueOf(encryptHeaderTag))
                        .put("err_code", String.valueOf(errCode))
                        .put("play_session_id", config.userAgent)//视频sessionid
                        .put("ffmpeg_status", String.valueOf(config.bufferSize))
                        .put("start_count", String.valueOf(startCount))//启动次数
                        .put("track_elst", stringBuilder.toString())//elst信息
                        .put("ffmpeg_parse_time", ffmpegParseTime)
                        .put("ffmpeg_parse_error", ffmpegParseError != null ? ffmpegParseError.toString() : "")
                        .put("exo_parse_error", exoParseError == null ? "" : exoParseError)
                        .put("audio_disable", audioDisable)
                        .put("enable_eac3", String.valueOf(PublishConfig.enabled))
                        .put("unsupport_mimetype", unsupportedMimetype != null ? unsupportedMimetype.toString() : "")
                        .put("attachment_name", attachbuilderName.toString())
                        .put("attachment_type", attachbuilderType.toString())
                        .put("text_t3", String.valueOf(textT3))
                        .put("effect_text_num", String.valueOf(effectTextNum));
                // surface_status is the last value added, and build() is called only after it.
                builder.put("surface_status", String.valueOf(surfaceStatus)).build();

            }
        });

    }
}
