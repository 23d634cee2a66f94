/*
 * Shows the in-player settings sheet for one player session and applies each choice to the
 * PlayerPresenter looked up by the session tag in the arguments. initView builds three adapters
 * over three item lists, then initSettingItem fills those lists from the content type and the
 * PublishPanel flags and attaches the click handlers. The same method wires the decoder toggle and
 * the four playlist-mode buttons. The presenter calls back through PlayerSettingsListener while
 * the view exists, so favorite, loop mode, player core and item lists stay current. Many actions
 * log a "play_action" event, and many close the sheet first and forward to another dialog or to
 * the control view.
 */
package com.galrifen.pl.ui.ui.dialog

import android.animation.Animator
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import androidx.core.view.children
import androidx.core.view.isVisible
import androidx.core.widget.NestedScrollView
import androidx.interpolator.view.animation.FastOutSlowInInterpolator
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.didiglobal.booster.instrument.sharedpreferences.io.b
import com.veltetor.videoplaymd.R
import com.galrifen.bpl.utils.LanguageUtils
import com.galrifen.bs.AppGlobals
import com.galrifen.feature.base.publish.PublishHostLocator
import com.galrifen.md.database.entity.PlaylistCrossRef
import com.galrifen.pl.base.StorageUtils
import com.galrifen.pl.base.dialog.BaseMenuDialogFragment
import com.galrifen.pl.base.equalizer.EqualizerDialogFragment
import com.galrifen.pl.base.sleep.SleepDialogFragment
import com.galrifen.pl.base.sleep.SleepHelper
import com.galrifen.pl.base.utils.ActivityStack
import com.galrifen.pl.base.utils.AudioPreferences
import com.galrifen.pl.base.utils.DrawableUtils
import com.galrifen.pl.base.utils.MimeTypeUtils
import com.galrifen.pl.base.utils.ShareUtils
import com.galrifen.pl.base.utils.ToastUtils
import com.galrifen.pl.ui.controller.views.PlayerControlView
import com.galrifen.pl.ui.mvp.DecoderSelector
import com.galrifen.pl.ui.mvp.PlayerPresenter
import com.galrifen.pl.ui.mvp.PlayerSettingsListener
import com.galrifen.pl.ui.publish.CastPlayHelper
import com.galrifen.pl.ui.publish.PublishCallback
import com.galrifen.pl.ui.publish.PublishPanel
import com.galrifen.pl.ui.subtitle.ui.AudioTrackDialogFragment
import com.galrifen.pl.ui.subtitle.ui.FileInfoDialogFragment
import com.galrifen.pl.ui.ui.adapter.VideoSettingAdapter
import com.galrifen.pl.ui.utils.CastAvailabilityHandler
import com.galrifen.pl.ui.utils.ScreenUtils
import com.galrifen.skin.content.res.SkinResources
import io.github.prototypez.appjoint.AppJoint

/**
 * Registered as the presenter's settingInfoListener in initView and removed in onDestroyView, so
 * presenter callbacks only arrive while the view exists.
 */
class VideoSettingDialogFragment : BaseMenuDialogFragment(), PlayerSettingsListener {

    companion object {

        /**
         * The tag is stored under "session_tag", which is the key sessionTag reads.
         * AudioTrackDialogFragment is given the same key so it resolves the same presenter.
         */
        @JvmStatic
        fun newInstance(sessionTag: String):VideoSettingDialogFragment{
            val dialogFragment = VideoSettingDialogFragment()
            val bundle = Bundle()
            bundle.putString("session_tag", sessionTag)
            dialogFragment.arguments = bundle
            return dialogFragment
        }
    }

    /**
     * Has no members. Every use in this class casts the listener to PlayerControlView, so any
     * assigned value must be that type or the cast throws ClassCastException.
     */
    interface VideoSettingListener

    var videoSettingListener: VideoSettingListener? = null

    /**
     * Adapters for the main, more and play lists. They are created in initView before
     * initSettingItem runs, because initSettingItem dereferences mAdapter with !!.
     */
    var mAdapter: VideoSettingAdapter? = null
    var mMoreAdapter: VideoSettingAdapter? = null
    var mPlaySettingAdapter: VideoSettingAdapter? = null
    /**
     * Each assignment pushes the value into mAdapter and redraws the whole main list. Before
     * initView the adapter is null and only the field changes.
     */
    var isFavorite = false
        set(value) {
            field = value
            mAdapter?.isFavorite = value
            mAdapter?.notifyDataSetChanged()
        }
    /**
     * Works the same way as isFavorite: the setter copies the mode into mAdapter and redraws it.
     */
    var loopMode = 0
        get() {
            return field
        }
        set(value) {
            field = value
            mAdapter?.loopMode = value
            mAdapter?.notifyDataSetChanged()
        }

    /**
     * Held so that onDestroyView can cancel the first-run guide animation.
     */
    private var guideAnimator: ObjectAnimator? = null

    /**
     * Rebuilt from scratch on each initSettingItem call. Click handlers look items up by position
     * in these lists.
     */
    var mSettingItems: MutableList<VideoSettingAdapter.SettingItem> = ArrayList()
    var mPlaySettingItems: MutableList<VideoSettingAdapter.SettingItem> = ArrayList()
    var mMoreSettingItems: MutableList<VideoSettingAdapter.SettingItem> = ArrayList()

    /**
     * Overwritten from PublishPanel on every initSettingItem run. The defaults only apply before
     * the first run.
     */
    var showEqualizer = true
    var showABRepeat = true
    var showCut = true
    var showFavorite = false
    var showSleepTimer = true
    var showShare = true
    var showCast = true
    /**
     * Assigned in initSettingItem. Click handlers and the sleep observer compare against them, so
     * they must not be read before initSettingItem has run once.
     */
    lateinit var mAudioTrack: VideoSettingAdapter.SettingItem
    lateinit var mEqualizer: VideoSettingAdapter.SettingItem
    lateinit var mAbRepeat: VideoSettingAdapter.SettingItem
    lateinit var mCut: VideoSettingAdapter.SettingItem
    lateinit var mTimer: VideoSettingAdapter.SettingItem

