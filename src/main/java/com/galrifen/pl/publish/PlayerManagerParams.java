/*
 * Holds the options a player is set up with. Callers fill the public fields of
 * PlayerConfigBuilder, whose initializers supply the defaults, then pass it to the PlayerConfig
 * constructor, which copies a subset into its own public fields. Fields it does not copy keep Java
 * defaults until the caller sets them. PlayerConfig extends the outer class, so a config can go
 * wherever a PlayerManagerParams is expected. Its toString renders the settings as one key=value
 * line for logging.
 */
package com.galrifen.pl.publish;

import android.view.ViewGroup;

import com.galrifen.library.encrypt.EncryptIndex;
import com.galrifen.pl.host.PlayerHost;

import java.util.Map;

public class PlayerManagerParams {
    /**
     * Has no behaviour beyond the constructor and toString; every value is a public field, so any
     * holder may change it after construction.
     */
    public static class PlayerConfig extends PlayerManagerParams {
        public int playerType;
        public boolean exoEnable;
        public boolean orientationAuto;
        public boolean autoPlay;
        public PlayerHost callBack;
        public String[] urls;
        /**
         * backupUrls, bufferSize, subtitlePath, userAgent, isCache and mediaId are not filled by
         * the constructor, so they stay null, 0 or false until the caller assigns them.
         */
        public String[] backupUrls;
        public String mediaSource;
        public int position;
        public Map<String, String> httpHeaders;
        public String title;
        public int bufferSize;
        public String subtitlePath;
        public String ccUrl;
        public String userAgent;
        public ViewGroup fullContainer;
        public int surfaceType;
        public boolean isPureAudioMode;
        public boolean phoneStateInternalHandle;
        public boolean headsetHandle;
        public EncryptIndex encryptIndex;
        //转码上播是否转为音频，默认false:否，true:将视频转为音频
        public boolean videoToAudio;
        public String protocol;
        public boolean isWebViewPauseTimers;
        public boolean indexDecrypted;
        public boolean ffmpegParseEnable;
        public boolean ffmpegParseFormatMatroaEnable;
        public boolean exoMp4ParseChunkEnable;
        public boolean ffmpegMp4ParseChunkEnable;
        public boolean orientationOpen;
        // Set by the caller after construction, as backupUrls is.
        public String realUrl;
        public boolean isCache;
        public String mediaId;

        /**
         * Copies values field by field. urls, httpHeaders, fullContainer, callBack and
         * encryptIndex are assigned by reference, so the config shares those objects with the
         * builder, and later changes to the array or map show through. Example: an untouched
         * builder yields exoEnable, headsetHandle, isWebViewPauseTimers and the four parse flags
         * as true, and every other copied flag as false.
         */
        public PlayerConfig(PlayerConfigBuilder builder) {
            playerType = builder.playerType;
            urls = builder.urls;
            title = builder.title;
            autoPlay = builder.autoPlay;
            callBack = builder.callBack;
            exoEnable = builder.exoEnable;
            orientationAuto = builder.orientationAuto;
            httpHeaders = builder.httpHeaders;
            position = builder.position;
            // ccUrl here and indexDecrypted below get fixed values instead of builder values.
            ccUrl = null;
            fullContainer = builder.fullContainer;
            mediaSource = builder.mediaSource;
            isPureAudioMode = builder.isPureAudioMode;
            orientationOpen = builder.orientationOpen;
            surfaceType = builder.surfaceType;
            phoneStateInternalHandle = builder.phoneStateInternalHandle;
            headsetHandle = builder.headsetHandle;
            encryptIndex = builder.encryptIndex;
            videoToAudio = builder.videoToAudio;
            protocol = builder.protocol;
            realUrl = builder.realUrl;
            isWebViewPauseTimers = builder.isWebViewPauseTimers;
            indexDecrypted = false;
            ffmpegParseEnable = builder.ffmpegParseEnable;
            ffmpegParseFormatMatroaEnable = builder.ffmpegParseFormatMatroaEnable;
            exoMp4ParseChunkEnable = builder.exoMp4ParseChunkEnable;
            ffmpegMp4ParseChunkEnable = builder.ffmpegMp4ParseChunkEnable;
        }

