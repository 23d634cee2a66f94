/*
 * Shows a list of storages and either lets the user pick one as the download directory or opens a
 * browser on the chosen storage. initView copies the arguments into fields and the view model,
 * sets the toolbar title, and then calls initRecyclerView. That method binds the list under the
 * key "storage_list_data" and asks the view model to load it. In directory mode, tapping a row
 * marks it selected, refreshes the list and posts "download_dir_selected". dirSelect receives that
 * event, may save the path and navigates up. onDestroy always posts "download_change_end".
 */
package com.galrifen.player.ui.fragment

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lib.mvvm.recyclerviewbinding.RecyclerViewBinder
import com.veltetor.videoplaymd.R
import com.galrifen.base.utils.mkdirsCompat
import com.galrifen.pl.base.EventMessage
import com.galrifen.pl.base.utils.AudioPreferences
import com.galrifen.player.base.BaseVMFragment
import com.galrifen.player.bean.ui.Storage
import com.galrifen.player.helper.DownloadPathHelper
import com.galrifen.player.ui.dialog.CommonDialog
import com.galrifen.player.ui.viewmodel.StorageViewModel
import com.galrifen.player.utils.EventTracker
import com.galrifen.player.utils.ext.navigateSafe
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.io.File

class StorageFragment : BaseVMFragment<StorageViewModel>() {
    private var isTempSelect: Boolean = false
    private var from: String = ""

    companion object {
        /**
         * Builds the bundle that initView and openFileSelectedFragment read back, so the key
         * strings must match theirs exactly. Null lists are stored as null.
         */
        fun createArguments(
            from: String,
            isTempSelect: Boolean,
            selectFileHead: ArrayList<String>?,
            selectFileSuffix: ArrayList<String>?,
            isSelectDir: Boolean
        ) =
            Bundle().apply {
                putString("from", from)
                putBoolean("is_temp_select", isTempSelect)
                putStringArrayList("select_file_head", selectFileHead)
                putStringArrayList("select_file_suffix", selectFileSuffix)
                putBoolean("is_select_dir", isSelectDir)
            }
    }

