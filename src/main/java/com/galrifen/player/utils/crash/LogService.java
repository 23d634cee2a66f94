/*
 * Logging backend contract: an init hook, a single-argument log, tagged methods from verbose to
 * error, and exception reporting.
 */
package com.galrifen.player.utils.crash;

public interface LogService {
    void init();

    void log(String tag);

    void loge(String tag, String msg);

    void logd(String tag, String msg);

    void logi(String tag, String msg);

    void logv(String tag, String msg);

    void logw(String tag, String msg);

    void logException(Throwable ex);
}
