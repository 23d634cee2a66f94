/*
 * A dialog for choosing the subtitle track of the current video. initView builds a list from a
 * "-1" none entry, the presenter's track items and the subtitle file remembered in history (if
 * that file still exists), then binds the list to SubtitleSelectAdapter. Tapping a different track
 * selects it through the presenter, re-binds the rows and reports a subtitle_action event. The
 * fragment registers itself as the presenter's subtitleChangeListener in initView and clears that
 * registration in onDismiss; onTracksChanged only re-binds the existing rows.
 */
package com.galrifen.pl.ui.subtitle.ui

import android.content.DialogInterface
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.didiglobal.booster.instrument.sharedpreferences.io.b
import com.veltetor.videoplaymd.R
import com.galrifen.bpl.data.MediaItem
import com.galrifen.bpl.common.ffmpeg.FFmpegChecker
import com.galrifen.base.utils.FileUtils
import com.galrifen.feature.base.publish.PublishHostLocator
import com.galrifen.feature.skin.ext.widget.SkinColorPrimaryImageView
import com.galrifen.pl.base.dialog.BaseChildDialogFragment
import com.galrifen.pl.base.utils.DimensionUtils
import com.galrifen.pl.base.utils.ToastUtils
import com.galrifen.pl.ui.mvp.CastPlayerPresenter
import com.galrifen.pl.ui.mvp.DecoderSelector
import com.galrifen.pl.ui.mvp.PlayerPresenter
import com.galrifen.pl.ui.mvp.TrackChangeListener
import java.io.File

class SubtitleSelectDialogFragment : BaseChildDialogFragment(), TrackChangeListener {

    /**
     * requireArguments throws if no arguments were set, and a missing key yields an empty tag, so
     * newInstance is the intended way to create this fragment.
     */
    val sessionTag by lazy {
        requireArguments().getString(PARAM_SESSION).orEmpty()
    }

    /**
     * fullScreen picks the per-session presenter, and otherwise the shared cast presenter is used;
     * because the property is lazy, the choice is fixed at first access.
     */
    val mPresenter: PlayerPresenter by lazy {
        if (fullScreen) PlayerPresenter.getPresenter(sessionTag)
        else CastPlayerPresenter.getInstance()
    }


