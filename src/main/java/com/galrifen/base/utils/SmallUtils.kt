package com.galrifen.base.utils

import android.content.Context
import android.util.Log
import java.io.Closeable

object AppUtils {
    @JvmStatic
    fun needsAllFilesAccess() = CommonUtils.needsAllFilesAccess()
}

object BaseUtils {
    @JvmStatic
    fun formatDateTime(time: Long) = CommonUtils.formatDateTime(time)

    @JvmStatic
    fun formatDuration(millis: Long) = CommonUtils.formatDuration(millis)

    @JvmStatic
    fun isDocumentUri(path: String?) = CommonUtils.isDocumentUri(path)
}

object TimeUtils {
    @JvmStatic
    fun formatDuration(millis: Long) = CommonUtils.formatDuration(millis)
}

object TextUtil {
    @JvmStatic
    fun isEmpty(s: CharSequence?) = s.isNullOrEmpty()
}

object UrlUtils {
    @JvmStatic
    fun extractYoutubeId(url: String?) = CommonUtils.extractYoutubeId(url)
}

object YoutubeUtils {
    @JvmStatic
    fun extractYoutubeId(url: String?) = CommonUtils.extractYoutubeId(url)
}

object IOUtils {
    @JvmStatic
    fun closeQuietly(closeable: Closeable?) = CommonUtils.closeQuietly(closeable)
}

object UiUtils {
    @JvmStatic
    fun showToast(context: Context?, text: String?) = CommonUtils.showToastText(context, text)
}

object LogUtils {
    @JvmStatic
    fun logError(msg: String, e: Throwable?, level: Int) = CommonUtils.logDownloadErrorDefault(msg, e, level)
}

object CDLog {
    @JvmStatic
    fun d(tag: String, msg: String) = Log.d(tag, msg)

    @JvmStatic
    fun i(tag: String, msg: String) = Log.i(tag, msg)
}

/** The started check whether the system decodes EAC3 audio, while one is pending; null otherwise. */
@Volatile var pendingTask: java.util.concurrent.Future<Boolean>? = null
