/*
 * Reports whether any converted-audio rows are stored for the owner's video id, reading them
 * through the audio repository's DAO.
 */
package com.galrifen.player.mvp.presenter

import com.galrifen.md.database.AudioRepository

class ConvertedMp3CheckCoroutine(private val owner: OperationDialogCoroutine) {
    suspend operator fun invoke(): Boolean = !AudioRepository.convertedAudioDao.queryByVideoId(owner.video.id).isEmpty()
}
