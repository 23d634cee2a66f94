/*
 * Renders a playlist's rows of audio items mixed with ad rows, and reports pixel heights so a
 * custom scrollbar can map a scroll fraction to an item and back. convert binds each row: audio
 * rows get their order text, click targets and playing highlight, while ad rows are filled,
 * switched between banner and native layouts, or collapsed. Row heights come from measureItem,
 * which inflates each layout once and caches its height. measureHeightForIndex adds those cached
 * heights up per row, and updateTotalHeight stores the sum in mTotalHeight. An adapter data
 * observer repeats the measuring after every data change, and closing an ad triggers it too, so
 * the scrollbar depth follows what is on screen.
 */
package com.galrifen.player.music.ui.adapter

import android.annotation.SuppressLint
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseViewHolder
import com.didiglobal.booster.instrument.sharedpreferences.io.b
import com.veltetor.videoplaymd.R
import com.galrifen.ad.mediator.publish.NativeAdView
import com.galrifen.ad.mediator.publish.adobject.BannerAdObject
import com.galrifen.au.player.ui.widget.AudioPlayingView
import com.galrifen.bs.AppGlobals
import com.galrifen.player.common.init.CommonUtils
import com.galrifen.player.ad.BannerPlacementHelper
import com.galrifen.player.music.data.PlayingAudioStore
import com.galrifen.player.music.data.UIAudioRepository
import com.galrifen.player.music.data.entity.UIAudioInfo
import com.galrifen.player.ui.widget.SkinBannerAdView
import com.galrifen.player.ui.widget.SkinNativeAdView
import com.galrifen.player.ui.widget.scrollbar.ScrollDepthProvider
import com.galrifen.player.ui.widget.scrollbar.ScrollIndexProvider
import com.galrifen.pl.base.utils.AudioPreferences
import com.galrifen.skin.content.res.SkinCompatResources
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.Dispatchers

