/*
 * Shows files offered for transfer as an expandable list of groups, where each file and each group
 * has a checkbox that adds or removes files in the shared FilePickViewModel. initView first sets
 * up the recycler and a placeholder that starts in its empty state. initEvent then binds a handler
 * for the "file_group" event and starts the load with the mode and file type read from the
 * arguments. The first non-empty result creates the Adapter and later results only redraw it. Mode
 * 0 shows every group expanded with collapsing disabled, and mode 1 uses the adapter's defaults.
 */
package com.galrifen.player.transfer

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatCheckBox
import androidx.recyclerview.widget.LinearLayoutManager

import com.veltetor.videoplaymd.R
import com.galrifen.base.utils.CommonUtils
import com.galrifen.player.base.BaseVMFragment
import com.galrifen.player.base.VMFactory
import com.galrifen.player.common.skin.SkinManager
import com.galrifen.player.transfer.entity.TransferFileGroup
import com.galrifen.player.transfer.viewmodel.FilePickViewModel
import com.galrifen.player.transfer.viewmodel.TransferFilePickListViewModel
import com.galrifen.player.ui.widget.PlaceholderStateView
import com.galrifen.player.ui.widget.expandablerecyclerview.ExpandableAdapter
import com.galrifen.player.ui.widget.expandablerecyclerview.ExpandableRecyclerView
import com.galrifen.player.utils.VideoThumbnailLoader
import com.galrifen.pl.base.utils.FileUtils

class TransferFilePickListFragment : BaseVMFragment<TransferFilePickListViewModel>() {

    companion object {

    }

