/*
 * Binds VideoListItem rows showing a folder badge or YouTube marker, duration, title, a resolution
 * and size line, watch progress and a thumbnail, plus a selection checkbox backed by the view
 * model. The row is bound only when the item's video is non-null. On display, the paths of the
 * checked videos are passed to IgnorePathRegistry.videoFileConfig.deleteIgnorePaths before the
 * base display step runs.
 */
package com.galrifen.player.ui.fragment

import android.text.TextUtils
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.lib.mvvm.recyclerviewbinding.RecyclerViewBinder
import com.veltetor.videoplaymd.R
import com.galrifen.base.utils.CommonUtils
import com.galrifen.md.config.IgnorePathRegistry
import com.galrifen.pl.base.utils.FileUtils
import com.galrifen.pl.ui.utils.isCollection
import com.galrifen.pl.ui.utils.isNativeVideo
import com.galrifen.pl.ui.utils.isYouTube
import com.galrifen.player.bean.ui.VideoListItem
import com.galrifen.player.repository.VirtualFolderRepository
import com.galrifen.player.ui.viewmodel.NotDisplayedVideoViewModel
import com.galrifen.player.utils.VideoThumbnailLoader
import java.io.File
import kotlin.math.max
import kotlin.math.min

/***
 * 视频展示页面
 */
