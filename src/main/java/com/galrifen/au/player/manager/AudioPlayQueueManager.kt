/*
 * Keeps the play queue as an in-memory list mirrored in the audio database, plus a shuffle order
 * in a RandomPlayList keyed by each item's path hash code as a Long. init loads the stored rows
 * and seeds the shuffle order, so it must run before the queue is read. addQueue and insert change
 * the list and database together, while delete removes the stored row in a locked coroutine.
 * getNextAudio picks the following item from the loop mode preference, deferring to the shuffle
 * order in mode 3.
 */
package com.galrifen.au.player.manager

import com.didiglobal.booster.instrument.c
import com.galrifen.audio.player.AudioCoroutine
import com.galrifen.au.player.entity.AudioInfoBean
import com.galrifen.au.player.room.manager.AudioInfoDatabaseManager
import com.galrifen.pl.base.utils.AudioPreferences
import com.galrifen.pl.base.utils.RandomPlayList
import kotlin.coroutines.EmptyCoroutineContext

class AudioPlayQueueManager {

    companion object {
        val instance by lazy {
            AudioPlayQueueManager()
        }

        suspend fun getAllPlayQueueItem() =
            AudioInfoDatabaseManager.getInstance().dao.getAllAudios().toList()


        /**
         * Looks the stored last-played id up in the database; an empty preference yields null
         * without a query.
         */
        suspend fun getLastPlayAudio(): AudioInfoBean? {
            val lastAudioPath = AudioPreferences.getString2("last_play_audio_id")
            return if (lastAudioPath.isNotEmpty()) {
                AudioInfoDatabaseManager.getInstance().dao.findById(lastAudioPath)
            } else {
                null
            }
        }

        /**
         * Defaults to 1 when unset; getNextAudio reads the same key with the same default.
         */
        fun getLoopMode() = AudioPreferences.getInt2("loop_mode", 1)
    }

    private val randomPlayList = RandomPlayList()
    val idCache get() = randomPlayList
    var playQueue = mutableListOf<AudioInfoBean>()

    /**
     * Outside random mode the target is simply appended, even if already queued, and the shuffle
     * order is left untouched.
     */
    suspend fun addQueue(
        currentBean: AudioInfoBean?,
        targetBean: AudioInfoBean,
        randomMode: Boolean,
        onComplete: (() -> Unit)?
    ) {
        if (!randomMode) {
            insert(targetBean)
            onComplete?.invoke()
            return
        }
        // the target goes right after the current item; an older entry of it is removed first
        var index = indexOf(currentBean)
        // Example: with queue [A,B,C,D], current B at 1 and target D at 3, D is removed, index
        // becomes 2, giving [A,B,D,C]. With target A at 0, the removal shifts B to 0 and index
        // stays 1, giving [B,A,C,D]. An unknown current puts the target first.
        if (index >= 0) {
            val targetBeanIndex = indexOf(targetBean)
            if (targetBeanIndex != -1 && playQueue.size > targetBeanIndex) {
                playQueue.removeAt(targetBeanIndex)
                if (targetBeanIndex > index)
                    index++
            } else {
                index++
            }
        } else {
            index = 0
        }
        if (index > playQueue.size) {
            playQueue.add(targetBean)
        } else {
            playQueue.add(index, targetBean)
        }
        // The stored rows are replaced as a whole so they match the reordered list.
        AudioInfoDatabaseManager.getInstance().deleteAll()
        AudioInfoDatabaseManager.getInstance().insertAll(playQueue)
        randomPlayList.addToRandomPlayList(
            currentBean?.path?.hashCode()?.toLong() ?: -1,
            targetBean.path.hashCode().toLong()
        )
        onComplete?.invoke()
    }

    /** Empties the queue and its stored rows, then calls onComplete. */
    fun delAll(onComplete: (() -> Unit)?) {
        AudioCoroutine.launchWithLock(EmptyCoroutineContext) { DeleteAllContinuation(this@AudioPlayQueueManager, onComplete).deleteAll() }
    }

