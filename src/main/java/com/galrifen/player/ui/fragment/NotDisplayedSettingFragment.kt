/*
 * Lists hidden video and audio items and lets the user show them again. A ViewPager holds a video
 * page and an audio page, and each page is a NotDisplayedTypeFragment that carries a file list and
 * a folder list. Two toggle labels choose file mode (curType 0) or folder mode (curType 1) for
 * both pages at once. The curType setter repaints the toggles, passes the mode to both pages as
 * position and refreshes the restore button. getCurShowFragment combines the pager's current page
 * with curType to find the one list the button acts on, and each list reports selection changes
 * back through onSelectChange.
 */
package com.galrifen.player.ui.fragment

import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.veltetor.videoplaymd.R
import com.galrifen.feature.base.publish.PublishHostLocator
import com.galrifen.md.database.entity.audio.AudioFolderInfo
import com.galrifen.md.database.entity.audio.AudioInfo
import com.galrifen.md.database.entity.video.VideoFolderInfo
import com.galrifen.pl.base.utils.DrawableUtils
import com.galrifen.pl.ui.VideoPlayerApplication
import com.galrifen.player.base.BaseTitleFragment
import com.galrifen.player.bean.ui.VideoListItem
import com.galrifen.player.helper.folderAudioCount
import com.galrifen.player.helper.folderVideoCount
import com.galrifen.player.ui.adapter.ViewPagerFragmentAdapter
import com.galrifen.player.ui.dialog.NormalTipDialog
import com.galrifen.player.ui.widget.RtlViewPager
import com.galrifen.skin.content.res.SkinResources
import com.galrifen.skin.design.SkinMaterialTabLayout
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class NotDisplayedSettingFragment : BaseTitleFragment(),
    NotDisplayListFragment.SelectChangeListener {

    companion object

    /**
     * Pager page 0; it keeps the file and folder lists for video, and getCurShowFragment reads
     * them when the pager's current item is 0.
     */
    private var videoFragment: NotDisplayedTypeFragment? = null
    private var audioFragment: NotDisplayedTypeFragment? = null
    private lateinit var viewPagerAdapter: ViewPagerFragmentAdapter

    /**
     * Handles clicks on the two mode labels, with tab 0 for files and tab 1 for folders, while
     * keeping a reference back to the owning fragment.
     */
    class TabClickListener(
        private val tab: Int,
        private val fragment: NotDisplayedSettingFragment
    ) :
        View.OnClickListener {
        /**
         * Logs the switch with page_from taken from the pager's current page, then sets curType.
         * Any tab value other than 0 or 1 does nothing. Clicking the label that is already active
         * still logs, but the setter ignores a value equal to the current one.
         */
        override fun onClick(v: View?) {
            when (tab) {
                0 -> {
                    PublishHostLocator.getHostBuilder("not_display_tab_switch")
                        .put(
                            "page_from",
                            if (fragment.requireView().findViewById<RtlViewPager>(R.id.adm).currentItem == 0) "video_tab" else "music_tab"
                        )
                        .put("act", "click_file")
                        .build()
                    fragment.curType = 0
                }
                1 -> {
                    PublishHostLocator.getHostBuilder("not_display_tab_switch")
                        .put(
                            "page_from",
                            if (fragment.requireView().findViewById<RtlViewPager>(R.id.adm).currentItem == 0) "video_tab" else "music_tab"
                        )
                        .put("act", "folder")
                        .build()
                    fragment.curType = 1
                }
            }
        }
    }

    /**
     * Starts at -1 so that the first assignment of 0 in initView passes the inequality check and
     * paints the toggles. The setter reads views, so it may only be set after the view exists.
     */
    var curType: Int = -1
        set(value) {
            if (value != field) {
                field = value
                val roundRadius = resources.getDimension(R.dimen.o2)
                if (field == 0) {
                    requireView().findViewById<TextView>(R.id.asu).background = GradientDrawable().apply {
                        setColor(SkinResources.getColor(VideoPlayerApplication.instance, R.color.colorPrimary))
                        setShape(GradientDrawable.RECTANGLE)
                        // GradientDrawable takes x/y radius pairs in the order top-left,
                        // top-right, bottom-right, bottom-left, so here only the left corners are
                        // rounded. The folder branch below rounds only the right corners.
                        setCornerRadii(
                            floatArrayOf(
                                roundRadius,
                                roundRadius,
                                0f,
                                0f,
                                0f,
                                0f,
                                roundRadius,
                                roundRadius
                            )
                        )
                    }
                    requireView().findViewById<TextView>(R.id.asv).background = null
                } else {
                    requireView().findViewById<TextView>(R.id.asu).background = null
                    requireView().findViewById<TextView>(R.id.asv).background = GradientDrawable().apply {
                        setColor(SkinResources.getColor(VideoPlayerApplication.instance, R.color.colorPrimary))
                        setShape(GradientDrawable.RECTANGLE)
                        setCornerRadii(
                            floatArrayOf(
                                0f,
                                0f,
                                roundRadius,
                                roundRadius,
                                roundRadius,
                                roundRadius,
                                0f,
                                0f
                            )
                        )
                    }
                }
                // Both pages receive the mode, so swiping between video and audio keeps the same
                // file or folder view. The button is refreshed because the shown list, and with it
                // the selection count, has changed.
                videoFragment?.position = field
                audioFragment?.position = field
                updateDisplayBtn()
            }
        }

    override fun initEvent() {
        super.initEvent()
        requireView().findViewById<TextView>(R.id.asu).setOnClickListener(TabClickListener(0, this))
        requireView().findViewById<TextView>(R.id.asv).setOnClickListener(TabClickListener(1, this))

        // Restore button. It acts only when a current list exists and its view model exposes the
        // selection as a List, and it logs before asking for confirmation.
        requireView().findViewById<TextView>(R.id.arr).setOnClickListener {
            val type = getCurShowFragment()
            if (type != null) {
                val selectList = type.vm()?.selectObjList
                if (selectList is List<*>) {
                    var num = 0
                    // The log is built on the IO dispatcher, and showUnhideDialog runs right after
                    // launch without waiting for it. num is only written inside this coroutine.
                    GlobalScope.launch(Dispatchers.IO) {
                        val hostType =
                            if (requireView().findViewById<RtlViewPager>(R.id.adm).currentItem == 0) { //Video
                                if (curType == 0) {
                                    num = selectList.size
                                    "video_file_tab"
                                } else {
                                    // In folder mode the count comes from folderVideoCount over
                                    // the non-null folder paths, not from the number of selected
                                    // folders.
                                    num = folderVideoCount((selectList as List<VideoFolderInfo>).mapNotNull { it.path })
                                    "video_folder_tab"
                                }
                            } else { //Music
                                if (curType == 0) {
                                    num = selectList.size
                                    "music_file_tab"
                                } else {
                                    num = folderAudioCount((selectList as List<AudioFolderInfo>).mapNotNull { it.path })
                                    "music_folder_tab"
                                }
                            }
                        val nameStr = StringBuilder()
                        // Joins each item's path with "|", for example items "/a" and "/b" give
                        // "/a|/b". A null path, or an item of another type, adds nothing, but the
                        // separator is still written.
                        selectList.forEachIndexed { index, it ->
                            when (it) {
                                is VideoListItem -> {
                                    nameStr.append(
                                        it.video?.path ?: ""
                                    )
                                }
                                is VideoFolderInfo -> {
                                    nameStr.append(
                                        it.path ?: ""
                                    )
                                }
                                is AudioInfo -> {
                                    nameStr.append(
                                        it.path ?: ""
                                    )
                                }
                                is AudioFolderInfo -> {
                                    nameStr.append(
                                        it.path ?: ""
                                    )
                                }
                            }
                            if (index != selectList.size - 1) {
                                nameStr.append("|")
                            }
                        }
                        // state is "1" when more than one item is selected, so two items give "1"
                        // and one item gives "0".
                        PublishHostLocator.getHostBuilder("cancel_not_display_action")
                            .put("act", "click_display")
                            .put("page_from", "$hostType")
                            .put("item_name", "${nameStr}")
                            .put("total_num", "${selectList.size}")
                            .put("count", "${num}")
                            .put("state", if (selectList.size > 1) "1" else "0")
                            .build()
                    }
                    showUnhideDialog()
                }
            }
        }
    }

    /**
     * Logs the show event, then asks for confirmation. On confirm, getCurShowFragment is resolved
     * again at that moment and its display() is called, so the list used is whichever is current
     * when the user taps yes.
     */
    private fun showUnhideDialog() {
        PublishHostLocator.getHostBuilder("display_confirm")
            .put("act", "show")
            .build()
        NormalTipDialog(
            requireActivity(),
            requireContext().getString(R.string.a63),
            requireContext().getString(R.string.abk), object :
                NormalTipDialog.NormalClickCallback {
                override fun onConfirm() {
                    PublishHostLocator.getHostBuilder("display_confirm")
                        .put("act", "yes")
                        .build()
                    getCurShowFragment()?.display()
                }

                override fun onCancel() {
                    PublishHostLocator.getHostBuilder("display_confirm")
                        .put("act", "no")
                        .build()
                }
            },
            requireContext().getString(R.string.a5k),
            requireContext().getString(R.string.oc)
        ).apply { setCancelable(true) }.show()
    }

    override fun getContentLayoutId(): Int {
        return R.layout.mv
    }

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        toolBar.setTitle(resources.getString(R.string.a_8))
        // The adapter must exist before findOrCreateFragment, which uses its getItemId to build
        // the lookup tag.
        viewPagerAdapter = ViewPagerFragmentAdapter(childFragmentManager, 1)

        // Video is added first and audio second, so adapter positions 0 and 1 match the
        // currentItem checks used everywhere else.
        videoFragment = findOrCreateFragment(
            0,
            mutableListOf<NotDisplayListFragment<*, *>>(
                NotDisplayedVideoFragment(),
                NotDisplayedVideoFolderFragment()
            )
        ).apply {
            viewPagerAdapter.addFragment(this, this@NotDisplayedSettingFragment.requireContext().getString(R.string.a4f))
        }
        audioFragment = findOrCreateFragment(
            1,
            mutableListOf<NotDisplayListFragment<*, *>>(
                NotDisplayedAudioFragment(),
                NotDisplayedAudioFolderFragment()
            )
        ).apply {
            viewPagerAdapter.addFragment(this, this@NotDisplayedSettingFragment.requireContext().getString(R.string.nv))
        }
        (videoFragment!!.fragmentList + audioFragment!!.fragmentList).apply {
            forEach {
                it.onSelectChangeListener = this@NotDisplayedSettingFragment
            }
        }

        requireView().findViewById<RtlViewPager>(R.id.adm).addOnPageChangeListener(object :
            ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            // Each page has its own selection, so the button state is recomputed on every page
            // change.
            override fun onPageSelected(position: Int) {
                updateDisplayBtn()
                when (position) {
                    0 -> PublishHostLocator.getHostBuilder("page_view")
                        .put("page", "not_display_video_tab")
                        .build()
                    1 -> PublishHostLocator.getHostBuilder("page_view")
                        .put("page", "not_display_music_tab")
                        .build()
                }
            }
        })

        requireView().findViewById<SkinMaterialTabLayout>(R.id.a58).setTabTextColors(
            SkinResources.getColor(
                requireContext(),
                R.color.textColorPrimary
            ), SkinResources.getColor(requireContext(), R.color.colorPrimary)
        )
        requireView().findViewById<SkinMaterialTabLayout>(R.id.a58).setSelectedTabIndicatorColor(
            SkinResources.getColor(requireContext(), R.color.colorPrimary)
        )
        requireView().findViewById<RtlViewPager>(R.id.adm).adapter = viewPagerAdapter
        requireView().findViewById<SkinMaterialTabLayout>(R.id.a58)
            .setupWithViewPager(requireView().findViewById<RtlViewPager>(R.id.adm))
        // Starts dimmed; updateDisplayBtn later sets both alpha and isEnabled from the selection
        // count.
        requireView().findViewById<TextView>(R.id.arr).alpha = 0.5f
        requireView().findViewById<TextView>(R.id.arr).background = DrawableUtils.createRippleBackground(
            resources.getDimensionPixelOffset(R.dimen.u2),
            SkinResources.getColor(VideoPlayerApplication.instance, R.color.colorPrimary)
        )
        requireView().findViewById<LinearLayout>(R.id.aml).background = DrawableUtils.createRippleBackground(
            resources.getDimensionPixelOffset(R.dimen.o2),
            requireContext().resources.getColor(R.color.j1)
        )

        // First assignment from -1, which paints the file label, sets both pages to position 0 and
        // runs updateDisplayBtn.
        curType = 0
    }

    override fun onTitleRightViewClick(v: View, pos: Int) {
    }

    /**
     * Returns null when the type fragment is missing or curType is not below its list size.
     * Otherwise, for example, page 1 with curType 1 gives the audio folder list.
     */
    fun getCurShowFragment(): NotDisplayListFragment<*, *>? {
        val fragmentList = if (requireView().findViewById<RtlViewPager>(R.id.adm).currentItem == 0) {
            videoFragment?.fragmentList
        } else {
            audioFragment?.fragmentList
        }
        return if (fragmentList != null && curType < fragmentList.size) fragmentList[curType] else null
    }

    override fun onSelectChange() {
        updateDisplayBtn()
    }

    /**
     * Enables the button at full opacity when the current list has at least one selected item.
     * When there is no list or the count is 0, it disables the button and dims it to 0.5.
     */
    fun updateDisplayBtn() {
        val type = getCurShowFragment()
        val size = type?.selectedNum() ?: 0
        requireView().findViewById<TextView>(R.id.arr).isEnabled = if (size > 0) {
            requireView().findViewById<TextView>(R.id.arr).alpha = 1f
            true
        } else {
            requireView().findViewById<TextView>(R.id.arr).alpha = 0.5f
            false
        }
    }

    private fun findOrCreateFragment(
        pos: Int,
        fragmentList: List<NotDisplayListFragment<*, *>>
    ): NotDisplayedTypeFragment {
        val fm = childFragmentManager
        // Builds the tag in the format FragmentPagerAdapter gives its pages, so a page fragment
        // that childFragmentManager still holds, for example after recreation, is found and
        // reused.
        val tag = "android:switcher:" + requireView().findViewById<RtlViewPager>(R.id.adm).id + ":" + viewPagerAdapter.getItemId(pos)
        // A reused fragment keeps its own fragmentList; the passed list is attached only to a
        // newly created one.
        return (fm.findFragmentByTag(tag) as NotDisplayedTypeFragment?) ?: NotDisplayedTypeFragment().also {
            it.fragmentList = fragmentList
        }
    }
}