class NotDisplayedVideoFragment : NotDisplayListFragment<NotDisplayedVideoViewModel, VideoListItem>() {
    override fun bindItem(builder: RecyclerViewBinder.Builder) {
        builder.register(R.layout.`as`, null, object : RecyclerViewBinder.ItemDataBinder<VideoListItem> {
            override fun bind(
                parent: RecyclerView,
                itemHolder: RecyclerViewBinder.ItemHolder,
                item: VideoListItem,
                position: Int
            ) {
                // When video is null the whole body is skipped, so no view in the row is updated
                // for that item.
                item.video?.let {
                    val holder = itemHolder as RecyclerViewBinder.BinderViewHolder
                    val groupFolder = holder.getView<View>(R.id.lv)
                    val llInfo = holder.getView(R.id.ff) as ConstraintLayout
                    val ivIcon = holder.getView(R.id.ivIcon) as ImageView
                    val ivCollect = holder.getView(R.id.p2) as ImageView
                    val progressBar = holder.getView(R.id.yw) as ProgressBar?
                    val clProgress = holder.getView(R.id.kw) as View
                    val binView = holder.getView(R.id.qm) as CheckBox
                    val resPreview = holder.getView(R.id.p5) as ImageView
                    val ivYouTube = holder.getView(R.id.r9) as ImageView
                    // The folder found by parentFolder supplies both the name label and the icon;
                    // a null result hides the icon and, for non-YouTube items, the folder group.
                    val folderInfo = VirtualFolderRepository.findFolderByPath(it.parentFolder)
                    llInfo.setPadding(
                        requireContext().resources.getDimensionPixelOffset(R.dimen.l3),
                        requireContext().resources.getDimensionPixelOffset(R.dimen.a3x),
                        requireContext().resources.getDimensionPixelOffset(R.dimen.mv),
                        requireContext().resources.getDimensionPixelOffset(R.dimen.a3x)
                    )
                    if (it.isYouTube()) {
                        groupFolder.visibility = View.GONE
                        ivYouTube.visibility = View.VISIBLE
                    } else {
                        ivYouTube.visibility = View.GONE
                        // The group is shown only when the folder exists and has a non-empty name.
                        groupFolder.visibility = if (folderInfo?.name.isNullOrEmpty()) View.GONE else View.VISIBLE
                        holder.setValue(R.id.tvFolderName, folderInfo?.name)
                    }
                    // The icon is set independently of the YouTube branch, so a YouTube item can
                    // still show a folder icon.
                    if (folderInfo?.iconRes == null) {
                        ivIcon.visibility = View.GONE
                    } else {
                        ivIcon.visibility = View.VISIBLE
                        ivIcon.setImageResource(folderInfo.iconRes!!)
                    }
                    ivCollect.visibility = if (it.isCollection()) View.VISIBLE else View.GONE
                    var duration = CommonUtils.formatDuration(it.durationTime)
                    // An empty formatted duration falls back to the text 00:00.
                    if (TextUtils.isEmpty(duration)) {
                        duration = "00:00"
                    }
                    holder.setValue(R.id.abj, duration)
                    holder.setValue(R.id.ac0, it.title)
                    var size = it.size
                    // A size of zero or less is read from the file on disk and written back to the
                    // item, so later binds reuse it; the path must be non-null here or the !!
                    // throws. If the file is missing, the size stays as it was.
                    if (it.size <= 0) {
                        val path = it.path!!
                        val file = File(path)
                        if (file.exists() && file.exists()) {
                            it.size = file.length()
                            size = it.size
                        }
                    }
                    val formatSize = FileUtils.formatSize(size)

                    // Videos that are not native show a placeholder; native ones show a resolution
                    // label followed by " | size" when the formatted size is non-empty.
                    val infoText = when {
                        !it.isNativeVideo() -> "--- | ---"
                        else -> {
                            var sizeText = ""
                            if (!TextUtils.isEmpty(formatSize)) {
                                sizeText = " | $formatSize"
                            }
                            // With 1920x1080 the shorter side is 1080, giving 1080p. With
                            // 2560x1440 the shorter side of 1440 is above 1080, so the longer side
                            // of 2560, which is at most 3000, gives 2k. With 3840x2160 the longer
                            // side is 3840, giving 4k. A width or height of zero or less falls
                            // into the first range and gives 144p.
                            sizeText = with(StringBuilder()) {
                                // 按短边换算分辨率标签
                                append(
                                    when (min(it.width, it.height)) {
                                        in Int.MIN_VALUE..144 -> "144p"
                                        in 145..240 -> "240p"
                                        in 241..270 -> "270p"
                                        in 271..360 -> "360p"
                                        in 361..480 -> "480p"
                                        in 481..540 -> "540p"
                                        in 541..720 -> "720p"
                                        in 721..1080 -> "1080p"
                                        else -> when (max(it.width, it.height)) {
                                            in Int.MIN_VALUE..3000 -> "2k"
                                            else -> "4k"
                                        }
                                    }
                                )
                                append(sizeText)
                                toString()
                            }
                            sizeText
                        }
                    }
                    holder.setValue(R.id.a_k, infoText)
                    val histInfo = it.historyInfo
                    // Percent is currentPos divided by durationTime converted to Int, times 100,
                    // then truncated; for example, 30000 of 120000 gives 25. With a duration of 0
                    // the float division gives Infinity, which becomes Int.MAX_VALUE, or NaN,
                    // which becomes 0; both hide the bar.
                    val pDur = if (histInfo != null) {
                        ((histInfo.currentPos.toFloat() / it.durationTime.toInt()) * 100).toInt()
                    } else {
                        0
                    }
                    when {
                        // The bar shows only for values from 1 to 100; no history, zero progress
                        // or values above 100 hide it.
                        histInfo != null && pDur > 0 && pDur <= 100 -> {
                            clProgress.visibility = View.VISIBLE
                            progressBar?.progress = pDur
                        }

                        else -> {
                            clProgress.visibility = View.GONE
                        }
                    }
                    VideoThumbnailLoader.loadThumbnail(it, resPreview)
                    // The listener is detached before the checked state is restored, so rebinding
                    // a recycled row does not report a change for the previous item.
                    binView.setOnCheckedChangeListener(null)
                    binView.isChecked = vm().isSelect(item)
                    binView.setOnCheckedChangeListener(NotDisplayedVideoCheckListener(this@NotDisplayedVideoFragment, item))
                }
            }
        }, null)
    }

    override fun onTitleRightViewClick(v: View, key: Int) {

    }

    override fun display() {
        val deletes = arrayListOf<String>()
        vm().selectObjList.forEach {
            // Checked items whose video or path is null are skipped.
            it.video?.path?.let { path -> deletes.add(path) }
        }
        IgnorePathRegistry.videoFileConfig.deleteIgnorePaths(deletes)
        super.display()
    }
}