    /**
     * Holds the group list it was built with and reads every count and bound row from that list,
     * so later redraws show changes made to the same list object.
     */
    inner class Adapter(val dataList: List<TransferFileGroup>) :
        ExpandableAdapter<ExpandableAdapter.ViewHolder>() {

        /**
         * Fetched through getShareVm only when a checkbox first changes, so building the adapter
         * does not create it.
         */
        val filePickViewModel: FilePickViewModel by lazy {
            getShareVm(FilePickViewModel::class.java)
        }

        override fun getChildCount(groupPosition: Int): Int {
            return dataList[groupPosition].fileList.size
        }

        override fun getGroupCount(): Int {
            return dataList.size
        }

        @SuppressLint("SetTextI18n")
        override fun onBindChildViewHolder(
            holder: ExpandableAdapter.ViewHolder,
            groupPosition: Int,
            childPosition: Int,
            payloads: List<Any>
        ) {
            // Only ChildViewHolder rows are bound here, and the empty check returns before
            // indexing into dataList.
            if (holder is ChildViewHolder) {
                if (dataList.isEmpty()) {
                    return
                }
                val file = dataList[groupPosition].fileList[childPosition]
                holder.apply {
                    // Files with fileType 1 get a music placeholder chosen by dark mode, and every
                    // other type passes null as the placeholder.
                    VideoThumbnailLoader.loadThumbnailUrl(
                        file.path, ivCover,
                        if (file.fileType == 1) {
                            if (SkinManager.isDarkMode()) {
                                R.drawable.a2a
                            } else {
                                R.drawable.ic_music_placeholder_light
                            }
                        } else {
                            null
                        }
                    )
                    tvName.text = file.name
                    tvDesc.text = CommonUtils.formatDuration(file.length) + " | " + FileUtils.formatSize(file.size)
                    // Tapping anywhere on the row toggles the checkbox, so it goes through the
                    // same listener as a direct tap.
                    itemView.setOnClickListener {
                        checkBox.toggle()
                    }
                    // The listener is removed before isChecked is set from file.isSelected.
                    // Otherwise a recycled holder would fire the previous row's listener and add
                    // or remove the wrong file during binding.
                    checkBox.setOnCheckedChangeListener(null)
                    checkBox.isChecked = file.isSelected
                    // Reacts only to later user changes and passes this row's file to addFile or
                    // removeFile.
                    checkBox.setOnCheckedChangeListener { buttonView, isChecked ->
                        filePickViewModel.apply {
                            if (isChecked) {
                                addFile(file)
                            } else {
                                removeFile(file)
                            }
                        }
                    }
                }
            }
        }

        @SuppressLint("SetTextI18n")
        override fun onBindGroupViewHolder(
            holder: ExpandableAdapter.ViewHolder,
            groupPosition: Int,
            expand: Boolean,
            payloads: List<Any>
        ) {
            // A non-empty payload skips the full rebind, and the arrow rotation for expand changes
            // is handled in onGroupViewHolderExpandChange.
            if (holder is GroupViewHolder && payloads.isEmpty()) {
                if (dataList.isEmpty()) {
                    return
                }
                val group = dataList[groupPosition]
                holder.apply {
                    tvTitle.text = group.name
                    // For example, a group with 3 files shows "(3)".
                    tvNum.text = "(${group.fileList.size})"
                    // In mode 0 this is turned off, so the arrow and the cover are hidden.
                    // Otherwise the arrow rests at 90 degrees when expanded and at 0 when
                    // collapsed.
                    if (expandOrCollapseEnable) {
                        ivArrow.rotation = if (expand) 90f else 0f
                        ivArrow.visibility = View.VISIBLE
                        ivCover.visibility = View.VISIBLE
                        // The cover comes from the group's first file, so this branch needs a
                        // non-empty fileList. Music groups (fileType 1) and other groups each get
                        // their own placeholder for the current theme.
                        VideoThumbnailLoader.loadThumbnailUrl(
                            group.fileList[0].path,
                            ivCover, if (group.fileList[0].fileType == 1) {
                                 if (SkinManager.isDarkMode()) {
                                     R.drawable.a2a
                                } else {
                                     R.drawable.ic_music_placeholder_light
                                 }
                            } else {
                                if (SkinManager.isDarkMode()) {
                                    R.drawable.a34
                                } else {
                                    R.drawable.ic_video_placeholder_light
                                }
                            }
                        )
                    } else {
                        ivArrow.visibility = View.GONE
                        ivCover.visibility = View.GONE
                    }
                    // Same listener reset as in the child rows, for the same reason.
                    checkBox.setOnCheckedChangeListener(null)
                    checkBox.isChecked = group.isSelected
                    // Checking a group adds all of its files at once and unchecking removes all of
                    // them. The child checkboxes here are not redrawn by this listener.
                    checkBox.setOnCheckedChangeListener { buttonView, isChecked ->
                        filePickViewModel.apply {
                            if (isChecked) {
                                addFiles(group.fileList)
                            } else {
                                removeFiles(group.fileList)
                            }
                        }
                    }
                }
            }
        }

        override fun onCreateChildViewHolder(
            viewGroup: ViewGroup,
            viewType: Int
        ): ExpandableAdapter.ViewHolder {
            return ChildViewHolder(
                LayoutInflater.from(viewGroup.context)
                    .inflate(R.layout.nn, viewGroup, false)
            )
        }

        override fun onCreateGroupViewHolder(
            viewGroup: ViewGroup,
            viewType: Int
        ): ExpandableAdapter.ViewHolder {
            return GroupViewHolder(
                LayoutInflater.from(viewGroup.context)
                    .inflate(R.layout.no, viewGroup, false)
            )
        }

        /**
         * Animates the arrow to the same angles used in binding, over the duration supplied by the
         * expandable adapter.
         */
        override fun onGroupViewHolderExpandChange(
            holder: ExpandableAdapter.ViewHolder,
            groupPosition: Int,
            animDuration: Long,
            expand: Boolean
        ) {
            if (holder is GroupViewHolder) {
                holder.ivArrow.animate()
                    .rotation(if (expand) 90f else 0f)
                    .setDuration(animDuration)
                    .start()
            }
        }

        inner class GroupViewHolder(itemView: View) : ExpandableAdapter.ViewHolder(itemView) {
            val tvTitle: TextView = itemView.findViewById(R.id.abn)
            val tvNum: TextView = itemView.findViewById(R.id.a_y)
            val checkBox: AppCompatCheckBox = itemView.findViewById(R.id.ej)
            val ivArrow: ImageView = itemView.findViewById(R.id.ivArrow)
            val ivCover: ImageView = itemView.findViewById(R.id.p5)
        }

        inner class ChildViewHolder(itemView: View) : ExpandableAdapter.ViewHolder(itemView) {
            val tvName: TextView = itemView.findViewById(R.id.a_t)
            val tvDesc: TextView = itemView.findViewById(R.id.arq)
            val checkBox: AppCompatCheckBox = itemView.findViewById(R.id.ej)
            val ivCover: ImageView = itemView.findViewById(R.id.p5)

            /**
             * Reads the fragment's mFileType through the inner-class chain. For file type 1 it
             * widens the cover to the y_ dimension before any binding happens.
             */
            init {
                if (mFileType == 1) {
                    ivCover.layoutParams.width =
                        resources.getDimension(R.dimen.y_).toInt()
                }
            }
        }

    }