    private fun initRecyclerView() {
        // The RecyclerView is looked up twice: once here for the layout manager and once for the
        // binder.
        requireView().findViewById<RecyclerView>(R.id.zu).layoutManager = LinearLayoutManager(context)
        val builder = RecyclerViewBinder.Builder().apply {
            recyclerView = requireView().findViewById<RecyclerView>(R.id.zu)
            // The row layout depends on isSelectDir, so it must already be set. initView sets it
            // before it calls initRecyclerView.
            register(if (vm().isSelectDir) {
                R.layout.ay
            } else {
                R.layout.az
            }, null, object : RecyclerViewBinder.ItemDataBinder<Storage> {
                override fun bind(
                    view: RecyclerView,
                    holder: RecyclerViewBinder.ItemHolder,
                    data: Storage,
                    position: Int
                ) {
                    (holder as RecyclerViewBinder.BinderViewHolder).let {
                        it.getView<ImageView>(R.id.ivIcon).setImageResource(data.icon)
                        if (vm().isSelectDir) {
                            it.getView<ImageView>(R.id.qm).setImageResource(if (data.isSelect) R.drawable.tk else R.drawable.tn)
                            it.getView<TextView>(R.id.a8j).visibility = View.VISIBLE
                            // For example, a curSizeGB of 12.345 and a maxSizeGB of 64 give
                            // "12.35GB FREE/64.00GB". String.format uses the default locale, so
                            // the decimal separator may be a comma.
                            it.getView<TextView>(R.id.a9x).text =
                                "${String.format("%.2f", data.curSizeGB)}GB FREE/${String.format("%.2f",
                                    data.maxSizeGB
                                )}GB"
                            it.getView<TextView>(R.id.aa6).text =
                                DownloadPathHelper.toDisplayPath(data.path, requireContext())
                            // A new listener is made on every bind, holding this row's Storage.
                            it.getView<TextView>(R.id.a8j).setOnClickListener(StorageItemClickListener(this@StorageFragment,
                                data))
                        } else {
                            // Only the R.drawable.xo icon is labelled "Memory card"; every other
                            // icon counts as internal storage.
                            it.getView<TextView>(R.id.a9x).text = when (data.icon) {
                                R.drawable.xo -> "Memory card"
                                else -> "Internal Storage"
                            }
                        }
                    }
                }
            }, null)
            // The data is cast to Storage, so any other item type would throw ClassCastException.
            itemClickListener = object : RecyclerViewBinder.OnItemClickListener<Any> {
                override fun onItemClick(view: View, data: Any?, position: Int) {
                    if (vm().isSelectDir) {
                        onSelectDirClick(data as Storage, position)
                    } else {
                        val storage: Storage = data as Storage
                        openFileSelectedFragment(storage)
                    }
                }
            }
            owner = this@StorageFragment
        }
        // The binding is registered with the view model before the list is requested, so the
        // loaded data has somewhere to go.
        val binding = builder.build()
        vm().bind("storage_list_data", binding)
        vm().requestStorageList()
    }

    @JvmField
    var changePath: String? = null
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun dirSelect(message: EventMessage) {
        // This fragment posts "download_dir_selected" itself in sleectDirAction, so choosing a
        // directory here also leads to navigating up.
        if (message.eventName == "download_dir_selected" || message.eventName == "download_file_selected") {
            // In temp-select mode nothing is stored; the path is saved only when changePath is
            // non-null.
            if (!isTempSelect) {
                changePath?.let {
                    AudioPreferences.putString2(it, message.firstArg as String)
                }
            }
            findNavController().navigateUp()
        }
    }

    override fun initView(savedInstanceState: Bundle?) {
        arguments?.let {
            // If the key is missing, the current value "" is kept. Missing boolean keys read as
            // false.
            from = it.getString("from", from)
            isTempSelect = it.getBoolean("is_temp_select")
            vm().isSelectDir = it.getBoolean("is_select_dir")
        }
        toolBar.apply {
            val title = when (vm().isSelectDir) {
                true -> {
                    this@StorageFragment.resources.getString(R.string.yw)
                }
                false -> {
                    this@StorageFragment.resources.getString(R.string.px)
                }
            }
            setTitle(title)
        }
        initRecyclerView()
    }

    override fun getLayoutId(): Int {
        return R.layout.f9
    }

    override fun userEventBus(): Boolean {
        return true
    }

    override val toolbarContainer: ViewGroup get() {
        return requireView().findViewById<FrameLayout>(R.id.l4)
    }

    override fun onTitleLeftIconClick() {
        // If there is nothing to pop, the host activity is finished.
        if (!findNavController().navigateUp()) {
            activity?.finish()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onDestroy() {
        super.onDestroy()
        // This is posted whatever the reason the fragment is destroyed.
        EventBus.getDefault().post(EventMessage("download_change_end"))
    }

    override fun onTitleRightViewClick(v: View, position: Int) {
    }

    fun openFileSelectedFragment(data: Storage) {
        // The default of true applies only when there are no arguments at all. A bundle without
        // the key yields false.
        val isDirSelect = arguments?.getBoolean("is_select_dir") ?: true
        // Directory mode starts at the storage's path; file mode starts at its rootPath.
        val path = if (isDirSelect) data.path else data.rootPath
        val head = arguments?.getStringArrayList("select_file_head")
        val suffix = arguments?.getStringArrayList("select_file_suffix")
        val args = Bundle().apply {
            putString("path", path)
            putString("from", from)
            putStringArrayList("select_file_head", head)
            putStringArrayList("select_file_suffix", suffix)
            putBoolean("is_select_dir", isDirSelect)
        }
        (File(path)).mkdirsCompat(requireContext())
        findNavController().navigateSafe(R.id.action_dir_select, args)
    }

    fun onSelectDirClick(data: Storage, position: Int) {
        // Any storage other than the first one needs a confirmation first
        if (position > 0) {
            // The confirmation text is built by formatting one string resource with another.
            val tips = String.format(resources.getString(R.string.eq), resources.getString(R.string.ap))
            CommonDialog(
                requireContext(),
                resources.getString(R.string.er),
                tips,
                null,
                resources.getString(R.string.pr),
                null, {
                    // The selection happens only inside this callback passed to the dialog, so
                    // closing the dialog without it leaves the selection as it was.
                    sleectDirAction(position, data)
                }).show()
        } else {
            sleectDirAction(position, data)
        }
    }

    fun sleectDirAction(position: Int, data: Storage) {
        // Exactly one row ends up selected. For example, position 2 in a list of three gives
        // false, false, true.
        vm().storeList.forEachIndexed { index, element ->
            element.isSelect = index == position
        }
        // Refreshing redraws the check icons. If no binding is registered, the refresh is skipped.
        val binding = vm().getBinding("storage_list_data") as RecyclerViewBinder?
        binding?.refresh()
        EventTracker.getInstance().logEventPairs("download_manager_action", "from", from, "act", "select_folder", "state", "1")
        // The path goes out as firstArg, which dirSelect casts to String.
        EventBus.getDefault().post(EventMessage("download_dir_selected", data.path))
    }

}
