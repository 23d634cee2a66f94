/*
 * Dialog fragment that shows the current playlist and a loop-mode button for a PlayerPresenter.
 * initView registers the fragment as the presenter's settingInfoListener and
 * playingPositionListener. It then fills the list through onInit, either from the presenter's
 * playerModel or with an empty list. The presenter reports back through onUpdatePlayingPosition
 * and onLoopModeChange. The loop button writes the next mode to the model, AudioPreferences and
 * settingInfoListener, and that listener is this fragment, so the label refreshes through
 * setLoopMode. onDismiss unregisters both listeners.
 */
package com.galrifen.pl.ui.ui.dialog

import android.content.DialogInterface
import android.os.Bundle
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.didiglobal.booster.instrument.sharedpreferences.io.b
import com.veltetor.videoplaymd.R
import com.galrifen.feature.base.publish.PublishHostLocator
import com.galrifen.pl.base.dialog.BaseMenuDialogFragment
import com.galrifen.pl.base.utils.AudioPreferences
import com.galrifen.pl.base.utils.ToastUtils
import com.galrifen.pl.ui.PlayerUIEntity
import com.galrifen.pl.ui.mvp.CastPlayerPresenter
import com.galrifen.pl.ui.mvp.PlayerPresenter
import com.galrifen.pl.ui.mvp.PlayerSettingsListener
import com.galrifen.pl.ui.mvp.PlaylistListener
import com.galrifen.pl.ui.ui.adapter.VideoListAdapter

