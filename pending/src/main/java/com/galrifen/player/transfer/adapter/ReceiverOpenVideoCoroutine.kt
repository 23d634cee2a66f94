package com.galrifen.player.transfer.adapter

import com.veltetor.videoplaymd.R
import com.galrifen.md.datamanager.impl.VideoDataManager
import com.galrifen.pl.base.utils.ToastUtils
import com.galrifen.player.helper.PlayerHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ReceiverOpenVideoCoroutine(
    private val itemHolder: ReceiverTransferObjectItemHolder.OpenTransferFileClickListener
) {

    /**
     * The path lookup runs on the IO dispatcher, and playback starts back on the caller's context.
     * This throws if the transfer object has no toPath.
     */
    suspend fun openVideo() {
        val videoInfo = withContext(Dispatchers.IO) {
            VideoDataManager.selectOrAddVideoInfoByPath(itemHolder.transferObject.toPath!!, null)
        }
        if (videoInfo != null) {
            // Plays a one-item list, starting at index 0.
            PlayerHelper.playVideoInList(
                itemHolder.context, 0, listOf(videoInfo), fromPl = false
            )
        } else {
            // Shown when no video info could be found or added for the path.
            ToastUtils.show(itemHolder.context.getString(R.string.adc))
        }
    }
}
