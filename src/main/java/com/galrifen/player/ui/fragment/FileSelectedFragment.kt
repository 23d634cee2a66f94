/*
 * Lets the user browse storage folders and pick either a folder or a single file, then reports the
 * choice over EventBus and leaves the screen. initView copies the arguments into the fragment and
 * StorageViewModel, binds the list to the view model's "dir_list_data", and requests the first
 * folder. Item taps, path-bar taps and back presses all call requestDir with the current scroll
 * position. View model events drive the scroll restore ("dir_scroll_histor"), the path bar
 * ("UPDATE_PATH") and the placeholder ("no_empty", "data_empty"). Every way out posts
 * "download_change_end", except that onDestroy posts it only when no choice was made and storage
 * access is missing.
 */
package com.galrifen.player.ui.fragment

import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.OrientationHelper
import androidx.recyclerview.widget.RecyclerView
import com.lib.mvvm.recyclerviewbinding.RecyclerViewBinder
import com.veltetor.videoplaymd.R
import com.galrifen.extfile.ExtFileHelper
import com.galrifen.pl.base.EventMessage
import com.galrifen.pl.base.utils.DrawableUtils
import com.galrifen.pl.base.utils.FileUtils
import com.galrifen.player.base.BaseVMFragment
import com.galrifen.player.bean.ui.UiFileItem
import com.galrifen.player.helper.DownloadPathHelper
import com.galrifen.player.ui.dialog.CommonDialog
import com.galrifen.player.ui.viewmodel.StorageViewModel
import com.galrifen.player.ui.widget.PlaceholderStateView
import com.galrifen.player.utils.EventTracker
import com.galrifen.skin.content.res.SkinResources
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import org.greenrobot.eventbus.EventBus

class FileSelectedFragment : BaseVMFragment<StorageViewModel>() {
    /**
     * Wraps the list in initView; StateCallback reads it and does nothing while it is still null.
     */
    @JvmField
    var stateLayoutContainer: PlaceholderStateView? = null

    /**
     * Both lateinit values are set by initExtra; reading them before initView runs throws
     * UninitializedPropertyAccessException.
     */
    lateinit var from: String
    lateinit var path: String

    // The views of layout el, looked up by id under the names the layout gives them.
    private val l4 get() = requireView().findViewById<ViewGroup>(R.id.l4)
    /**
     * Each getter calls requireView on every access, so these are only usable while the fragment
     * has a view.
     */
    private val f3 get() = requireView().findViewById<View>(R.id.f3)
    private val yw get() = requireView().findViewById<android.widget.ProgressBar>(R.id.yw)
    private val zu get() = requireView().findViewById<RecyclerView>(R.id.zu)
    private val xm get() = requireView().findViewById<com.galrifen.player.ui.views.PathView>(R.id.xm)
    private val ab9 get() = requireView().findViewById<TextView>(R.id.ab9)
    private val aau get() = requireView().findViewById<View>(R.id.aau)

    override fun getLayoutId(): Int
        = R.layout.el

    override val toolbarContainer: ViewGroup?
        get() = l4

    /**
     * The order matters: initExtra must run first because isSelectDir and path are read below, and
     * bindDirRecyclerView sets the LinearLayoutManager that the scroll-history handler casts to.
     */
    override fun initView(savedInstanceState: Bundle?) {
        //加载传递的参数
        initExtra()

        //底部按钮根据是否是文件夹显示隐藏
        f3.visibility =
            if (vm().isSelectDir) View.VISIBLE else View.GONE



        // The title and the visibility of the bottom button both depend on folder mode versus file
        // mode.
        toolBar.setTitle(if (vm().isSelectDir) resources.getString(R.string.x8) else resources.getString(
            R.string.px
        ))
        toolBar.setTitleGravity(Gravity.CENTER_VERTICAL or Gravity.START)

        //存储空间进度条
        yw.progressDrawable = DrawableUtils.createProgressDrawable(
            0x66ffffff,
            0,
            0,
            0,
            SkinResources.getColor(requireContext(), R.color.colorAccent),
            0
        )

        //状态页控制器初始化
        stateLayoutContainer = PlaceholderStateView(requireContext(), zu)
        stateLayoutContainer?.emptyIconRes = R.drawable.empty
        stateLayoutContainer?.showEmpty(false)

        //初始化构造数据
        vm().initStorageListData()

        //目录滑到上次位置
        vm().bindVmEventHandler(this, "dir_scroll_histor") { it: Any? ->
            val data = it as? IntArray ?: return@bindVmEventHandler
            // The payload has the shape produced by getRecyclerViewLastPosition: for example [12,
            // 40] puts adapter item 12 at 40px from the list top.
            if (data.size >= 2) {
                val layoutManager = zu.layoutManager as LinearLayoutManager
                layoutManager.scrollToPositionWithOffset(data[0], data[1])
            }
        }

        //绑定目录列表
        bindDirRecyclerView()

        //绑定视图
        bindViewEvent()

        //加载数据
        val selectDirF = File(this.path)
        // A missing start path opens only its direct parent; for example ".../Download/gone" opens
        // ".../Download".
        if (selectDirF.exists()) {
            vm().requestDir(this.path)
        } else {
            val parentPath = selectDirF.parent
            vm().requestDir(parentPath)
        }

        //初始化目录切换
        xm.initPathView(
            this,
            {
                // The first callback turns a path into the label shown in the path bar; the second
                // runs when a segment is tapped and opens that folder, passing the current scroll
                // position along.
                return@initPathView vm().getPathName(it)
            }, {
                stateLayoutContainer?.showEmpty(false)
                vm().requestDir(it.filePath, getRecyclerViewLastPosition())
            })
        vm().bindVmEventHandler(this, "UPDATE_PATH") { it: Any? ->
            val path = it as? String ?: return@bindVmEventHandler
            xm.updateCurPath(path)
        }
    }

