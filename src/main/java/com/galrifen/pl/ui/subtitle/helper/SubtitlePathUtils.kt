/*
 * Reads the session's saved subtitle path from its playback history, giving an empty string if any
 * link is missing.
 */
package com.galrifen.pl.ui.subtitle.helper

import com.galrifen.pl.ui.mvp.PlayerPresenter

object SubtitlePathUtils {

    fun getSubtitlePath(sessionTag: String): String {
        return PlayerPresenter.getPresenter(sessionTag).videoInfo?.videoInfo?.historyInfo?.subbtitlePath
            ?: ""
    }
}
