/*
 * Shows a modal folder browser over external storage and lets the user pick one file whose path
 * ends with one of the given suffixes. Picking a file passes it to the select callback and closes
 * the dialog. initView works out the primary storage root and any secondary volume roots, then
 * updateAdapterData lists a folder on the IO dispatcher through readFileList and addFile; these
 * refill the shared adapter data and notify the adapter. Opening a folder saves the scroll anchor
 * in scrollMap under curPath, and floderUp restores it on the way back. From any storage root,
 * floderUp shows a synthetic "/Home" list of the roots.
 */
package com.galrifen.pl.ui.ui.dialog

import android.content.Context
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.OrientationHelper
import androidx.recyclerview.widget.RecyclerView

import com.didiglobal.booster.instrument.c
import com.veltetor.videoplaymd.R
import com.galrifen.feature.base.publish.PublishHostLocator
import com.galrifen.feature.skin.ext.widget.SkinColorPrimaryImageView
import com.galrifen.pl.base.dialog.BaseDialog
import com.galrifen.pl.base.utils.ToastUtils
import com.galrifen.pl.ui.model.FileInfo
import com.galrifen.pl.ui.ui.adapter.FileSelectorAdapter
import com.galrifen.skin.content.res.SkinResources

import java.io.File
import java.io.IOException

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The init block copies the constructor values into mutable fields so the setters below can
 * replace them later. An empty startFilePath makes initView fall back to the primary storage root.
 */
