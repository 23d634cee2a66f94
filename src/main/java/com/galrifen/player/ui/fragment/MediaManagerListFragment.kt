/*
 * Hosts a two-page pager, with the video list on page 0 and the audio list on page 1, plus a
 * filter bar that opens a type-picking dialog for whichever page is showing. The chosen video and
 * music types live in fields whose setters push an analytics source string into the child
 * fragments once those exist. initView creates both children from the navigation arguments before
 * wiring up the pager and tabs. Picking a type on one page looks up the same numeric type in the
 * other page's list, falling back to that list's first entry, then reloads both children and
 * refreshes the label.
 */
package com.galrifen.player.ui.fragment

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.veltetor.videoplaymd.R
import com.galrifen.bs.AppGlobals
import com.galrifen.pl.base.utils.DrawableUtils
import com.galrifen.pl.base.widget.SkinTargetColorFilterImageView
import com.galrifen.player.base.BaseTitleFragment
import com.galrifen.player.bean.MediaTypeModel
import com.galrifen.player.music.ui.fragment.AudioListFragment
import com.galrifen.player.ui.adapter.ViewPagerFragmentAdapter
import com.galrifen.player.ui.dialog.MediaListTypeDialog
import com.galrifen.player.ui.widget.RtlViewPager
import com.galrifen.skin.content.res.SkinResources
import com.galrifen.skin.design.SkinMaterialTabLayout

class MediaManagerListFragment : BaseTitleFragment() {
    private lateinit var viewPagerAdapter: ViewPagerFragmentAdapter
    lateinit var videoListFragment: VideoListFragment

    /**
     * The setter forwards to the child only after initView has created it; before that, initView
     * sets page itself from the type current at that point.
     */
    var videoType: MediaTypeModel = VIDEO_MANAGER_TYPE_LIST[0]
        set(value) {
            field = value
            if (::videoListFragment.isInitialized) {
                videoListFragment.page = videoFrom(value)
            }
        }

    lateinit var audioListFragment: AudioListFragment

    var musicType: MediaTypeModel = MUSIC_MANAGER_TYPE_LIST[0]
        set(value) {
            field = value
            if (::audioListFragment.isInitialized) {
                audioListFragment.analyticsFrom = audioFrom(value)
            }
        }

    /**
     * A type that matches none of the three music entries maps to an empty string.
     */
    private fun audioFrom(type: MediaTypeModel): String {
        return when (type) {
            MUSIC_MANAGER_TYPE_LIST[0] -> "media_management_all"
            MUSIC_MANAGER_TYPE_LIST[1] -> "media_management_large"
            MUSIC_MANAGER_TYPE_LIST[2] -> "media_management_download"
            else -> ""
        }
    }

    /**
     * Same scheme over the five video entries; the watched and not-watched entries have no music
     * counterpart.
     */
    private fun videoFrom(type: MediaTypeModel): String {
        return when (type) {
            VIDEO_MANAGER_TYPE_LIST[0] -> "media_management_all"
            VIDEO_MANAGER_TYPE_LIST[1] -> "media_management_watched"
            VIDEO_MANAGER_TYPE_LIST[2] -> "media_management_not_watched"
            VIDEO_MANAGER_TYPE_LIST[3] -> "media_management_largest"
            VIDEO_MANAGER_TYPE_LIST[4] -> "media_management_download"
            else -> ""
        }
    }

    override fun getContentLayoutId(): Int {
        return R.layout.mt
    }

    override fun onTitleRightViewClick(v: View, index: Int) {

    }

    override fun initEvent() {
        super.initEvent()
        requireView().findViewById<LinearLayout>(R.id.amf).setOnClickListener {
            val dataList: List<MediaTypeModel>
            val type: MediaTypeModel
            // The visible page decides which list and which current type seed the dialog; indexOf
            // gives the preselected row, or -1 if the type is not in that list.
            if (requireView().findViewById<RtlViewPager>(R.id.adm).currentItem == 0) {
                dataList = VIDEO_MANAGER_TYPE_LIST
                type = videoType
            } else {
                dataList = MUSIC_MANAGER_TYPE_LIST
                type = musicType
            }
            MediaListTypeDialog(
                requireActivity(),
                dataList.indexOf(type),
                dataList
            ) {
                // Keep the other tab's type in sync with the one just picked
                if (requireView().findViewById<RtlViewPager>(R.id.adm).currentItem == 0) {
                    videoType = dataList[it]
                    // Example: picking the video entry with type 6 finds nothing among the music
                    // types 5, 8 and 9, so music falls back to type 5; picking type 8 puts music
                    // on type 8 as well.
                    musicType = findType(MUSIC_MANAGER_TYPE_LIST, videoType.type)
                        ?: MUSIC_MANAGER_TYPE_LIST[0]
                } else if (requireView().findViewById<RtlViewPager>(R.id.adm).currentItem == 1) {
                    musicType = dataList[it]
                    // This lookup always succeeds, since every music type (5, 8, 9) also appears
                    // in the video list.
                    videoType = findType(VIDEO_MANAGER_TYPE_LIST, musicType.type)
                        ?: VIDEO_MANAGER_TYPE_LIST[0]
                }

                // Both children are reloaded because the mirrored type on the other page may have
                // changed too; these fields must already have been set by initView.
                videoListFragment.updateDataSource(videoType.type)
                audioListFragment.setType(musicType.type)
                updateSelectView()
            }.show()
        }
    }

