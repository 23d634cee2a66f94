/*
 * Screen that embeds a FolderListFragment as a child to let the user pick a folder. Clicking a
 * folder navigates to video selection, passing the folder name, external-SD flag and the caller's
 * "from" tag. When that step posts "video_selected_path" on the parent fragment manager, the
 * result is re-posted as "folder_selected_path" and this screen pops itself.
 */
package com.galrifen.player.ui.fragment

import android.os.Bundle
import android.view.Gravity
import android.view.View
import androidx.core.os.bundleOf
import androidx.navigation.fragment.findNavController
import com.veltetor.videoplaymd.R
import com.galrifen.player.base.BaseTitleFragment
import com.galrifen.player.bean.ui.UIFolder
import com.galrifen.player.utils.ext.navigateSafe

class FolderSelectFragment : BaseTitleFragment() { // 选择文件夹
    companion object

    private var folderListFragment: FolderListFragment? = null

    /**
     * Read on first access; it falls back to an empty string when the "from" argument is absent,
     * and requireArguments throws if no arguments were set.
     */
    val mAnalyticsFrom by lazy {
        requireArguments().getString("from", "")
    }

    private fun initToolbar() {
        toolBar.setTitle(resources.getString(R.string.x_))
        toolBar.setTitleGravity(Gravity.START or Gravity.CENTER_VERTICAL)
    }

    override fun getContentLayoutId(): Int {
        return R.layout.ec
    }

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)

        initToolbar()

        folderListFragment = FolderListFragment()
        folderListFragment?.let {
            // Pen drives are shown for every caller except one whose tag is exactly "privacy".
            it.isShowPenDrive = mAnalyticsFrom != "privacy"
            it.changeCurType(0)
            it.onItemLongClickListener = IgnoreItemLongClick
            // The "title" falls back to an empty string when the folder has no name.
            it.onItemClickListener = { _, folder ->
                val name = folder.name
                findNavController().navigateSafe(
                    R.id.action_select_video,
                    bundleOf(
                        "from" to 0,
                        "title" to if (name != null) name else "",
                        "ana_from" to mAnalyticsFrom,
                        "is_external" to folder.isExternalSD
                    )
                )
            }
            childFragmentManager.beginTransaction().replace(
                R.id.k8,
                it
            ).commit()
        }

        // This listener is registered with this fragment as lifecycle owner, so it stops receiving
        // results once this screen is destroyed.
        parentFragmentManager.setFragmentResultListener(
            "video_selected_path",
            this
        ) { _, result ->
            parentFragmentManager.setFragmentResult(
                "folder_selected_path",
                result
            )
            // The result is forwarded before popping, so whoever listens for
            // "folder_selected_path" still gets it after this screen leaves.
            findNavController().popBackStack()
        }
    }

    override fun onTitleRightViewClick(v: View, index: Int) {

    }

    /**
     * Assigned as the long-click listener so that long presses on folders do nothing here.
     */
    private object IgnoreItemLongClick : (Int, UIFolder) -> Unit {
        override fun invoke(position: Int, folder: UIFolder) {
        }
    }
}