class VideoListDialogFragment : BaseMenuDialogFragment(), PlayerSettingsListener,
    PlaylistListener {

    /**
     * Resolved on first access, in initView. When fullScreen is true it uses the presenter for the
     * "session_tag" argument set by newInstance; otherwise it uses
     * CastPlayerPresenter.getInstance().
     */
    val mPresenter: PlayerPresenter by lazy {
        if (fullScreen) {
            PlayerPresenter.getPresenter(requireArguments().getString("session_tag"))
        } else {
            CastPlayerPresenter.getInstance()
        }
    }
    private var mAdapter: VideoListAdapter? = null
    /**
     * The mode currently shown on the loop button; refreshLoopModeState reads only this field.
     */
    private var loopMode = 0

    companion object {
        @JvmStatic
        fun newInstance(sessionTag: String): VideoListDialogFragment {
            val bundle = Bundle().apply {
                putString("session_tag", sessionTag)
            }
            return VideoListDialogFragment().apply {
                arguments = bundle
            }
        }
    }

    /**
     * Portrait fills the width. In landscape, for example, a 1920-pixel screen at density 2.0
     * gives 960.
     */
    override fun getWidth(): Int {
        if (isPortrait()) {
            return ViewGroup.LayoutParams.MATCH_PARENT
        }
        val density = requireContext().resources.displayMetrics.density.toDouble()
        // In landscape the width is half of b.getScreenWidth, plus b.dpToPx(context, 20f) when density is 1.5 or
        // lower. Any density above 1.5 adds nothing.
        return b.getScreenWidth(requireContext()) / 2 + when {
            density <= 1.5 -> b.dpToPx(requireContext(), 20f)
            else -> 0
        }
    }

    override fun getHeight(): Int {
        // Portrait takes half the screen height, for example 800 of 1600; landscape fills the
        // height.
        return if (isPortrait()) b.getScreenHeight(requireContext()) / 2 else ViewGroup.LayoutParams.MATCH_PARENT
    }

    override fun getLayoutId(): Int {
        return R.layout.e3
    }

    override fun initView(savedInstanceState: Bundle?) {
        // Draws the loop label before the list is bound, so it shows even if the presenter has no
        // model.
        setLoopMode(mPresenter.getPlayMode())
        mPresenter.apply {
            settingInfoListener = this@VideoListDialogFragment
            playingPositionListener = this@VideoListDialogFragment
            playerModel?.let {
                onInit(
                    it.folderName,
                    mPresenter.getPlayMode(),
                    it.videoInfos,
                    it.currentPos
                )
            } ?: kotlin.run {
                // playingPositionListener was just set to this fragment, so this reaches the
                // fragment's own onInit. That call passes an empty folder name, an empty list and
                // position 0, so the views are still set up.
                playingPositionListener?.onInit(
                    "",
                    mPresenter.getPlayMode(),
                    arrayListOf(),
                    0
                )
            }
        }
    }

    override fun initEvent() {
        view!!.findViewById<ImageView>(R.id.oo).setOnClickListener {
            dismiss()
        }
        view!!.findViewById<TextView>(R.id.a_f).setOnClickListener {
            mPresenter.run {
                // Every branch below reads strings through context!!, so a null context leaves
                // everything unchanged.
                if (context == null) {
                    return@run
                }
                // With no playerModel the click does nothing: no mode change, toast or event.
                val videoModel = playerModel ?: return@run
                // cycles the loop mode: 3 -> 1 -> 2 -> 0 -> 3
                val newLoopMode: Int
                val state: String
                // The published state string differs from the new mode. For example, a click in
                // mode 1 turns auto-play off, sets the UI flag to true, moves to mode 2 and
                // reports state "3". Only the step from mode 2 to mode 0 turns auto-play on.
                when (videoModel.getLoopMode()) {
                    3 -> {
                        playerWrapper?.setAutoPlay(false)
                        videoModel.setUiFlag(false)
                        ToastUtils.showToast(context!!.getString(R.string.a3_))
                        newLoopMode = 1
                        state = "1"
                    }
                    1 -> {
                        playerWrapper?.setAutoPlay(false)
                        videoModel.setUiFlag(true)
                        ToastUtils.showToast(context!!.getString(R.string.a39))
                        newLoopMode = 2
                        state = "3"
                    }
                    2 -> {
                        playerWrapper?.setAutoPlay(true)
                        ToastUtils.showToast(context!!.getString(R.string.a3c))
                        newLoopMode = 0
                        state = "2"
                    }
                    else -> {
                        playerWrapper?.setAutoPlay(false)
                        ToastUtils.showResToast(R.string.a4a)
                        newLoopMode = 3
                        state = "4"
                    }
                }
                // The new mode is written to the model, its uiParams.playerScene and the
                // "video_loop_mode" preference before listeners are told.
                videoModel.setLoopMode(newLoopMode)
                videoModel.uiParams?.playerScene = newLoopMode
                AudioPreferences.putInt("video_loop_mode", newLoopMode)
                PublishHostLocator.getHostBuilder("play_action")
                    .put("type", "video")
                    .put("from", playFrom)
                    .put("act", "playlist_mode")
                    .put("state", state)
                    .setMode(5)
                // Because settingInfoListener is this fragment while it is shown, this ends in
                // onLoopModeChange and refreshes the button label.
                settingInfoListener?.onLoopModeChange(newLoopMode)
            }
        }
        // Safe call: the listener is only attached if onInit has already created mAdapter. onInit
        // replaces the adapter on each call, so a later onInit drops this listener.
        mAdapter?.setOnItemClickListener { _, _, position ->
            //这里点击位置和当前播放位置一样时则不作处理
            if (mAdapter!!.currentPlayingPosition == position) {
                return@setOnItemClickListener
            }
            // The highlight is not moved here; it changes only when onUpdatePlayingPosition runs.
            mPresenter.playIndex(position)
            PublishHostLocator.getHostBuilder("play_action")
                .put("act", "playlist_next")
                .put("type", "video")
                .put("from", mPresenter.playFrom)
                .setMode(5)
        }
    }

    override fun onInit(
        folderName: String?,
        loopMode: Int,
        videoList: List<PlayerUIEntity>,
        currentPlayingPosition: Int
    ) {
        // A null folderName leaves the title empty.
        view!!.findViewById<TextView>(R.id.abn).text = folderName
        this.setLoopMode(loopMode)
        view!!.findViewById<RecyclerView>(R.id.zu).apply {
            layoutManager = LinearLayoutManager(this@VideoListDialogFragment.context)
            mAdapter = VideoListAdapter().apply {
                setNewData(videoList)
                this.currentPlayingPosition = currentPlayingPosition
            }
            adapter = mAdapter
        }
        // Scrolls so the playing row is visible when the list opens.
        view!!.findViewById<RecyclerView>(R.id.zu).scrollToPosition(currentPlayingPosition)
        // Removing the item animator stops the default change animation when
        // onUpdatePlayingPosition redraws single rows.
        view!!.findViewById<RecyclerView>(R.id.zu).itemAnimator = null
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Clearing both listeners stops the presenter from calling back into this fragment, which
        // uses view!! and mAdapter!!, after it is dismissed.
        mPresenter.settingInfoListener = null
        mPresenter.playingPositionListener = null
    }

    override fun onUpdatePlayingPosition(position: Int) {
        // Both rows are redrawn so the old highlight is cleared. For example, moving from 2 to 5
        // refreshes rows 2 and 5.
        val oldPosition = mAdapter!!.currentPlayingPosition
        mAdapter!!.currentPlayingPosition = position
        mAdapter!!.notifyItemChanged(oldPosition)
        mAdapter!!.notifyItemChanged(position)
    }

    override fun onLoopModeChange(loopMode: Int) {
        setLoopMode(loopMode)
    }

    override fun onUpdateSettingInfo(
        hasSubtitle: Boolean,
        loopMode: Int,
        hasNext: Boolean,
        fullScreen: Boolean
    ) {
        //ignored
    }

    override fun onFavoriteStateChange(isFavorite: Boolean) {
        //ignored
    }

    override fun onCurrentCore(currentCore: Int) {
        //ignored
    }

    /**
     * Stores the mode first because refreshLoopModeState reads the field, not a parameter.
     */
    private fun setLoopMode(loopMode: Int) {
        this.loopMode = loopMode
        refreshLoopModeState()
    }

    private fun refreshLoopModeState() {
        // Modes 0, 1 and 2 each have their own label and icon; 3 and any other value share the
        // last pair.
        val (modeName, drawableId) = when (loopMode) {
            0 -> {
                getString(R.string.a3p) to R.drawable.z1
            }

            1 -> {
                getString(R.string.a3g) to R.drawable.yy
            }

            2 -> {
                getString(R.string.a3m) to R.drawable.yz
            }

            else -> {
                getString(R.string.a4_) to R.drawable.z0
            }
        }
        // setCompoundDrawables uses the drawable's bounds as they are, so a square of
        // b.dpToPx(requireContext(), 24f) is set first; without it, the icon would not be drawn at
        // a usable size.
        val drawable = requireContext().resources.getDrawable(drawableId).apply {
            setBounds(0, 0, b.dpToPx(requireContext(), 24f), b.dpToPx(requireContext(), 24f))
        }
        view!!.findViewById<TextView>(R.id.a_f).text = modeName
        // b.isRtl decides whether the icon goes on the left or the right of the label.
        if (b.isRtl(requireContext())) {
            view!!.findViewById<TextView>(R.id.a_f)
                .setCompoundDrawables(drawable, null, null, null)
        } else {
            view!!.findViewById<TextView>(R.id.a_f)
                .setCompoundDrawables(null, null, drawable, null)
        }
    }
}