    /**
     * Shows the title of the current type for whichever page is visible; called after a pick, on
     * each page change and at the end of initView.
     */
    fun updateSelectView() {
        requireView().findViewById<TextView>(R.id.asg).text =
            if (requireView().findViewById<RtlViewPager>(R.id.adm).currentItem == 0) videoType.title else musicType.title
    }

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        // Missing arguments default to page 0 and type 5, the first video entry.
        val defaultIndex = arguments?.getInt("default_index") ?: 0
        val type = arguments?.getInt("type") ?: VIDEO_MANAGER_TYPE_LIST[0].type
        // Same mirroring as in the dialog. Example: defaultIndex 1 with type 6 finds no music
        // entry, so music starts at type 5 and video then resolves to type 5.
        if (defaultIndex == 0) {
            videoType = findType(VIDEO_MANAGER_TYPE_LIST, type) ?: VIDEO_MANAGER_TYPE_LIST[0]
            musicType = findType(MUSIC_MANAGER_TYPE_LIST, videoType.type)
                ?: MUSIC_MANAGER_TYPE_LIST[0]
        } else {
            musicType = findType(MUSIC_MANAGER_TYPE_LIST, type) ?: MUSIC_MANAGER_TYPE_LIST[0]
            videoType = findType(VIDEO_MANAGER_TYPE_LIST, musicType.type)
                ?: VIDEO_MANAGER_TYPE_LIST[0]
        }
        toolBar.setTitle(requireContext().getString(R.string.a9k))
        // The children only exist from here on, so the setters above forwarded nothing, and page
        // and analyticsFrom are assigned explicitly below.
        videoListFragment = VideoListFragment.newInstance(videoType.type)
        audioListFragment = AudioListFragment.create(musicType.type)

        videoListFragment.isShowNativeAd = false
        audioListFragment.isMediaManager = true
        videoListFragment.page = videoFrom(videoType)
        audioListFragment.analyticsFrom = audioFrom(musicType)
        videoListFragment.emptyText = requireContext().getString(R.string.oz)
        audioListFragment.isShowFieSize = true

        // Page order matters: the currentItem checks in initEvent and updateSelectView assume the
        // video fragment is at index 0 and the audio fragment at index 1.
        viewPagerAdapter = object :
            ViewPagerFragmentAdapter(childFragmentManager, 1) {}.apply {
            addFragment(videoListFragment, requireContext().getString(R.string.a4f))
            addFragment(audioListFragment, requireContext().getString(R.string.nv))
        }

        requireView().findViewById<SkinMaterialTabLayout>(R.id.a58).visibility = View.VISIBLE
        requireView().findViewById<SkinMaterialTabLayout>(R.id.a58).setSkinTabTextColors(SkinResources.getColor(requireContext(), R.color.textColorPrimary), SkinResources.getColor(requireContext(), R.color.colorPrimary))
        requireView().findViewById<SkinMaterialTabLayout>(R.id.a58).setSelectedTabIndicatorColor(SkinResources.getColor(requireContext(), R.color.colorPrimary))

        requireView().findViewById<RtlViewPager>(R.id.adm).adapter = viewPagerAdapter
        requireView().findViewById<RtlViewPager>(R.id.adm).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            // Keeps the filter label in step when the user swipes or taps a tab.
            override fun onPageSelected(position: Int) {
                updateSelectView()
            }
        })
        requireView().findViewById<SkinMaterialTabLayout>(R.id.a58).setupWithViewPager(requireView().findViewById<RtlViewPager>(R.id.adm))

        requireView().findViewById<SkinTargetColorFilterImageView>(R.id.akg).filterColor = R.color.textColorPrimaryDark
        requireView().findViewById<LinearLayout>(R.id.amf).background = DrawableUtils.createRippleBackground(resources.getDimensionPixelOffset(R.dimen.qr), SkinResources.getColor(
            requireContext(), R.color.a))

        // The page is chosen only after the adapter and listener are attached; the label is then
        // refreshed explicitly instead of relying on the listener.
        requireView().findViewById<RtlViewPager>(R.id.adm).currentItem = defaultIndex

        updateSelectView()

    }

    companion object {

        @JvmStatic
        fun getNavigationArgs(defaultIndex: Int, _type: Int): Bundle {
            val bundle = Bundle()
            bundle.putInt("default_index", defaultIndex)
            bundle.putInt("type", _type)
            return bundle
        }

        @JvmStatic
        fun findType(typeList: List<MediaTypeModel>, type: Int): MediaTypeModel? {
            return typeList.firstOrNull { it.type == type }
        }

        /**
         * Titles are resolved from the application context when the companion object is first
         * initialised. The types 5, 8 and 9 appear in both lists, which is what lets findType map
         * a type from one page to the other.
         */
        val VIDEO_MANAGER_TYPE_LIST = listOf(
            MediaTypeModel(AppGlobals.context.getString(R.string.am), 5),
            MediaTypeModel(AppGlobals.context.getString(R.string.af0), 6),
            MediaTypeModel(AppGlobals.context.getString(R.string.a8u), 7),
            MediaTypeModel(AppGlobals.context.getString(R.string.a95), 8),
            MediaTypeModel(AppGlobals.context.getString(R.string.aa_), 9)
        )

        val MUSIC_MANAGER_TYPE_LIST = listOf(
            MediaTypeModel(AppGlobals.context.getString(R.string.am), 5),
            MediaTypeModel(AppGlobals.context.getString(R.string.a95), 8),
            MediaTypeModel(AppGlobals.context.getString(R.string.aa_), 9)
        )
    }
}
