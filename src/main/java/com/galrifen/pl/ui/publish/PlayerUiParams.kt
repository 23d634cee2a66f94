/*
 * Holds the settings and play list for one player session. A mutable Builder supplies the values,
 * and the init block copies them once into the params. The Builder's VideoInfo list becomes
 * switchList as PlayerUIEntity items. Fields the Builder does not carry, such as playerVideoInfo,
 * encryptIndex and the playback flags, start at their defaults and are set on the instance
 * afterwards.
 */
package com.galrifen.pl.ui.publish

import com.galrifen.base.utils.CommonUtils
import com.galrifen.base.utils.toPlayerUIEntity
import com.galrifen.library.encrypt.EncryptIndex
import com.galrifen.md.database.entity.video.VideoInfo
import com.galrifen.pl.ui.PlayerUIEntity
import java.io.Serializable

class PlayerUiParams(
    builder: Builder
) : Serializable {

    var isOrientationOpen: Boolean

    var from: String?
    var isShowMusic: Boolean
    var isShowShare: Boolean
    var isShowVideoList: Boolean
    /**
     * The default here is overwritten in init by the Builder's value, which also defaults to true.
     */
    var isGestureSupport: Boolean = true
    var isImmersiveSupport: Boolean
    var isContinuousPlay: Boolean
    var isShowFloatDialog: Boolean
    var mediaSource: String?
    var isShowCollection: Boolean
    var playEnterFlag: Int
    var title: String?
    var encryptIndex: EncryptIndex? = null
    /**
     * Null when the Builder had no videoInfos; otherwise it has the same size and order as that
     * list.
     */
    var switchList: List<PlayerUIEntity>? = null
    var subtitle: String?
    var isShowDamaku: Boolean
    var isLocalPlay: Boolean
    var playerVideoInfo: PlayerUIEntity? = null
    var isNeedRefresh = false
    var tag: String?

    var videoListIndex: Int
    var isPlayerBarVisible: Boolean = false
    /**
     * Starts at 0 for every new instance; the Builder has no field for it.
     */
    var playPosition: Long = 0

    var playerType: Int
    var playerScene: Int = 0
    var orientationMode: Int = 0
    var isFullContainerChanged = false

    // Set by the player presenter before each play and read by the player wrapper.
    var isFloat = false
    var isBackgroundPlay = false
    var isAudioMode = false
    var loopMode = 0
    var prepareTime = 0L
    var decoderType = 0
    var surfaceType = 0
    var isMute = false
    var screenShotPath: String? = null
    var autoPlayType = 0

    /**
     * Copies the Builder values one by one; the Builder itself is not stored, so changing it
     * afterwards does not affect this object.
     */
    init {
        this.videoListIndex = builder.videoListIndex
        this.playerType = builder.playerType
        this.isOrientationOpen = builder.isOrientationOpen
        this.from = builder.from
        this.isShowMusic = builder.isShowMusic
        this.isShowShare = builder.isShowShare
        this.isShowVideoList = builder.isShowVideoList
        this.isGestureSupport = builder.isGestureSupport
        this.isImmersiveSupport = builder.isImmersiveSupport
        this.isContinuousPlay = builder.isContinuousPlay
        this.isShowFloatDialog = builder.isShowFloatDialog
        this.mediaSource = builder.mediaSource
        this.isShowCollection = builder.isShowCollection
        this.playEnterFlag = builder.playEnterFlag
        this.title = builder.title
        // Example: three VideoInfo items give a switchList of three PlayerUIEntity items, an empty
        // list gives an empty list, and null gives null.
        this.switchList = builder.videoInfos?.map { it.toPlayerUIEntity() }
        this.subtitle = builder.subtitle
        this.isShowDamaku = builder.isShowDamaku
        this.isLocalPlay = builder.isLocalPlay
        this.tag = builder.tag
    }

    fun isSpecialEnter() : Boolean {
        // True only when playEnterFlag equals 3; any other value, including the Builder default 0,
        // returns false.
        return playEnterFlag == 3
    }

    /**
     * Builds one comma-separated key=value line. Only some keys read fields; playScene,
     * isShowShare, isShowDamaku and several others are written as fixed literals, so they print
     * the same for every instance.
     */
    override fun toString(): String {
        return StringBuilder()
            .append("playerType=").append(playerType)
            .append(", playScene=").append(0)
            .append(", isOrientationOpen=").append(isOrientationOpen)
            .append(", isOrientationChange=").append(false)
            .append(", isPlayerContainerChange=").append(false)
            .append(", isOrientationAuto=").append(false)
            .append(", fullContainer=").append(null as Any?)
            .append(", from=").append(from)
            .append(", isShowDownload=").append(false)
            .append(", isShowMusic=").append(isShowMusic)
            .append(", isShowShare=").append(false)
            .append(", isShowDamaku=").append(false)
            .append(", isHideFullScreen=").append(false)
            .append(", isShowTitle=").append(true)
            .append(", isShowQuality=").append(false)
            .append(", isShowVideoList=").append(isShowVideoList)
            .append(", defaultHeight=").append(0)
            .append(", isGestureSupport=").append(isGestureSupport)
            .append(", isImmersiveSupport=").append(isImmersiveSupport)
            .append(", videoListIndex=").append(videoListIndex)
            .append(", isContinuousPlay=").append(isContinuousPlay)
            .append(", isShowFloatDialog=").append(isShowFloatDialog)
            .append(", mediaSource=").append(mediaSource)
            .append(", isCollection=").append(false)
            .append(", isShowCollection=").append(isShowCollection)
            .append(", isPhoneStateChangedHandle=").append(false)
            .append(", playEnterFlag=").append(playEnterFlag)
            .append(", tag=").append(tag)
            .toString()
    }

    /**
     * Every field has a default, so callers set only what they need, as playOnCast sets just
     * videoInfos, videoListIndex and from.
     */
    class Builder {
        var videoListIndex: Int = 0
        var playerType: Int = 0
        var from: String? = null
        var isOrientationOpen: Boolean = false
        var isShowMusic: Boolean = false
        var isShowVideoList: Boolean = false
        var isShowShare: Boolean = false

        var isImmersiveSupport: Boolean = false
        var isContinuousPlay: Boolean = false
        var isShowFloatDialog: Boolean = false
        var mediaSource: String? = null
        var isShowCollection: Boolean = false
        var isHideFullScreen: Boolean = false
        var playEnterFlag: Int = 0
        var isShowDamaku: Boolean = false
        var isLocalPlay: Boolean = false
        var title: String? = null
        var subtitle: String? = null
        /**
         * Left null, it leaves switchList null, and code reading switchList with !! then throws.
         */
        var videoInfos: List<VideoInfo>? = null
        /**
         * The only Boolean in the Builder that defaults to true.
         */
        var isGestureSupport: Boolean = true
        var tag: String? = null
    }
}