        @Override
        public String toString() {
            // Needs urls to be non-null with at least one element, since only urls[0] is printed:
            // an empty array throws ArrayIndexOutOfBoundsException and a null one
            // NullPointerException. Keys such as orientationChange, movieId, audioVisualizeMode,
            // needControllerViewMan and libAssEnable print fixed literals, not fields. title,
            // autoPlay, backupUrls and realUrl are not printed at all.
            return "playerType=" + playerType +
                    ", exoEnable=" + exoEnable +
                    ", orientationChange=" + false +
                    ", playerContainerChange=" + false +
                    ", orientationAuto=" + orientationAuto +
                    ", position=" + position +
                    ", ccUrl=" + ccUrl +
                    ", movieId=" + null +
                    ", fullContainer=" + fullContainer +
                    ", mediaSource=" + mediaSource +
                    ", urls=" + urls[0] +
                    ", callBack=" + callBack +
                    ", httpHeaders=" + httpHeaders +
                    ", orientationOpen=" + orientationOpen +
                    ", isPureAudioMode=" + isPureAudioMode +
                    ", surfaceType=" + surfaceType +
                    ", audioVisualizeMode=" + 0 +
                    ", phoneStateInternalHandle=" + phoneStateInternalHandle +
                    ", headsetHandle=" + headsetHandle +
                    ", encryptIndex=" + (encryptIndex != null ? encryptIndex.toString() : "null") +
                    ",videoToAudio=" + videoToAudio +
                    ", protocol=" + protocol +
                    ", needControllerViewMan=" + true +
                    ", isWebViewPauseTimers=" + isWebViewPauseTimers +
                    ", needCoreBuffProg=" + false +
                    ", indexDecrypted=" + indexDecrypted +
                    ", ffmpegParseEnable=" + ffmpegParseEnable +
                    ", ffmpegParseFormatMatroaEnable=" + ffmpegParseFormatMatroaEnable +
                    ", exoMp4ParseChunkEnable=" + exoMp4ParseChunkEnable +
                    ", ffmpegMp4ParseChunkEnable=" + ffmpegMp4ParseChunkEnable +
                    ", libAssEnable=" + true +
                    ", fixedFullscreen=" + false;
        }
    }

    /**
     * Plain holder of settings; the initializers below are what a PlayerConfig gets when the
     * caller leaves a field unassigned.
     */
    public static final class PlayerConfigBuilder {
        public int playerType;
        /**
         * Defaults to true, as do headsetHandle, isWebViewPauseTimers and the four parse flags;
         * every other flag starts false.
         */
        public boolean exoEnable = true;
        public boolean orientationAuto;
        public PlayerHost callBack;
        public String[] urls;
        public String mediaSource;
        public int position;
        public Map<String, String> httpHeaders;
        public String title;
        public boolean autoPlay;
        public ViewGroup fullContainer;
        public int surfaceType;
        public boolean isPureAudioMode;
        public boolean phoneStateInternalHandle;
        public boolean headsetHandle = true;
        public EncryptIndex encryptIndex;
        public boolean videoToAudio;
        public String protocol;
        public boolean isWebViewPauseTimers = true;
        public boolean ffmpegParseEnable = true;
        public boolean ffmpegParseFormatMatroaEnable = true;
        public boolean exoMp4ParseChunkEnable = true;
        public boolean ffmpegMp4ParseChunkEnable = true;

        public boolean orientationOpen;
        public boolean useComponent, iocOpt, logEnable, parseFrameRate, enableWaterMark, sendMessageWhenHttpDataSourceClosed;
        public byte[] headerBytes;
        public String realUrl;

    }
}