class AudioListAdapter(val listId: String, val type: Int) :
    BaseAudioAdapter<AudioListAdapter.Holder>(
        R.layout.fj
    ), ScrollDepthProvider, ScrollIndexProvider {

    /**
     * Row holder for audio rows; it also keeps a direct reference to the animated playing
     * indicator so showPlaying can start or stop it without another lookup.
     */
    class Holder(itemView: View) : BaseAudioHolder(itemView) {
        val playingView = itemView.findViewById<AudioPlayingView>(R.id.ye)
    }

    /**
     * Run only when a native ad is closed by its action and not when it failed to load; banner
     * closes never call it.
     */
    var adCloseCallback: (() -> Unit)? = null

    /**
     * Height in pixels of one audio row, cached by measureItem and reused for every row of view
     * type 0.
     */
    private var mNormalItemHeight = 0

    /**
     * Cached heights for the three ad forms: native, full banner and the mini banner used when the
     * placement id contains "_100".
     */
    private var mAdItemHeight = 0
    private var mAdBannerItemHeight = 0
    private var mAdBannerMiniHeight = 0
    /**
     * Sum of all row heights, read by getTotalDepth; updateTotalHeight writes it on the main
     * thread, so it lags just after a data change.
     */
    @JvmField
    var mTotalHeight = 0

    /**
     * Measures once and registers the observer before the ad item type is added in the next block.
     */
    init {
        initMeasure()
    }

    init {
        addItemType(TYPE_AD, R.layout.aa)
    }

    /**
     * Item ids equal positions, so an id names a slot rather than a particular audio.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    @SuppressLint("CheckResult")
    override fun convert(helper: Holder, item: UIAudioInfo) {
        when (item.itemType) {
            TYPE_AD -> {
                val adCloseView = helper.getView<View>(R.id.aer)
                // 需要更新原生广告
                if (item.adObject == null || item.freshAd) {
                    // Asks for a fresh ad only when the row has none yet or is flagged for
                    // refresh; if nothing is available the old ad, if any, stays on the row.
                    val adObject = BannerPlacementHelper.getFirstAvailableAd("default_native_banner")
                    if (adObject != null) {
                        helper.itemView.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
                    }
                    if (adObject != null) {
                        item.adObject = adObject
                        item.closeAd = false
                        item.freshAd = false
                        // The new ad may change this row's height, so the scrollbar total is
                        // recomputed.
                        updateTotalHeight()
                    }
                }
                // A row with no ad or a closed ad is collapsed to zero height, which matches the 0
                // that measureHeightForIndex counts for a row with no ad.
                if (item.adObject == null || item.closeAd) {
                    helper.itemView.layoutParams.height = 0
                    helper.itemView.visibility = View.GONE
                }
                if (item.adObject != null && !item.closeAd) {
                    helper.itemView.layoutParams.height =
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    helper.itemView.visibility = View.VISIBLE
                    // The top padding read here is applied only to visible ad rows.
                    val paddingTop =
                        helper.itemView.context.resources.getDimensionPixelSize(R.dimen.a3x)
                    helper.itemView.setPadding(
                        0,
                        paddingTop,
                        0,
                        0
                    )
                    val nativeAdView = helper.getView<SkinNativeAdView>(R.id.wp)
                    val bannerAdViewMiniWrapper = helper.getView<ViewGroup>(R.id.af8)
                    val bannerAdViewWrapper = helper.getView<ViewGroup>(R.id.af9)
                    nativeAdView.from = "music_allsong_native"
                    // Banner ads hide the native view and its close view and show one of two
                    // wrapper layouts; any other ad object goes to the native view.
                    if (item.adObject?.adObject is BannerAdObject) {
                        if (adCloseView != null) {
                            b.gone(adCloseView)
                        }
                        b.gone(nativeAdView)
                        val bannerAdView: SkinBannerAdView
                        // Placements whose id contains "_100" use the mini wrapper, the same rule
                        // that picks mAdBannerMiniHeight when heights are summed.
                        if (item.adObject?.placementId?.contains("_100") == true) {
                            b.show(bannerAdViewMiniWrapper)
                            b.gone(bannerAdViewWrapper)
                            bannerAdView = bannerAdViewMiniWrapper.findViewById(R.id.af7)
                        } else {
                            b.gone(bannerAdViewMiniWrapper)
                            b.show(bannerAdViewWrapper)
                            bannerAdView = bannerAdViewWrapper.findViewById(R.id.af7)
                        }
                        bannerAdView.from = "music_allsong_native"
                        bannerAdView.bindAd(
                            item.adObject
                        ) {
                            // Closing marks the item, rebinds its row so the collapse branch above
                            // runs, and recomputes the total height.
                            item.closeAd = true
                            notifyItemChanged(data.indexOf(item))
                            updateTotalHeight()
                        }
                    } else {
                        if (adCloseView != null) {
                            b.show(adCloseView)
                        }
                        b.show(nativeAdView)
                        b.gone(bannerAdViewMiniWrapper)
                        b.gone(bannerAdViewWrapper)
                        nativeAdView.setupAd(item.adObject)
                        nativeAdView.setOnAdActionListener(object : NativeAdView.NativeAdActionListener {

                            override fun onAction(isLoadFail: Boolean) {
                                item.closeAd = true
                                notifyItemChanged(data.indexOf(item))
                                updateTotalHeight()
                                // A load failure also collapses the row, but the outside close
                                // callback fires only for a real close.
                                if (!isLoadFail) {
                                    adCloseCallback?.invoke()
                                }
                            }
                        })
                    }
                }
            }
            else -> {
                // Audio rows are bound by the base adapter first; the lines below add padding, the
                // order text, click targets and the playing state.
                super.convert(helper, item)
                helper.itemView.setPaddingRelative(
                    b.dpToPx(12),
                    b.dpToPx(8),
                    b.dpToPx(4),
                    b.dpToPx(8)
                )
                helper.setText(R.id.aa5, item.order)
                helper.addOnClickListener(R.id.pp)
                helper.addOnClickListener(R.id.r3)
                initPlayingStatus(item, helper)
                // The r3 view stays visible only when the audio has a video path.
                helper.setGone(R.id.r3, !TextUtils.isEmpty(item.videoPath))
            }
        }
    }

    /**
     * Highlights the row whose audio is playing. In a type 1 list other than the playing list,
     * only the all-songs list can highlight, and it does so later; other such lists leave the row
     * as it is.
     */
    private fun initPlayingStatus(item: UIAudioInfo, helper: Holder) {
        val playingListId = PlayingAudioStore.getPlayingAudioInfo().playlistId
        if (CommonUtils.isSameAudioAsPlaying(item.audioInfo)) {
            if (listId != playingListId && type == 1) {
                if (listId == "all_playlist_id") {
                    // In the all-songs list, highlight only when the playing list does not hold the audio
                    MainScope().launch {
                        // The check suspends, so the holder may have been rebound by the time it
                        // resumes; comparing the item at the holder's current position prevents
                        // highlighting a recycled row.
                        if (!playingAudioExistInPlayingList() &&
                            data.getOrNull(helper.adapterPosition - headerLayoutCount) === item
                        ) {
                            showPlaying(helper, item)
                        }
                    }
                }
            } else {
                showPlaying(helper, item)
            }
        } else {
            // Clearing the flag keeps isShowPlaying in step with the row for any audio that is not
            // playing.
            item.isShowPlaying = false
            hidePlaying(helper)
        }
    }

    /**
     * Every data change re-inflates the four measuring layouts and recomputes the total, so the
     * cost grows with how often the data changes.
     */
    private fun initMeasure() {
        measureItem()
        updateTotalHeight()
        registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {

            private fun runUpdateMeasureData() {
                measureItem()
                updateTotalHeight()
            }

            override fun onChanged() {
                super.onChanged()
                runUpdateMeasureData()
            }

            override fun onItemRangeChanged(positionStart: Int, itemCount: Int) {
                super.onItemRangeChanged(positionStart, itemCount)
                runUpdateMeasureData()
            }

            override fun onItemRangeChanged(positionStart: Int, itemCount: Int, payload: Any?) {
                runUpdateMeasureData()
            }

            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
                super.onItemRangeInserted(positionStart, itemCount)
                runUpdateMeasureData()
            }

            override fun onItemRangeMoved(fromPosition: Int, toPosition: Int, itemCount: Int) {
                super.onItemRangeMoved(fromPosition, toPosition, itemCount)
                runUpdateMeasureData()
            }

            override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) {
                super.onItemRangeRemoved(positionStart, itemCount)
                runUpdateMeasureData()
            }
        })
    }

    /**
     * Total scrollable depth for the scrollbar, in the same pixel units as getDepthForItem.
     */
    override fun getTotalDepth() = mTotalHeight

    /**
     * Depth of an item is the summed height of every row before it, so position 0 yields 0.
     */
    override fun getDepthForItem(position: Int): Int {
        return measureHeightForIndex(position)
    }

    /**
     * Returns the label shown beside the scrollbar thumb: a date when sorting by sort type 0, the
     * title's first character for sort type 1, and empty for ads, out-of-range indexes or other
     * sort types.
     */
    override fun getCustomStringForElement(element: Int): String {
        if (element >= data.size) {
            return ""
        }

        val sortType = AudioPreferences.getInt2(
            "audio_sort_type",
            0
        )
        val item = data[element]
        if (item.type == TYPE_AD) {
            return ""
        }
        return when (sortType) {
            0 -> {
                // In a type 1 list other than all songs, the date the audio was added to the
                // playlist is used; 0 means none is stored, giving an empty label.
                val date = if (type == 1) {
                    if (listId == "all_playlist_id") {
                        getDateStr(item.audioInfo!!.dateModify)
                    } else {
                        if (item.getAddPlaylistDate() != 0L) {
                            getDateStr(item.getAddPlaylistDate())
                        } else {
                            ""
                        }
                    }
                } else {
                    getDateStr(item.audioInfo!!.dateModify)
                }
                date
            }
            1 -> {
                item.audioInfo?.title?.substring(0, 1) ?: ""
            }
            else -> ""
        }
    }

    /**
     * A new formatter is made on each call, using the device's default locale.
     */
    private fun getDateStr(time: Long): String =
        SimpleDateFormat("yyy.MM.dd", Locale.getDefault()).format(Date(time))

    /**
     * Undoes showPlaying: the indicator and order views swap visibility back and the three texts
     * return to the skin's normal colors.
     */
    private fun hidePlaying(helper: BaseViewHolder) {
        helper.setGone(R.id.ye, false)
        helper.setGone(R.id.aa5, true)

        val titleNormalColor = SkinCompatResources.getColorStateList(mContext, R.color.textColorPrimary)
        helper.setTextColor(R.id.ab0, titleNormalColor.defaultColor)

        val textColorPrimaryDark =
            SkinCompatResources.getColorStateList(mContext, R.color.textColorPrimaryDark)
        helper.setTextColor(R.id.a85, textColorPrimaryDark.defaultColor)
        helper.setTextColor(R.id.aa5, textColorPrimaryDark.defaultColor)
    }

    /**
     * Marks the item as showing playing, swaps the order text for the indicator, animates it only
     * while the audio is actually playing, and paints the texts in the skin's primary color.
     */
    fun showPlaying(holder: Holder, info: UIAudioInfo) {
        info.isShowPlaying = true
        holder.setGone(R.id.ye, true)
        holder.setGone(R.id.aa5, false)
        val playingView = holder.playingView
        if (CommonUtils.isUiAudioPlaying(info)) {
            playingView.start2()
        } else {
            playingView.stop()
        }
        val colorPrimary =
            SkinCompatResources.getColorStateList(mContext, R.color.colorPrimary)
        holder.setTextColor(R.id.ab0, colorPrimary.defaultColor)
        holder.setTextColor(R.id.a85, colorPrimary.defaultColor)
        holder.setTextColor(R.id.aa5, colorPrimary.defaultColor)
    }

    /**
     * Adds cached heights for rows 0 up to endIndex minus 1. For example, three audio rows of 60
     * px and a native ad of 120 px with endIndex 4 give 300; view types other than 0 and 1 count
     * 0.
     */
    fun measureHeightForIndex(endIndex: Int): Int {
        var layoutHeight = 0
        for (i in 0 until endIndex) {
            layoutHeight += when (getItemViewType(i)) {
                0 -> mNormalItemHeight
                1 -> {
                    val item = getData().getOrNull(i)
                    // An ad row with no ad object counts 0 because convert collapses it to zero
                    // height.
                    when (item?.adObject) {
                        null -> 0
                        else -> {
                            if (item?.adObject?.adObject is BannerAdObject) {
                                if (item.adObject?.placementId?.contains("_100") == true) {
                                    mAdBannerMiniHeight
                                } else {
                                    mAdBannerItemHeight
                                }
                            } else {
                                mAdItemHeight
                            }
                        }
                    }
                }
                else -> 0
            }
        }
        return layoutHeight
    }

    /**
     * Finds the first row where the running height reaches fraction of mTotalHeight. With a total
     * of 600 and fraction 0.5 the target is 300; with 60 px audio rows the sum reaches 300 at
     * index 4, which is returned. A fraction of 0 returns 0, and if the target is never reached
     * itemCount is returned.
     */
    override fun getItemIndexForScroll(fraction: Float, canReverse: Boolean): Int {
        val normalPosition = 0
        val maxNormalHeight = mTotalHeight * fraction
        var rawHeights = 0
        for (i in normalPosition until itemCount) {
            rawHeights += when (getItemViewType(i)) {
                0 -> mNormalItemHeight
                1 -> {
                    val item = getData().getOrNull(i)
                    when (item?.adObject) {
                        null -> 0
                        else -> {
                            if (item?.adObject?.adObject is BannerAdObject) {
                                if (item.adObject?.placementId?.contains("_100") == true) {
                                    mAdBannerMiniHeight
                                } else {
                                    mAdBannerItemHeight
                                }
                            } else {
                                mAdItemHeight
                            }
                        }
                    }
                }
                else -> 0
            }

            if (rawHeights >= maxNormalHeight) {
                return i
            }
        }
        return itemCount
    }

    /**
     * Each layout is inflated without a parent and measured with unspecified specs, so the heights
     * are their natural wrap sizes, not sizes fitted to the list's width.
     */
    fun measureItem() {
        val itemMusicView = View.inflate(AppGlobals.context, R.layout.fj, null)
        itemMusicView.measure(0, 0)
        mNormalItemHeight = itemMusicView.measuredHeight

        val adItemView = View.inflate(AppGlobals.context, R.layout.aa, null)
        adItemView.measure(0, 0)
        mAdItemHeight = adItemView.measuredHeight

        val adBannerItemView = View.inflate(AppGlobals.context, R.layout.nq, null)
        adBannerItemView.measure(0, 0)
        mAdBannerItemHeight = adBannerItemView.measuredHeight

        val adBannerMiniItemView = View.inflate(AppGlobals.context, R.layout.nr, null)
        adBannerMiniItemView.measure(0, 0)
        mAdBannerMiniHeight = adBannerMiniItemView.measuredHeight
    }

    /**
     * True only when some audio is current and the cached playlist with the playing id holds it; a
     * missing playlist counts as an empty list.
     */
    suspend fun playingAudioExistInPlayingList(): Boolean {
        val playingListId = PlayingAudioStore.getPlayingAudioInfo().playlistId
        val playingMusicListInfo =
            UIAudioRepository.instance.findCachePlaylistById(playingListId).let {
                it?.playlist?.audioList
            } ?: emptyList()
        val playingAudioInfo = if (!CommonUtils.hasCurrentAudio()) {
            return false
        } else {
            playingMusicListInfo.find {
                CommonUtils.isSameAudioAsPlaying(it)
            }
        }
        if (playingAudioInfo != null) {
            return true
        }
        return false
    }

    /**
     * Runs on the main thread through a global coroutine, so mTotalHeight changes after this
     * returns, not during the call; the row count includes header and footer slots.
     */
    fun updateTotalHeight() {
        GlobalScope.launch(Dispatchers.Main) {
            val size = data.size
            mTotalHeight = measureHeightForIndex(size + headerLayoutCount + footerLayoutCount)
        }
    }

    companion object {

        /**
         * View type for ad rows; measureHeightForIndex and getItemIndexForScroll test for the same
         * value 1.
         */
        private const val TYPE_AD = 1
    }
}
