/*
 * Shows a bottom sheet that lists each given folder followed by its video entries, each video row
 * carrying a checkbox, and returns the checked paths to notDisPlayListener. NotDisplaySonVM owns
 * the flattened row list and the set of selected paths, and the rows read and change that set
 * through isSelect and VideoFolderCheckListener. The order of calls matters: onCreate builds the
 * view model, onActivityCreated binds the list to the "_data_list" key before initData publishes
 * under it, and the confirm view am7 sends the selection and closes the sheet.
 */
package com.galrifen.player.ui.dialog

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.lib.mvvm.recyclerviewbinding.RecyclerViewBinder
import com.veltetor.videoplaymd.R
import com.galrifen.pl.base.utils.DrawableUtils
import com.galrifen.player.base.VMFactory
import com.galrifen.player.bean.ui.UIFolder
import com.galrifen.player.common.init.CommonUtils
import com.galrifen.skin.content.res.SkinResources

//不显示文件夹的包含子文件夹的弹窗
class NotDisplaySonDialog(
    private val uiFolder: List<UIFolder>,
    val notDisPlayListener: (List<String>) -> Unit,
) : BottomSheetDialogFragment() {

    // The fragment manager rebuilds the sheet on a restore through this constructor.
    constructor() : this(emptyList(), {})

    /**
     * Assigned in onCreate, and every later callback reads it, so any use before onCreate throws.
     */
    lateinit var vm: NotDisplaySonVM

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.nh)
        // A restored sheet has lost its folder list and listener, so it closes.
        if (savedInstanceState != null) dismissAllowingStateLoss()
        // The ViewModelProvider is scoped to this fragment, so each sheet instance gets its own
        // selection.
        vm = ViewModelProvider(this, VMFactory(requireContext())).get(NotDisplaySonVM::class.java)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.ls, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        requireView().findViewById<LinearLayout>(R.id.am7).background =
            DrawableUtils.createRippleBackground(
                resources.getDimensionPixelOffset(R.dimen.u2),
                SkinResources.getColor(context, R.color.colorPrimary)
            )

        bindVM()
        // Every video path starts out selected, because initData adds each path to selectedPath.
        vm.initData(uiFolder)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun bindVM() {
        vm.also { vm ->
            RecyclerViewBinder.Builder().also {
                it.recyclerView = requireView().findViewById(R.id.zu)
                it.register(
                    R.layout.nk,
                    null,
                    object : RecyclerViewBinder.ItemDataBinder<NotDisplaySonFolder> {
                        override fun bind(
                            recyclerView: RecyclerView,
                            itemHolder: RecyclerViewBinder.ItemHolder,
                            item: NotDisplaySonFolder,
                            position: Int
                        ) {
                            item.videoInfo?.let { videoInfo ->
                                (itemHolder as RecyclerViewBinder.BinderViewHolder).also { holder ->
                                    val checkBox = holder.getView(R.id.qm) as CheckBox
                                    // The old listener is removed first: setting isChecked on a
                                    // recycled row would otherwise fire the listener left over
                                    // from the row it showed before.
                                    checkBox.setOnCheckedChangeListener(null)
                                    checkBox.isChecked = vm.isSelect(videoInfo.path ?: "")
                                    // Shows the path from just after its first slash, so "a/b/c"
                                    // shows as "b/c" and "/storage/Movies" as "storage/Movies";
                                    // null, empty or slash-free paths are shown unchanged.
                                    holder.setValue(R.id.a_t, videoInfo.path.run {
                                        if (this == null || this == "" || !this.contains("/")) {
                                            this
                                        } else {
                                            this.substringAfter(
                                                "/"
                                            )
                                        }
                                    })
                                    holder.setValue(R.id.a_y, videoInfo.path)
                                    // The listener is attached only after the checkbox state is
                                    // restored, so binding never counts as a user toggle.
                                    checkBox.setOnCheckedChangeListener(
                                        VideoFolderCheckListener(
                                            this@NotDisplaySonDialog,
                                            videoInfo
                                        )
                                    )
                                }
                            }
                        }
                    },
                    Filter.FILE_ITEM
                )
                it.register(R.layout.nj, null, FolderBinder, Filter.FOLDER_ITEM)
                // A tap on a row flips its checkbox, and that goes through the same change
                // listener as a direct tap on the box.
                it.itemClickListener = CheckToggleListener
            }.build().also {
                vm.bind("_data_list", it)
            }

            requireView().findViewById<LinearLayout>(R.id.am7).setOnClickListener {
                // toList passes a copy, so later changes to the view model do not reach the
                // receiver.
                notDisPlayListener.invoke(vm.selectedPath.toList())
                dismiss()
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // Runs after the dialog exists, so the sheet container can be found and resized.
        val dialog = dialog as BottomSheetDialog
        dialog.window?.findViewById<View>(R.id.hk)
            ?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        dialog.window?.setBackgroundDrawableResource(R.color.j2)

        // The container is given a fixed height and opened fully expanded, with the collapsed
        // state skipped, so the sheet never rests at a partial height.
        dialog.delegate?.findViewById<FrameLayout>(R.id.hk)?.also {
            val layoutParams = it.layoutParams as CoordinatorLayout.LayoutParams
            layoutParams.height = getPeekHeight()
            it.layoutParams = layoutParams
            val behavior = BottomSheetBehavior.from(it)
            behavior.peekHeight = getPeekHeight()
            behavior.state = BottomSheetBehavior.STATE_EXPANDED
            behavior.skipCollapsed = true
        }
    }

    /**
     * Screen height minus the a3w dimension; for example, a 2000 px screen with a 200 px dimension
     * gives 1800.
     */
    private fun getPeekHeight() =
        resources.displayMetrics.heightPixels - CommonUtils.getDimenPx(R.dimen.a3w)

    object FolderBinder : RecyclerViewBinder.ItemDataBinder<NotDisplaySonFolder> {
        override fun bind(
            recyclerView: RecyclerView,
            itemHolder: RecyclerViewBinder.ItemHolder,
            item: NotDisplaySonFolder,
            position: Int
        ) {
            item.folder?.also { folder ->
                (itemHolder as RecyclerViewBinder.BinderViewHolder).setValue(
                    R.id.abn,
                    folder.name
                )
            }
        }
    }

    /**
     * Decides which row layout binds an item. Rows built by initData set exactly one of videoInfo
     * or folder, so each row matches one filter, and any type other than 0 or 1 throws.
     */
    class Filter<T>(private val type: Int) : RecyclerViewBinder.ItemDataTypeTeller<T> {

        override fun matches(item: T): Boolean {
            return when (type) {
                0 -> (item as NotDisplaySonFolder).videoInfo != null
                1 -> (item as NotDisplaySonFolder).folder != null
                else -> throw NullPointerException()
            }
        }

        companion object {

            val FILE_ITEM = Filter<NotDisplaySonFolder>(0)

            val FOLDER_ITEM = Filter<NotDisplaySonFolder>(1)
        }
    }

    /**
     * Folder rows have no checkbox, so clicks on them are ignored.
     */
    object CheckToggleListener : RecyclerViewBinder.OnItemClickListener<Any> {

        override fun onItemClick(view: View, item: Any, position: Int) {
            val folder = item as NotDisplaySonFolder
            folder.videoInfo?.also {
                val checkBox = view.findViewById<CheckBox>(R.id.qm)
                checkBox.isChecked = !checkBox.isChecked
            }
        }
    }

}
