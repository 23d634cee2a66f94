/*
 * Builds and reports one "play_start" event when the task runs. It gathers URL, extension and
 * file-size pairs for the configured urls and fills in a session id and an FFmpeg flag on the
 * PlayerConfig. It then sends these with the start params, the encrypt index details and timing
 * values through the builder from PublishHostLocator. The constructor only stores references and
 * all work happens in run, which writes userAgent and bufferSize back into info, so the caller's
 * config changes too.
 */
package com.galrifen.pl.publish;

import android.content.Context;
import android.util.Pair;

import com.didiglobal.booster.instrument.c;
import com.didiglobal.booster.instrument.sharedpreferences.io.b;
import com.galrifen.bpl.common.task.NormalTask;
import com.galrifen.bpl.utils.LanguageUtils;
import com.galrifen.feature.base.publish.PublishHostLocator;
import com.galrifen.library.encrypt.EncryptIndex;
import com.galrifen.player.stat.PlayStats;
import com.galrifen.player.stat.PlayerSwitchStat;

public class PlayStartTask extends NormalTask {

  public final PlayStats stat;
  public final Context context;
  public final PublishParams.PlayStartParams params;
  public final PlayerManagerParams.PlayerConfig info;
  public final int coreType;
  public final long startTime;

  /**
   * The parameter content is stored as context. No argument is checked for null, so a null info,
   * params or stat only fails when run dereferences it.
   */
  public PlayStartTask(PlayerManagerParams.PlayerConfig info,
      PublishParams.PlayStartParams params, PlayStats stat,
      int coreType, Context content, long startTime) {
    this.info = info;
    this.params = params;
    this.stat = stat;
    this.coreType = coreType;
    this.context = content;
    this.startTime = startTime;
  }


  @Override
  public void run() {
    EncryptIndex index = info.encryptIndex;
    // Each pair holds the video value in first and the audio value in second, as the report keys
    // show; a null pair is reported as empty strings, or as -1 for the sizes.
    Pair<String, String> src = b
        .getPlayUrls(info.urls, info.isPureAudioMode);
    Pair<String, String> suffix = b
        .getPlayUrlExtensions(info.urls, info.isPureAudioMode);
    Pair<Long, Long> fileSize = b
        .getPlayFileSizes(info.urls, info.isPureAudioMode);
    // The session id is stored in info.userAgent, and that field is what is later sent as
    // play_session_id.
    info.userAgent = b.newPlaySessionId(context, info);
    if (com.galrifen.bpl.common.ffmpeg.FFmpegChecker.isAvailable()) {
      // bufferSize likewise carries 1 when FFmpegChecker.isAvailable holds and 0 otherwise, and is
      // reported as ffmpeg_status.
      info.bufferSize = 1;
    } else {
      info.bufferSize = 0;
    }
    // When c.isNullOrEmpty holds for the first result, b.newPlaySessionId is called a second time and its result replaces
    // userAgent.
    if (c.isNullOrEmpty(info.userAgent)) {
      info.userAgent = b.newPlaySessionId(context, info);
    }
    // With no encrypt index, is_encrypt is "0", the four length fields are "0" and the other
    // encrypt fields are empty. t0 comes from the constructor's startTime, start_pos from
    // info.position, duration from params, and start_count from PlayerSwitchStat's static counter
    // as read at report time. params.extras is added after all fixed keys.
    PublishHostLocator.getHostBuilder("play_start")
            .put("type", params.type)
            .put("from", params.from)
            .put("referer", params.referer)
            .put("duration", String.valueOf(params.duration))
            .put("start_pos", String.valueOf(info.position))
            .put("video_suffix", suffix != null ? suffix.first : "")
            .put("audio_suffix", suffix != null ? suffix.second : "")
            .put("video_url", src != null ? src.first : "")
            .put("audio_url", src != null ? src.second : "")
            .put("core_type", String.valueOf(coreType))
            .put("t0", String.valueOf(startTime))
            .put("media_source", info.mediaSource)
            .put("is_encrypt", index != null ? "1" : "0")
            .put("encrypt_video_len", index != null ? String.valueOf(index.getVideoLen()) : "0")
            .put("encrypt_encrypt_len", index != null ? String.valueOf(index.getEncryptVideoLen())
                    : "0")
            .put("encrypt_audio_len", index != null ? String.valueOf(index.getAudioAddLen())
                    : "0")
            .put("encrypt_thumb_len",
                    index != null ? String.valueOf(index.getThumbnailAddLen())
                            : "0")
            .put("encrypt_app_version",
                    index != null ? String.valueOf(index.getAppVersion())
                            : "")
            .put("encrypt_app_channel",
                    index != null ? String.valueOf(index.getAppChannel())
                            : "")
            .put("encrypt_app_name",
                    index != null ? String.valueOf(index.getAppName())
                            : "")
            .put("encrypt_video_source",
                    index != null ? String.valueOf(index.getVideoSource())
                            : "")
            .put("encrypt_video_id",
                    index != null ? String.valueOf(index.getVideoId())
                            : "")
            .put("encrypt_time",
                    index != null ? String.valueOf(index.getEncryptTime())
                            : "")
            .put("encrypt_verify_succ",
                    index != null ? String.valueOf(index.isVerifySuccess())
                            : "")
            .put("encrypt_ver_fit",
                    index != null ? String.valueOf(index.isDecryptVersionFit())
                            : "")
            .put("encrypt_version",
                    index != null ? String.valueOf(index.getEncryptVersion())
                            : "")
            .put("protocol", info.protocol)
            .put("video_file_size", String
                    .valueOf(fileSize != null ? fileSize.first : Integer.valueOf(-1)))
            .put("audio_file_size", String
                    .valueOf(fileSize != null ? fileSize.second : Integer.valueOf(-1)))
            .put("t_make", String.valueOf(stat.makeTime))
            .put("play_session_id", info.userAgent)
            .put("ffmpeg_status", String.valueOf(info.bufferSize))
            .put("start_count", String.valueOf(PlayerSwitchStat.startCount))
            .putAll(params.extras)
            .report();
  }
}