    /**
     * When true, and the content is neither audio mode nor YouTube, the decoder row is shown.
     */
    var isShowVideoDecoder = true

    /**
     * Stays null until an observer is registered. After that, the non-null value stops
     * initSleepListener from registering a second observer.
     */
    var sleepListener: Observer<Long>? = null

    /**
     * Falls back to an empty string if the argument is missing. The value is read once and then
     * cached for the fragment's lifetime.
     */
    val sessionTag by lazy {
        requireArguments().getString("session_tag", "")
    }

    /**
     * Resolved lazily from sessionTag on first use, so the arguments must already be set by then.
     */
    val mPlayerPresenter: PlayerPresenter by lazy {
        PlayerPresenter.getPresenter(sessionTag)
    }
    /**
     * Pushed into mAdapter in initView and again on each onCurrentCore callback.
     */
    var currentPlayerType: Int = 1004

    /**
     * Rebuilds all three item lists, sets the click listeners on the three adapters, wires the
     * decoder and loop-mode controls, and reads views through requireView. It therefore needs a
     * created view and non-null adapters. It runs from initView and again from
     * onUpdateSettingInfo.
     */
    @SuppressLint("ResourceAsColor")
    private fun initSettingItem() {
        // Clearing first lets repeated runs rebuild the lists without duplicate items.
        mSettingItems.clear()
        mPlaySettingItems.clear()
        mMoreSettingItems.clear()

        requireContext().getString(R.string.a41)

        val favoriteTitle = requireContext().getString(R.string.a40)
        val favoriteItem = VideoSettingAdapter.SettingItem(
            R.drawable.z3,
            favoriteTitle
        )

        val audioTrackTitle = requireContext().getString(R.string.a3w)

        // These items are kept in fields because other methods compare against them. Items held in
        // locals are only reachable from the click lambdas created below.
        mAudioTrack = VideoSettingAdapter.SettingItem(
            R.drawable.ya,
            audioTrackTitle
        )
        val cutTitle = requireContext().getString(R.string.a3z)
        mCut = VideoSettingAdapter.SettingItem(
            R.drawable.z_,
            cutTitle
        )

        val equalizerTitle = requireContext().getString(R.string.aen)
        mEqualizer = VideoSettingAdapter.SettingItem(
            R.drawable.yn,
            equalizerTitle
        )
        val shareTitle = requireContext().getString(R.string.a44)
        val shareItem = VideoSettingAdapter.SettingItem(
            R.drawable.zg,
            shareTitle
        )
        val castTitle = requireContext().getString(R.string.a3x)
        val castItem = VideoSettingAdapter.SettingItem(
            R.drawable.zf,
            castTitle
        )
        val tutorialTitle = requireContext().getString(R.string.a47)
        val tutorialItem = VideoSettingAdapter.SettingItem(
            R.drawable.zj,
            tutorialTitle
        )
        val fileInfoTitle = requireContext().getString(R.string.jo)
        val fileInfoItem = VideoSettingAdapter.SettingItem(
            R.drawable.a4b,
            fileInfoTitle
        )
        val feedbackTitle = requireContext().getString(R.string.j0)
        val feedbackItem = VideoSettingAdapter.SettingItem(
            R.drawable.a4a,
            feedbackTitle
        )
        val abRepeatTitle = requireContext().getString(R.string.a3v)
        mAbRepeat = VideoSettingAdapter.SettingItem(
            R.drawable.y9,
            abRepeatTitle
        )
        val timerTitle = requireContext().getString(R.string.a46)
        mTimer = VideoSettingAdapter.SettingItem(
            R.drawable.a4e,
            timerTitle
        )

        val mirrorTitle = requireContext().getString(R.string.a36)
        val mirrorItem = VideoSettingAdapter.SettingItem(
            R.drawable.a4c,
            mirrorTitle
        )
        val nightTitle = requireContext().getString(R.string.a3f)
        val nightItem = VideoSettingAdapter.SettingItem(
            R.drawable.a4d,
            nightTitle
        )

        val publishPanel = AppJoint.service(PublishPanel::class.java)

        // Dispatches on the tapped item's display title rather than on its position, because the
        // set and order of items changes with content type. If two items shared a title, the first
        // matching branch would win.
        mAdapter!!.setOnItemClickListener { adapter, _, position ->
            val title = mSettingItems[position].getDisplayTitle()
            when {
                title == mAudioTrack.getDisplayTitle() -> {
                    // Dismisses before the null check, so the sheet closes even when there is no
                    // video info and nothing else happens.
                    dismissAllowingStateLoss()
                    if (mPlayerPresenter.videoInfo == null) return@setOnItemClickListener
                    PublishHostLocator.getHostBuilder("play_action")
                        .put("type", "video")
                        .put("from", "video_play")
                        .put("act", "audio_track")
                        .setMode(5)
                    // Receives this session's tag so it works on the same presenter.
                    val dialogFragment = AudioTrackDialogFragment()
                    val bundle = Bundle()
                    bundle.putString("session_tag", sessionTag)
                    dialogFragment.arguments = bundle
                    b.showDialog(dialogFragment, requireContext(), null, 2)

                }
                title == mEqualizer.getDisplayTitle() -> {
                    dismissAllowingStateLoss()
                    PublishHostLocator.getHostBuilder("play_action")
                        .put("type", "video")
                        .put("from", mPlayerPresenter.getPlayPage())
                        .put("act", "equalizer")
                        .setMode(5)
                    // Passes isAudioMode so the equalizer knows the playback mode, shows it full
                    // screen, and marks the rate guide as shown.
                    val dialogFragment = EqualizerDialogFragment.newInstance(mPlayerPresenter.isAudioMode)
                    dialogFragment.fullScreen = true
                    b.showDialog(dialogFragment, requireContext(), null, 2)
                    mPlayerPresenter.markRateGuideShown(true)
                }
                title == castItem.getDisplayTitle() -> {
                    // Returns before dismissing, so without a playlist the sheet stays open and
                    // nothing happens. This guard also covers the videoInfos!! dereference inside
                    // showCastDialog.
                    if (mPlayerPresenter.playerModel?.videoInfos == null) return@setOnItemClickListener
                    dismissAllowingStateLoss()
                    // Casting needs the optional cast module on the class path
                    val castAvailable = try {
                        requireContext().classLoader.loadClass("com.galrifen.tv.CastDeviceController")
                        true
                    } catch (e: ClassNotFoundException) {
                        false
                    }
                    // When the class loads, the device list opens at once. Otherwise
                    // PublishPanel's permission request runs through CastAvailabilityHandler, and
                    // the list opens only if the callback reports true.
                    if (castAvailable) {
                        showCastDialog()
                    } else {
                        val callback: (Boolean) -> Unit = { isOk ->
                            if (isOk) {
                                showCastDialog()
                            }
                        }
                        val result = CastAvailabilityHandler(requireContext(), callback)
                        publishPanel?.requestPermission(requireContext(), result)
                    }
                }
                title == shareItem.getDisplayTitle() -> {
                    dismissAllowingStateLoss()
                    // Inside this apply, context, videoInfo and getPlayPage resolve on the
                    // presenter. The whole share is skipped when the presenter has no context.
                    mPlayerPresenter.apply {
                        if (context != null) {
                            if (videoInfo!!.isYoutube() || videoInfo!!.isOnlineVideo()) {
                                // For YouTube the stored path is used as the watch id in the URL.
                                // For other online videos the path itself is shared.
                                val path = if (videoInfo!!.isYoutube())
                                    "https://m.youtube.com/watch?v=${videoInfo?.videoInfo?.path}" else
                                    videoInfo!!.videoInfo.path
                                context!!.let { ctx ->
                                    ShareUtils.shareText(
                                        ctx,
                                        ctx.resources.getString(R.string.a49),
                                        "${context!!.resources.getString(R.string.a48)} $path",
                                        null
                                    )
                                }

                            } else {
                                ShareUtils.shareFile(
                                    context!!,
                                    videoInfo!!.videoInfo.path!!,
                                    StorageUtils.getAppPath(context!!),
                                    context!!.resources.getString(R.string.a49),
                                    null
                                )
                                // Size is logged in megabytes and time in whole seconds. For
                                // example, 5,242,880 bytes logs "5.0", and durationTime 90500 logs
                                // "90".
                                PublishHostLocator.getHostBuilder("share_video")
                                    .put("from", "video_play_more")
                                    .put("size", "${videoInfo!!.videoInfo.size / 1024f / 1024f}")
                                    .put("time", "${videoInfo!!.videoInfo.durationTime / 1000}")
                                    .put("format", MimeTypeUtils.getMimeType(
                                        videoInfo!!.videoInfo.path
                                    ))
                                    .put("is_encrypt", if (videoInfo!!.videoInfo.isEncrpypted!!) "1" else "0")
                                    .build()

                            }
                            // Logged for both text and file shares, after the share call.
                            PublishHostLocator.getHostBuilder("play_action")
                                .put("type", "video")
                                .put("from", getPlayPage())
                                .put("act", "play_share")
                                .setMode(5)
                        }
                    }
                }
                title == mCut.getDisplayTitle() -> {
                    // Returns while the control view reports loading, so the sheet stays open. A
                    // controller that is not a PlayerControlView does not block the cut.
                    if ((mPlayerPresenter.controllerViews as? PlayerControlView)?.isLoading() == true) return@setOnItemClickListener
                    dismissAllowingStateLoss()
                    // In RTL languages the cut starts directly. In other languages it starts only
                    // after the user confirms PublishPanel's dialog.
                    val langIsRtl = LanguageUtils.isRtlLanguage()
                    if (!langIsRtl){
                        val cutCallback: (Boolean) -> Unit =  {
                            if (it) {
                                videoSettingListener?.let { listener ->
                                    (listener as PlayerControlView).onSettingItemClick(mCut.title)
                                }
                            }
                        }
                        publishPanel.createConfirmDialog(requireContext(),cutCallback)
                    }else{
                        videoSettingListener?.let { listener ->
                            (listener as PlayerControlView).onSettingItemClick(mCut.title)
                        }
                    }
                }
                title == favoriteItem.getDisplayTitle() -> {
                    mPlayerPresenter.apply {
                        val callback =
                            com.didiglobal.booster.instrument.c.r0(PublishCallback::class.java)
                        mPlayerPresenter.videoInfo?.let { videoInfoEntity ->
                            val video = videoInfoEntity.videoInfo
                            // Non-local videos get a cross-ref with a fixed collection id, and
                            // local files have it cleared. The event action is "add_favorites" for
                            // local files and "remove_favorites" otherwise.
                            video.collectionInfo =
                                if (!videoInfoEntity.isLocalFile()) PlaylistCrossRef(
                                    "collection_palylist_id",
                                    video.id
                                ) else null
                            val act =
                                if (mPlayerPresenter.videoInfo?.isLocalFile() == true) "add_favorites" else "remove_favorites"
                            PublishHostLocator.getHostBuilder("play_action")
                                .put("type", "video")
                                .put("from", mPlayerPresenter.getPlayPage())
                                .put("act", act)
                                .setMode(5)
                            // All of this runs only when a player wrapper exists. The current
                            // position is saved first, and a missing duration (0 or less) is
                            // filled from the player before the callback receives the video info.
                            playerWrapper?.let {
                                saveCurrentPosition()
                                if (videoInfo!!.videoInfo.durationTime <= 0) {
                                    videoInfo!!.videoInfo.durationTime =
                                        playerWrapper!!.getDuration()
                                }
                                callback.onResult(
                                    presenterKey,
                                    mPlayerPresenter.videoInfo?.isLocalFile() == true,
                                    mPlayerPresenter.videoInfo
                                )
                                // The listener is this fragment while the view exists, so this
                                // sets isFavorite and redraws the main list. This branch does not
                                // dismiss, so the new state is visible at once.
                                settingInfoListener?.onFavoriteStateChange(videoInfo!!.isLocalFile())
                            }
                        }
                    }

                }
            }
            // Runs after every branch, including the ones that have already dismissed the sheet.
            adapter.notifyItemChanged(position)

        }

        // The highlights are seeded from the presenter before any click, so the play list opens
        // showing the current mirror, night and A-B states.
        mPlaySettingAdapter?.isMirrorMode = mPlayerPresenter.isFlipped
        mPlaySettingAdapter?.isNightMode = mPlayerPresenter.isNeedShowHint
        mPlaySettingAdapter?.isABRepeat = mPlayerPresenter.isAbRepeatMode


        // Like the main list, this dispatches by display title. The when compares the title
        // against each item's title with equals.
        mPlaySettingAdapter?.setOnItemClickListener { _, _, position ->
            val title = mPlaySettingItems[position].getDisplayTitle()
            when (title) {
                mAbRepeat.getDisplayTitle() -> {
                    // The highlight is set from isAbRepeatMode before the dialog closes; the A-B
                    // action itself goes to the control view.
                    mPlaySettingAdapter?.isABRepeat = mPlayerPresenter.isAbRepeatMode
                    dismissAllowingStateLoss()
                    videoSettingListener?.let { listener ->
                        (listener as PlayerControlView).onSettingItemClick(mAbRepeat.title)
                    }
                }
                mTimer.getDisplayTitle() -> {
                    // The sleep dialog is shown before this sheet is dismissed. When a time is
                    // picked, the timer title is forwarded to the control view.
                    val dialogFragment = SleepDialogFragment.newInstance("video",mPlayerPresenter.getPlayPage())
                    dialogFragment.timeSelectListener = { _, _ ->
                        videoSettingListener?.let { listener ->
                            (listener as PlayerControlView).onSettingItemClick(mTimer.title)
                        }
                    }
                    b.showDialog(dialogFragment, requireActivity(), null, 2)
                    dismissAllowingStateLoss()
                }
                // Mirror state is stored in isFlipped; flipping it also switches the surface
                // render and the adapter highlight so all three stay in step.
                mirrorItem.getDisplayTitle() -> {
                    val isMirrorModeEnable = mPlayerPresenter.isFlipped
                    mPlayerPresenter.isFlipped = !isMirrorModeEnable
                    val msg = if (mPlayerPresenter.isFlipped) {
                        "Mirror mode"
                    } else {
                        AppGlobals.context.getString(R.string.a3h)
                    }
                    ToastUtils.showToast(msg)
                    mPlayerPresenter.playerWrapper?.setVideoSurfaceRender(mPlayerPresenter.isFlipped)
                    PublishHostLocator.getHostBuilder("play_action")
                        .put("type", "video")
                        .put("from", mPlayerPresenter.getPlayPage())
                        .put("act", "mirror_mode")
                        .put("state", "${if (mPlayerPresenter.isFlipped) 1 else 0}")
                        .setMode(5)
                    mPlaySettingAdapter?.isMirrorMode = mPlayerPresenter.isFlipped
                }
                nightItem.getDisplayTitle() -> {

                    // The toggle, toast, overlay view and event only run when the presenter has a
                    // context. The state is logged as 1 when the hint is now on and 0 when it is
                    // off.
                    mPlayerPresenter.context?.let { ctx ->
                        mPlayerPresenter.isNeedShowHint = !mPlayerPresenter.isNeedShowHint
                        val state = if (mPlayerPresenter.isNeedShowHint) {
                            ToastUtils.showToast(
                                ctx.getString(R.string.a4j)
                            )
                            1
                        } else {
                            ToastUtils.showToast(
                                ctx.getString(R.string.a3h)
                            )
                            0
                        }
                        // The controller must be a PlayerControlView. Its R.id.adl view is shown
                        // exactly while isNeedShowHint is true.
                        mPlayerPresenter.controllerViews?.let { controllerViews ->
                            (controllerViews as PlayerControlView).rootView
                                .findViewById<View>(R.id.adl).isVisible = mPlayerPresenter.isNeedShowHint
                        }
                        PublishHostLocator.getHostBuilder("play_action")
                            .put("type", "video")
                            .put("from", mPlayerPresenter.getPlayPage())
                            .put("act", "night_mode")
                            .put("state", "$state")
                            .setMode(5)
                    }
                    // Sits outside the context check, so without a context it just reassigns the
                    // unchanged value.
                    mPlaySettingAdapter?.isNightMode = mPlayerPresenter.isNeedShowHint
                }
            }
            mPlaySettingAdapter?.notifyItemChanged(position)
        }

        // Forwards to the control view or to a follow-up dialog. Only the tutorial item uses
        // videoSettingListener.
        mMoreAdapter?.setOnItemClickListener { _, _, position ->
            val title = mMoreSettingItems[position].getDisplayTitle()
            when {
                title == tutorialItem.getDisplayTitle() -> {
                    dismissAllowingStateLoss()
                    videoSettingListener?.let { listener ->
                        (listener as PlayerControlView).onSettingItemClick(tutorialItem.title)
                    }
                }
                // The presenter's videoInfo must be non-null here. It is passed to
                // PublishPanel.doPlay with 0, playFrom, the activity and true.
                title == feedbackItem.getDisplayTitle() -> {
                    PublishHostLocator.getHostBuilder("play_action")
                        .put("type", "video")
                        .put("from", mPlayerPresenter.getPlayPage())
                        .put("act", "file_info")
                        .setMode(5)
                    dismissAllowingStateLoss()
                    publishPanel.doPlay(
                        mPlayerPresenter.videoInfo!!,
                        0,
                        mPlayerPresenter.playFrom,
                        requireActivity(),
                        true
                    )
                }
                // Hands the inner videoInfo of the presenter's entity to FileInfoDialogFragment.
                // This also requires a non-null videoInfo.
                title == fileInfoItem.getDisplayTitle() -> {
                    PublishHostLocator.getHostBuilder("play_action")
                        .put("type", "video")
                        .put("from", mPlayerPresenter.getPlayPage())
                        .put("act", "feedback")
                        .setMode(5)
                    val videoInfo = mPlayerPresenter.videoInfo!!.videoInfo
                    val dialogFragment = FileInfoDialogFragment()
                    dialogFragment.videoInfo = videoInfo
                    b.showDialog(dialogFragment, requireActivity(), null, 2)
                    dismissAllowingStateLoss()
                }
            }
            mMoreAdapter?.notifyItemChanged(position)
        }

        // Each flag reads a PublishPanel property and defaults to true when the panel is null. The
        // elvis binds tighter than &&, so favorite, share and cast also need a non-content URI.
        showFavorite = publishPanel?.isLoading ?: true && !mPlayerPresenter.videoInfo!!.isContentUri()
        showEqualizer = publishPanel?.isSubtitleEnabled ?: true
        showABRepeat = publishPanel?.isFullScreen ?: true
        showCut = publishPanel?.isReleasing ?: true
        showSleepTimer = publishPanel?.isDismissed ?: true
        showShare = (publishPanel?.isOutsideStorageRoot(
            mPlayerPresenter.videoInfo!!
        ) ?: true) && !mPlayerPresenter.videoInfo!!.isContentUri()
        showCast =
            (publishPanel?.isHidden ?: true) && !mPlayerPresenter.videoInfo!!.isContentUri()
        isShowVideoDecoder = publishPanel?.isStartPlay ?: true
        // Cut and A-B repeat are only offered once a positive duration is known.
        val isVideoAvailable = mPlayerPresenter.videoInfo != null
                && mPlayerPresenter.videoInfo!!.videoInfo.durationTime > 0
        // The add order below fixes the display order. For a local, non-audio, non-YouTube,
        // non-remote video with every flag true and a known duration, the main list is: audio
        // track, equalizer (when isSubtitleEnabled), cast, share, cut, favorite.
        if (mPlayerPresenter.isYoutubeVideo) {
            //youtube不需要AudioTrack、均衡器、剪切
        } else {
            // 音轨
            mSettingItems.add(mAudioTrack)
            // 均衡器
            if (publishPanel.isSubtitleEnabled) {
                mSettingItems.add(mEqualizer)
            }
        }
        // 投屏
        if (showCast) {
            if (mPlayerPresenter.isAudioMode || mPlayerPresenter.isYoutubeVideo) {

            } else {
                mSettingItems.add(castItem)
            }
        }
        // 分享
        if (showShare) {
            mSettingItems.add(shareItem)
        }
        // 剪切
        if (mPlayerPresenter.isAudioMode
            || mPlayerPresenter.isYoutubeVideo || mPlayerPresenter.isSourceRemote)
        {

        } else {
            // Only reached when the content is not audio mode, YouTube or remote.
            if (isVideoAvailable && showCut) {
                mSettingItems.add(mCut)
            }
        }
        // 收藏
        if (showFavorite) {
            // Favorite is also hidden for remote sources even when showFavorite is true.
            if (!mPlayerPresenter.isSourceRemote) {
                mSettingItems.add(favoriteItem)
            }
        }
        // In audio mode the play list ends up holding at most the timer, because A-B, night and
        // mirror are all skipped.
        if (mPlayerPresenter.isYoutubeVideo) {
            //youtube不需要ab循环
        } else if (mPlayerPresenter.isAudioMode || mPlayerPresenter.isSourceRemote) {

        } else {
            if (isVideoAvailable && showABRepeat) {
                mPlaySettingItems.add(mAbRepeat)
            }
        }
        if (!mPlayerPresenter.isAudioMode) {
            mPlaySettingItems.add(nightItem)
            if (!mPlayerPresenter.isYoutubeVideo) {
                mPlaySettingItems.add(mirrorItem)
            }
        }
        if (showSleepTimer) {
            mPlaySettingItems.add(mTimer)
        }


        // The more list always holds these three items in this order.
        mMoreSettingItems.add(tutorialItem)
        mMoreSettingItems.add(fileInfoItem)
        mMoreSettingItems.add(feedbackItem)
        // The decoder row and its label are shown or hidden together. The initial selection comes
        // from DecoderSelector: type 2 selects zb, and any other type selects zg.
        if (isShowVideoDecoder and !mPlayerPresenter.isAudioMode and !mPlayerPresenter.isYoutubeVideo) {
            requireView().findViewById<LinearLayout>(R.id.t0).isVisible = true
            requireView().findViewById<TextView>(R.id.arp).isVisible = true
            if (DecoderSelector.instance.getDecoderType() == 2) {
                requireView().findViewById<TextView>(R.id.zb).isSelected =true
            } else {
                requireView().findViewById<TextView>(R.id.zg).isSelected =true
            }
            // Switches to type 2 only when zg is currently selected, so tapping the already active
            // option does nothing. The event logs state "1".
            requireView().findViewById<TextView>(R.id.zb).setOnClickListener {
                if (requireView().findViewById<TextView>(R.id.zg).isSelected) {
                    DecoderSelector.instance.setDecoderType(2)
                    PublishHostLocator.getHostBuilder("play_action")
                        .put("type", "video")
                        .put("from", "video_play")
                        .put("act", "decoder")
                        .put("state", "1")
                        .setMode(5)
                    requireView().findViewById<TextView>(R.id.zb).isSelected = true
                    requireView().findViewById<TextView>(R.id.zg).isSelected = false
                }
            }

            // Without a player wrapper or player manager, zg is dimmed, unselected and gets no
            // click listener. If the decoder type is not 2, neither option then shows as selected.
            if (mPlayerPresenter.playerWrapper == null || mPlayerPresenter.playerWrapper?.playerManager == null) {
                requireView().findViewById<TextView>(R.id.zg).alpha = 0.2f
                requireView().findViewById<TextView>(R.id.zg).isSelected = false
            } else {
                requireView().findViewById<TextView>(R.id.zg).alpha = 1f
                requireView().findViewById<TextView>(R.id.zg).setOnClickListener {
                    // In RTL languages zg switches to type 1 directly. Otherwise the switch waits
                    // for a true result from PublishPanel's wifi hint dialog. In both cases it
                    // only switches when zb is selected, and it logs state "2".
                    if (LanguageUtils.isRtlLanguage()) {
                        if (requireView().findViewById<TextView>(R.id.zb).isSelected) {
                            DecoderSelector.instance.setDecoderType(1)
                            PublishHostLocator.getHostBuilder("play_action")
                                .put("type", "video")
                                .put("from", "video_play")
                                .put("act", "decoder")
                                .put("state", "2")
                                .setMode(5)
                            requireView().findViewById<TextView>(R.id.zb).isSelected = false
                            requireView().findViewById<TextView>(R.id.zg).isSelected = true
                        }
                    }else{
                        val decoderCallback: (Boolean) -> Unit =  {
                            if (it) {
                                if (requireView().findViewById<TextView>(R.id.zb)?.isSelected ==
                                    true) {
                                    DecoderSelector.instance.setDecoderType(1)
                                    PublishHostLocator.getHostBuilder("play_action")
                                        .put("type", "video")
                                        .put("from", "video_play")
                                        .put("act", "decoder")
                                        .put("state", "2")
                                        .setMode(5)
                                    requireView().findViewById<TextView>(R.id.zb)?. isSelected = false
                                    requireView().findViewById<TextView>(R.id.zg)?. isSelected = true
                                }
                            }
                        }
                        publishPanel!!.createWifiHintDialog(requireContext(),decoderCallback)
                    }

                }
            }
        } else {
            requireView().findViewById<LinearLayout>(R.id.t0).isVisible = false
            requireView().findViewById<TextView>(R.id.arp).isVisible = false
        }

        val resReference = this
        // The children of R.id.am2 are the four mode buttons, and the child index picks the mode.
        requireView().findViewById<LinearLayout>(R.id.am2).children.forEachIndexed { index, view ->
            view.setOnClickListener {
                // Maps the tapped loop button to its playlist mode
                val loopType: Int = when (index) {
                    0 -> 3
                    1 -> 0
                    2 -> 2
                    3 -> 1
                    else -> 3
                }

                resReference.apply {
                    // Uses the global current presenter, not mPlayerPresenter. With no presenter
                    // or no context, the block exits, but updateLoopMode below still runs.
                    val playerPresenter = PlayerPresenter.currentPresenter ?: return@apply
                    if (playerPresenter.context == null) return@apply
                    // If playerModel is null, no mode is applied, yet the event still fires with
                    // an empty state.
                    var playState = ""
                    playerPresenter.playerModel?.let {
                        // Mode 1 turns auto-play off and clears the UI flag. Mode 2 turns
                        // auto-play off and sets the UI flag. Mode 0 turns auto-play on. Mode 3
                        // turns auto-play off. The logged states are "1", "3", "2" and "4".
                        when(loopType) {
                            1 -> {
                                playerPresenter.playerWrapper?.setAutoPlay(false)
                                playerPresenter.playerModel?.setUiFlag(false)
                                ToastUtils.showToast(playerPresenter.context!!.getString(R.string.a3_))
                                playState = "1"
                            }
                            2 -> {
                                playerPresenter.playerWrapper?.setAutoPlay(false)
                                playerPresenter.playerModel?.setUiFlag(true)
                                ToastUtils.showToast(playerPresenter.context!!.getString(R.string.a39))
                                playState = "3"
                            }
                            else -> {
                                if (loopType == 0){
                                    playerPresenter.playerWrapper?.setAutoPlay(true)
                                    ToastUtils.showToast(playerPresenter.context!!.getString(R.string.a3c))
                                    playState = "2"
                                }else {
                                    playerPresenter.playerWrapper?.setAutoPlay(false)
                                    ToastUtils.showToast(R.string.a4a)
                                    playState = "4"
                                }
                            }

                        }
                        // Stores the mode on the model and the scene, and persists it under
                        // "video_loop_mode". It then notifies the settings listener, which is this
                        // fragment while it is shown, so the indicator moves there as well.
                        it.setLoopMode(loopType)
                        it.uiParams?.playerScene = loopType
                        AudioPreferences.putInt("video_loop_mode", loopType)
                        playerPresenter.settingInfoListener?.onLoopModeChange(loopType)
                    }

                    PublishHostLocator.getHostBuilder("play_action")
                        .put("type", "video")
                        .put("from", playerPresenter.getPlayPage())
                        .put("act", "playlist_mode")
                        .put("state", playState)
                        .setMode(5)
                }
                // Moves the indicator from the presenter's play mode. For example, tapping index 3
                // sets mode 1, which slides the indicator three quarters of the way across.
                updateLoopMode()
            }
        }

    }