    override val vmFactory by lazy { VMFactory(requireContext()) }
    /**
     * Bundle.getInt returns 0 for a missing key, so a fragment built without "mode" acts as mode
     * 0.
     */
    val mMode by lazy {
        requireArguments().getInt("mode")
    }
    val mFileType by lazy {
        requireArguments().getInt("file_type")
    }
    override fun getLayoutId(): Int {
        return R.layout.na
    }

    override fun initEvent() {
        // The handler is bound before loadTransferFiles is called at the end of this method.
        vm().bindVmEventHandler<Any?>(
            this,
            "file_group"
        ) {
            @Suppress("UNCHECKED_CAST")
            val groupList = it as List<TransferFileGroup>?
            if (groupList!!.isEmpty()) {
                // The first empty result is ignored and leaves the placeholder in the empty state
                // set by initView. Any later empty result switches it to the error state.
                if (isFirstLoad) {
                    isFirstLoad = false
                } else {
                    mStateLayoutContainer?.showError()
                }
            } else {
                mStateLayoutContainer?.showContent()
                val recyclerView = requireView().findViewById<ExpandableRecyclerView>(R.id.zu)
                // The adapter is created only once. A mode other than 0 or 1 leaves the list
                // without an adapter, so later results also reach this branch.
                if (recyclerView.adapter == null) {
                    when(mMode) {
                        0 -> {
                            requireView().findViewById<ExpandableRecyclerView>(R.id.zu).apply {
                                // expandAllGroup and the two switches run before setAdapter, so
                                // the first layout already shows every group open.
                                setAdapter(Adapter(groupList).apply {
                                    expandAllGroup()
                                    setEnableAnimation(false)
                                    setExpandOrCollapseEnable(false)
                                })
                            }
                        }
                        1 -> {
                            requireView().findViewById<ExpandableRecyclerView>(R.id.zu).apply {
                                setAdapter(Adapter(groupList))
                            }
                        }
                    }
                } else {
                    // Redraws the existing adapter, which keeps using the list it was created with
                    // rather than the groupList received here.
                    requireView().findViewById<ExpandableRecyclerView>(R.id.zu).adapter?.notifyDataSetChanged()
                }
            }
        }
        vm().loadTransferFiles(this, mMode, mFileType)
    }

    override fun initView(savedInstanceState: Bundle?) {
        requireView().findViewById<ExpandableRecyclerView>(R.id.zu).apply {
            layoutManager = LinearLayoutManager(requireContext())
            // Fixed size suits this list because its dimensions do not depend on how many rows it
            // holds.
            setHasFixedSize(true)
        }

        // Wraps the recycler view so it can switch between the empty, error and content states,
        // and it starts in the empty state.
        mStateLayoutContainer = PlaceholderStateView(
            requireContext(),
            requireView().findViewById<ExpandableRecyclerView>(R.id.zu),
        ).apply {
            showEmpty(true)
        }
        mStateLayoutContainer?.emptyIconRes = R.drawable.empty
        mStateLayoutContainer?.centerContent()
        mStateLayoutContainer?.setEmptyText(getString(R.string.oi))
    }

    override fun onTitleRightViewClick(view: View, btnId: Int) {
    }

    /**
     * Created in initView, so initEvent's handler expects initView to have run first. The ?. calls
     * simply do nothing while it is null.
     */
    var mStateLayoutContainer: PlaceholderStateView? = null

    /**
     * Cleared by the first empty result and never set back to true, which limits the empty-state
     * exemption to one result.
     */
    @JvmField
    var isFirstLoad = true

}