    /**
     * The database delete runs later in a coroutine while the list and shuffle ids change at once;
     * the list removal uses equality, not the id match of indexOf.
     */
    fun delete(audioInfoBean: AudioInfoBean) {
        AudioCoroutine.launchWithLock(EmptyCoroutineContext) {
            AudioInfoDatabaseManager.getInstance().deleteAudio(audioInfoBean)
        }
        playQueue.remove(audioInfoBean)
        val path = audioInfoBean.path.hashCode().toLong()
        // Held while both id lists are edited; if either is null, neither is changed.
        synchronized(randomPlayList) {
            c.logDebug(randomPlayList.javaClass.simpleName, "remove")
            val randomPlayNum = randomPlayList.shuffledIds
            val originPlayNum = randomPlayList.dataIds
            if (randomPlayNum == null || originPlayNum == null) {
                c.logError(randomPlayList.javaClass.simpleName, "list is null")
            } else {
                originPlayNum.remove(path)
                randomPlayNum.remove(path)
            }
        }
    }

    /**
     * Linear scan by id, returning the first match, or -1 for a null or absent bean.
     */
    fun indexOf(bean: AudioInfoBean?): Int {
        if (bean == null) {
            return -1
        }
        playQueue.forEachIndexed { index, audioInfoBean ->
            if (audioInfoBean.id == bean.id) {
                return index
            }
        }
        return -1
    }

    fun getNextAudio(audioInfoBean: AudioInfoBean): AudioInfoBean? {
        if (playQueue.size == 0) {
            return null
        }
        val lastIndex = playQueue.size - 1
        val currentIndex = indexOf(audioInfoBean)
        if (currentIndex == -1) {
            return playQueue[0]
        }
        // Modes 1 and 2 step forward and wrap from the last item to the first; mode 3 asks the
        // shuffle order for the id after the current one.
        val loop = AudioPreferences.getInt2("loop_mode", 1)
        when (loop) {
            1, 2 -> {
                return if (currentIndex >= lastIndex) {
                    playQueue[0]
                } else {
                    playQueue[currentIndex + 1]
                }
            }

            3 -> {
                val playingAudioId = audioInfoBean.path.hashCode().toLong()
                val newPlayingAudioId = randomPlayList.getNextPlayId(playingAudioId)
                playQueue.forEach {
                    if ((it.path.hashCode().toLong()) == newPlayingAudioId) {
                        return it
                    }
                }
            }
        }
        // Reached for any other mode, or in mode 3 when no queued path hashes to the returned id,
        // so the current bean repeats.
        return audioInfoBean
    }

    /**
     * Appends to whatever the list already holds; a null path contributes 0 as its shuffle id.
     */
    suspend fun init() {
        playQueue.addAll(AudioInfoDatabaseManager.getInstance().dao.getAllAudios().toList())
        randomPlayList.initRandomPlayList(playQueue.map {
            it.path?.hashCode()?.toLong() ?: 0L
        }.toList())
    }

    suspend fun insert(bean: AudioInfoBean) {
        AudioInfoDatabaseManager.getInstance().insertAudio(bean)
        playQueue.add(bean)
    }

    /**
     * Links the clicked bean after the last played one in the shuffle order, using -1 when none is
     * stored; the queue itself is unchanged.
     */
    suspend fun refreshRandomPlayListWhenClickPlayQueue(bean: AudioInfoBean) {
        val lastAudioPath = AudioPreferences.getString2("last_play_audio_id")
        val currentAudioBean = if (lastAudioPath.isNotEmpty()) {
            AudioInfoDatabaseManager.getInstance().dao.findById(lastAudioPath)
        } else {
            null
        }
        val currentAudioPlayId = currentAudioBean?.path?.hashCode()?.toLong() ?: -1L
        val nextPlayId = bean.path.hashCode().toLong()
        randomPlayList.addToRandomPlayList(currentAudioPlayId, nextPlayId)
    }


}
