/*
 * Holds the player's playlist and current position, and shares both with PublishConfig. In publish
 * mode the list is PublishConfig's publish list; otherwise it is PublishConfig's video list, and
 * every position change is written back to PublishConfig. setPlayParams and setVideoList seed the
 * RandomPlayList with a hash code of each entry's path, and the hash-based index lookups then
 * search those hashes. skipBy and playAt check the target, show a toast when it is out of range,
 * and on success store the position and call the Resettable callback.
 */
package com.galrifen.pl.ui.mvp

import com.veltetor.videoplaymd.R
import com.galrifen.bs.CommonEnv
import com.galrifen.pl.base.utils.AudioPreferences
import com.galrifen.pl.base.utils.RandomPlayList
import com.galrifen.pl.base.utils.ToastUtils
import com.galrifen.pl.ui.PlayerUIEntity
import com.galrifen.pl.ui.Resettable
import com.galrifen.pl.ui.publish.PlayerUiParams
import com.galrifen.pl.ui.publish.PublishConfig
import kotlin.math.max

class PlayerModel(private val mCallBack: Resettable, private val publishMode: Boolean) {

    /**
     * Assigned once in init according to publishMode. setVideoList refills this same list in place
     * instead of replacing it.
     */
    val videoInfos: MutableList<PlayerUIEntity>
    /**
     * In publish mode the position starts at 0; otherwise it resumes from the position last stored
     * in PublishConfig.
     */
    var currentPos = if (publishMode) 0 else PublishConfig.getInstance().currentPos
        private set
    private var loopMode: Int = AudioPreferences.getInt2("video_loop_mode", 2)
    var folderName: String = ""
    var uiParams: PlayerUiParams? = null
    private val hashStore: RandomPlayList = RandomPlayList()

    var playMode = 0

    var playEnterFlag = 0
    var playModeSwitching = false

    init {
        videoInfos = if (publishMode) PublishConfig.getInstance().publishVideoInfos else PublishConfig.getInstance().videoList
    }

    // Always reads the stored preference, not the value cached at construction.
    fun getLoopMode(): Int {
        return AudioPreferences.getInt2("video_loop_mode", 2)
    }

    fun setLoopMode(mode: Int) {
        loopMode = mode
    }

    /**
     * Asks hashStore for the next id after the current video's path hash, then returns the first
     * index whose path hash equals it. Returns -1 when there is no current video or no match, and
     * equal hashes resolve to the earliest entry.
     */
    fun getIndexByHash(): Int {
        getCurrentVideo()?.let {
            val nextPlayId = hashStore.getNextPlayId(it.getFilePath().hashCode().toLong())
            for ((index, info) in videoInfos.withIndex()) {
                if (nextPlayId == info.getFilePath().hashCode().toLong()) {
                    return index
                }
            }
        }
        return -1
    }

    /**
     * Same search, but it matches against the id that hashStore.getPrevious returns for the
     * current path hash.
     */
    fun getIndexByHashAlt(): Int {
        getCurrentVideo()?.let {
            val prePlayId = hashStore.getPrevious(it.getFilePath().hashCode())
            for ((index, info) in videoInfos.withIndex()) {
                if (prePlayId == info.getFilePath().hashCode().toLong()) {
                    return index
                }
            }
        }
        return -1
    }


    /**
     * Locks the same monitor as setVideoList. An out-of-range currentPos, for example -1 or a
     * stale index after the list shrinks, returns null.
     */
    @Synchronized
    fun getCurrentVideo(): PlayerUIEntity? {
        return when (currentPos < videoInfos.size && currentPos >= 0) {
            true -> videoInfos[currentPos]
            else -> null
        }
    }

    fun hasNextVideo(): Boolean {
        // Loop mode 3 always has a next video.
        if (getLoopMode() == 3) {
            return true
        }

        if (videoInfos.isEmpty()) {
            return false
        }
        // With 5 videos at position 4, 4 + 1 >= 5, so there is no next video.
        if (currentPos + 1 >= videoInfos.size) {
            return false
        }
        return true
    }

