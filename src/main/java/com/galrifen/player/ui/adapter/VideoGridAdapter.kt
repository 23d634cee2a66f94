/*
 * Binds a RecyclerView of videos mixed with group title rows and feed ad rows, laid out as a
 * two-column grid or a one-column list, and gives a fast-scroll bar its labels, pixel depths and
 * offset-to-position lookup. convert binds each row by item type. Video rows get basic text
 * through updateItem, then the full detail line through updateItemDetail once UiVideoHelper
 * reports that details are loaded. Scroll geometry comes from arithmetic, not from views:
 * measureItem inflates and measures one view of each row layout on a background coroutine and
 * stores the results in shared companion fields. measureHeightForIndex and itemIndexForScrollY
 * then sum those heights over the data, and updateCountHeight stores the grand total in
 * countHeight; a data observer reruns it after data changes. Until measuring finishes, countHeight
 * stays 0; the geometry methods return 0 while no RecyclerView is attached and cast its layout
 * manager to GridLayoutManager.
 */
package com.galrifen.player.ui.adapter

import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.didiglobal.booster.instrument.sharedpreferences.io.b
import com.veltetor.videoplaymd.R
import com.galrifen.ad.mediator.publish.NativeAdView
import com.galrifen.ad.mediator.publish.adobject.BannerAdObject
import com.galrifen.bs.AppGlobals
import com.galrifen.base.utils.TimeUtils
import com.galrifen.md.database.entity.video.VideoInfo
import com.galrifen.pl.base.utils.AudioPreferences
import com.galrifen.pl.base.utils.DrawableUtils
import com.galrifen.pl.base.utils.FileUtils
import com.galrifen.pl.ui.utils.getYouTubeId
import com.galrifen.pl.ui.utils.isCollection
import com.galrifen.pl.ui.utils.isNativeVideo
import com.galrifen.pl.ui.utils.isNetworkVideo
import com.galrifen.pl.ui.utils.isYouTube
import com.galrifen.player.ad.AdManager
import com.galrifen.player.bean.ui.VideoListItem
import com.galrifen.player.common.QuantumApplication
import com.galrifen.player.common.init.CommonUtils
import com.galrifen.player.helper.UiVideoHelper
import com.galrifen.player.repository.VirtualFolderRepository
import com.galrifen.player.ui.widget.SkinBannerAdView
import com.galrifen.player.ui.widget.SkinNativeAdView
import com.galrifen.player.ui.widget.scrollbar.ScrollDepthProvider
import com.galrifen.player.ui.widget.scrollbar.ScrollIndexProvider
import com.galrifen.player.utils.VideoThumbnailLoader
import com.galrifen.skin.content.res.SkinResources
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.math.max
import kotlin.math.min
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.Dispatchers

/**
 * 视频列表适配器，支持网格与列表布局
 */
