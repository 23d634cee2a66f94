/*
 * A dialog fragment lists a session's audio tracks below a synthetic first entry, lets the user
 * pick one, and adjusts an audio sync offset in 0.1-second steps. The session's presenter supplies
 * video info, the track list and the player. In initView the fragment registers itself as the
 * presenter's subtitleChangeListener, and onDismiss clears it again; until then, track changes
 * redraw the list. Picking a track stores its title as the history's audioTrackId, persists the
 * video record and switches the player. The offset is kept as seconds in curOffsetTime and as
 * milliseconds in videoInfo.lastPosition.
 */
package com.galrifen.pl.ui.subtitle.ui

import android.content.DialogInterface
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.veltetor.videoplaymd.R
import com.galrifen.bpl.data.MediaItem
import com.galrifen.feature.base.publish.PublishHostLocator
import com.galrifen.feature.skin.ext.widget.SkinColorPrimaryImageView
import com.galrifen.pl.base.dialog.BaseChildDialogFragment
import com.galrifen.pl.base.utils.ToastUtils
import com.galrifen.pl.ui.controller.views.PlayerControlView
import com.galrifen.pl.ui.history.PlayerVideoHelper
import com.galrifen.pl.ui.mvp.PlayerPresenter
import com.galrifen.pl.ui.mvp.TrackChangeListener
import com.galrifen.pl.ui.publish.PublishPanel
import com.galrifen.pl.ui.ui.widget.LongPressView
import io.github.prototypez.appjoint.AppJoint
import java.math.BigDecimal

