/*
 * Runs a search screen with a text field that gets live suggestions, tag panels for hot searches
 * and search history, and a three-page pager of results. Typing, the Enter key, the search button
 * and tag taps all lead to startSearch, which logs the search, saves it to history and then picks
 * a route: YouTube playback, a URL content check that plays or opens the in-app browser, or a
 * local search sent to the three result fragments. ViewModel answers arrive through the
 * suggestion_query, refresh_hot_searches and refresh_history handlers bound in initView. The
 * shared state is which panel shows, results or tags; it is saved to the bundle and restored, and
 * back presses unwind it. initView must run before anything that reads the adapter or the
 * result-fragment fields.
 */
package com.galrifen.player.search.fragment

import android.content.Context
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.core.os.bundleOf
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.transition.Fade
import androidx.transition.TransitionManager
import androidx.viewpager.widget.ViewPager
import com.galrifen.ad.mediator.publish.NativeAdView
import com.galrifen.base.utils.YoutubeUtils
import com.galrifen.dl.hls.HlsTags
import com.galrifen.dl.publish.DownloadManager
import com.galrifen.dl.publish.DownloadUrl
import com.galrifen.md.database.entity.video.VideoInfo
import com.galrifen.pl.base.dialog.LoadingDialog
import com.galrifen.pl.base.utils.StatusBarUtils
import com.galrifen.pl.base.utils.ToastUtils
import com.galrifen.pl.ui.publish.PlayerUiParams
import com.galrifen.player.ad.AdInfo
import com.galrifen.player.ad.NativeAdManager
import com.galrifen.player.base.BaseVMFragment
import com.galrifen.player.common.init.CommonUtils
import com.galrifen.player.common.skin.SkinManager
import com.galrifen.player.helper.PlayerHelper
import com.galrifen.player.search.SearchSuggestionPopup
import com.galrifen.player.search.data.HotSearchInfo
import com.galrifen.player.room.entity.SearchHistoryInfo
import com.galrifen.player.search.viewmodel.SearchViewModel
import com.galrifen.player.ui.activities.MainActivity
import com.galrifen.player.ui.adapter.ViewPagerFragmentAdapter
import com.galrifen.player.ui.dialog.FileDeleteDialog
import com.galrifen.player.ui.fragment.BrowserContainerFragment
import com.galrifen.androidtagview.TagView
import com.galrifen.androidtagview.TagContainerLayout
import com.galrifen.player.utils.EventTracker
import com.galrifen.player.utils.PlayerNavigationHelper
import com.galrifen.player.utils.ext.navigateSafe
import com.galrifen.skin.content.res.SkinCompatResources
import com.veltetor.videoplaymd.R
import kotlinx.coroutines.Job
import java.net.MalformedURLException
import java.net.URL
import java.util.regex.Pattern

class SearchFragment : BaseVMFragment<SearchViewModel>() {
    /**
     * Every view property looks up its view again through requireView on each access, so touching
     * one before the view exists or after it is destroyed throws IllegalStateException.
     */
    private val rootLayout get() = requireView().findViewById<android.view.ViewGroup>(R.id.rootLayout)
    private val ivBack get() = requireView().findViewById<View>(R.id.ivBack)
    private val edtSearch get() = requireView().findViewById<com.galrifen.player.ui.widget.SearchEditText>(R.id.j4)
    private val tvSearch get() = requireView().findViewById<View>(R.id.tvSearch)
    private val clTag get() = requireView().findViewById<View>(R.id.fk)
    private val tagsViewHotSearches get() = requireView().findViewById<com.galrifen.androidtagview.TagContainerLayout>(R.id.mg)
    private val tagsViewSearchHistories get() = requireView().findViewById<com.galrifen.androidtagview.TagContainerLayout>(R.id.m9)
    private val ivClear get() = requireView().findViewById<View>(R.id.ivClear)
    private val llSearchResult get() = requireView().findViewById<View>(R.id.llSearchResult)
    private val xTabLayout get() = requireView().findViewById<com.galrifen.player.ui.widget.xtabLayout.XTabLayout>(R.id.xTabLayout)
    private val searchResultViewPager get() = requireView().findViewById<ViewPager>(R.id.searchResultViewPager)
    private val fl get() = requireView().findViewById<android.view.ViewGroup>(R.id.fl)

