/*
 * Lets the user pick media to send. A two-page ViewPager2 is linked to a TabLayout, and each page
 * is a TransferFilePickSubFragment told its index. The send button's badge, enabled state and
 * dimming follow the selected-files LiveData in a shared FilePickViewModel, which the sub-pages
 * and the next screens can also reach. A send click logs an event and sets the shared pageFrom. It
 * then either pops back to an ongoing flow or moves on to a QR-scan or permission screen. Back
 * asks for confirmation when files are selected and no transfer is running.
 */
package com.galrifen.player.transfer

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.helper.widget.Layer
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.veltetor.videoplaymd.R
import com.galrifen.feature.skin.ext.widget.SkinColorPrimaryImageView
import com.galrifen.pl.base.utils.DimensionUtils
import com.galrifen.pl.base.utils.DrawableUtils
import com.galrifen.player.base.BaseVMFragment
import com.galrifen.player.transfer.viewmodel.FilePickViewModel
import com.galrifen.player.ui.dialog.NormalTipDialog
import com.galrifen.player.ui.widget.toolbar.CommonToolBar
import com.galrifen.player.utils.EventTracker
import com.galrifen.player.utils.ext.navigateSafe
import com.galrifen.skin.content.res.SkinResources
import com.elvino.file.transfer.protocol.FileTransferManager
import com.elvino.setting.guide.manager.PermissionManager

class TransferFilePickFragment : BaseVMFragment<TransferFileViewModel>() {
    companion object {}

    override fun getLayoutId(): Int = R.layout.n_

    /**
     * The argument is read lazily on first use and defaults to "home" when absent. Only the value
     * "session" changes what a send click does.
     */
    val mFrom by lazy {
        requireArguments().getString("from", "home")
    }

    /**
     * Maps the visible page to an event label: index 0 gives "show_video", and any other index
     * gives "show_music". It looks the view up on every call, so it works only while the view
     * exists.
     */
    fun getPage(): String {
        val vpFileType = requireView().findViewById<ViewPager2>(R.id.adm)
        val page = if (vpFileType.getCurrentItem() == 0) {
            "show_video"
        } else {
            "show_music"
        }
        return page
    }

    /**
     * The adapter always has two pages, and each new sub-fragment receives its position as
     * "file_type", so page 0 and page 1 show different file kinds.
     */
    class FragmentAdapter(fragment: Fragment) : FragmentStateAdapter(fragment) {
        override fun getItemCount(): Int = 2

        override fun createFragment(position: Int): Fragment {
            return TransferFilePickSubFragment().apply {
                arguments = Bundle().apply {
                    putInt("file_type", position)
                }
            }
        }
    }