    /**
     * When arguments exist, a missing or empty "path" falls back to the external storage root in
     * folder mode and to the download path in file mode. Without arguments, isSelectDir and the
     * filter lists keep whatever the view model already holds.
     */
    private fun initExtra() {
        if (arguments != null) {
            this.from = requireArguments().getString("from") ?: ""
            vm().isSelectDir = requireArguments().getBoolean("is_select_dir")

            vm().fileHeadSelectList =
                requireArguments().getStringArrayList("select_file_head") ?: emptyList()

            vm().suffixSelectList =
                requireArguments().getStringArrayList("select_file_suffix") ?: emptyList()

            // getString with a default returns "" when the key is absent, so a missing key and an
            // empty value take the same fallback.
            this.path = if (requireArguments().getString("path", "").isNotEmpty()) {
                requireArguments().getString("path") ?: ""
            } else {
                if (vm().isSelectDir) {
                    ExtFileHelper.externalStoragePath()
                } else {
                    DownloadPathHelper.getDownloadPath(requireContext())
                }
            }
        } else {
            this.from = ""
            this.path = DownloadPathHelper.getDownloadPath(requireContext())
        }
    }

    // 目录列表
    var isSelectFileToDestory: Boolean = false
    /**
     * Registers two layouts, each guarded by a filter on itemType: "al" for type 1 and "ag" for
     * type 0. The click handler chooses between file and folder by isDir instead. Binding to
     * "dir_list_data" lets list updates from the view model refresh the adapter.
     */
    private fun bindDirRecyclerView() {
        val builder = RecyclerViewBinder.Builder()
        builder.recyclerView = zu
        builder.register(
            R.layout.al,
            null,
            ItemBinder<UiFileItem>(0, this),
            ItemFilter.fileFilter
        )
        builder.register(
            R.layout.ag,
            null,
            ItemBinder<UiFileItem>(1, this),
            ItemFilter.dirFilter
        )
        builder.itemClickListener = object : RecyclerViewBinder.OnItemClickListener<Any> {
            override fun onItemClick(view: View?, item: Any, position: Int) {
                // 不同item类型区分
                val fileItem = item as UiFileItem
                if (fileItem.isDir) {
                    // 文件夹
                    stateLayoutContainer?.showEmpty(false)
                    vm().requestDir(fileItem.filePath, getRecyclerViewLastPosition())
                } else {
                    // 文件
                    confirmFile(fileItem.filePath)
                }
            }
        }
        builder.owner = this
        val binder = builder.build()
        vm().bind("dir_list_data", binder)
        zu.layoutManager = LinearLayoutManager(context)
    }

