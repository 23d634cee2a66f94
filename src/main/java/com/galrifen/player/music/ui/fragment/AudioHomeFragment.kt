/*
 * Builds the audio home screen: a swipeable pager of five list pages (songs, playlists, folders,
 * albums, artists) under a tab strip. initView creates the adapter first. Then, for each position,
 * it reuses a page the child fragment manager already holds under that position's pager tag, or
 * creates a new one, so recreation does not add duplicates. Page changes and tab clicks both turn
 * the current index back into a page name and log it. Tab colors come from skin resources and are
 * applied again on skin change. onCreateView starts the audio data load before the view is
 * inflated.
 */
package com.galrifen.player.music.ui.fragment

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.veltetor.videoplaymd.R
import com.galrifen.md.datamanager.impl.AudioDataManager
import com.galrifen.player.AppConstants
import com.galrifen.player.base.BaseVMFragment
import com.galrifen.player.music.data.NoOpListObserver
import com.galrifen.player.music.data.UIAudioRepository
import com.galrifen.player.music.viewmodel.AudioHomeViewModel
import com.galrifen.player.remoteres.RemoteResManager
import com.galrifen.player.ui.adapter.ViewPagerFragmentAdapter
import com.galrifen.player.ui.views.HomeToolBar
import com.galrifen.player.ui.widget.RtlViewPager
import com.galrifen.player.ui.widget.xtabLayout.XTabLayout
import com.galrifen.player.utils.EventTracker
import com.galrifen.skin.content.res.SkinResources
import java.util.ArrayList

class AudioHomeFragment : BaseVMFragment<AudioHomeViewModel>() {
    companion object {
        @JvmStatic
        fun newInstance() = AudioHomeFragment().apply {
            arguments = Bundle()
        }
    }

    /**
     * Holds the pages in the order they are added in initView. The tab and page listeners compare
     * against indexes in its mFragments list. It is null until initView runs.
     */
    var mFragmentAdapter: ViewPagerFragmentAdapter? = null
    /**
     * The songs page is added first, at index 0, which is what showAllSongPage relies on.
     */
    @JvmField
    var mAudioListFragment: AudioListFragment? = null
    @JvmField
    var mPlayListFragment: PlayListFragment? = null
    @JvmField
    var mFolderListFragment: FolderListFragment? = null
    @JvmField
    var mAlbumListFragment: AlbumListFragment? = null
    @JvmField
    var mArtistListFragment: ArtistListFragment? = null


    override fun getLayoutId(): Int {
        return R.layout.ee
    }

    // FragmentPagerAdapter tags its pages as "android:switcher:<viewId>:<itemId>"
    private fun <T> findFragmentByTag(position: Int): T? {
        // Needs the view and mFragmentAdapter to exist already. For position 2 it builds the tag
        // from the pager id and the adapter's item id for position 2, then looks up the page the
        // manager restored under that tag. It yields null when no fragment carries that tag.
        return this.childFragmentManager.findFragmentByTag("android:switcher:${requireView().findViewById<ViewPager>(R.id.ae6).id}:${mFragmentAdapter!!.getItemId(position)}") as? T
    }

