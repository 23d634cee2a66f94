/*
 * Binds UIFolder items as either a plain row (type 1) or a card with up to four video cells (type
 * 2). Cell height is computed once from the screen width, split across four columns. A card whose
 * folder is marked or already holds four videos fills its cells at once. Otherwise the cells stay
 * hidden, the first cell is tagged with a fresh UUID, and FolderDetailInfoCoroutine runs on the IO
 * dispatcher with the same fill action. initVideoInfoListView fills each cell through
 * setVideoInfo, or through setVideoMore for an overflow count, and the asynchronous detail lookup
 * chooses between setVideoInfoDetail and setVideoInfoSimple.
 */
package com.galrifen.player.ui.adapter

import android.annotation.SuppressLint
import android.content.res.Resources
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.didiglobal.booster.instrument.c
import com.veltetor.videoplaymd.R
import com.galrifen.base.utils.CommonUtils
import com.galrifen.md.database.entity.video.VideoInfo
import com.galrifen.pl.ui.utils.isCollection
import com.galrifen.player.bean.ui.UIFolder
import com.galrifen.player.common.QuantumApplication
import com.galrifen.player.helper.UiVideoHelper
import com.galrifen.player.repository.FolderDetailInfoCoroutine
import com.galrifen.player.utils.VideoThumbnailLoader
import java.util.UUID
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

import kotlinx.coroutines.launch
@SuppressLint("SetTextI18n")
open class FolderGridAdapter(data: List<UIFolder>) : BaseMultiItemQuickAdapter<UIFolder, BaseViewHolder>(data) {

    /**
     * Number of cells per card, and also the video count at which a card is filled without the
     * background load.
     */
    private val spanCount: Int = 4

    /**
     * For example, a 1080 px wide screen with the dimension at 40 px gives (1080 - 40) / 4 = 260
     * px per cell.
     */
    var coverHeight: Int = 0