    /**
     * Portrait gives full width and half the screen height; landscape gives half the screen width
     * and full height, as getWidth mirrors.
     */
    override fun getHeight(): Int {
        return if (isPortrait()) {
            b.getScreenHeight(requireContext()) / 2
        } else {
            LinearLayout.LayoutParams.MATCH_PARENT
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.du
    }

    override fun getWidth(): Int {
        return if (isPortrait()) {
            LinearLayout.LayoutParams.MATCH_PARENT
        } else {
            b.getScreenWidth(requireContext()) / 2
        }
    }

    override fun initView(savedInstanceState: Bundle?) {
        mPresenter.subtitleChangeListener = this
        val currentPlayer = mPresenter.videoInfo
        // Without video info there is nothing to list, so the dialog closes before any views are
        // bound.
        if (currentPlayer == null) {
            dismiss()
            return
        }
        val trackList = ArrayList<MediaItem>()

        // "-1" is the id of the "no subtitle" entry
        MediaItem().apply {
            title = "-1"
            // The none row's label is kept in thumbnailUrl, which the adapter displays whenever it
            // is non-empty.
            thumbnailUrl = requireContext().getString(R.string.q1)
            trackList.add(this)
        }

        val trackInfo = mPresenter.getTrackInfo()
        trackInfo?.items?.let {
            trackList.addAll(it)
        }

        val subtitlePath = currentPlayer.videoInfo.historyInfo?.subbtitlePath
        if (!subtitlePath.isNullOrBlank()) {
            if (FileUtils.isFileExist(subtitlePath)) {
                MediaItem().apply {
                    title = currentPlayer.videoInfo.historyInfo?.subbtitlePath
                    thumbnailUrl = currentPlayer.videoInfo.historyInfo?.subbtitlePath?.let {
                        // The label is the file name without its extension. For
                        // "/sdcard/subs/movie.en.srt", startIndex is 12 and endIndex is 21, giving
                        // "movie.en". If there is no separator, or the last dot comes before it,
                        // the label is null and the row falls back to quality.
                        val startIndex = it.lastIndexOf(File.separator)
                        val endIndex = it.lastIndexOf(".")
                        if (startIndex != -1 && endIndex > startIndex) it.substring(startIndex + 1, endIndex)
                        else null
                    }

                    trackList.add(this)
                }
            } else {
                // A remembered path whose file no longer exists is cleared from history instead of
                // being listed.
                currentPlayer.videoInfo.historyInfo?.subbtitlePath = null
            }
        }

        // With only the none entry present, the presenter is switched to no subtitle.
        if (trackList.size == 1) {
            mPresenter.selectSubtitle("-1")
        }

        requireView().findViewById<RecyclerView>(R.id.a1h).layoutManager = LinearLayoutManager(context)

        val subtitleSelectAdapter = SubtitleSelectAdapter(trackList)
        requireView().findViewById<RecyclerView>(R.id.a1h).adapter = subtitleSelectAdapter
        subtitleSelectAdapter.setOnItemClickListener { _, _, position ->
            val trackInfoItemTitle = trackList[position].title
            // The tapped title is compared with getTrackInfo()?.name. When they are equal the tap
            // does nothing, and no event is reported.
            val currentTrackItemName = mPresenter.getTrackInfo()?.name

            if (currentTrackItemName != trackInfoItemTitle) {
                val subtitleTrackItemName: String
                if (trackInfoItemTitle == "-1") {
                    mPresenter.selectSubtitle("-1")
                    // The event reports "None" rather than the row's localized label.
                    subtitleTrackItemName = "None"
                } else {
                    val mediaItem = trackList[position]
                    // Same label rule as the adapter: thumbnailUrl when non-empty, otherwise
                    // quality, with null turned into "".
                    subtitleTrackItemName = if (TextUtils.isEmpty(mediaItem.thumbnailUrl)) {
                        mediaItem.quality ?: ""
                    } else {
                        mediaItem.thumbnailUrl ?: ""
                    }

                    run selectTrack@{
                        // An "text/x-ssa" row must pass extra checks before it is selected. A
                        // failed check leaves the subtitle unchanged, but the list still refreshes
                        // and the event is still reported with the tapped row's name.
                        if (mediaItem.url == "text/x-ssa") {

                            // On Android 7.0 or lower with decoder type 2, the user is shown a
                            // toast instead of the track being selected.
                            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N
                                    && DecoderSelector.instance.getDecoderType() == 2
                            ) {
                                ToastUtils.show("Please switch to SW decoder first")
                                return@selectTrack
                            }

                            if (!FFmpegChecker.isAvailable()) {
                                // When FFmpegChecker reports that FFmpeg is unavailable, the
                                // presenter's reset dialog is shown instead of selecting the
                                // track.
                                mPresenter.showResetDialog()
                                return@selectTrack
                            }
                        }
                        mPresenter.selectSubtitle(trackInfoItemTitle)
                    }
                }

                // Re-binds every row, so the check icons follow the history's selected id after
                // the presenter updates it.
                subtitleSelectAdapter.notifyDataSetChanged()

                PublishHostLocator.getHostBuilder("subtitle_action")
                    .put("type", "video")
                    .put("from", "video_play")
                    .put("act", "select")
                    .put("item_name", subtitleTrackItemName)
                    .report()
            }
        }

        requireView().findViewById<ImageView>(R.id.oo).setOnClickListener {
            // dismissAllowingStateLoss closes the dialog even after the fragment's state has been
            // saved, where plain dismiss would throw.
            dismissAllowingStateLoss()
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Unregisters so the presenter stops calling onTracksChanged on a dismissed fragment.
        mPresenter.subtitleChangeListener = null
    }

    override fun onTracksChanged() {
        // Only re-binds rows from the trackList built in initView; that list is not rebuilt, so
        // tracks that appear later are not added.
        requireView().findViewById<RecyclerView>(R.id.a1h)?.adapter?.notifyDataSetChanged()
    }

    inner class SubtitleSelectAdapter(trackList: List<MediaItem>) :
        BaseQuickAdapter<MediaItem, BaseViewHolder>(R.layout.ad, trackList) {
        override fun convert(helper: BaseViewHolder?, item: MediaItem) {
            helper?.run {
                itemView.setPadding(
                    0,
                    DimensionUtils.dpToPxInt(6),
                    0,
                    DimensionUtils.dpToPxInt(6)
                )

                val imageView = getView<SkinColorPrimaryImageView>(R.id.qm)
                imageView.autoFilterLightColor = false

                // The displayed name uses the same rule as the name reported on selection.
                var trackItemName: String? =
                    if (TextUtils.isEmpty(item.thumbnailUrl)) item.quality else item.thumbnailUrl
                val trackInfoItemTitle = item.title
                // With no selection in history, "-1" is assumed, so the none row shows as
                // selected.
                val selectItem =
                    mPresenter.videoInfo?.videoInfo?.historyInfo?.selectSubtitleIdOrPath
                        ?: "-1"

                if (trackInfoItemTitle == selectItem) {
                    imageView.setImageResource(R.drawable.tm)
                    imageView.isSelected = true
                } else {
                    imageView.setImageResource(R.drawable.to)
                    imageView.isSelected = false
                }

                setText(R.id.abr, trackItemName)
            }
        }
    }

    companion object {
        private const val PARAM_SESSION = "session_tag"
        /**
         * Stores sessionTag under PARAM_SESSION, which is where the lazy sessionTag property reads
         * it from.
         */
        @JvmStatic
        fun newInstance(
            sessionTag: String
        ): SubtitleSelectDialogFragment {
            return SubtitleSelectDialogFragment().apply {
                arguments = Bundle().also {
                    it.putString(PARAM_SESSION, sessionTag)
                }
            }
        }
    }
}