    override fun initView(savedInstanceState: Bundle?) {
        // Must be assigned before any findFragmentByTag call, because the lookup reads item ids
        // from this adapter. BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT limits the resumed state to the
        // visible page.
        mFragmentAdapter = ViewPagerFragmentAdapter(childFragmentManager, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT)
        // The positions 0 to 4 passed here must match the order of the addFragment calls. A
        // restored page is found by the tag of the slot it will occupy.
        mAudioListFragment = findFragmentByTag(0)
        if (mAudioListFragment == null)
            mAudioListFragment = AudioListFragment.create()


        mFragmentAdapter!!.addFragment(mAudioListFragment!!, getString(R.string.an))

        mPlayListFragment = findFragmentByTag(1)
        if (mPlayListFragment == null)
            mPlayListFragment = PlayListFragment()
        mFragmentAdapter!!.addFragment(mPlayListFragment!!, getString(R.string.uh))

        mFolderListFragment = findFragmentByTag(2)
        if (mFolderListFragment == null)
            mFolderListFragment = FolderListFragment()
        mFragmentAdapter!!.addFragment(mFolderListFragment!!, getString(R.string.jy))

        mAlbumListFragment = findFragmentByTag(3)
        if (mAlbumListFragment == null)
            mAlbumListFragment = AlbumListFragment()

        mFragmentAdapter!!.addFragment(mAlbumListFragment!!, getString(R.string.al))

        mArtistListFragment = findFragmentByTag(4)
        if (mArtistListFragment == null)
            mArtistListFragment = ArtistListFragment()
        mFragmentAdapter!!.addFragment(mArtistListFragment!!, getString(R.string.`as`))


        // Setting the limit to the page count (five) means no page's view is torn down when the
        // user jumps to a distant tab.
        requireView().findViewById<ViewPager>(R.id.ae6).offscreenPageLimit =
            mFragmentAdapter!!.mFragments.size
        requireView().findViewById<RtlViewPager>(R.id.ae6).adapter = mFragmentAdapter


        // Runs after the adapter is set, so the tabs are built from the adapter's pages and
        // titles.
        requireView().findViewById<XTabLayout>(R.id.a59)
            .setupWithViewPager(requireView().findViewById<RtlViewPager>(R.id.ae6))

        initTabsColor()

        requireView().findViewById<RtlViewPager>(R.id.ae6)
            .addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrollStateChanged(state: Int) {
                }

                override fun onPageScrolled(
                    position: Int,
                    positionOffset: Float,
                    positionOffsetPixels: Int
                ) {

                }

                // Runs for swipes and for programmatic changes such as showAllSongPage, so each
                // page change is logged.
                override fun onPageSelected(position: Int) {
                    reportPageView()
                }
            })

        // it is the clicked tab index. Pages were added as songs, playlists, folders, albums,
        // artists, so clicking index 3 matches the album page and logs album_tab. An index
        // matching no page logs songs_tab.
        requireView().findViewById<XTabLayout>(R.id.a59).setOnTabClickListener {
            val shareFrom: String
            when (it) {
                mFragmentAdapter!!.mFragments.indexOf(mAudioListFragment!!) -> {
                    shareFrom = "songs_tab"
                }
                mFragmentAdapter!!.mFragments.indexOf(mPlayListFragment!!) -> {
                    shareFrom = "playlist_tab"
                }
                mFragmentAdapter!!.mFragments.indexOf(mFolderListFragment!!) -> {
                    shareFrom = "folder_song_tab"
                }
                mFragmentAdapter!!.mFragments.indexOf(mArtistListFragment!!) -> {
                    shareFrom = "artist_tab"
                }
                mFragmentAdapter!!.mFragments.indexOf(mAlbumListFragment!!) -> {
                    shareFrom = "album_tab"
                }
                else -> {
                    shareFrom = "songs_tab"
                }
            }
            EventTracker.getInstance().logEvent("music_tab_action", "click", shareFrom)
        }
        requireView().findViewById<HomeToolBar>(R.id.mc)
            .setFrom(AppConstants.defaultType)
    }

    private fun initTabsColor() {
        // Colors are read from SkinResources at the time of the call, which is why onSkinChanged
        // calls this method again.
        requireView().findViewById<XTabLayout>(R.id.a59)?.setTabTextColors(
            SkinResources.getColor(context, R.color.textColorPrimary),
            SkinResources.getColor(context, R.color.colorPrimary)
        )
        requireView().findViewById<XTabLayout>(R.id.a59)?.apply {
            setXTabBackgroundColor(Color.TRANSPARENT)
        }
        requireView().findViewById<XTabLayout>(R.id.a59)
            ?.setSelectedTabIndicatorColor(SkinResources.getColor(context, R.color.colorPrimary))
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removes the callbacks registered with RemoteResManager under the turntable key when this
        // fragment is destroyed.
        RemoteResManager.removeFinishCallbacks("turntable")
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // First sets this screen as the data manager's source. Then it keeps the playlist LiveData
        // observed by a no-op observer that ignores lifecycle, and starts the load. All of this
        // happens before the base class builds the view.
        AudioDataManager.setFrom("home_audio")
        UIAudioRepository.instance.getLivePlaylistList().observeForever(NoOpListObserver.INSTANCE)
        AudioDataManager.loadData()
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onSkinChanged() {
        initTabsColor()
    }

    /**
     * Logs the page currently shown. It falls back to "songs_tab" when the adapter or the view (a
     * page coming back from the back stack) is not set, or the current index matches no known page.
     */
    fun reportPageView() {
        val fragments: ArrayList<Fragment>? = mFragmentAdapter?.mFragments
        val pager = view?.findViewById<RtlViewPager>(R.id.ae6)
        var page = "songs_tab"
        if (fragments != null && pager != null) {
            val currentItem = pager.currentItem

            // Uses the same index-to-name mapping as the tab click listener, so both must change
            // together if pages are added or reordered. An unmatched index keeps the songs_tab
            // default.
            page = when (currentItem) {
                fragments.indexOf(mAudioListFragment!!) -> {
                    "songs_tab"
                }
                fragments.indexOf(mPlayListFragment!!) -> {
                    "playlist_tab"
                }
                fragments.indexOf(mFolderListFragment!!) -> {
                    "folder_song_tab"
                }
                fragments.indexOf(mArtistListFragment!!) -> {
                    "artist_tab"
                }
                fragments.indexOf(mAlbumListFragment!!) -> {
                    "album_tab"
                }
                else -> {
                    page
                }
            }
        }
        com.didiglobal.booster.instrument.c.logDebug(TAG, "page_view $page")
        EventTracker.getInstance().logEvent("page_view", "page", page)
    }

    fun getViewPager(): ViewPager? {
        // requireView throws when there is no view. The nullable return only covers a layout
        // without this pager.
        return requireView().findViewById<RtlViewPager>(R.id.ae6)
    }

    fun getCurrentItem(): Int {
        // The null check only covers a layout lacking the pager. Calling this with no view throws
        // from requireView instead of returning 0.
        return if (requireView().findViewById<RtlViewPager>(R.id.ae6) != null) {
            requireView().findViewById<RtlViewPager>(R.id.ae6).currentItem
        } else {
            0
        }
    }

    fun showAllSongPage() {
        if (requireView().findViewById<RtlViewPager>(R.id.ae6) != null) {
            // Index 0 is the songs page because it is added first in initView.
            requireView().findViewById<RtlViewPager>(R.id.ae6).currentItem = 0
        }
    }

    override fun isLazyLoad(): Boolean {
        return true
    }

    override fun onTitleRightViewClick(v: View, id: Int) {}
    override fun showAudioControllerView(): Boolean {
        return true
    }
}
