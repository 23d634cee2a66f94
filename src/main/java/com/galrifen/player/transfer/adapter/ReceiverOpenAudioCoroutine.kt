/*
 * Opens a received audio file in the audio player. On the IO dispatcher it queries or adds the
 * audio record for the transfer's toPath and maps it to a UI audio model. It then resumes on the
 * caller's dispatcher and opens the player for the activity it gets from the context.
 */
package com.galrifen.player.transfer.adapter

import com.didiglobal.booster.instrument.sharedpreferences.io.getFragmentActivity
import com.galrifen.md.datamanager.impl.AudioDataManager
import com.galrifen.player.common.init.CommonUtils
import com.galrifen.player.music.data.UIAudioRepository
import android.content.Context
import com.elvino.file.transfer.protocol.TransferObject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ReceiverOpenAudioCoroutine(
    private val transferObject: TransferObject, private val context: Context
) {

    suspend fun openAudio() {
        val audioInfo = withContext(Dispatchers.IO) {
            // Requires toPath to be set; a null path throws before any lookup is made.
            AudioDataManager.queryOrAddAudioByPath(transferObject.toPath!!)?.let {
                UIAudioRepository.instance.toUIAudioInfo(it)
            }
        }
        // Nothing opens and no message is shown when the audio is not found or context.getFragmentActivity() gives
        // null.
        audioInfo?.let { audio ->
            context.getFragmentActivity()?.let { activity ->
                CommonUtils.openAudioPlayer(activity, audio, stat = true)
            }
        }
    }

}