    override fun getWidth(): Int {
        // Full width in portrait. In landscape it is half of b.getScreenWidth, plus b.dpToPx(20f) when density is
        // 1.5 or less.
        return if (isPortrait()) {
            ViewGroup.LayoutParams.MATCH_PARENT
        } else {
            val metrics = requireContext().resources.displayMetrics
            val density = metrics.density.toDouble()
            val width = b.getScreenWidth(requireContext()) / 2
            if (density <= 1.5) {
                width + b.dpToPx(requireContext(), 20f)
            } else {
                width
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.j_
    }

    override fun getHeight(): Int {
        return if (isPortrait()) {
            val metrics = requireContext().resources.displayMetrics
            val density = metrics.density.toDouble()
            // In portrait the height is 60% of b.getScreenHeight, plus b.dpToPx(20f) at density 1.5 or less;
            // landscape uses full height.
            val height = b.getScreenHeight(requireContext()) * 0.6
            // For example, if b.getScreenHeight returns 2000 at a density above 1.5, the height is
            // 1200.
            if (density <= 1.5) {
                b.dpToPx(requireContext(), 20f) + height.toInt()
            } else {
                height.toInt()
            }
        } else {
            ViewGroup.LayoutParams.MATCH_PARENT
        }
    }

    /**
     * If there is no video info, the sheet dismisses at once and nothing else is set up. Otherwise
     * the adapters are created before initSettingItem, which needs them, and initSettingItem runs
     * before initSleepListener, which reads mTimer.
     */
    override fun initView(savedInstanceState: Bundle?) {
        if (mPlayerPresenter.videoInfo == null) {
            dismissAllowingStateLoss()
            return
        }
        // From here the presenter can push favorite, loop-mode, core and list updates into this
        // fragment.
        mPlayerPresenter.settingInfoListener = this
        // mAdapter is still null at this point, so the setter only stores the value. The value is
        // copied into the new adapter a few lines below.
        loopMode = mPlayerPresenter.getPlayMode()
        val density = requireContext().resources.displayMetrics.density.toDouble()

        val rvSetting = requireView().findViewById<RecyclerView>(R.id.zu)
        val rvSettingPlay = requireView().findViewById<RecyclerView>(R.id.apv)
        val rvMoreSetting = requireView().findViewById<RecyclerView>(R.id.apu)

        // Density above 1.5 gives a 4-column grid with 16dp padding. Otherwise it is 3 columns
        // with 10dp.
        if (density > 1.5) {
            //大
            setBigPadding(rvSetting, rvSettingPlay, rvMoreSetting)
        } else {
            //小
            setSmallPadding(rvSetting, rvSettingPlay, rvMoreSetting)
        }
        mAdapter = VideoSettingAdapter(mSettingItems)
        mPlaySettingAdapter = VideoSettingAdapter(mPlaySettingItems)
        mMoreAdapter = VideoSettingAdapter(mMoreSettingItems)
        rvSetting.adapter = mAdapter
        rvSettingPlay.adapter = mPlaySettingAdapter
        rvMoreSetting.adapter = mMoreAdapter
        // The favorite highlight starts from isLocalFile(), which matches what the favorite click
        // reports.
        mAdapter!!.isFavorite = mPlayerPresenter.videoInfo!!.isLocalFile()
        mAdapter!!.loopMode = loopMode
        mAdapter!!.currentPlayerType =  currentPlayerType
        initSettingItem()
        updateOrientation()
        // The seek bar's range is the maximum screen brightness, and it starts at the presenter's
        // current brightness.
        requireView().findViewById<SeekBar>(R.id.xn).apply {
            max = ScreenUtils.getMaxBrightness()
            progress = mPlayerPresenter.getBrightness()
        }
        // Without an item animator, notifyItemChanged (the sleep timer row's per-tick one among
        // them) redraws the row in place, with no change cross-fade.
        rvSetting.itemAnimator = null
        rvSettingPlay.itemAnimator = null

        // Both decoder labels get a state list built from the skin primary color and white. Their
        // selected state therefore changes the text color.
        requireView().findViewById<TextView>(R.id.zb).setTextColor(
                DrawableUtils.createColorStateList(
                    requireContext(),
                    SkinResources.getColor(requireContext(),R.color.player_ui_colorPrimary),
                    Color.WHITE
                )
            )
        requireView().findViewById<TextView>(R.id.zg).setTextColor(
                DrawableUtils.createColorStateList(
                    requireContext(),
                    SkinResources.getColor(requireContext(),R.color.player_ui_colorPrimary),
                    Color.WHITE
                )
            )

        // Gives the seek bar a light grey track with the skin accent color.
        requireView().findViewById<SeekBar>(R.id.xn).progressDrawable =
            DrawableUtils.createProgressDrawable(
            Color.parseColor("#DDDDDD"),
            0,
            0,
            0,
            SkinResources.getColor(requireContext(),R.color.player_ui_colorAccent),
            0
        )
        initSleepListener()

        requireView().findViewById<FrameLayout>(R.id.ahm).background =
            DrawableUtils.createRectShape(
                Color.parseColor("#23ffffff"),
                resources.getDimensionPixelOffset(R.dimen.rz)
            )
        // Posted so the container has been measured. Before layout its width is 0, which would
        // make both the indicator width and the offsets 0.
        requireView().findViewById<FrameLayout>(R.id.ahm).post {
            val indicatorLayoutParams =
                requireView().findViewById<View>(R.id.an0).layoutParams
            // The indicator is one quarter of the container wide, one slot for each of the four
            // loop buttons.
            indicatorLayoutParams.width = requireView().findViewById<FrameLayout>(R.id.ahm).width / 4
            requireView().findViewById<View>(R.id.an0).layoutParams =
                indicatorLayoutParams
            val indicatorColor = SkinResources.getColor(requireContext(),R.color.player_base_colorPrimary)
            val cornerRadius = resources.getDimensionPixelOffset(R.dimen.rz)
            val indicatorDrawable = GradientDrawable().apply {
                setColor(indicatorColor)
                shape = GradientDrawable.RECTANGLE
            }
            if (cornerRadius != 0) {
                indicatorDrawable.cornerRadius = cornerRadius.toFloat()
            }
            requireView().findViewById<View>(R.id.an0).background = indicatorDrawable
            // Sets the indicator straight to the current mode's slot, with no slide.
            updateLoopMode(false)
        }
        // Runs only while the preference is true and clears it right away, so the guide shows on
        // the first open only.
        if((AudioPreferences.getBoolean2("first_enter_setting_dialog", true))){
            requireView().findViewById<NestedScrollView>(R.id.a1u).isScrollbarFadingEnabled = false
            requireView().findViewById<ImageView>(R.id.ak0).isVisible = true
            // Moves the guide image up by R.dimen.l4 over 1500 ms. With repeatCount 1 it plays
            // twice, about 3000 ms in all.
            guideAnimator = ObjectAnimator.ofFloat(requireView().findViewById<ImageView>(R.id
                .ak0),
                View.TRANSLATION_Y,
                0F,
                -resources.getDimension(R.dimen.l4),
            ).apply {
                this.duration = 1500
                this.interpolator = FastOutSlowInInterpolator()
                this.repeatCount = 1
                this.addListener(object : Animator.AnimatorListener {
                    override fun onAnimationRepeat(animation: Animator) {
                    }

                    // When it finishes, the guide is hidden and scrollbar fading is turned back
                    // on. The scrollbar was kept visible while the guide ran.
                    override fun onAnimationEnd(animation: Animator) {
                        if (requireView().findViewById<ImageView>(R.id.ak0) != null
                            && requireView().findViewById<NestedScrollView>(R.id.a1u) != null) {
                            requireView().findViewById<ImageView>(R.id.ak0).isVisible = false
                            requireView().findViewById<NestedScrollView>(R.id.a1u)
                                .isScrollbarFadingEnabled = true
                        }
                    }

                    override fun onAnimationCancel(animation: Animator) {
                    }

                    override fun onAnimationStart(animation: Animator) {
                    }

                })
                this.start()
            }
            AudioPreferences.putBoolean2("first_enter_setting_dialog", false)
        }
    }

    /**
     * Makes the timer row refresh on each SleepHelper tick while a sleep timer is running. If no
     * timer is running when the view is set up, no observer is registered.
     */
    private fun initSleepListener() {
        // Before CREATED, observing with this fragment as owner is skipped.
        if (lifecycle.currentState < Lifecycle.State.CREATED) return
        if (SleepHelper.isSleeping() && sleepListener == null) {
            sleepListener = Observer<Long> {
                // Looks up the row on each tick, because the lists can be rebuilt. When the timer
                // item is not in the list, the index is -1 and nothing is redrawn.
                val index = mPlaySettingItems.indexOf(mTimer)
                if (index >= 0) {
                    mPlaySettingAdapter?.notifyItemChanged(index)
                }
            }
            // Owned by the fragment, so the observer is removed when the fragment's lifecycle is
            // destroyed.
            SleepHelper.liveData.observe(this, sleepListener!!)
        }
    }

    override fun initEvent() {
        requireView().findViewById<SeekBar>(R.id.xn).setOnSeekBarChangeListener(object :
            SeekBar.OnSeekBarChangeListener {
            override fun onStartTrackingTouch(seekBar: SeekBar) {
            }

            // fromUser is not checked, so every progress change, including one made in code, sets
            // the player brightness.
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                mPlayerPresenter.setBrightness(progress)
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
            }

        })
    }

    /**
     * Applies a 3-column grid and the same 10dp padding on all four sides to each list passed in.
     */
    private fun setSmallPadding(vararg rv: RecyclerView) {
        val padding = b.dpToPx(requireContext(), 10f)
        rv.forEach {
            it.layoutManager = GridLayoutManager(requireContext(), 3)
            it.setPadding(padding, padding, padding, padding)
        }
    }

    /**
     * Applies a 4-column grid and 16dp padding on all four sides to each list passed in.
     */
    private fun setBigPadding(vararg rv: RecyclerView) {
        val padding = b.dpToPx(requireContext(), 16f)
        rv.forEach {
            it.layoutManager = GridLayoutManager(context, 4)
            it.setPadding(padding, padding, padding, padding)
        }
    }

    /**
     * Cancels the guide animation and detaches from the presenter, so later presenter callbacks do
     * not reach a fragment without a view.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        guideAnimator?.cancel()
        mPlayerPresenter.settingInfoListener =null
    }

    /**
     * Goes through the isFavorite setter, which redraws the main list.
     */
    override fun onFavoriteStateChange(favorite: Boolean) {
        isFavorite = favorite
    }

    /**
     * Stores the mode, which redraws the main list through the setter, and slides the indicator to
     * match.
     */
    override fun onLoopModeChange(loopMode: Int) {
        this.loopMode = loopMode
        updateLoopMode()
    }

    /**
     * Rebuilds all three lists from the presenter's current state. Only isFavorite is taken from
     * the parameters.
     */
    override fun onUpdateSettingInfo(
        isFavorite: Boolean,
        loopMode: Int,
        showResolution: Boolean,
        showThunder: Boolean
    ) {
        // Setting isFavorite afterwards also calls notifyDataSetChanged, which redraws the main
        // list after it has been rebuilt; the play and more lists are redrawn here.
        initSettingItem()
        mPlaySettingAdapter?.notifyDataSetChanged()
        mMoreAdapter?.notifyDataSetChanged()
        this.isFavorite = isFavorite
    }

    /**
     * Logs the cast event and marks the orientation as changed. It then shows the device list on
     * the top activity with the playlist and current position (0 if there is none), and always
     * dismisses. With no top activity, only the event and the dismiss happen.
     */
    fun showCastDialog() {
        PublishHostLocator.getHostBuilder("play_action")
            .put("type", "video")
            .put("from", mPlayerPresenter.getPlayPage())
            .put("act", "cast")
            .setMode(5)
        mPlayerPresenter.isOrientationChanged = true
        ActivityStack.instance.getTopActivity()?.let { ac ->
            CastPlayHelper.instance.showCastDeviceList(
                ac,
                mPlayerPresenter.playerModel?.videoInfos!!,
                mPlayerPresenter.playerModel?.currentPos ?: 0,
                "video_play"
            )
        }

        dismiss()
    }

    /**
     * Stores the core type and redraws the whole main list with it.
     */
    override fun onCurrentCore(currentPlayerType: Int) {
        this.currentPlayerType = currentPlayerType
        mAdapter?.currentPlayerType = currentPlayerType
        mAdapter?.notifyDataSetChanged()
    }

    /**
     * The offset is the slot width times the slot index for the current mode. With a 400 px
     * container the slot is 100 px: mode 0 moves to 100, mode 2 to 200, mode 1 to 300, and mode 3
     * or no presenter moves to 0.
     */
    fun updateLoopMode(needAnim: Boolean = true) {
        val totalWidth = requireView().findViewById<FrameLayout>(R.id.ahm).width
        var xOffset = totalWidth / 4
        val mode = PlayerPresenter.currentPresenter?.getPlayMode()
        // The indicator slides to the button of the current playlist mode
        xOffset = when (mode) {
            1 -> xOffset * 3
            2 -> xOffset * 2
            0 -> xOffset
            else -> 0
        }
        // By default it slides over 300 ms. updateLoopMode(false) jumps straight there, which the
        // post in initView uses.
        if (needAnim) {
            requireView().findViewById<View>(R.id.an0).animate()
                ?.translationX(xOffset.toFloat())
                ?.setDuration(300)
                ?.setInterpolator(FastOutSlowInInterpolator())
                ?.start()
        } else {
            requireView().findViewById<View>(R.id.an0).translationX = xOffset.toFloat()
        }
    }
}
