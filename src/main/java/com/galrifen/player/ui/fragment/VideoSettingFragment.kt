/*
 * Shows a settings screen for video scanning, with two switches that drive VideoSettingVM flags
 * and a list of VideoFolderInfo rows whose display state can be toggled. initView seeds the
 * switches from VideoDataManager and chooses which folder-access row is visible, initEvent wires
 * the listeners, and bindItem renders each folder row through RecyclerViewBinder. Row taps append
 * folder names to displayPath or notDisplayPath. onDestroyView reports both lists through
 * PublishHostLocator and then clears them, so each report covers the taps made while that view
 * existed.
 */
package com.galrifen.player.ui.fragment

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.appcompat.widget.SwitchCompat
import androidx.documentfile.provider.DocumentFile
import com.didiglobal.booster.instrument.c
import com.didiglobal.booster.instrument.sharedpreferences.io.setOnSafeClickListener
import com.lib.mvvm.recyclerviewbinding.RecyclerViewBinder
import com.veltetor.videoplaymd.R
import com.galrifen.base.utils.isDocumentUri
import com.galrifen.base.utils.needsAllFilesAccess
import com.galrifen.base.utils.stringToDocumentFile
import com.galrifen.feature.base.publish.PublishHostLocator
import com.galrifen.feature.xscoped.fas.FileCompatAPI
import com.galrifen.md.database.entity.video.VideoFolderInfo
import com.galrifen.md.datamanager.impl.VideoDataManager
import com.galrifen.player.base.vm.list.BaseTitleVMListFragment
import com.galrifen.player.ui.viewmodel.VideoSettingVM
import com.galrifen.player.utils.EventTracker
import com.galrifen.skin.content.res.SkinResources

class VideoSettingFragment : BaseTitleVMListFragment<VideoSettingVM, VideoFolderInfo>() {

    companion object {
        /**
         * Writes pageFrom under the same "page_from" key that initView reads back.
         */
        fun createArguments(pageFrom: String): Bundle {
            return Bundle().apply {
                putString("page_from", pageFrom)
            }
        }
    }

    /**
     * Collects a folder name on each tap that switches a hidden folder back to displayed. Repeated
     * taps append again, so a name can appear more than once.
     */
    val displayPath = mutableListOf<String>()
    /**
     * Collects a folder name on each tap that hides a displayed folder. It is reported and then
     * emptied in onDestroyView.
     */
    val notDisplayPath = mutableListOf<String>()
    var pageFrom = ""

    override fun getContentLayoutId(): Int = R.layout.ne

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        // If the argument is missing, pageFrom keeps its current value, which starts as "".
        pageFrom = arguments?.getString("page_from") ?: pageFrom
        toolBar.setTitle(getString(R.string.a9h))
        toolBar.setTitleGravity(Gravity.CENTER)

        requireView().findViewById<SwitchCompat>(R.id.a4y).apply {
            // The switch shows the inverse of the stored flag. The listener in initEvent inverts
            // again before writing, so the two stay consistent.
            isChecked = VideoDataManager.isVideoShowHidden().not()
        }

        requireView().findViewById<SwitchCompat>(R.id.a4l).apply {
            isChecked = VideoDataManager.isVideoGrouped().not()
        }

        val layout = requireView().findViewById<LinearLayout>(R.id.amc)
        val roundCorner = requireContext().resources.getDimensionPixelOffset(R.dimen.x3)
        val strokeColor = SkinResources.getColor(requireContext(), R.color.colorPrimary)
        val strokeWidth = requireContext().resources.getDimensionPixelOffset(R.dimen.l2)
        // Transparent rectangle, optionally rounded and outlined
        val shape = GradientDrawable()
        shape.shape = GradientDrawable.RECTANGLE
        shape.setColor(Color.TRANSPARENT)
        // getDimensionPixelOffset truncates to whole pixels, so a dimension below one pixel gives
        // 0 and the corner radius is skipped. The stroke check works the same way.
        if (roundCorner != 0) {
            shape.cornerRadius = roundCorner.toFloat()
        }
        if (strokeWidth != 0) {
            shape.setStroke(strokeWidth, strokeColor)
        }
        layout.background = shape

