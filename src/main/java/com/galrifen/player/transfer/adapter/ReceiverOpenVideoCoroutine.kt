/*
 * Plays a received video. On the IO dispatcher it selects or adds the video record for the
 * transfer's toPath, then plays a one-item list starting at index 0. If no record comes back, it
 * shows a toast instead.
 */
package com.galrifen.player.transfer.adapter

import com.veltetor.videoplaymd.R
import com.galrifen.md.datamanager.impl.VideoDataManager
import com.galrifen.pl.base.utils.ToastUtils
import com.galrifen.player.helper.PlayerHelper
import android.content.Context
import com.elvino.file.transfer.protocol.TransferObject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ReceiverOpenVideoCoroutine(
    private val transferObject: TransferObject, private val context: Context
) {

    suspend fun openVideo() {
        val videoInfo = withContext(Dispatchers.IO) {
            VideoDataManager.selectOrAddVideoInfoByPath(transferObject.toPath!!, null)
        }
        if (videoInfo != null) {
            PlayerHelper.playVideoInList(
                context, 0, listOf(videoInfo), isLocalPlay = false
            )
        } else {
            ToastUtils.show(context.getString(R.string.adc))
        }
    }
}
