/*
 * Looks up audio records stored for the outer video's id on the IO dispatcher and opens the music
 * player on the first match.
 */
package com.galrifen.player.mvp.presenter

import com.galrifen.md.database.AudioRepository
import com.galrifen.player.common.init.CommonUtils
import com.galrifen.player.music.data.UIAudioRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

private class AudioLookupJob(private val holder: OperationItemSelectedLambda) {

        suspend fun invokeSuspend()  {
            val result = withContext(Dispatchers.IO) {
                AudioRepository.audioDao.queryByVideoId(holder.outer.video.id)
            }
            // A null or empty result does nothing, and with several matches only index 0 is
            // played.
            if (result != null && result.isNotEmpty()) {
                CommonUtils.startMusicPlayer(
                    holder.activity,
                    UIAudioRepository.toUIAudioInfo(result[0]),
                    "video_list"
                )
            }
        }

    }