        // Exactly one of the two rows is visible. amc is the same layout that was just given the
        // outlined background.
        if (needsAllFilesAccess()) {
            requireView().findViewById<LinearLayout>(R.id.amc).visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.alx).visibility = View.GONE
        } else {
            requireView().findViewById<LinearLayout>(R.id.amc).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.alx).visibility = View.VISIBLE
        }
    }

    override fun initEvent() {
        super.initEvent()
        requireView().findViewById<SwitchCompat>(R.id.a4y).apply {
            setOnCheckedChangeListener { _, isChecked ->
                EventTracker.getInstance().logEventPairs("setting_action", "object", "show_hidden_videos", "old", getButtonState(!isChecked),"new",getButtonState(isChecked))
                (vm() as VideoSettingVM).setIgnoreHideFile(!isChecked)
            }
        }

        requireView().findViewById<SwitchCompat>(R.id.a4l).apply {
            setOnCheckedChangeListener { _, isChecked ->
                EventTracker.getInstance().logEventPairs("setting_action", "object", "video_no_media", "old", getButtonState(!isChecked),"new",getButtonState(isChecked))
                (vm() as VideoSettingVM).isIgnoreNoMedia(!isChecked)
            }
        }

        requireView().findViewById<LinearLayout>(R.id.amc).setOnClickListener {
            // Builds a "video_display_status" entry with act "authorize_folder" before asking the
            // view model to request permission.
            PublishHostLocator.getHostBuilder("video_display_status").put("act", "authorize_folder").build()
            (vm() as VideoSettingVM).permission(requireActivity())
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        (vm() as VideoSettingVM).startObserveNotDisplay(this)
        PublishHostLocator.getHostBuilder("video_scan_list").put("act", "imp").build()
    }

    fun getButtonState(state: Boolean) : String
    {
        // Maps a switch state to the "on"/"off" strings used in the tracking events.
        return if (state) "on" else "off"
    }

    override fun bindItem(builder: RecyclerViewBinder.Builder) {
        // These child views are dimmed together when a folder is not displayed.
        val childIds = intArrayOf(R.id.p5, R.id.a_t, R.id.a_y, R.id.aa6, R.id.ak1, R.id.ak9)
        builder.register<VideoFolderInfo>(
            R.layout.np,null,
            { recyclerView, holder, data, pos ->
                data as VideoFolderInfo
                val path: String? = data.path
                // A DocumentFile is resolved only for document URIs. Plain file paths skip this
                // and keep realDocument null.
                val realDocument: DocumentFile? =
                    if (path != null && path.isDocumentUri()) {
                        data.path?.stringToDocumentFile()
                    } else {
                        null
                    }
                var realPath: String? = null
                if (realDocument != null) {
                    c.logDebug("x_scoped", "XScopedStorageManager fileApi")
                    // Falls back to the raw stored path when the URI cannot be converted to a file
                    // path.
                    realPath = FileCompatAPI.uriToPath(realDocument.uri) ?: data.path
                } else {
                    realPath = data.path
                }
                // For a plain path the name is the text after the last "/", so
                // "/storage/Movies/Trips" gives "Trips". An unresolvable document URI gives "". A
                // null path gives a null name.
                val name = realDocument?.name ?: data.path?.let { dataPath ->
                    if (dataPath.isDocumentUri()) {
                        dataPath.stringToDocumentFile()?.name ?: ""
                    } else if (dataPath.isNullOrEmpty().not() && dataPath.contains("/")) {
                        dataPath.substring(dataPath.lastIndexOf("/") + 1)
                    } else {
                        dataPath
                    }
                }
                val dataBinder = holder as RecyclerViewBinder.BinderViewHolder

                dataBinder.setValue(R.id.a_t, name)
                dataBinder.setValue(R.id.aa6, realPath)

                dataBinder.setValue(R.id.a_y, data.videoCount.toString())
                val tvFavour = dataBinder.getView<ImageView>(R.id.ak1)
                val tvHide = dataBinder.getView<ImageView>(R.id.ak9)
                tvFavour.visibility = View.GONE
                tvHide.visibility = View.GONE
                // The two icons are independent, so a row can show both, one or neither.
                if (data.isHidden) {
                    tvFavour.visibility = View.VISIBLE
                }
                if (data.isNoMedia) {
                    tvHide.visibility = View.VISIBLE
                }
                // notDisplay is captured at bind time, and the click handler below uses this
                // captured value rather than re-querying the view model.
                val notDisplay = (vm() as VideoSettingVM).isNotDisplay(data)
                if (notDisplay) {
                    dataBinder.setValue(R.id.ak_, R.drawable.a3a)
                    childIds.forEach {
                        dataBinder.getView<View>(it).alpha = 0.6f
                    }
                } else {
                    dataBinder.setValue(R.id.ak_, R.drawable.a3_)
                    childIds.forEach {
                        dataBinder.getView<View>(it).alpha = 1f
                    }
                }
                dataBinder.getView<View>(R.id.ak_).setOnSafeClickListener {
                    if (notDisplay) {
                        // A null name is recorded as "". The name goes into the list for the state
                        // the folder is moving to: a hidden folder goes to displayPath.
                        displayPath.add(name.orEmpty())
                    } else {
                        notDisplayPath.add(name.orEmpty())
                    }
                    (vm() as VideoSettingVM).changeDisplay(data)
                }
            },
            null
        )
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Counts the folders the view model currently reports as not displayed. The same number is
        // sent with both events.
        val totalVideoScan = (vm() as VideoSettingVM).videoFolderList.filter {
            (vm() as VideoSettingVM).isNotDisplay(it)
        }.size
        if (displayPath.size > 0) {
            // Puts a comma after every name but the last, so ["A", "B", "C"] becomes "A,B,C".
            val displayVideoFolder = displayPath.withIndex().joinToString("") { (index, path) ->
                if (index == displayPath.size - 1) path else "$path,"
            }
            PublishHostLocator.getHostBuilder("video_display_status").put("page_from", "inside").put("act", "display")
                .put("item_name", displayVideoFolder).put("count", displayPath.size.toString())
                .put("videocount", totalVideoScan.toString()).build()
        }

        if (notDisplayPath.size > 0) {
            val displayVideoFolder = notDisplayPath.withIndex().joinToString("") { (index, path) ->
                if (index == notDisplayPath.size - 1) path else "$path,"
            }
            // Mirrors the display report, using act "not_display" and the notDisplayPath names.
            PublishHostLocator.getHostBuilder("video_display_status").put("page_from", "inside").put("act", "not_display")
                .put("item_name", displayVideoFolder).put("count", notDisplayPath.size.toString())
                .put("videocount", totalVideoScan.toString()).build()
        }
        // The lists belong to the fragment instance and would otherwise survive into a recreated
        // view. Clearing them prevents the same taps from being reported twice.
        displayPath.clear()
        notDisplayPath.clear()

        PublishHostLocator.getHostBuilder("show_hidden_vid")
            .put("c1", if (VideoDataManager.isVideoShowHidden()) "0" else "1").build()

        PublishHostLocator.getHostBuilder("show_nomedia_vid")
            .put("c1", if (VideoDataManager.isVideoGrouped()) "0" else "1").build()
    }

    override fun onItemClick(view: View?, data: VideoFolderInfo?, position: Int) {
        // Both arguments are forced non-null, so a null view or null data throws here before the
        // overload is reached.
        onItemClick(view!!, data as VideoFolderInfo, position)
    }

    /**
     * On the JVM this overload and the nullable override erase to the same signature. The JvmName
     * gives it a distinct method name so both can exist.
     */
    @JvmName("onFolderClick")
    fun onItemClick(view: View, data: VideoFolderInfo, position: Int) {
    }

    override fun onTitleRightViewClick(v: View, id: Int) {
    }
}