    /**
     * Assigned in initView. pageViewAnalytics and localSearch read it, so they may only run after
     * initView.
     */
    private lateinit var mFragmentAdapter: ViewPagerFragmentAdapter
    /**
     * The three result fragments are either recovered from the child fragment manager or created
     * new in initView, and later code dereferences them with !! on that basis.
     */
    private var mVideoResultFragment: VideoResultFragment? = null
    private var mYoutubeResultFragment: YouTubeResultFragment? = null
    private var mAudioResultFragment: AudioResultFragment? = null
    /**
     * onTagClick sets this just before it writes into the search field, and the next onTextChanged
     * clears it, so text inserted by a tag sends no suggestion query.
     */
    var mIsClick = false
    /**
     * Created lazily on the first suggestion result and reused afterwards; its item click listener
     * is replaced with each new result list.
     */
    private var mSearchSuggerstionPopupWindow: SearchSuggestionPopup? = null
    /**
     * Kept so that the loading dialog's cancel action can cancel a URL check still running.
     */
    private var mCheckUrlJob: Job? = null

    override fun getLayoutId(): Int
        = R.layout.fragment_search

    override fun initData(savedInstanceState: Bundle?) {
        // Both requests answer later through the refresh_history and refresh_hot_searches handlers
        // bound in initView.
        vm().getAllSearchHistory()

        vm().getAllHotSearches()
        // When state is being restored, the watcher is attached only once the fragment resumes.
        // That comes after the framework puts the saved text back into the field, so the restored
        // text does not fire a suggestion query.
        if (savedInstanceState != null) {
            lifecycleScope.launchWhenResumed {
                initEdtSearch()
            }
        } else initEdtSearch()
    }