open class VideoGridAdapter(
    data: List<VideoListItem>, gridLayout: Int = R.layout.ao, listLayout: Int = R.layout.ar
) : BaseMultiItemQuickAdapter<VideoListItem, BaseViewHolder>(data), ScrollIndexProvider,
    ScrollDepthProvider {
    /**
     * Video id whose list row (type 1) gets a background tinted with the primary text color at 10%
     * alpha; grid cells do not read it.
     */
    var highLightVideoId: String? = null
    /**
     * When 2, fast-scroll labels show the group date even if the stored sort type is not 0.
     */
    var videoDataSource: Int? = null
    var curSortType: Int? = null
    /**
     * A non-empty value turns on title highlighting through CommonUtils.highlightKeyword; matching
     * is a case-insensitive substring test using the default locale.
     */
    var searchKey: String? = null
    var pauseShowAd: Boolean = false
        set(value) {}

    /**
     * When false, setFolder hides the folder icon and, in list rows, the folder name and the lv
     * view.
     */
    var isShowIcon: Boolean = true
    /**
     * Invoked after an ad row is removed because its banner was closed or its native view reported
     * an action that was not a click.
     */
    var adCloseCallback: (() -> Unit)? = null

    /**
     * Grid cover size, computed once in init; list rows reuse it in updateItemDetail, and
     * measureItem sizes its measuring views with it.
     */
    var coverWidth = 0
    var coverHeight = 0

    /**
     * Read when an ad row binds and passed as the from value of both the native and the banner ad
     * view.
     */
    var currentListType: (() -> String)? = null

    init {
        // Sets the highlight color that CommonUtils applies to search matches, taken from the
        // skin's primary color.
        CommonUtils.setHighlightColor(SkinResources.getColor(AppGlobals.context, R.color.colorPrimary))
        // -2 is a group title row, -1 an ad row, 0 a grid video cell and 1 a list video row; every
        // type switch in this adapter uses these values.
        addItemType(-2, R.layout.b3)
        addItemType(-1, R.layout.aa)
        addItemType(0, gridLayout)
        addItemType(1, listLayout)
        val resources = QuantumApplication.instance!!.resources
        val displayMetrics = resources.displayMetrics
        // 以屏幕短边计算两列封面尺寸，宽高比 158:90
        val screenWidth = min(displayMetrics.widthPixels, displayMetrics.heightPixels)
        // Example: a short side of 1080 px and a v_ dimension of 48 px give width (1080 - 48) / 2
        // = 516 and height 516 * 90 / 158 = 293.9, truncated to 293.
        coverWidth = (screenWidth - resources.getDimensionPixelOffset(R.dimen.v_)) / 2
        coverHeight = (coverWidth * 90.0f / 158.0f).toInt()
        // Starts background measuring and registers the observer that keeps countHeight current.
        initMeasure()
    }

    /**
     * Label for the fast-scroll bubble at a data index: the group date when the stored sort type
     * is 0 or videoDataSource is 2, the first title character when the sort type is 1, and an
     * empty string otherwise.
     */
    override fun getCustomStringForElement(position: Int): String {
        val sortType = AudioPreferences.getInt2("video_sort_type", 0)
        if (sortType == 0 || videoDataSource == 2) {
            // 向前查找最近的分组标题
            var datePosition = position
            // Walks back from position to the nearest type -2 row; indexes past the end are
            // skipped, and running below 0 leaves -1 for no title. Example: titles at 0 and 4 and
            // position 6 give 4.
            while (true) {
                if (datePosition < 0) {
                    datePosition = -1
                    break
                }
                if (datePosition >= data.size || data[datePosition].itemType != -2) {
                    datePosition--
                } else {
                    break
                }
            }
            if (datePosition in 0..data.size) {
                // The title row's duration field is read as a millisecond timestamp. With no title
                // above, the method falls through to the check below, which returns an empty
                // string unless the sort type is 1.
                return SimpleDateFormat("yyy.MM.dd", Locale.getDefault())
                    .format(Date(data[datePosition].duration))
            }
        }
        if (sortType != 1 || position < 0 || position >= data.size) {
            return ""
        }
        val videoListItem = data[position]
        val length = videoListItem.video?.title?.length ?: 0
        if (length <= 0) {
            return ""
        }
        val title = videoListItem.video!!.title!!
        // Only the first UTF-16 char of the title is used; null or empty titles give an empty
        // string.
        return title.substring(0, 1)
    }

    /**
     * Total pixel height recomputed asynchronously by updateCountHeight; it stays 0 until
     * measurement has finished.
     */
    override fun getTotalDepth(): Int = countHeight

    override fun getDepthForItem(position: Int): Int = measureHeightForIndex(position)

    /**
     * Converts a scroll-bar fraction into an adapter position. Example: countHeight 10000 and
     * offset 0.25 look up the row covering y = 2500. When lastVisibleItem is true no lookup
     * happens: -1 is returned, which becomes 0 when a header view exists.
     */
    override fun getItemIndexForScroll(offset: Float, lastVisibleItem: Boolean): Int {
        val index = if (lastVisibleItem) -1 else itemIndexForScrollY((countHeight * offset).toInt())
        return if (lastVisibleItem && headerLayoutCount > 0) {
            index + 1
        } else index
    }

    /**
     * Repeats the height sums of measureHeightForIndex and stops at the first data item whose
     * bottom edge passes scrollY, returning its adapter position with the header count added. A
     * scrollY inside the header gives 0, and one past every item gives data.size.
     */
    private fun itemIndexForScrollY(scrollY: Int): Int {
        val layoutManager = recyclerView?.layoutManager ?: return 0
        val count = data.size
        // Only a span count of 2 is treated as grid; any other span count is summed as one row per
        // item. The layout manager must be a GridLayoutManager for this cast.
        val grid = (layoutManager as GridLayoutManager).spanCount == 2
        val headerHeight = if (headerLayoutCount > 0) headHeight else 0
        if (headerHeight > scrollY) {
            return 0
        }
        var deltaY = headerHeight
        var rowCount = 0
        if (grid) {
            for (i in 0 until count) {
                when (data[i].itemType) {
                    -2 -> {
                        // A title closes the current row, so the next video starts a new row.
                        deltaY += titleHeight
                        rowCount = 0
                    }

                    -1 -> {
                        // Ad height depends on the ad kind: banners whose placementId contains
                        // "_100" use the mini banner height, other banners the full banner height,
                        // non-banner ads headHeight; a row with no ad adds 0, matching the
                        // collapsed view that convert gives it.
                        deltaY += data[i].ad?.let {
                            if (it.adObject is BannerAdObject) {
                                if (it.placementId?.contains("_100") == true) headBannerMiniHeight
                                else headBannerHeight
                            } else headHeight
                        } ?: 0
                    }

                    else -> {
                        // Two grid videos share one row, so only the first video of each pair adds
                        // gridHeight. Example: after a title, with gridHeight 200, videos 1 to 3
                        // add 200, 0 and 200.
                        rowCount++
                        deltaY += if (rowCount % 2 == 0) 0 else gridHeight
                    }
                }
                // Example: no header, titleHeight 40, gridHeight 200, items [title, video, video,
                // video] and scrollY 250 give running totals 40, 240, 240 and 440, so index 3 is
                // returned.
                if (deltaY > scrollY) {
                    return headerLayoutCount + i
                }
            }
        } else {
            for (i in 0 until count) {
                deltaY += when (data[i].itemType) {
                    -2 -> titleHeight
                    -1 -> data[i].ad?.let {
                        if (it.adObject is BannerAdObject) {
                            if (it.placementId?.contains("_100") == true) headBannerMiniHeight
                            else headBannerHeight
                        } else headHeight
                    } ?: 0
                    else -> listHeight
                }
                if (deltaY > scrollY) {
                    return headerLayoutCount + i
                }
            }
        }
        return data.size
    }

    /**
     * For video rows, text is bound in two passes: the item is bound by updateItem or by
     * updateItemDetail, chosen from the loader's result.
     */
    public override fun convert(helper: BaseViewHolder, item: VideoListItem) {
        when (item.itemType) {
            -2 -> {
                helper.setText(R.id.abn, item.title)
                val pRight =
                    if (helper.adapterPosition == 0) R.dimen.a02 else R.dimen.a3x
                helper.getView<TextView>(R.id.abn)?.let {
                    it.setPadding(
                        0,
                        it.resources.getDimensionPixelSize(pRight),
                        0,
                        it.resources.getDimensionPixelSize(R.dimen.a3x)
                    )
                }
            }
            -1 -> {
                //没有广告或需要更换时重新获取广告
                if (item.ad == null || item.isExpanded) {
                    // isExpanded marks an ad for replacement and isHeader marks a closed ad;
                    // taking a new ad clears both and starts a height recount, since the row now
                    // has a nonzero height. If takeAdIfIdle returns null, the row keeps its old ad
                    // state.
                    AdManager.takeAdIfIdle("feed_native_banner")
                        ?.apply { updateCountHeight() }?.also {
                            item.ad = it
                            item.isExpanded = false
                            item.isHeader = false
                        }
                }
                val mz_iv_choices = helper.getView<View>(R.id.aer)
                // Rows with no ad, or with a closed ad, fall to the else branch and are collapsed
                // to height 0 and GONE, so they keep their list index but take no space.
                if (item.ad != null && item.isHeader.not()) {
                    helper.itemView.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
                    helper.itemView.visibility = View.VISIBLE
                    helper.getView<SkinNativeAdView>(R.id.wp).also { ad ->
                        val adContainer1 =
                            (ad.parent as ViewGroup).findViewById<ViewGroup>(R.id.af8)
                        val adContainer2 =
                            (ad.parent as ViewGroup).findViewById<ViewGroup>(R.id.af9)
                        val type = currentListType?.invoke()
                        ad.from = type
                        // Banner ads hide the native view and the aer view and use one of two
                        // containers: af8 for placements containing "_100", otherwise af9, each
                        // holding a SkinBannerAdView af7.
                        if (item.ad?.adObject is BannerAdObject) {
                            if (mz_iv_choices != null) {
                                b.gone(mz_iv_choices)
                            }
                            b.gone(ad)
                            if (item.ad?.placementId?.contains("_100") == true) {
                                b.show(adContainer1)
                                b.gone(adContainer2)
                                adContainer1.findViewById<SkinBannerAdView>(R.id.af7)
                            } else {
                                b.gone(adContainer1)
                                b.show(adContainer2)
                                adContainer2.findViewById<SkinBannerAdView>(R.id.af7)
                            }.also {
                                b.show(it)
                                it.isClickable = true
                                it.from = type
                                // Closing the banner marks the item closed, removes it from the
                                // data, recomputes countHeight and then calls adCloseCallback.
                                it.bindAd(item.ad) {
                                    item.isHeader = true
                                    remove(mData.indexOf(item))
                                    updateCountHeight()
                                    adCloseCallback?.invoke()
                                }
                            }
                        } else {
                            if (mz_iv_choices != null) {
                                b.show(mz_iv_choices)
                            }
                            // Native ads show the wp view, hide both banner containers and make
                            // the ad view itself non-clickable before setupAd.
                            b.show(ad)
                            b.gone(adContainer1)
                            b.gone(adContainer2)
                            ad.setOnClickListener(null)
                            ad.isClickable = false
                            ad.setupAd(item.ad)
                        }
                        // Registered for both ad kinds: any action removes the ad row and
                        // recomputes heights, but adCloseCallback fires only when the action was
                        // not a click.
                        ad.setOnAdActionListener(object : NativeAdView.NativeAdActionListener {
                            override fun onAction(isClick: Boolean) {
                                item.isHeader = true
                                remove(mData.indexOf(item))
                                updateCountHeight()
                                if (!isClick) {
                                    adCloseCallback?.invoke()
                                }
                            }
                        })
                    }
                } else {
                    helper.itemView.layoutParams.height = 0
                    helper.itemView.visibility = View.GONE
                }
            }
            else -> {
                // Video rows without a VideoInfo are not bound at all.
                if (item.video == null) {
                    return
                }
                helper.getView<ProgressBar>(R.id.yw)?.apply {
                    // The progress drawable is rebuilt on every bind from the skin's accent color.
                    val drawable = DrawableUtils.createProgressDrawable(0, 0, 0, 0, SkinResources
                        .getColor(mContext, R.color.colorAccent), 0)
                    progressDrawable = drawable
                }
                setCover(helper, item)

                // Grid cells only fix the cover height here; list rows get their cover size in
                // updateItemDetail and the highlight tint below.
                if (item.itemType == 0) {
                    helper.getView<View>(R.id.p5)?.layoutParams?.apply {
                        height = coverHeight
                    }
                } else {
                    helper.getView<ViewGroup>(R.id.fs)?.apply {
                        if (item.video?.id == highLightVideoId) {
                            setBackgroundColor(
                                getColorWithAlpha(
                                    0.1f, SkinResources
                                        .getColor(mContext, R.color.textColorPrimary)
                                )
                            )
                        } else {
                            setBackgroundColor(0)
                        }
                    }
                }

                // The callback gets true when details are loaded, which selects updateItemDetail;
                // false selects updateItem.
                UiVideoHelper.loadVideoDetailAsync(
                    item.video!!,
                    helper.getView<View>(R.id.ac0)
                ) {
                    if (helper.itemView == null)
                        return@loadVideoDetailAsync
                    if (it) updateItemDetail(helper, item) else updateItem(helper, item)
                }

                // Clicks on the pp view go to the adapter's child click listener, not to the row
                // click.
                helper.addOnClickListener(R.id.pp)
            }
        }
    }

    /**
     * YouTube videos load their thumbnail by YouTube id and show badge r9 with drawable q7;
     * network videos show r9 with drawable xt; other videos hide r9 and load their thumbnail from
     * the VideoInfo.
     */
    private fun setCover(helper: BaseViewHolder?, item: VideoListItem?) {
        if (item?.video?.isYouTube() == true) {
            val imageView = helper?.getView<ImageView>(R.id.p5)
            VideoThumbnailLoader.loadYoutubeThumbnail(item.video?.getYouTubeId(), imageView)
            helper?.setGone(R.id.r9, true)
            helper?.setImageResource(R.id.r9, R.drawable.q7)
            return
        }
        val imageView = helper?.getView<ImageView>(R.id.p5)
        if (item?.video?.isNetworkVideo() == true) {
            helper?.setGone(R.id.r9, true)
            helper?.setImageResource(R.id.r9, R.drawable.xt)
        } else {
            helper?.setGone(R.id.r9, false)
        }
        VideoThumbnailLoader.loadThumbnail(item?.video, imageView)
    }

    /**
     * Replaces the alpha byte of baseColor. Example: alpha 0.1 gives 25 (0x19), so 0xFF112233
     * becomes 0x19112233; alpha is clamped to 0..255, and adding works because the alpha bits and
     * the masked RGB bits never overlap.
     */
    private fun getColorWithAlpha(alpha: Float, baseColor: Int): Int {
        val a: Int = min(255, max(0, (alpha * 255f).toInt())).shl(24)
        val rgb: Int = 0x00ffffff and baseColor
        return a + rgb
    }

    /**
     * Sets the folder icon and, for list rows, the folder name, using the folder that
     * VirtualFolderRepository finds for the video's parentFolder.
     */
    private fun setFolder(helper: BaseViewHolder?, item: VideoListItem) {
        if (isShowIcon) {
            helper?.setVisible(R.id.ivIcon, true)
        } else {
            if (item.itemType == 1) {
                helper?.setVisible(R.id.tvFolderName, false)
                helper?.setVisible(R.id.lv, false)
            }
            helper?.setVisible(R.id.ivIcon, false)
            return
        }
        val folder = VirtualFolderRepository.findFolderByPath(item.video?.parentFolder)
        val iconRes = when (item.itemType) {
            0 -> {
                // Grid cells get no icon when the folder's icon is m5 or no folder is found.
                if (!isShowIcon) {
                    0
                } else if (folder?.iconRes == R.drawable.m5) 0 else (folder?.iconRes ?: 0)
            }
            1 -> {
                // List rows of YouTube videos hide lv; other list rows show it only when the
                // folder has a non-empty name.
                if (item.video?.isYouTube() == true)
                    helper?.setVisible(R.id.lv, false)
                else {
                    helper?.setVisible(R.id.lv, !folder?.name.isNullOrEmpty())
                    helper?.setText(R.id.tvFolderName, folder?.name)
                }
                if (!isShowIcon) {
                    0
                } else {
                    folder?.iconRes ?: 0
                }
            }
            else -> {
                0
            }
        }
        // An iconRes of 0 means no icon, so ivIcon is hidden.
        if (iconRes != 0) {
            helper?.setImageResource(R.id.ivIcon, iconRes)
            helper?.setVisible(R.id.ivIcon, true)
        } else {
            helper?.setVisible(R.id.ivIcon, false)
        }
    }

    /**
     * Start padding mv and end padding a02; rightPadding swaps the two, so the two grid columns
     * get mirrored gutters that follow layout direction.
     */
    private fun leftPadding(helper: ViewGroup) {
        val pRight = helper.resources.getDimensionPixelSize(R.dimen.mv)
        val pLeft = helper.resources.getDimensionPixelSize(R.dimen.a02)
        helper.setPaddingRelative(pRight, helper.paddingTop, pLeft, helper.paddingBottom)
    }

    private fun rightPadding(helper: ViewGroup) {
        val pRight = helper.resources.getDimensionPixelSize(R.dimen.a02)
        val pLeft = helper.resources.getDimensionPixelSize(R.dimen.mv)
        helper.setPaddingRelative(pRight, helper.paddingTop, pLeft, helper.paddingBottom)
    }

    /**
     * First-pass binding before details load: title with optional highlight, folder, a "00:00"
     * duration placeholder, progress hidden and the collection marker. A non-null video and title
     * are required whenever searchKey is non-empty.
     */
    fun updateItem(helper: BaseViewHolder?, item: VideoListItem) {
        var highLight = false
        if (!TextUtils.isEmpty(searchKey) && item.video!!.title!!.lowercase(Locale.getDefault())
                .contains(searchKey!!.lowercase(Locale.getDefault()))
        ) {
            highLight = true
            helper?.setText(R.id.ac0, CommonUtils.highlightKeyword(item.video!!.title, searchKey))
        }
        if (!highLight) {
            helper?.setText(R.id.ac0, item.video!!.title)
        }
        setFolder(helper, item)
        helper?.setVisible(R.id.abj, true)
        helper?.setText(R.id.abj, "00:00")
        helper?.setVisible(R.id.kw, false)
        helper?.setVisible(R.id.p2, item.video?.isCollection() ?: false)

        when (item.itemType) {
            0 -> {
                val view = helper?.itemView
                if (view != null) {
                    // An even item.position gets leftPadding, an odd one rightPadding.
                    val isLeftPadding = item.position % 2 == 0
                    if (isLeftPadding) {
                        leftPadding(view as ViewGroup)
                    } else {
                        rightPadding(view as ViewGroup)
                    }
                }
                helper?.getView<View>(R.id.ac0)?.visibility =
                    if (AudioPreferences.getBoolean2("sw_show_video_name", true)
                    ) View.VISIBLE else View.GONE
            }
            1 -> {
                // List rows hide the a_k info line until details are known.
                helper?.setVisible(R.id.a_k, false)
            }
            else -> {

            }
        }
    }

    /**
     * Second-pass binding after details load: real duration and progress for both types, plus for
     * list rows the resolution and size line, the cover size and the lv rule.
     */
    fun updateItemDetail(helper: BaseViewHolder?, item: VideoListItem) {
        helper?.setVisible(R.id.abj, true)
        helper?.setVisible(R.id.kw, true)
        when (item.itemType) {
            1 -> {
                item.video?.also {
                    helper?.setVisible(R.id.a_k, true)
                    setFolder(helper, item)
                    helper?.setVisible(R.id.p2, it.isCollection())
                    val duration = TimeUtils.formatDuration(it.durationTime)
                    // An empty formatted duration falls back to "00:00".
                    helper?.setText(R.id.abj, if (TextUtils.isEmpty(duration)) "00:00" else duration)

                    //搜索结果高亮显示
                    var highLight = false
                    if (!TextUtils.isEmpty(searchKey) && item.video!!.title!!.lowercase(
                            Locale.getDefault()
                        ).contains(searchKey!!.lowercase(Locale.getDefault()))
                    ) {
                        highLight = true
                        helper?.setText(
                            R.id.ac0,
                            CommonUtils.highlightKeyword(item.video!!.title, searchKey)
                        )
                    }
                    if (!highLight) {
                        helper?.setText(R.id.ac0, it.title)
                    }

                    var size = item.video?.size
                    // A null or non-positive size is read from the file at path and written back
                    // into the VideoInfo, so later binds reuse it.
                    if ((item.video?.size ?: 0L) <= 0L) {
                        val f = File(item.video?.path)
                        if (f.exists() && f.exists()) {
                            item.video?.size = f.length()
                            size = item.video?.size
                        }
                    }
                    val sizeString = FileUtils.formatSize(size ?: 0L)
                    // Videos that are not native show "--- | ---" instead of resolution and size.
                    if (!it.isNativeVideo()) {
                        helper?.setText(R.id.a_k, "--- | ---")
                    } else {
                        val suffixStr = if (!sizeString.isNullOrEmpty()) " | $sizeString" else ""
                        val rawVideoDefinition = helper?.let { _ ->
                            val width = it.width
                            val height = it.height
                            // Resolution is labelled from the shorter side: 1920x1080 gives 1080,
                            // "1080p"; 2560x1440 passes 1080 and its longer side 2560 is at most
                            // 3000, "2k"; 3840x2160 gives "4k". A non-empty formatted size is
                            // appended after " | ".
                            val page = min(width, height)
                            if (page <= 144) "144p"
                            else if (page <= 240) "240p"
                            else if (page <= 270) "270p"
                            else if (page <= 360) "360p"
                            else if (page <= 480) "480p"
                            else if (page <= 540) "540p"
                            else if (page <= 720) "720p"
                            else if (page <= 1080) "1080p"
                            else if (max(width, height) <= 3000) "2k"
                            else "4k"
                        }
                        helper?.setText(
                            R.id.a_k,
                            "${rawVideoDefinition}$suffixStr"
                        )
                    }
                    updateProgress(it, helper)
                }
                // List covers take the same size as a grid cover.
                helper?.getView<View>(R.id.p5)?.layoutParams?.apply {
                    height = coverHeight
                }
                helper?.getView<View>(R.id.p5)?.layoutParams?.apply {
                    width = coverWidth
                }

                // lv shows only when the video has a parent folder and isShowIcon is true,
                // replacing what setFolder set.
                if (TextUtils.isEmpty(item.video?.parentFolder)) {
                    helper?.setVisible(R.id.lv, false)
                } else {
                    helper?.setVisible(R.id.lv, isShowIcon)
                }
            }
            0 -> {
                item.video?.also {
                    setFolder(helper, item)
                    // The title follows the sw_show_video_name preference, which defaults to
                    // shown.
                    helper?.setGone(R.id.ac0, AudioPreferences.getBoolean2("sw_show_video_name", true))
                    val duration = TimeUtils.formatDuration(it.durationTime)
                    helper?.setText(
                        R.id.abj,
                        if (TextUtils.isEmpty(duration)) "00:00" else duration
                    )

                    //搜索结果高亮显示
                    var highLight = false
                    if (!TextUtils.isEmpty(searchKey) && item.video!!.title!!.lowercase(
                            Locale.getDefault()
                        ).contains(searchKey!!.lowercase(Locale.getDefault()))
                    ) {
                        highLight = true
                        helper?.setText(
                            R.id.ac0,
                            CommonUtils.highlightKeyword(item.video!!.title, searchKey)
                        )
                    }
                    if (!highLight) {
                        helper?.setText(R.id.ac0, it.title)
                    }

                    val view = helper?.itemView
                    if (view != null) {
                        val isLeftPadding = item.position % 2 == 0
                        if (isLeftPadding) {
                            leftPadding(view as ViewGroup)
                        } else {
                            rightPadding(view as ViewGroup)
                        }
                    }
                    helper?.setVisible(R.id.p2, it.isCollection())
                    updateProgress(it, helper)
                }
            }

            else -> {}
        }
    }

    /**
     * Percent watched is currentPos / durationTime * 100, truncated. Example: 30000 of 120000
     * gives 25. Values outside 1..100 hide kw, including 0%, positions past the end and a zero
     * duration, where float division gives Infinity or NaN and toInt turns them into Int.MAX_VALUE
     * or 0.
     */
    private fun updateProgress(it: VideoInfo, helper: BaseViewHolder?) {
        val history = it.historyInfo
        if (history != null) {
            helper?.setVisible(R.id.kw, true)
            val pb = helper?.getView<ProgressBar>(R.id.yw)

            val progress = (history.currentPos.toFloat() / it.durationTime.toInt() * 100).toInt()
            if (progress in 1..100) {
                pb?.progress = progress
            } else {
                helper?.setVisible(R.id.kw, false)
            }
        } else {
            helper?.setVisible(R.id.kw, false)
        }
    }

    /**
     * After starting the first measuring pass, each adapter data event schedules
     * updateCountHeight. Events that arrive while an earlier job is still running are dropped, and
     * a null job, returned while heights are unmeasured, lets the next event try again.
     */
    private fun initMeasure() {
        measureItem()
        registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            private var job: Job? = null
            private fun runUpdateMeasureData() {
                if (job == null || job?.isCompleted == true) {
                    job = updateCountHeight()
                }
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
     * Measures one view of each row layout off the main thread so that scroll depth can be
     * computed without binding rows. Results go into the companion fields shared by all instances,
     * so once the five base heights are non-zero later calls return at once.
     */
    private fun measureItem() {
//        添加item viedoholder之前先测量固定高度的item
        GlobalScope.launch(Dispatchers.Default) {
            if (titleHeight != 0 && listHeight != 0 && gridHeight != 0 && footerHeight != 0 && headHeight != 0) {
                return@launch
            }
            var titleView: View? = null
            var listView: View? = null
            var gridView: View? = null
            var footerView: View? = null
            var headerView: View? = null
            var headerViewBanner: View? = null
            var headerViewBannerMini: View? = null
            // Any inflation error leaves the heights at 0, so updateCountHeight keeps returning
            // null and countHeight stays 0.
            try {
                val context = AppGlobals.context
                titleView = View.inflate(context, R.layout.b3, null)
                listView = View.inflate(context, R.layout.ar, null)
                gridView = View.inflate(context, R.layout.ao, null)
                footerView = View.inflate(context, R.layout.at, null)
                headerView = View.inflate(context, R.layout.aa, null)
                headerViewBanner = View.inflate(context, R.layout.nq, null)
                headerViewBannerMini = View.inflate(context, R.layout.nr, null)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            if (titleView == null || listView == null || gridView == null ||
                footerView == null || headerView == null ||
                headerViewBanner == null || headerViewBannerMini == null
            ) {
                return@launch
            }

            // Cover sizes and the grid title visibility are applied before measuring so that
            // measured heights match bound rows.
            listView.findViewById<View>(R.id.p5)?.layoutParams?.apply {
                height = coverHeight
            }
            gridView.findViewById<View>(R.id.p5)?.apply {
                layoutParams?.apply {
                    height = coverHeight
                }
                layoutParams?.apply {
                    width = coverWidth
                }
            }

            gridView.findViewById<View>(R.id.ac0).also {
                it.visibility =
                    if (AudioPreferences.getBoolean2("sw_show_video_name", true)
                    ) View.VISIBLE
                    else View.GONE
            }


            // Under UNSPECIFIED the size is no limit; (1 shl 30) - 1 is the largest value the
            // 30-bit size field of a MeasureSpec holds.
            val measureSpec = View.MeasureSpec.makeMeasureSpec(
                (1 shl 30) - 1, View.MeasureSpec.UNSPECIFIED
            )
            titleView.measure(measureSpec, measureSpec)
            listView.measure(measureSpec, measureSpec)
            gridView.measure(measureSpec, measureSpec)
            footerView.measure(measureSpec, measureSpec)
            headerView.measure(measureSpec, measureSpec)
            headerViewBanner.measure(measureSpec, measureSpec)
            headerViewBannerMini.measure(measureSpec, measureSpec)
            titleHeight = titleView.measuredHeight
            listHeight = listView.measuredHeight
            gridHeight = gridView.measuredHeight
            footerHeight = footerView.measuredHeight
            headHeight = headerView.measuredHeight
            headBannerHeight = headerViewBanner.measuredHeight
            headBannerMiniHeight = headerViewBannerMini.measuredHeight
            // Heights now exist, so the total is computed right away.
            updateCountHeight()
        }
    }

    /**
     * Total pixel height of header, data rows and footer, written from an IO coroutine by
     * updateCountHeight.
     */
    var countHeight = 0

    /**
     * Pixel y of the top of an adapter position, summed from measured heights of every earlier
     * item with the same rules as itemIndexForScrollY; 0 while no RecyclerView is attached.
     * Example: a header with headHeight 150, grid mode, data [title, video, video, video] and
     * position 4 give index 3 and 150 + 40 + 200 + 0 = 390.
     */
    fun measureHeightForIndex(position: Int): Int {
        val layoutManager = recyclerView?.layoutManager ?: return 0
        val dataList = mutableListOf<VideoListItem?>()
        // Iterates a copy of the data list, since updateCountHeight calls this from a background
        // dispatcher.
        dataList.addAll(data)
        var index = position - headerLayoutCount
        // Positions in the footer are clamped so that all data items are summed.
        if (index > dataList.size) {
            index = dataList.size
        }
        // The header's height counts only for positions after the header.
        var heightCount = if (headerLayoutCount < 1 || position < headerLayoutCount) 0 else headHeight

        if (index >= 0) {
            val grid = (layoutManager as GridLayoutManager).spanCount == 2
            if (grid) {
                var count = 0
                for (i in 0 until index) {
                    val videoListItem = dataList[i] ?: continue
                    when (videoListItem.itemType) {
                        -2 -> {
                            heightCount += titleHeight
                            count = 0
                        }
                        -1 -> {
                            heightCount += videoListItem.ad?.let {
                                if (it.adObject is BannerAdObject) {
                                    if (it.placementId?.contains("_100") == true) headBannerMiniHeight
                                    else headBannerHeight
                                } else headHeight
                            } ?: 0
                        }
                        else -> {
                            count += 1
                            heightCount += if (count % 2 == 0) 0 else gridHeight
                        }
                    }
                }
            } else {
                for (i in 0 until index) {
                    val videoListItem = dataList[i] ?: continue
                    heightCount += when (videoListItem.itemType) {
                        -2 -> titleHeight
                        -1 -> videoListItem.ad?.let {
                            if (it.adObject is BannerAdObject) {
                                if (it.placementId?.contains("_100") == true) headBannerMiniHeight
                                else headBannerHeight
                            } else headHeight
                        } ?: 0
                        else -> listHeight
                    }
                }
            }
        }
        // Positions beyond the data size add footerHeight; this is how the total from
        // updateCountHeight includes the footer.
        return if (position > dataList.size) {
            heightCount + footerHeight
        } else {
            heightCount
        }
    }

    /**
     * Returns null without launching anything while any of the five base heights is 0; otherwise
     * launches an IO job that stores the total height in countHeight and returns that job, so the
     * observer can tell whether a recount is still running.
     */
    fun updateCountHeight(): Job? {
        if (titleHeight == 0 || listHeight == 0 || gridHeight == 0 || footerHeight == 0 || headHeight == 0) {
            return null
        }
        return GlobalScope.launch(Dispatchers.IO) {
            val dataCount = data.size + headerLayoutCount + footerLayoutCount
            countHeight = measureHeightForIndex(dataCount)
        }
    }

    /**
     * Row heights measured by measureItem and shared by every adapter instance; gridHeight
     * reflects the cover size of the instance that measured first.
     */
    companion object {
        @JvmField
        var titleHeight = 0
        @JvmField
        var listHeight = 0
        @JvmField
        var gridHeight = 0
        @JvmField
        var footerHeight = 0
        @JvmField
        var headHeight = 0
        @JvmField
        var headBannerHeight = 0
        @JvmField
        var headBannerMiniHeight = 0
    }
}
