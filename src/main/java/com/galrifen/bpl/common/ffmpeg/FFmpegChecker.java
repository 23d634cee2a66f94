/*
 * Checks for FFmpeg JNI support by loading a handler class through reflection, fetching its
 * instance and calling isJniAvailable. Any failure prints the stack trace and returns false,
 * including a missing class or a null result that cannot unbox.
 */
package com.galrifen.bpl.common.ffmpeg;

import java.lang.reflect.Method;

public class FFmpegChecker {
    public static boolean isAvailable() {
        try {
            Class<?> reflectClazz = Class.forName("com.google.android.exoplayer2.ext.ffmpeg.convert.FFmpegHandler");
            Method getInstance = reflectClazz.getMethod("getInstance");
            Object invokeGetInstance = getInstance.invoke(null);
            Method getParamsFromString = reflectClazz.getMethod("isJniAvailable");
            return (Boolean) getParamsFromString.invoke(invokeGetInstance);
        } catch (Exception e) {
                e.printStackTrace();
                return false;
        }
    }
}
