/*
 * Singleton media scanner callback: each finished scan launches a GlobalScope IO coroutine that
 * passes the scanned path and VideoDataManager to CommonUtils.queryVideoInfoDefault, keeping that
 * work off the callback thread.
 */
package com.galrifen.player.ui.viewmodel

import android.media.MediaScannerConnection
import android.net.Uri
import com.galrifen.md.datamanager.impl.VideoDataManager
import com.galrifen.base.utils.CommonUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

object MediaScanListener : MediaScannerConnection.OnScanCompletedListener {

    override fun onScanCompleted(path: String?, uri: Uri?) {
        GlobalScope.launch(Dispatchers.IO) {
            CommonUtils.queryVideoInfoDefault(VideoDataManager, path!!, true)
        }
    }

}
