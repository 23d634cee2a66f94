/*
 * Shared static settings: file extension lists grouped as video and audio, with "ogg" in both, and
 * a listener and a string filter that stay null until assigned.
 */
package com.galrifen.md.constant;

import kotlin.jvm.functions.Function1;

public final class MediaConfig {
    public static String[] videoExtensions = new String[] {"mp4", "3gp", "webm", "avi", "mov", "flv", "mkv", "mpg", "m4v", "mpeg", "vob", "wmv", "ogg",
            "asf", "playit"};
    public static String[] audioExtensions = new String[] {"m4a", "mp3", "vorbis", "opus", "aac", "ogg", "flac", "ac3", "ac4", "wav",
            "wma", "au", "mka", "eac3"};

    public static com.galrifen.md.publish.XMediaConfig.VideoConfig listener = null;
    public static Function1<? super String, Boolean> filter = null;

    public static final MediaConfig instance = new MediaConfig();
}