    override fun initView(savedInstanceState: Bundle?) {
        val commonToolBar = requireView().findViewById<CommonToolBar>(R.id.agt)
        // The toolbar is stored before the callback and title are set, because both are applied
        // through that stored reference.
        toolBar = commonToolBar
        toolBar.toolBarCallback = this
        toolBar.setTitle(getString(R.string.a8s))
        val vpFileType = requireView().findViewById<ViewPager2>(R.id.adm).apply {
            // Swiping is disabled, so pages change only when a tab is tapped.
            isUserInputEnabled = false
            adapter = FragmentAdapter(this@TransferFilePickFragment)
        }
        // Tabs are created only once attach() runs. Positions 0 and 1 get labels; no other
        // position exists, because the adapter count is 2.
        TabLayoutMediator(requireView().findViewById(R.id.aqp), vpFileType) { tab, position ->
            with(tab) {
                when (position) {
                    0 -> {
                        text = resources.getString(R.string.a2i)
                    }
                    1 -> {
                        text = resources.getString(R.string.nv)
                    }
                }
            }
        }.attach()
        requireView().findViewById<TabLayout>(R.id.aqp)
            .setSelectedTabIndicatorColor(
                SkinResources.getColor(
                    requireContext(),
                    R.color.colorPrimary
                )
            )
        requireView().findViewById<TabLayout>(R.id.aqp).setTabTextColors(
            SkinResources.getColor(
                requireContext(),
                R.color.textColorPrimary
            ),
            SkinResources.getColor(requireContext(), R.color.colorPrimary)
        )

        requireView().findViewById<Layer>(R.id.al6)
            .setBackground(
                DrawableUtils.createRippleBackground(
                    DimensionUtils.dpToPxInt(4),
                    SkinResources.getColor(
                        requireContext(),
                        R.color.colorPrimary
                    )
                )
            )
        // The count badge is a red rectangle rounded to 8dp, and the radius is applied only when
        // the dp conversion gives a nonzero size.
        val numRadius = DimensionUtils.dpToPxInt(8)
        val numBackground = GradientDrawable().apply {
            setColor(Color.RED)
            shape = GradientDrawable.RECTANGLE
        }
        if (numRadius != 0) {
            numBackground.cornerRadius = numRadius.toFloat()
        }
        requireView().findViewById<TextView>(R.id.a_y).background = numBackground
        // Click listener with the default interval (argument 0 marked as default by mask 1)
        com.didiglobal.booster.instrument.sharedpreferences.io.b.setOnSafeClickListener(
            requireView().findViewById<Layer>(R.id.al6),
            0,
            {
                EventTracker.getInstance().logEventPairs(
                    "selection_list",
                    "act",
                    "send",
                    "page",
                    getPage()
                )
                getShareVm(FilePickViewModel::class.java).pageFrom = "inside"
                // If a transfer is already active, or the screen was opened from a session, a send
                // returns to the previous screen instead of starting a new connection flow.
                if (TransferHelper.isActive() || mFrom == "session") {
                    findNavController().popBackStack()
                } else {
                    when {
                        // When needsGuide is true for this key, the app goes to QR scanning with
                        // from "transfer_main". Otherwise it goes to the permission screen in
                        // "TYPE_SENDER" mode.
                        PermissionManager.needsGuide("TYPE_MEDIA_DETAIL_SENDER") -> {
                            findNavController().navigateSafe(
                                R.id.action_scan_qrcode,
                                Bundle().apply {
                                    putString("from", "transfer_main")
                                }
                            )
                        }
                        else -> {
                            findNavController().navigateSafe(
                                R.id.action_transfer_permission,
                                TransferPermissionFragment.createArguments(
                                    "TYPE_SENDER"
                                )
                            )
                        }
                    }
                }
            },
            1
        )

        // A null or empty selection dims the bar to half opacity, hides the badge and disables
        // send. Any selection restores full opacity, enables send and shows the count; for
        // example, three files show "3".
        getShareVm(FilePickViewModel::class.java).liveSelectedList
            .observe(this@TransferFilePickFragment) {
                if (it.isNullOrEmpty()) {
                    requireView().findViewById<ConstraintLayout>(R.id.age).alpha = 0.5f
                    requireView().findViewById<TextView>(R.id.a_y).visibility =
                        View.GONE
                    requireView().findViewById<Layer>(R.id.al6).isEnabled = false
                } else {
                    requireView().findViewById<ConstraintLayout>(R.id.age).alpha =
                        1f
                    requireView().findViewById<TextView>(R.id.a_y).visibility = View.VISIBLE
                    requireView().findViewById<TextView>(R.id.a_y).text =
                        it.size.toString()
                    requireView().findViewById<Layer>(R.id.al6).isEnabled = true
                }
            }
        // The icon is put in its selected state unconditionally at setup.
        requireView().findViewById<SkinColorPrimaryImageView>(R.id.akh).isSelected = true
    }

    override fun onTitleRightViewClick(v: View, id: Int) {
    }

    override fun onBackPressed() {
        val shareVm = getShareVm(FilePickViewModel::class.java)
        // Back acts normally when a transfer is running or nothing is selected. Otherwise the exit
        // is logged and a confirmation dialog is shown.
        if (FileTransferManager.isRunning || shareVm.liveSelectedList.value.isNullOrEmpty()) {
            super.onBackPressed()
        } else {
            EventTracker.getInstance().logEventPairs(
                "selection_list",
                "act",
                "exit",
                "page",
                getPage()
            )
            NormalTipDialog(
                requireContext(),
                title = getString(R.string.a7h),
                msg = getString(R.string.a7g),
                normalClickListener = object : NormalTipDialog.NormalClickCallback {
                    override fun onConfirm() {
                        EventTracker.getInstance().logEventPairs(
                            "selection_list",
                            "act",
                            "exit_ok",
                            "page",
                            getPage()
                        )
                        // The selection is cleared in the shared model before leaving, so the next
                        // screen that observes it starts empty.
                        getShareVm(FilePickViewModel::class.java).clearSelectedFiles()
                        // The base implementation is called directly, skipping this override and
                        // its selection check.
                        super@TransferFilePickFragment.onBackPressed()
                    }

                    // Cancelling keeps the selection and stays on this screen.
                    override fun onCancel() {
                    }
                },
                positiveText = getString(R.string.pr),
                negativeText = getString(R.string.ej),
                isHideNegative = false
            ).show()
        }
    }
}