class AudioTrackDialogFragment : BaseChildDialogFragment(), View.OnClickListener,
    TrackChangeListener {

    val sessionTag: String by lazy {
        requireArguments().getString("session_tag", "")
    }

    val mPresenter by lazy {
        PlayerPresenter.getPresenter(
            sessionTag
        )
    }

    inner class AudioTrackAdapter(videoTrackList: List<MediaItem>) :
        BaseQuickAdapter<MediaItem, BaseViewHolder>(R.layout.ad, videoTrackList) {

        override fun convert(helper: BaseViewHolder?, item: MediaItem) {
            val switchView: SkinColorPrimaryImageView? = helper?.getView(R.id.qm)
            switchView?.autoFilterLightColor = false
            if (switchView != null) {
                // The Elvis binds before ==, so a row is selected when its title equals the saved
                // id, or "-1" when none is saved, which checks the first entry by default.
                val selected = if (item.title == mPresenter.videoInfo?.videoInfo?.historyInfo?.audioTrackId
                        ?: "-1") true else false
                if (selected) {
                    switchView.setImageResource(R.drawable.tm)
                } else {
                    switchView.setImageResource(R.drawable.to)
                }
                switchView.isSelected = selected
            }
            // The label joins thumbnailUrl and quality with "-", uses either alone when the other
            // is empty, and falls back to a fixed string when both are empty. For example,
            // "English" and "AC3" give "English-AC3".
            val name = if (TextUtils.isEmpty(item.thumbnailUrl)) {
                if (TextUtils.isEmpty(item.quality)) {
                    mContext.resources.getString(R.string.sg)
                } else {
                    item.quality
                }
            } else {
                if (TextUtils.isEmpty(item.quality)) {
                    item.thumbnailUrl
                } else {
                    item.thumbnailUrl + "-" + item.quality
                }
            }
            helper?.setText(R.id.abr, name)
        }
    }

    private val portraitHeight
        get() = com.didiglobal.booster.instrument.sharedpreferences.io.b.getScreenHeight(requireContext()) / 2

    private val landHeight
        get() = com.didiglobal.booster.instrument.sharedpreferences.io.b.getScreenWidth(requireContext()) / 2

    /**
     * In portrait the height is half the screen height and the width is -1; in landscape the width
     * is half the screen width and the height is -1.
     */
    override fun getHeight(): Int {
        return if (isPortrait()) portraitHeight else -1
    }

    override fun getLayoutId(): Int {
        return R.layout.hk
    }

    override fun getWidth(): Int {
        return if (isPortrait()) -1 else landHeight
    }

    override fun initEvent() {
        super.initEvent()
        requireView().findViewById<ImageView>(R.id.oo)
            .setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.abn)
            .setOnClickListener(this)
        // Every action callback steps the offset and its text, but only statuses 0 and 3 push the
        // value to the player.
        requireView().findViewById<LongPressView>(R.id.z3)
            .onActionListener = { status ->
                plusTime()
                if (status == 0 || status == 3)
                    updateSyncDuration()
            }
        requireView().findViewById<LongPressView>(R.id.z4)
            .onActionListener = { status ->
                subTime()
                if (status == 0 || status == 3)
                    updateSyncDuration()
            }
    }

    /**
     * Offset in seconds, rounded to one decimal for display; it is seeded from lastPosition in
     * milliseconds, so 1500 becomes 1.5.
     */
    private var curOffsetTime = 0f
    override fun initView(savedInstanceState: Bundle?) {
        mPresenter.subtitleChangeListener = this
        val info = mPresenter.videoInfo
        // Without video info the dialog closes at once and no list is built.
        if (info == null) {
            dismiss()
            return
        }
        curOffsetTime = info.lastPosition.toFloat() / 1000
        val list = ArrayList<MediaItem>()
        // This entry's "-1" title matches the adapter's default selection when no audio track id
        // is saved.
        val first = MediaItem()
        first.title = "-1"
        first.thumbnailUrl = requireContext().getString(R.string.q1)
        list.add(first)
        val selectTrackInfo = mPresenter.getTrackInfo()
        if (selectTrackInfo != null) {
            val subTrackList = selectTrackInfo.subGroups
            if (subTrackList != null)
                list.addAll(subTrackList)
        }
        val recyclerView = requireView().findViewById<RecyclerView>(R.id.adj)
        recyclerView.layoutManager = LinearLayoutManager(context)
        val trackAdapter = AudioTrackAdapter(list)
        // A track is applied only when a player exists; the history is written and persisted
        // before the player switches tracks.
        trackAdapter.setOnItemClickListener { _, _, position ->
            val presenter = mPresenter
            val track = list[position]
            if (presenter.playerWrapper != null && track != null) {
                // Warn when an EAC3 track is chosen but not supported
                if (!AppJoint.service(PublishPanel::class.java).isSupportUrl(presenter.videoInfo!!.getFilePath())
                    && !TextUtils.isEmpty(track.url) && track.url!!.contains("eac3")
                ) {
                    (presenter.controllerViews as PlayerControlView).setAudioEnabled(false)
                    // The chosen track is still saved and set after this warning; audio is
                    // disabled rather than the choice refused.
                    ToastUtils.show(R.string.a_d)
                }
                presenter.videoInfo!!.videoInfo!!.historyInfo!!.audioTrackId = track.title
                PlayerVideoHelper.updatePlayerVideo(presenter.videoInfo!!)
                presenter.playerWrapper!!.setAudioTrack(track.title)
            }
            // This event is logged even when no player exists. count excludes the synthetic entry,
            // and state is 0 for row 0, 2 for any other row titled "-1" and 1 otherwise.
            PublishHostLocator.logBuilder("audiotrack_action")
                .put("act", "chang_track")
                .put("count", (list.size - 1).toString())
                .put(
                    "state",
                    if (position == 0) "0" else if (list[position].title == "-1") "2" else "1"
                ).build()
        }
        requireView().findViewById<RecyclerView>(R.id.adj)?.adapter = trackAdapter
        updateTimeText()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.oo, R.id.abn -> {
                dismissAllowingStateLoss()
            }
        }
    }

    /**
     * Clearing the listener stops onTracksChanged calls after the view is gone, where requireView
     * would throw.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        mPresenter.subtitleChangeListener = null
    }

    override fun onTracksChanged() {
        requireView().findViewById<RecyclerView>(R.id.adj)?.adapter?.notifyDataSetChanged()
    }

    companion object {

        /**
         * The tag travels in the arguments bundle, so a recreated fragment keeps it; a missing tag
         * reads as an empty string.
         */
        @JvmStatic
        fun newInstance(sessionTag: String): AudioTrackDialogFragment {
            val args = Bundle()
            args.putString("session_tag", sessionTag)
            val fragment = AudioTrackDialogFragment()
            fragment.arguments = args
            return fragment
        }
    }


    /**
     * Each step is re-rounded in updateTimeText, so ten presses move the offset by exactly 1.0.
     */
    fun plusTime() {
        curOffsetTime += 0.1f
        updateTimeText()
    }

    fun subTime() {
        curOffsetTime -= 0.1f
        updateTimeText()
    }

    fun updateSyncDuration() {
        // Seconds become whole milliseconds by truncation.
        var audioOffset = (curOffsetTime * 1000).toLong()
        val player = mPresenter.playerWrapper
        if (player != null) {
            // Only the change is added, since the renderers already carry the previous offset.
            val appliedOffset = mPresenter.videoInfo!!.lastPosition
            mPresenter.videoInfo!!.lastPosition = audioOffset
            player.applyTimestampOffset(audioOffset - appliedOffset)
            com.didiglobal.booster.instrument.c.logDebug("QT_PlayerPresenter", "audioOffset = $audioOffset")
        }
        // The adjustment is logged in seconds even when no player exists.
        PublishHostLocator.logBuilder("audiotrack_action")
            .put("act", "sync_adjust")
            .put("sync_duration", curOffsetTime.toString())
            .build()
    }

    private fun updateTimeText() {
        val timeTv = requireView().findViewById<TextView>(R.id.abg) ?: return
        // Rounding half-up through the float's string form keeps repeated 0.1 steps from drifting;
        // 0.3000001 is stored back as 0.3.
        val offset = BigDecimal(curOffsetTime.toString())
        curOffsetTime = offset.setScale(1, BigDecimal.ROUND_HALF_UP).toFloat()
        timeTv.text = "${curOffsetTime}s"
    }
}