    init {
        addItemType(1, R.layout.am)
        addItemType(2, R.layout.aq)
        // Needs QuantumApplication.instance to be set before the adapter is built; otherwise !!
        // throws.
        QuantumApplication.instance!!.resources.let {
           coverHeight =  (it.displayMetrics.widthPixels - it.getDimensionPixelOffset(R.dimen.wg)) / spanCount
        }
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    private fun setTextDrawablesRight(item: UIFolder, textView: TextView) {
        // A pen drive wins over the external-SD flag when both are present.
        if (item.isExternalSD || item.penDrive != null) {
            val drawable: Drawable?

            val mResource: Resources = QuantumApplication.instance!!.resources
            drawable = if (item.penDrive != null) {
                mResource.getDrawable(R.drawable.qc)
            } else {
                mResource.getDrawable(R.drawable.lu)
            }

                /// 这一步必须要做,否则不会显示.
            drawable!!.setBounds(
                0,
                0,
                mResource.getDimensionPixelOffset(R.dimen.dj),
                mResource.getDimensionPixelOffset(R.dimen.dj)
            )
            textView.setCompoundDrawables(null, null, drawable, null)
        } else {
            // Cleared explicitly so a recycled TextView does not keep the icon from its previous
            // folder.
            textView.setCompoundDrawables(null, null, null, null)
        }
    }

    private fun setVideoInfo(container: ViewGroup, videoInfo: VideoInfo) {
        c.logInfo(
            "FolderGridAdapter",
            "setVideoInfo ${videoInfo.path} container visible:${container.visibility == View.VISIBLE}"
        )
        VideoThumbnailLoader.loadVideoThumbnail(
            videoInfo,
            container.findViewById(R.id.p5)
        )
        // The callback decides between the duration-showing layout and the plain one once the
        // detail lookup reports back.
        UiVideoHelper.loadVideoDetailAsync(videoInfo, container) { isDetail ->
            if (isDetail) {
                setVideoInfoDetail(container, videoInfo)
            } else {
                setVideoInfoSimple(container, videoInfo)
            }
        }
    }

    private fun setVideoMore(container: ViewGroup, videoInfo: VideoInfo, extra: Int) {
        VideoThumbnailLoader.loadVideoThumbnail(
            videoInfo,
            container.findViewById(R.id.p5)
        )
        // Shows the number of videos beyond the ones displayed, e.g. "+3".
        container.findViewById<TextView>(R.id.a8r).text = "+${extra}"
    }

    override fun convert(helper: BaseViewHolder, item: UIFolder) {
        val itemViewType = item.itemType
        if (itemViewType == 1) {
            // Names longer than 8 characters are cut to their first 8 plus "...", so a
            // 13-character name shows as 8 characters and an ellipsis. Shorter names pass
            // unchanged, and a null name stays null.
            val building =
                if (item.name != null && item.name!!.length > 8) item.name!!.substring(
                    0,
                    8
                ) + "..." else item.name
            helper.setText(R.id.a_t, building)
            val count = item.count.toString() + " " + QuantumApplication.instance!!.getString(R.string.a4w)
            helper.setText(R.id.abz, count)

            val iconId = item.icon
            // The m5 drawable counts as no icon in list rows, so the icon view is hidden for it.
            val newIcon = if (iconId != R.drawable.m5) iconId else 0
            if (newIcon != 0) {
                helper.setImageResource(R.id.ivIcon, if (iconId != R.drawable.m5) iconId else 0)
                helper.setVisible(R.id.ivIcon, true)
            } else {
                helper.setVisible(R.id.ivIcon, false)
            }

            // Pen-drive folders hide the video count in both layouts.
            if (item.penDrive != null) {
                helper.setVisible(R.id.abz, false)
            } else {
                helper.setVisible(R.id.abz, true)
            }
            setTextDrawablesRight(item, helper.getView(R.id.a_t))
        } else if (itemViewType == 2) {
            //添加点击事件监听
            helper.addOnClickListener(R.id.folderItem1)
            helper.addOnClickListener(R.id.folderItem2)
            helper.addOnClickListener(R.id.folderItem3)

            helper.addOnLongClickListener(R.id.folderItem1)
            helper.addOnLongClickListener(R.id.folderItem2)
            helper.addOnLongClickListener(R.id.folderItem3)
            // The fourth cell gets only a click here; initVideoInfoListView adds its long click
            // only when the folder has exactly four videos.
            helper.addOnClickListener(R.id.folderItem4)

            helper.setText(R.id.tvFolderName, item.name)
            setTextDrawablesRight(item, helper.getView(R.id.tvFolderName))
            val count = item.count.toString() + " " + QuantumApplication.instance!!.getString(R.string.a4w)
            helper.setText(R.id.abz, count)
            val kmTxt = helper.getView<View>(R.id.km)
            val shape = kmTxt.background as GradientDrawable

            // A null colour falls back to the fixed ARGB string; Color.parseColor throws on a
            // malformed string.
            shape.setColor(Color.parseColor(item.colour ?: "#8051DB94"))

            // All four cells get the same computed height.
            var folderItem = helper.getView<View>(R.id.folderItem1)
            folderItem.layoutParams.height = coverHeight
            folderItem = helper.getView<View>(R.id.folderItem2)
            folderItem.layoutParams.height = coverHeight
            folderItem = helper.getView<View>(R.id.folderItem3)
            folderItem.layoutParams.height = coverHeight
            folderItem = helper.getView<View>(R.id.folderItem4)
            folderItem.layoutParams.height = coverHeight

            // Pen-drive cards show no previews at all: the cells are GONE and the icon is fixed to
            // m5.
            if (item.penDrive != null) {
                helper.setVisible(R.id.abz, false)
                helper.setImageResource(R.id.ivIcon, R.drawable.m5)
                helper.getView<View>(R.id.folderItem1).visibility = View.GONE
                helper.getView<View>(R.id.folderItem2).visibility = View.GONE
                helper.getView<View>(R.id.folderItem3).visibility = View.GONE
                helper.getView<View>(R.id.folderItem4).visibility = View.GONE
            } else {
                val iconId = item.icon
                helper.setImageResource(R.id.ivIcon, iconId)
                helper.setVisible(R.id.abz, true)
                // INVISIBLE keeps the grid's space while hiding content left over from a previous
                // binding until the cells are filled.
                helper.getView<View>(R.id.folderItem1).visibility = View.INVISIBLE
                helper.getView<View>(R.id.folderItem2).visibility = View.INVISIBLE
                helper.getView<View>(R.id.folderItem3).visibility = View.INVISIBLE
                helper.getView<View>(R.id.folderItem4).visibility = View.INVISIBLE
                val maskView = helper.getView<View>(R.id.folderItem1)
                val updateAction = {
                    initVideoInfoListView(helper, item, helper)
                }
                // Both paths end in updateAction; only the slower one goes through the background
                // load.
                if (item.isMarked
                    || item.videos.size >= spanCount
                ) {
                    updateAction.invoke()
                } else {
                    // the tag lets the loader check the view was not rebound in the meantime
                    val folderId = Ref.ObjectRef<String>()
                    folderId.element = UUID.randomUUID().toString()
                    maskView.tag = folderId.element
                    // When folderInfos is null nothing is launched and the cells stay invisible.
                    item.folderInfos?.let {
                        val info: suspend CoroutineScope.() -> Unit = { FolderDetailInfoCoroutine(
                            item,
                            it,
                            maskView,
                            folderId,
                            updateAction
                        ) }
                        GlobalScope.launch(Dispatchers.IO, block = info)
                    }
                }
            }

        }
    }

    /**
     * At the call site both holder and helper are the same view holder.
     */
    fun initVideoInfoListView(
        holder: BaseViewHolder,
        item: UIFolder,
        helper: BaseViewHolder
    ) {
        c.logInfo("FolderGridAdapter", "initVideoInfoListView ${item.name}")
        var rootId = 0
        // Only as many cells as there are videos are made visible, up to four: 2 videos fill cells
        // 1 and 2, and 9 videos fill all four.
        for (i in 0 until (item.videos.size.coerceAtMost(spanCount))) {
            // Resolves the ids folderItem1 to folderItem4 by name at run time, so those names must
            // exist in the resources.
            rootId = mContext.resources.getIdentifier(
                "folderItem${(i + 1)}",
                "id",
                mContext.packageName
            )
            val root = helper.getView<ViewGroup>(rootId)
            root.visibility = View.VISIBLE
            val it = item.videos[i]
            // The first three cells show their video directly, and the last cell has its content
            // rebuilt.
            if (i < spanCount - 1) {
                setVideoInfo(root, it)
            } else {
                // Clears the previously inflated child so repeated binds do not stack layouts
                // inside the cell.
                root.removeAllViews()
                //＋1图标
                if (item.videos.size == spanCount) {
                    LayoutInflater.from(root.context)
                        .inflate(R.layout.gs, root, true)
                    setVideoInfo(root, it)
                    holder.addOnLongClickListener(R.id.folderItem4)
                } else {
                    LayoutInflater.from(root.context)
                        .inflate(R.layout.gt, root, true)
                    setVideoMore(root, it, item.videos.size - spanCount)
                    holder.addOnClickListener(R.id.folderItem4)
                    root.setOnLongClickListener(null)
                    root.isLongClickable = false
                }
            }
        }
    }

    /**
     * The lookups use safe calls because a cell's layout may lack the collection icon or the
     * duration view.
     */
    fun setVideoInfoDetail(parent: ViewGroup, videoInfo: VideoInfo) {
        val isCollect = parent.findViewById<ImageView>(R.id.p2)
        val durationTime = parent.findViewById<TextView>(R.id.abj)
        durationTime?.visibility = View.VISIBLE
        isCollect?.visibility = if (videoInfo.isCollection()) {
            View.VISIBLE
        } else {
            View.GONE
        }
        val duration = CommonUtils.formatDuration(videoInfo.durationTime)
        // A null or empty formatted duration is shown as "00:00".
        durationTime?.text = if (TextUtils.isEmpty(duration)) "00:00" else duration ?: "00:00"
    }

    fun setVideoInfoSimple(parent: ViewGroup, videoInfo: VideoInfo) {
        val isCollect = parent.findViewById<ImageView>(R.id.p2)
        val durationTime2 = parent.findViewById<TextView>(R.id.abj)
        isCollect?.visibility = if (videoInfo.isCollection()) {
            View.VISIBLE
        } else {
            View.GONE
        }
        // The plain layout hides the duration but still reflects the collection state.
        durationTime2?.visibility = View.GONE
    }
}
