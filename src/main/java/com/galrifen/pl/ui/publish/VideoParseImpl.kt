package com.galrifen.pl.ui.publish

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.galrifen.dl.publish.DownloadManager
import com.galrifen.dl.publish.DownloadUrl
import kotlinx.coroutines.Job

/**
 * The online video's url check before it plays: the download SDK opens the url, and a url it can
 * open (result 10000) answers onSuccess, any other onFail, on the main thread.
 */
class VideoParseImpl : VideoParsePublisher {

    override fun parse(context: Context?, url: String, autoPlay: Boolean, onSuccess: Function0<Unit>, onFail: Function0<Unit>): Job {
        return DownloadManager.instance.checkUrl(DownloadUrl(url)) { result ->
            Handler(Looper.getMainLooper()).post { if (result.resultCode == 10000) onSuccess() else onFail() }
        }
    }
}