    /**
     * Returns [first completely visible adapter position, top pixel of the first child that lies
     * fully inside the padded area]. The first value is RecyclerView.NO_POSITION when no item is
     * fully visible, and the second stays 0 when no child qualifies.
     */
    fun getRecyclerViewLastPosition(): IntArray {
        val linearLayoutManager = zu.layoutManager as LinearLayoutManager

        val result = intArrayOf(linearLayoutManager.findFirstCompletelyVisibleItemPosition(), 0)

        val orientationHelper =
            OrientationHelper.createOrientationHelper(linearLayoutManager, RecyclerView.VERTICAL)

        val lastVisibleItem = zu.childCount
        val startAfterPadding = orientationHelper.startAfterPadding
        val endAfterPadding = orientationHelper.endAfterPadding



        // Set to -1 only when there are no children, and then the loop condition 0 != 0 ends the
        // loop at once; otherwise children are scanned from index 0 upward.
        val direction = if (lastVisibleItem > 0) 1 else -1
        var i = 0
        while (i != lastVisibleItem) {
            val childAt = zu.getChildAt(i)
            val childStart = orientationHelper.getDecoratedStart(childAt)
            val childEnd = orientationHelper.getDecoratedEnd(childAt)
            // Example with no padding and a 1000px list: a child spanning -30..90 overlaps but is
            // cut off, so it is skipped; the next one, spanning 90..210, is fully inside, so 90 is
            // stored.
            if (childStart < endAfterPadding && childEnd > startAfterPadding) {
                if (childStart >= startAfterPadding && childEnd <= endAfterPadding) {
                    result[1] = childStart
                    break
                }
            }
            i += direction
        }
        return result
    }

    /**
     * Hooks the placeholder events, fills the free-space bar for the storage that holds path, and
     * styles and wires the bottom confirm button.
     */
    private fun bindViewEvent() {
        //状态页
        vm().bindVmEventHandler(this, "no_empty", StateCallback(0, this))
        vm().bindVmEventHandler(this, "data_empty", StateCallback(1, this))

        //根据根目录显示空间
        for (storeItem in vm().storeList) {
            // Every store whose rootPath is a prefix of path writes the text and the bar, so if
            // several match, the last one wins. For example 12.5 free of 64 gives "12.50GB
            // FREE/64.00GB" and progress 19, because 19.53 is truncated.
            if (path.startsWith(storeItem.rootPath)) {
                ab9.text = String.format("%.2f", storeItem.curSizeGB) + "GB FREE/" + String.format(
                    "%.2f",
                    storeItem.maxSizeGB
                ) + "GB"

                val res = (storeItem.curSizeGB / storeItem.maxSizeGB * 100).toInt()
                // The animated setProgress(int, boolean) only exists from API 24, so older devices
                // set the value directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    yw.setProgress(res, true);
                } else {
                    yw.progress = res
                }
            }
        }

        val bgDrawable = GradientDrawable()
        bgDrawable.shape = GradientDrawable.RECTANGLE
        bgDrawable.setColor(SkinResources.getColor(context, R.color.colorPrimary))

        val dimen2 = resources.getDimensionPixelOffset(R.dimen.u2)
        // The corner radius is only applied when the dimension resolves to a non-zero pixel value.
        if (dimen2 != 0) {
            bgDrawable.cornerRadius = dimen2.toFloat()
        }