    /**
     * Takes playEnterFlag from the params and resets it to 0 on that object, so a later call with
     * the same params reads 0. Flags 2 and 3 return here, leaving mode, position, params and the
     * random list unchanged.
     */
    fun setPlayParams(uiParams: PlayerUiParams?) {
        if (uiParams == null) {
            return
        }
        playEnterFlag = uiParams.playEnterFlag
        uiParams.playEnterFlag = 0

        if (playEnterFlag == 2) {
            return
        }
        if (playEnterFlag == 3) {
            return
        }

        playModeSwitching = false

        // Flag 0 sets playMode to 0 and flag 1 sets it to 1. Any other flag keeps the previous
        // playMode but still applies the steps below.
        if (playEnterFlag == 0) {
            playMode = 0
        }

        if (playEnterFlag == 1) {
            playMode = 1
        }

        this.uiParams = uiParams
        // A negative videoListIndex is clamped to 0. An index past the end is stored unchanged,
        // and getCurrentVideo then returns null.
        setCurrentPos(max(uiParams.videoListIndex, 0))
        folderName = uiParams.subtitle ?: ""

        val list = videoInfos.map { it.getFilePath().hashCode().toLong() }
        hashStore.initRandomPlayList(list.toMutableList())
    }

    /**
     * False when no params are set. Otherwise true only if continuous play is on and the stored
     * loop mode is 2 or 3.
     */
    fun isCycleSwitching(): Boolean {
        return uiParams?.isContinuousPlay == true && (getLoopMode() == 2 || getLoopMode() == 3)
    }

    fun setUiFlag(continuousPlay: Boolean) {
        uiParams?.isContinuousPlay = continuousPlay
    }

    /**
     * The only writer of currentPos; it performs no range check.
     */
    fun setCurrentPos(currentPos: Int) {
        this.currentPos = currentPos
        if (!publishMode) {
            PublishConfig.getInstance().currentPos = currentPos
        }
    }

    /**
     * Runs under the same lock as getCurrentVideo. The random list is reseeded from the
     * videoInfo.path hash of each new entry.
     */
    @Synchronized
    fun setVideoList(videoList: List<PlayerUIEntity>) {
        videoInfos.clear()
        videoInfos.addAll(videoList)
        val list = videoList.map { it.videoInfo.path.hashCode().toLong() }
        hashStore.initRandomPlayList(list.toMutableList())

    }

    /**
     * Moves relative to currentPos. From 3 in a 5-item list: +2 reaches 5 and shows the no-next
     * toast, -4 reaches -1 and shows the no-previous toast, and +1 moves to 4 and calls reset.
     */
    fun skipBy(position: Int) {
        if (videoInfos.isEmpty()) {
            return
        }
        when {
            currentPos + position >= videoInfos.size -> {
                val tips = CommonEnv.getContext().getString(R.string.no_next_video)
                ToastUtils.showToastWithDuration(tips)
            }
            currentPos + position < 0 -> {
                val tips = CommonEnv.getContext().getString(R.string.no_previous_video)
                ToastUtils.showToastWithDuration(tips)
            }
            else -> {
                setCurrentPos(currentPos + position)
                // reset runs after the new position is stored, so getCurrentVideo already returns
                // the new entry.
                mCallBack.reset()
            }
        }
    }

    /**
     * Absolute form of skipBy with the same toasts. An empty list returns silently.
     */
    fun playAt(position: Int) {
        if (videoInfos.isEmpty()) {
            return
        }
        when {
            position >= videoInfos.size -> {
                val tips = CommonEnv.getContext().getString(R.string.no_next_video)
                ToastUtils.showToastWithDuration(tips)
            }
            position < 0 -> {
                val tips = CommonEnv.getContext().getString(R.string.no_previous_video)
                ToastUtils.showToastWithDuration(tips)
            }
            else -> {
                setCurrentPos(position)
                mCallBack.reset()
            }
        }
    }

    override fun toString(): String {
        return "PlayerModel{" +
                "mCycleState=" + getLoopMode() +
                ", mCallBack=" + mCallBack +
                ", mCurrPos=" + currentPos +
                ", mVideoInfos=" + videoInfos +
                ", mFolderName='" + folderName + '\'' +
                ", mUiParams=" + uiParams +
                ", playMode=" + playMode +
                ", playEnterFlag=" + playEnterFlag +
                ", playModeSwitching=" + playModeSwitching +
                '}'.toString()
    }


}