class FileSelectorDialog(
    context: Context,
    startFilePath: String,
    curSelectFile: String?,
    filterList: Array<String>,
    onSelectFileListener: (File) -> Unit
) : BaseDialog(context), View.OnClickListener {

    val TAG = "FileSelectorDialog"
    private val storageName = "storage"
    private val sdCardName = "sdcard"
    /**
     * Only a label, never a real directory: floderUp compares curPath against it to stop climbing,
     * and sets it when showing the list of roots.
     */
    private val fakeHomePath = "/Home"

    private var startFilePath: String = ""
    /**
     * Assigned only in initView, so floderUp or a click handled before initView would throw on
     * this lateinit property.
     */
    private lateinit var mainPath: String
    private lateinit var sdRootPath: List<String>
    var curPath: String = ""
    /**
     * Key is a folder path; value is [first completely visible adapter position, that item's top
     * offset]. It is filled when descending into a subfolder and each entry is removed once it is
     * restored.
     */
    var scrollMap: MutableMap<String, IntArray> = mutableMapOf()

    private var curSelectFile: String? = null
    private var filterList: Array<String> = emptyArray()
    private var onSelectFileListener: (File) -> Unit = { file: File -> }

    // 外置SD卡路径
    private val sExtSdCardPaths = ArrayList<String>()

    /**
     * floderUp, readFileList and addFile mutate this data list in place and then call
     * notifyDataSetChanged.
     */
    var fileSelectorAdapter = FileSelectorAdapter(mutableListOf())

    init {
        this.startFilePath = startFilePath
        this.curSelectFile = curSelectFile
        this.filterList = filterList
        this.onSelectFileListener = onSelectFileListener
    }

    override fun getWidth(): Int = com.didiglobal.booster.instrument.sharedpreferences.io.b.dpToPx(context, 320f)
    override fun getHeight(): Int = com.didiglobal.booster.instrument.sharedpreferences.io.b.dpToPx(context, 320f)

    override fun getBackgroundColor(): Int = Color.parseColor("#cc292929")

    override fun getLayoutId(): Int = R.layout.dk

    override fun initEvent() {
        super.initEvent()
        findViewById<SkinColorPrimaryImageView>(R.id.pc).setOnClickListener(this)
        findViewById<TextView>(R.id.a9u).setOnClickListener(this)
        findViewById<ImageView>(R.id.p0).setOnClickListener(this)
        fileSelectorAdapter.setOnItemClickListener { _, view, position ->
            findViewById<RecyclerView>(R.id.zu).postDelayed({
                if (position in 0 until fileSelectorAdapter.data.size) {
                    val data = fileSelectorAdapter.data[position]
                    val file = File(data.filePart)
                    if (file.isDirectory) {
                        PublishHostLocator.getHostBuilder("subtitle_action").put("act", "open_folder").build()
                        // The anchor must be saved before updateAdapterData, because that call
                        // reassigns curPath to the child folder.
                        scrollMap[curPath] = getRecyclerViewLastPosition(findViewById<RecyclerView>(R.id.zu).layoutManager as LinearLayoutManager)
                        updateAdapterData(file.absolutePath)
                    } else {
                        onSelectFileListener(file)
                        dismiss()
                    }
                }
            }, 200)

        }
    }

    override fun initView(bundle: Bundle?) {
        setCanceledOnTouchOutside(false)
        curPath = startFilePath
        findViewById<SkinColorPrimaryImageView>(R.id.pc).isSelected = true

        // For "/storage/emulated/0/Android/data/x/files" the cut below gives
        // "/storage/emulated/0". With no such segment, mainPath keeps the whole path. If
        // getExternalFilesDir returns null, mainPath becomes "", and updateAdapterData("") only
        // shows the failure toast.
        sdRootPath = getExtSdCardPaths(context)
        mainPath = context.getExternalFilesDir(null)?.absolutePath ?: ""
        val indexOf = mainPath.indexOf("/Android/data")
        if (indexOf > 0) {
            mainPath = mainPath.substring(0, indexOf)
        }
        if (curPath.isEmpty()) {
            curPath = mainPath
        }

        findViewById<RecyclerView>(R.id.zu).layoutManager = LinearLayoutManager(context)
        findViewById<RecyclerView>(R.id.zu).adapter = fileSelectorAdapter
        updateAdapterData(curPath)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.pc, R.id.a9u -> {
                floderUp()
            }
            R.id.p0 -> {
                dismiss()
            }
        }
    }

    /**
     * 获取第一个完全可见项的位置及其顶部偏移
     */
    fun getRecyclerViewLastPosition(manager: LinearLayoutManager): IntArray {
        val into = IntArray(2)
        // findFirstCompletelyVisibleItemPosition returns -1 when no item is fully on screen.
        into[0] = manager.findFirstCompletelyVisibleItemPosition()
        //以top为准获取锚点位置
        val helper = OrientationHelper.createOrientationHelper(manager, RecyclerView.VERTICAL)
        // findFirstVisibleChild,开始查找的位置,查找的增量
        val itemCount: Int = fileSelectorAdapter.data.size
        val start: Int = helper.startAfterPadding
        val end: Int = helper.endAfterPadding
        // With zero items the loop never runs, since i already equals itemCount, and the offset
        // stays 0.
        val diff: Int = if (itemCount > 0) 1 else -1
        var i = 0
        // Walks attached children in layout order and returns the top of the first child whose
        // decorated span lies wholly inside the padded area. Example: with bounds 0..800, a child
        // at -40..60 is skipped and the next one at 60..160 gives offset 60.
        while (i != itemCount) {
            val child: View = findViewById<RecyclerView>(R.id.zu).getChildAt(i) ?: break
            val childStart: Int = helper.getDecoratedStart(child)
            val childEnd: Int = helper.getDecoratedEnd(child)
            if (childStart < end && childEnd > start) {
                if (childStart >= start && childEnd <= end) {
                    into[1] = childStart
                    return into
                }
            }
            i += diff
        }
        return into
    }

    private fun floderUp() {
        // There is no level above the root list, so "up" does nothing there.
        if (curPath == fakeHomePath) {
            return
        }
        val pathList = ArrayList<String>()
        pathList.addAll(sdRootPath)
        pathList.add(mainPath)
        var find = false
        for (parent in pathList) {
            if (parent == curPath) {
                find = true
                break
            }
        }
        // curPath equals the primary root or a secondary volume root, so the synthetic root list
        // is shown instead of the real parent.
        if (find) {
            // 显示根目录 "/Home"
            curPath = fakeHomePath
            findViewById<TextView>(R.id.a8u).text = fakeHomePath
            findViewById<SkinColorPrimaryImageView>(R.id.pc).setImageResource(R.drawable.p7)
            findViewById<TextView>(R.id.a9u).setTextColor(context.resources.getColor(R.color.ig))
            findViewById<TextView>(R.id.a9u).alpha = 0.7f
            fileSelectorAdapter.data.clear()
            fileSelectorAdapter.data.add(
                FileInfo(mainPath, storageName, R.drawable.p5, context.resources.getColor(R.color.ig)))
            for (path in sdRootPath) {
                fileSelectorAdapter.data.add(FileInfo(path, sdCardName, R.drawable.p5, context.resources.getColor(R.color.ig)))
            }
            fileSelectorAdapter.notifyDataSetChanged()
        } else {
            // parentFile is null only for a path without a parent; in that case nothing changes.
            val parent = File(curPath).parentFile?.absolutePath
            if (parent != null) {
                // The anchor saved when this parent was left is consumed here. Example: leaving
                // "/a" for "/a/b" stored [3, 12] under "/a", and going up from "/a/b" scrolls to
                // item 3 with offset 12.
                val remove = scrollMap.remove(parent)
                if (remove != null) {
                    (findViewById<RecyclerView>(R.id.zu).layoutManager as LinearLayoutManager).scrollToPositionWithOffset(remove[0], remove[1])
                }
                updateAdapterData(parent)
            }
        }
    }

    private fun getExtSdCardPaths(context: Context): List<String> {
        // Results are cached in sExtSdCardPaths. When no secondary volume exists the cache stays
        // empty, so each call scans again.
        if (sExtSdCardPaths.size <= 0) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                for (file in context.getExternalFilesDirs(null)) {
                    // Skips the primary volume, which mainPath already covers.
                    if (file == null || file == context.getExternalFilesDir(null)) {
                        continue
                    }
                    // The third argument false makes this match case-sensitive.
                    val index = file.absolutePath.indexOf("/Android/data", 0, false)
                    if (index < 0) {
                        c.logWarn(TAG, "Unexpected external file dir: ${file.absolutePath}")
                    } else {
                        var path = file.absolutePath.substring(0, index)
                        try {
                            // Canonicalisation resolves links. On IOException the trimmed raw path
                            // is kept.
                            path = File(path).canonicalPath
                        } catch (e: IOException) {
                            // Keep non canonical path.
                        }
                        sExtSdCardPaths.add(path)
                    }
                }
            }
        }
        // Returns a copy, so callers cannot change the cache.
        return sExtSdCardPaths.toList()
    }

    fun updateAdapterData(path: String) {
        val file = File(path)
        // A missing or non-directory path only shows the toast and leaves curPath and the list
        // unchanged.
        if (file.exists() && file.isDirectory) {
            // The header is updated before listing finishes. The listing then suspends off the
            // main thread, and notifyDataSetChanged runs back on Main.
            GlobalScope.launch(Dispatchers.Main) {
                curPath = path
                findViewById<TextView>(R.id.a8u).text = path
                findViewById<SkinColorPrimaryImageView>(R.id.pc).setImageResource(R.drawable.p6)
                findViewById<TextView>(R.id.a9u).setTextColor(SkinResources.getColor(context, R.color.player_ui_colorPrimary))
                findViewById<TextView>(R.id.a9u).alpha = 1f
                val success = readFileList(file)
                fileSelectorAdapter.notifyDataSetChanged()
                if (!success) {
                    openDirFail()
                }
            }
        } else {
            openDirFail()
        }
    }

    fun openDirFail() {
        ToastUtils.show(R.string.qa)
    }

    /**
     * Returns false when listing throws. The adapter data is still cleared in that case, so a
     * failed folder shows an empty list.
     */
    suspend fun readFileList(file: File): Boolean {
        val paths = ArrayList<String>()
        val success = withContext(Dispatchers.IO) {
            try {
                c.logDebug(TAG, "readFileList file.absoluteFile = ${file.absoluteFile}")
                // listFiles returns null for an unreadable folder; the resulting
                // NullPointerException is caught below and turned into false.
                file.listFiles().forEach { childFile ->
                    if (childFile.isDirectory) {
                        paths.add(childFile.absolutePath)
                    } else {
                        // Folders are always kept. A file is kept only when its absolute path ends
                        // with a filter suffix, so an empty filterList shows folders only.
                        filterList.forEach {
                            if (childFile.absolutePath.endsWith(it)) {
                                paths.add(childFile.absolutePath)
                            }
                        }
                    }
                }
                true
            } catch (e: Exception) {
                e.printStackTrace()
                false
            }
        }
        fileSelectorAdapter.data.clear()
        if (success) {
            paths.forEach { addFile(it) }
        }
        return success
    }

    fun addFile(path: String) {
        val file = File(path)
        // Entries deleted between listing and this check are skipped.
        if (!(file.exists())) {
            return
        }
        if (file.isDirectory) {
            fileSelectorAdapter.data.add(FileInfo(file.absolutePath, file.name, R.drawable.p5, context.resources.getColor(R.color.ig)))
        } else {
            // The currently selected file gets a different drawable, the skin primary colour and
            // the extra true flag.
            if (curSelectFile == file.absolutePath) {
                fileSelectorAdapter.data.add(FileInfo(file.absolutePath, file.name, R.drawable.ea, SkinResources.getColor(context, R.color.player_ui_colorPrimary), true))
            } else {
                fileSelectorAdapter.data.add(FileInfo(file.absolutePath, file.name, R.drawable.e_, context.resources.getColor(R.color.ig)))
            }
        }
    }

    fun getOnSelectFileListener(): (File) -> Unit {
        return onSelectFileListener
    }

    fun setOnSelectFileListener(onSelectFileListener: (File) -> Unit) {
        this.onSelectFileListener = onSelectFileListener
    }

    fun getCurSelectFile(): String?{
        return curSelectFile
    }

    /**
     * Takes effect the next time addFile builds entries, not on the list already shown.
     */
    fun setCurSelectFile(curSelectFile: String?) {
        this.curSelectFile = curSelectFile
    }

    fun getFilterList(): Array<String> {
        return filterList
    }

    /**
     * Used only by the next readFileList call. The folder already shown is not filtered again.
     */
    fun setFilterList(filterList: Array<String>) {
        this.filterList = filterList
    }

}