        aau.background = bgDrawable
        aau.setOnClickListener {
            // Folder mode asks for confirmation first: the right button runs confirmDir, and the
            // left button only logs state "0". File mode runs the same steps as confirmDir
            // directly, reporting the folder currently shown.
            if (vm().isSelectDir) {
                CommonDialog(requireActivity()).apply {
                    title = context.resources.getString(R.string.x_)
                    content = context.resources.getString(R.string.xa)
                    leftText = context.resources.getString(R.string.ej)
                    rightText = context.resources.getString(R.string.pr)

                    onRightClickListener = {
                        confirmDir()
                    }
                    onLeftClickListener = {
                        EventTracker.getInstance().logEventPairs("download_manager_action", "from", from, "act", "select_folder", "state", "0")
                    }
                }.let {
                    it.show()
                }
            } else {
                isSelectFileToDestory = true
                EventTracker.getInstance().logEventPairs("download_manager_action", "from", from, "act", "select_folder", "state",  "1")
                EventBus.getDefault().post(EventMessage("download_dir_selected", vm().curPath))
                navigateUp()
                EventBus.getDefault().post(EventMessage("download_change_end"))
            }
        }
    }

    /**
     * The flag is set before leaving so that onDestroy does not post a second
     * "download_change_end". The selection is posted before the end event, so listeners see the
     * chosen path first.
     */
    fun confirmDir(){
        isSelectFileToDestory = true
        EventTracker.getInstance().logEventPairs("download_manager_action", "from", from, "act", "select_folder", "state", "1")
        EventBus.getDefault().post(EventMessage("download_dir_selected", vm().curPath))
        navigateUp()
        EventBus.getDefault().post(EventMessage("download_change_end"))
    }

    /**
     * Like confirmDir, but it reports one file path under "download_file_selected" and logs no
     * tracking event.
     */
    fun confirmFile(filePath: String) {
        isSelectFileToDestory = true
        EventBus.getDefault().post(EventMessage("download_file_selected", filePath))
        navigateUp()
        EventBus.getDefault().post(EventMessage("download_change_end"))
    }

    /**
     * launchWhenResumed suspends until the fragment is RESUMED, so navigation started from a
     * dialog callback or a paused state waits. If the NavController has nothing to pop, the host
     * activity is finished instead.
     */
    fun navigateUp() {
        lifecycleScope.launchWhenResumed {
            val up = findNavController().navigateUp()
            if (!up) {
                activity?.finish()
            }
        }
    }

    /**
     * In file mode, parentPath[1] is treated as the folder above the current one, so back climbs
     * one level. At the root (size 1 or less) or in folder mode, back falls through to the default
     * handling.
     */
    override fun onBackPressed() {
        //选择文件且不在根目录时,返回上一层目录
        if (!vm().isSelectDir && vm().parentPath.size>1) {
            vm().requestDir((vm().parentPath[1] as UiFileItem).filePath, getRecyclerViewLastPosition())
        } else {
            super.onBackPressed()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Posts the end event only when leaving without a selection and without storage access.
        if (!ExtFileHelper.hasStorageAccess(requireContext()) && !isSelectFileToDestory) {
            EventBus.getDefault().post(EventMessage("download_change_end"))
        }
    }

    //***** TooBar *****//
    override fun onTitleLeftIconClick() {
        // Leaves without posting any selection.
        navigateUp()
    }

    override fun onTitleRightViewClick(v: View, id: Int) {

    }

    // *****内部类 *****

    private fun <T> ItemBinder(index: Int, f: FileSelectedFragment): RecyclerViewBinder.ItemDataBinder<T> {
        // Index 0 serves the file layout and shows the size and the modified time; index 1 serves
        // the folder layout and shows the child count. Both format the modified time in
        // milliseconds as year/month/day hour:minute and hide the "sa" divider on the row whose
        // position equals dirList.size - 1.
        return object : RecyclerViewBinder.ItemDataBinder<T> {

            override fun bind(
                recyclerView: RecyclerView,
                viewHolder: RecyclerViewBinder.ItemHolder,
                data: T,
                pos: Int
            ) {

                val displayItem = data as UiFileItem
                val holder = viewHolder as RecyclerViewBinder.BinderViewHolder
                if (index == 0) {
                    holder.getView<TextView>(R.id.a99).text = displayItem.name // 名字
                    holder.getView<TextView>(R.id.a95).text = FileUtils.formatSize(displayItem.fileSize)  + "｜" + SimpleDateFormat("yyyy/MM/dd HH:mm").format(Date(displayItem.modifiedTime)) // 修改时间
                    holder.getView<View>(R.id.sa).visibility =
                        if (pos == f.vm().dirList.size - 1) View.GONE else View.VISIBLE
                } else {
                    holder.getView<TextView>(R.id.a99).text = displayItem.name
                    holder.getView<TextView>(R.id.a95).text = displayItem.childItemCount.toString() + " items" + "｜" + SimpleDateFormat("yyyy/MM/dd HH:mm").format(Date(displayItem.modifiedTime)) // 修改时间

                    holder.getView<View>(R.id.sa).visibility =
                        if (pos == f.vm().dirList.size - 1) View.GONE else View.VISIBLE
                }
            }
        }
    }

    /**
     * Has a private constructor, so only the two shared instances exist: index 0 matches itemType
     * 1 and feeds the "al" layout, and index 1 matches itemType 0 and feeds "ag".
     */
    private class ItemFilter private constructor(private val index: Int) :
        RecyclerViewBinder.ItemDataTypeTeller<Any> {
        override fun matches(data: Any): Boolean {
            return if (index == 0) {
                (data as UiFileItem).itemType == 1
            } else {
                (data as UiFileItem).itemType == 0
            }
        }

        companion object {

            @JvmStatic
            val fileFilter = ItemFilter(0)

            @JvmStatic
            val dirFilter = ItemFilter(1)
        }
    }

    /**
     * The event payload is ignored: index 0 ("no_empty") shows the list content, and index 1
     * ("data_empty") calls showError on the placeholder.
     */
    private class StateCallback(private val index: Int, private val f: FileSelectedFragment) : Function1<Any?, Unit> {
        override fun invoke(p1: Any?) {
            val container = f.stateLayoutContainer ?: return
            if (index == 0) {
                container.showContent()
            } else {
                container.showError()
            }
        }
    }

    companion object
}
