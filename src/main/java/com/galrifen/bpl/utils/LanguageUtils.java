package com.galrifen.bpl.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import java.util.Locale;
import java.util.Map;

public final class LanguageUtils {

    /** Whether the device language is written right to left (Arabic, Hebrew, ...). */
    public static boolean isRtlLanguage() {
        return TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL;
    }

    /**
     * The name of a track's language code in the device language, e.g. "eng" or "en" gives
     * "English". A null code gives null; an unknown code is returned as it is.
     */
    public static String getDisplayName(String language) {
        if (language == null) {
            return null;
        }
        return new Locale(language).getDisplayLanguage();
    }

    /**
     * Whether the core of this player type reports its first rendered frame itself: the ExoPlayer
     * cores (1004, 1008) do; for the system player and the web players the core raises it after
     * prepare.
     */
    public static boolean reportsFirstFrame(int playerType) {
        return playerType == 1004 || playerType == 1008;
    }

    /** Whether a player type is a web player's (WebMediaPlayer and WebViewVideoPlayer report 2001). */
    public static boolean isWebType(int playerType) {
        return playerType == 2001;
    }

    /**
     * The frame nearest msec of a file, content or http source, or null when it can't be read.
     */
    public static Bitmap getThumbnail(String path, long msec, Context context, Map<String, String> headers) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            if (path.startsWith("http")) {
                retriever.setDataSource(path, headers != null ? headers : new java.util.HashMap<>());
            } else if (path.startsWith("content:")) {
                retriever.setDataSource(context, Uri.parse(path));
            } else {
                retriever.setDataSource(path);
            }
            return retriever.getFrameAtTime(msec * 1000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
        } catch (Exception e) {
            MediaLog.error("QT_LanguageUtils", "getThumbnail error=" + e.getMessage());
            return null;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }
}