    /**
     * Every edit becomes a suggestion request through this watcher; calling the method again would
     * attach a second watcher and send each query twice.
     */
    fun initEdtSearch() {
        edtSearch.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // text set by a tag click must not open the suggestion popup
                if (mIsClick) {
                    mIsClick = false
                    return
                }
                // Blank text hides an open popup, but the trimmed text is still sent on the line
                // below, so the ViewModel also receives empty queries.
                if (TextUtils.isEmpty(s?.trim())) {
                    if (mSearchSuggerstionPopupWindow?.isShowing == true) {
                        mSearchSuggerstionPopupWindow?.dismissIfShowing()
                    }
                }
                vm().requestSuggestionQuery(s?.trim().toString())
            }
        })
    }

    /**
     * The search button and the Enter key both trim the field and ignore blank input; all other
     * input goes to startSearch with source "input".
     */
    override fun initEvent() {
        tvSearch.setOnClickListener {
            val keyword = edtSearch.text.toString().trim()
            if (TextUtils.isEmpty(keyword)) return@setOnClickListener
            startSearch(keyword, "input")
        }
        edtSearch.setOnKeyListener(object : View.OnKeyListener {
            override fun onKey(v: View?, keyCode: Int, event: KeyEvent): Boolean {
                // Only the ACTION_DOWN event of Enter is handled, so one press searches once. That
                // event is consumed even when the field is blank.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.action == KeyEvent.ACTION_DOWN) {
                    val keyword = edtSearch.text.toString().trim()
                    if (TextUtils.isEmpty(keyword)) return true
                    startSearch(keyword, "input")
                    return true
                }
                return false
            }
        })
        tagsViewHotSearches.setOnTagClickListener(object: TagView.OnTagClickListener {
            override fun onTagClick(position: Int, text: String?) {
                this@SearchFragment.onTagClick(text, "hot")
            }
        })
        tagsViewSearchHistories.setOnTagClickListener(object: TagView.OnTagClickListener {
            override fun onTagClick(position: Int, text: String?) {
                this@SearchFragment.onTagClick(text, "history")
            }

            // Deleting one history tag asks for confirmation first. Only the confirm action
            // removes the entry by its key, and each outcome is logged under search_history_clear.
            override fun onTagDelete(position: Int, searchKey: String?) {
                EventTracker.getInstance().logEvent("search_history_clear", "act", "imp")
                FileDeleteDialog(context!!,
                    getString(R.string.delete_the_history), null, {
                        EventTracker.getInstance().logEvent("search_history_clear", "act", "delete_item")
                        vm().deleteSearchHistoryBySearchKey(searchKey!!)
                    }, {
                        EventTracker.getInstance().logEvent("search_history_clear", "act", "cancel")
                    }, getString(R.string.cancel), getString(R.string.delete)
                ).show()
            }
        })

        ivBack.setOnClickListener { onBackPressed() }
        // Clears every history entry after the same kind of confirmation; cancel leaves the list
        // as it is.
        ivClear.setOnClickListener {
            EventTracker.getInstance().logEvent("search_history_clear", "act", "imp")

            FileDeleteDialog(requireContext(),
                resources.getString(R.string.clear_all_history), null, {
                    vm().deleteAllSearchHistory()
                    EventTracker.getInstance().logEvent("search_history_clear", "act", "delete_all")
                }, {
                    EventTracker.getInstance().logEvent("search_history_clear", "act", "cancel")
                }, getString(R.string.cancel), getString(R.string.delete)
            ).show()
        }
    }

    override fun initView(savedInstanceState: Bundle?) {
        EventTracker.getInstance().logEvent("page_view", "page", "search_homepage")
        // Restores which panel was visible before the listeners and pager are set up.
        // onViewStateRestored applies the same value again and also hides the tag panel.
        savedInstanceState?.let {
            val visibility = it.getInt(key_search_result_visibility, View.INVISIBLE)
            llSearchResult.visibility = visibility
        }

        // Pads the root by the status bar height so that its content starts below the bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            rootLayout.setPadding(0,
                StatusBarUtils.getStatusBarHeight(requireContext()), 0, 0)
        }
        // Posting delays focus and the soft keyboard until the view is attached to its window,
        // where showSoftInput can take effect.
        edtSearch.post {
            if (edtSearch == null) return@post
            edtSearch.requestFocus()
            val imm = requireContext()?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.showSoftInput(edtSearch, InputMethodManager.SHOW_IMPLICIT)
        }

        // With three pages, a limit of two keeps every page alive whichever one is current, so no
        // result fragment is destroyed while swiping.
        searchResultViewPager.offscreenPageLimit = 2

        tagsViewHotSearches.setLimit(false)
        tagsViewHotSearches.setTagTextColor(SkinCompatResources.getColor(context, R.color.textColorPrimary))
        tagsViewSearchHistories.setTagTextColor(SkinCompatResources.getColor(context, R.color.textColorPrimary))

        // Tag and field colours follow the skin: dark mode takes the bar background colour from
        // the skin resources, and light mode uses a fixed colour.
        if (SkinManager.isDarkMode()) {
            tagsViewHotSearches.setTagBackgroundColor(SkinCompatResources.getColor(context, R.color.colorBarBackground))
            tagsViewSearchHistories.setTagBackgroundColor(SkinCompatResources.getColor(context, R.color.colorBarBackground))
            edtSearch.setDarkMode(true)
            tagsViewSearchHistories.setDarkMode(true)
        } else {
            tagsViewHotSearches.setTagBackgroundColor(Color.parseColor("#EDEDED"))
            tagsViewSearchHistories.setTagBackgroundColor(Color.parseColor("#EDEDED"))
            edtSearch.setDarkMode(false)
            tagsViewSearchHistories.setDarkMode(false)

        }
        initTabsColor()
        // Handles each suggestion list from the ViewModel. The popup is shown below the field if
        // it is hidden, then filled with the list and the field's current untrimmed text when the
        // list is non-empty and the adapter exists. A null or empty list, or a missing adapter,
        // dismisses it instead.
        vm().bindVmEventHandler<Any?>(this, "suggestion_query") { data ->
            val data = data as List<String>?
            if (mSearchSuggerstionPopupWindow == null) {
                mSearchSuggerstionPopupWindow = SearchSuggestionPopup(requireContext())
            }
            mSearchSuggerstionPopupWindow!!.itemClickListener = SuggestionClickListener(this, data ?: emptyList())
            if (mSearchSuggerstionPopupWindow?.isShowing == false) {
                mSearchSuggerstionPopupWindow?.showAsDropDown(edtSearch, 0, 0)
            }
            val keyword = edtSearch.text.toString()
            if (data != null && data.size > 0) mSearchSuggerstionPopupWindow?.suggestionAdapter?.let {
                it.searchKey = keyword
                it.setNewData(data)
            } ?: run {
                mSearchSuggerstionPopupWindow?.dismissIfShowing()
            } else {
                mSearchSuggerstionPopupWindow?.dismissIfShowing()
            }

        }
        // Tag updates are posted to clTag's message queue rather than applied at once, and a null
        // list becomes an empty one.
        vm().bindVmEventHandler<Any?>(this, "refresh_hot_searches") {
            clTag.post(HotSearchTagsUpdater(this, it as List<HotSearchInfo>? ?: emptyList()))
        }
        vm().bindVmEventHandler<Any?>(this, "refresh_history") {
            clTag.post(SearchHistoryRunnable(this, it as List<SearchHistoryInfo>? ?: emptyList()))
        }

        mFragmentAdapter = ViewPagerFragmentAdapter(childFragmentManager)

        // reuse the fragments that FragmentPagerAdapter restored under its own tags
        mYoutubeResultFragment =
            childFragmentManager.findFragmentByTag("android:switcher:" + searchResultViewPager.id + ":" + mFragmentAdapter.getItemId(0)) as YouTubeResultFragment?
        if (mYoutubeResultFragment == null) {
            mYoutubeResultFragment = YouTubeResultFragment.newInstance(bundleOf())
        }

        mVideoResultFragment =
            childFragmentManager.findFragmentByTag("android:switcher:" + searchResultViewPager.id + ":" + mFragmentAdapter.getItemId(1)) as VideoResultFragment?
        if (mVideoResultFragment == null) {
            mVideoResultFragment = VideoResultFragment.newInstance(bundleOf())
        }

        mAudioResultFragment =
            childFragmentManager.findFragmentByTag("android:switcher:" + searchResultViewPager.id + ":" + mFragmentAdapter.getItemId(2)) as AudioResultFragment?
        if (mAudioResultFragment == null) {
            mAudioResultFragment = AudioResultFragment.newInstance(bundleOf())
        }

        // The add order sets the pages: YouTube at 0, video at 1 and audio at 2, matching the
        // indices passed to getItemId in the tag lookups above. If one order changes without the
        // other, a restored fragment lands on the wrong page.
        mFragmentAdapter.addFragment(mYoutubeResultFragment!!, getString(R.string.youtube).uppercase())
        mFragmentAdapter.addFragment(mVideoResultFragment!!, getString(R.string.my_video))
        mFragmentAdapter.addFragment(mAudioResultFragment!!, getString(R.string.my_music))

        searchResultViewPager.adapter = mFragmentAdapter
        xTabLayout.setupWithViewPager(searchResultViewPager)

        // Selecting a page logs a page_view for it, while showResultPage logs the current page
        // when the results panel first appears.
        searchResultViewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            override fun onPageSelected(position: Int) {
                pageViewAnalytics(position)
            }
        })
    }

    private fun initTabsColor() {
        // The tab text, selected and indicator colours come from skin resources, so onSkinChanged
        // calls this again to repaint the tabs.
        xTabLayout?.setTabTextColors(SkinCompatResources.getColor(context, R.color.textColorPrimary), SkinCompatResources.getColor(context, R.color.colorPrimary))
        xTabLayout?.setXTabBackgroundColor(Color.TRANSPARENT)
        xTabLayout?.setSelectedTabIndicatorColor(SkinCompatResources.getColorStateList(context, R.color.colorPrimary).defaultColor)
    }

    /**
     * Back unwinds in three steps. An open suggestion popup is dismissed first, then a visible
     * results panel fades back to the tag panel, and only when neither applies is the keyboard
     * hidden and the default back handling run.
     */
    override fun onBackPressed() {
        if (mSearchSuggerstionPopupWindow != null && mSearchSuggerstionPopupWindow!!.isShowing) {
            mSearchSuggerstionPopupWindow?.dismissIfShowing()
            return
        }
        if (llSearchResult.visibility == View.VISIBLE) {
            TransitionManager.beginDelayedTransition(rootLayout, Fade().setDuration(500))
            llSearchResult.visibility = View.INVISIBLE
            EventTracker.getInstance().logEvent("page_view", "page", "search_homepage")
            clTag.visibility = View.VISIBLE
            showAd()
        } else {
            CommonUtils.hideKeyboard(activity)
            super.onBackPressed()
        }
    }

    private fun showAd() {
    }

    /**
     * Writes the tag text into the field with the cursor at its end and searches at once. keyword
     * must not be null, since its length is read with !!.
     */
    fun onTagClick(keyword: String?, from: String) {
        mIsClick = true
        edtSearch.setText(keyword)
        edtSearch.setSelection(keyword!!.length)
        startSearch(keyword, from)
    }

    /**
     * Maps a page index to an analytics name by finding where each fragment sits in the adapter.
     * With the order set in initView, position 1 gives search_result_video, and an index that
     * matches none falls back to the YouTube name.
     */
    fun pageViewAnalytics(position: Int) {
        val page = when (position) {
            mFragmentAdapter.mFragments.indexOf(mYoutubeResultFragment!!) -> "search_result_youtube"
            mFragmentAdapter.mFragments.indexOf(mVideoResultFragment!!) -> "search_result_video"
            mFragmentAdapter.mFragments.indexOf(mAudioResultFragment!!) -> "search_result_music"
            else -> "search_result_youtube"
        }
        EventTracker.getInstance().logEvent("page_view", "page", page)
    }

    /**
     * Every search is logged and saved to history before a route is chosen, so a search that then
     * stops for lack of network still appears in history.
     */
    fun startSearch(keyword: String, from: String) {
        val isUrl = matchHttp(keyword)
        val type = if (isUrl) "url" else "text"

        EventTracker.getInstance().logEventPairs("search_action", "type", type,
            "content", keyword, "from", from)

        vm().addSearchHistory(keyword)

        // A non-empty YouTube id is tested before the URL pattern, so a YouTube link that also
        // matches the pattern is played as YouTube and never goes through the URL check.
        if (!TextUtils.isEmpty(YoutubeUtils.extractYoutubeId(keyword))) {
            // When this call returns false, a no-network toast is shown and nothing is played.
            if (!com.google.android.material.internal.c.isNetworkConnected(context)) {
                ToastUtils.showResToast(R.string.no_network)
                return
            }
            CommonUtils.hideKeyboard(activity)
            val activity = com.didiglobal.booster.instrument.sharedpreferences.io.b.getFragmentActivity(mContext!!) as MainActivity?
            activity?.setAudioControllerVisiable(false, false)
            context?.let {
                com.didiglobal.booster.instrument.sharedpreferences.io.b.playYoutube(it, requireContext(), keyword, "", "1_ytb_search", false)
            }
        } else if (isUrl) {
            // The cancel listener reads mCheckUrlJob only when the dialog is cancelled, and by
            // then the assignment below has stored the job.
            val progress = LoadingDialog(requireContext(), getString(R.string.checking_url)).apply {
                setOnCancelListener {
                    mCheckUrlJob?.cancel()
                }
                show()
            }
            mCheckUrlJob = DownloadManager.checkUrl(DownloadUrl(keyword)
            ) { checkResult ->
                progress.dismiss()
                // Routing by content type: a result of 1001 from getFileType plays at once, a type
                // outside the HLS playlist MIME types opens the in-app browser with source
                // home_search, and a playlist type also plays at once.
                if (com.didiglobal.booster.instrument.sharedpreferences.io.b.getFileType(checkResult.contentType) == 1001) {
                    playVideo(keyword)
                } else if (!HlsTags.playlistMimeTypes.contains(checkResult.contentType)) {
                    findNavController().navigateSafe(R.id.action_to_browser, BrowserContainerFragment.createArgs(keyword, "home_search"))
                } else {
                    playVideo(keyword)
                }
            }
        } else {
            localSearch(keyword)
        }
    }

    /**
     * The whole trimmed keyword must match. It needs an http, https or ftp scheme, then a dotted
     * host ending in two to six letters or four dot-separated groups of up to three digits, then
     * optional colon-and-digits groups and an optional path. Any space or extra text makes
     * matches() return false, and the keyword then goes to local search.
     */
    private fun matchHttp(target: String): Boolean {
        val pattern = Pattern.compile("((http|ftp|https)://)(([a-zA-Z0-9\\._-]+\\.[a-zA-Z]{2,6})|([0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}))(:[0-9]{1,4})*(/[a-zA-Z0-9\\&%_\\./-~-]*)?")
        val matcher = pattern.matcher(target)
        return matcher.matches()
    }

    private fun localSearch(keyword: String) {
        // When this call returns false, the pager moves to the video results page before the query
        // is sent to all three result fragments.
        if (!com.google.android.material.internal.c.isNetworkConnected(context)) {
            val index = mFragmentAdapter.mFragments.indexOf(mVideoResultFragment!!)
            searchResultViewPager.currentItem = index
        }

        mYoutubeResultFragment?.requestSearch(keyword)
        mVideoResultFragment?.requestSearch(keyword)
        mAudioResultFragment?.requestSearch(keyword)
        showResultPage()
    }

    /**
     * Plays a single URL as a one-item list with duration 0 and the video list hidden.
     */
    fun playVideo(playUrl: String) {
        val videoInfo = VideoInfo("").apply {
            durationTime = 0L
            path = playUrl
        }

        CommonUtils.hideKeyboard(activity)
        // The host goes into the player source name with no separator after "1_search". A
        // MalformedURLException leaves it empty, so the source is just "1_search".
        val host = try {
            val url = URL(videoInfo.path)
            url.host
        } catch (e: MalformedURLException) {
            ""
        }
        val playerUiParams = PlayerUiParams(PlayerHelper.buildPlayerParams(mutableListOf(videoInfo), 0, "1_" + "search" + host).apply {
            isShowVideoList = false
        })
        PlayerNavigationHelper.getInstance().startVideoPlayer(requireContext(), playerUiParams)
    }

    /**
     * Only the INVISIBLE state starts the fade to the results panel and its page_view. When
     * results are already visible, a new search just dismisses the popup and hides the keyboard.
     */
    private fun showResultPage() {
        if (llSearchResult.visibility == View.INVISIBLE) {
            TransitionManager.beginDelayedTransition(rootLayout, Fade().setDuration(500))
            llSearchResult.visibility = View.VISIBLE
            clTag.visibility = View.GONE
            pageViewAnalytics(searchResultViewPager.currentItem)
        }
        mSearchSuggerstionPopupWindow?.takeIf { it.isShowing }?.dismissIfShowing()
        CommonUtils.hideKeyboard(activity)
    }

    override fun showAudioControllerView(): Boolean {
        return true
    }

    override fun onTitleRightViewClick(v: View, position: Int) {

    }

    /**
     * Saves the results panel visibility under key_search_result_visibility. If the view is
     * already gone, GONE is saved.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        outState.putInt(key_search_result_visibility, view?.findViewById<View>(R.id.llSearchResult)?.visibility ?: View.GONE)

        super.onSaveInstanceState(outState)
    }

    /**
     * A restored VISIBLE value also hides the tag panel so the two panels never show together; a
     * missing key restores INVISIBLE.
     */
    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        savedInstanceState?.let {
            val visibility = it.getInt(key_search_result_visibility, View.INVISIBLE)
            llSearchResult.visibility = visibility
            if (visibility == View.VISIBLE) {
                clTag.visibility = View.GONE
            }
        }
        super.onViewStateRestored(savedInstanceState)
    }

    /**
     * Tab colours are the only thing re-applied on a skin change. The tag and field colours set in
     * initView stay as they were.
     */
    override fun onSkinChanged() {
        initTabsColor()
    }

    /**
     * A callable that removes every child view from the fl container.
     */
    class RemoveAdViewsAction(private val fragment: SearchFragment) : Function0<Unit> {
        override fun invoke() {
            fragment.fl.removeAllViews()
        }
    }

    /**
     * When the callback reports false, NativeAdManager is told the native ad was closed. In both
     * cases adLayout is removed from fl.
     */
    class NativeAdDismissListener(private val fragment: SearchFragment, adId: String, adInfo: AdInfo, private val adLayout: View) : NativeAdView.NativeAdActionListener {
        override fun onAction(action: Boolean) {
            if (!action) {
                NativeAdManager.onNativeAdClosed(fragment.requireActivity())
            }
            fragment.fl.removeView(adLayout)
        }
    }

    companion object {
        /**
         * Bundle key shared by onSaveInstanceState, onViewStateRestored and initView.
         */
        const val key_search_result_visibility = "search_result_visibility"
    }

}
